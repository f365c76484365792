/*
 * The target slides back and forth along a row a quarter down the screen while the gun at the
 * bottom fires one bullet at a time straight up from its x. A hit scores and moves the target to a
 * random x; a bullet that passes above the target is lost. Keys move the gun by a fiftieth of the
 * screen width, and a tap below the top bar sets the gun's x and fires. The game ends when the
 * timer, started at -30000 ms, runs out or the last shot is resolved.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Shoot (screen 8): move the gun and fire at the target passing above; ten shots.
final class ShootGame {
	final ElapsedTimer time = new ElapsedTimer();
	/**
	 * bulletY -1 means no bullet in flight; width, the target frame's width, is both the hit
	 * radius and the edge margin.
	 */
	int gunX, gunY, bulletX, bulletY = -1, targetX, targetY, dx, shots = 10, score, width;

	void start() {
		SpriteSheet art = EndScreen.art();
		width = art.width(9);
		gunX = Game.centerX;
		gunY = Game.screenHeight - art.height(10);
		targetX = width;
		targetY = Game.screenHeight / 4;
		dx = Game.screenWidth / 100;
		time.restart(-30000);
	}

	void paint(ar g) {
		Game.drawBackground(g);
		SpriteSheet art = EndScreen.art();
		art.draw(g, 9, targetX, targetY, 0, 3);
		if (bulletY >= 0)
			art.draw(g, 11, bulletX, bulletY, 0, 1);
		art.draw(g, 10, gunX, gunY, 0, 1);
		EndScreen.paintPanel(g, time, score);
		if (Game.touchPending && Input.y > Game.screenHeight / 6) {
			Game.touchPending = false;
			gunX = Input.x;
			Game.pendingInput = 16;
		}
	}

	void update() {
		if (EndScreen.back())
			return;
		if (Input.keyCode == 4 || Input.keyCode == 8)
			gunX = Util.clamp(gunX + (Input.keyCode == 4 ? -1 : 1) * Game.screenWidth / 50, 0, Game.screenWidth);
		if ((Game.inputState == 16 || Game.inputState == 32) && bulletY < 0 && shots > 0) {
			shots--;
			bulletX = gunX;
			bulletY = gunY;
		}
		targetX += dx;
		// The target is drawn centred, so it turns once its centre is within half a width of an
		// edge.
		if (targetX < width >> 1 || targetX > Game.screenWidth - (width >> 1))
			dx = -dx;
		if (bulletY >= 0) {
			bulletY -= Game.screenHeight / 20;
			// Hit window is half the width on both axes: width 40, bullet (105, 130), target (100,
			// 120) gives 5 and 10, both under 20, so it hits.
			if (Math.abs(bulletX - targetX) < width >> 1 && Math.abs(bulletY - targetY) < width >> 1) {
				score++;
				bulletY = -1;
				targetX = Util.randomRange(width, Game.screenWidth - width);
			} else if (bulletY < targetY - width)
				bulletY = -1;
		}
		// Waiting for bulletY < 0 lets the tenth shot hit or miss before the game ends.
		if (EndScreen.tick(time) || shots == 0 && bulletY < 0)
			EndScreen.finish(score);
	}
}
