/*
 * The race keeps three cars, each with a lane and a top y, beside the player's lane. start stacks
 * the cars above the screen and starts the timer at -30000 ms, which EndScreen.tick treats as time
 * left until it reaches zero. Each update moves every car down, recycles one that passes the
 * bottom into a random lane for a point, and ends the race on time-out or on an overlap. paint
 * turns a tap below the top bar into a left or right key for the next update.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Race (screen 4): steer between three lanes past the cars coming down; a collision ends the race.
final class RaceGame {
	final int[] carLane = new int[3], carY = new int[3];
	final ElapsedTimer time = new ElapsedTimer();
	int lane = 1, score, laneWidth, carHeight, playerY;

	void start() {
		laneWidth = EndScreen.art().width(7) * 2;
		carHeight = EndScreen.art().height(7);
		playerY = Game.screenHeight - carHeight - 8;
		for (int i = 0; i < 3; i++) {
			carLane[i] = Util.randomRange(0, 3);
			// Cars sit a third of the wrap distance apart: with height 480 and carHeight 60 they
			// start at -60, -240 and -420.
			carY[i] = -carHeight - i * (Game.screenHeight + carHeight) / 3;
		}
		time.restart(-30000);
	}

	int x(int lane) {
		return Game.centerX + (lane - 1) * laneWidth;
	}

	void paint(ar g) {
		Game.drawBackground(g);
		g.a(0x505860);
		g.d(x(0) - laneWidth / 2, 0, laneWidth * 3, Game.screenHeight);
		SpriteSheet art = EndScreen.art();
		for (int i = 0; i < 3; i++)
			art.draw(g, 8, x(carLane[i]), carY[i], 0, 1);
		art.draw(g, 7, x(lane), playerY, 0, 1);
		EndScreen.paintPanel(g, time, score);
		if (Game.touchPending && Input.y > Game.screenHeight / 6) {
			Game.touchPending = false;
			// A tap left of the player's lane centre steers left (4), anywhere else right (8).
			Game.pendingInput = Input.x < x(lane) ? 4 : 8;
		}
	}

	void update() {
		if (EndScreen.back())
			return;
		if (Game.inputState == 4 || Game.inputState == 8)
			lane = Util.clamp(lane + (Game.inputState == 4 ? -1 : 1), 0, 2);
		boolean crash = false;
		for (int i = 0; i < 3; i++) {
			// Speed grows with the score: height 480 and score 8 give 12 + 2 = 14 pixels per
			// frame.
			carY[i] += Game.screenHeight / 40 + score / 4;
			if (carY[i] > Game.screenHeight) {
				carY[i] -= Game.screenHeight + carHeight;
				carLane[i] = Util.randomRange(0, 3);
				score++;
			}
			// A crash needs the same lane and overlapping vertical spans, both carHeight tall.
			crash |= carLane[i] == lane && carY[i] + carHeight > playerY && carY[i] < playerY + carHeight;
		}
		if (EndScreen.tick(time) || crash)
			EndScreen.finish(score);
	}
}
