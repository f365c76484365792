package com.jalrorel.game.scrubs.lite;

// Position and speed of a moving thing
final class Motion {
	short x, y, vx, vy;
}
