package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Its own issue fills this screen.
final class ShootGame {
	void start() {
	}

	void paint(ar g) {
		Game.drawBackground(g);
	}

	boolean update() {
		return Game.inputState == 64;
	}
}
