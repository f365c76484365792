/*
 * Ping minigame: the ball moves by (dx, dy) each update and bounces off the side walls and the
 * line at top. The paddle follows the touch x or the left/right keys. Each return scores and
 * speeds the ball up. A ball that falls below the screen, or the timer running out, ends the game.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Ping (screen 5): return the ball with the paddle; a missed ball ends the game.
final class PingGame {
	final ElapsedTimer time = new ElapsedTimer();
	int x, y, dx, dy, paddle, score, size, paddleWidth, paddleY, top;

	void start() {
		SpriteSheet art = EndScreen.art();
		size = art.width(5);
		paddleWidth = art.width(6);
		paddleY = Game.screenHeight - art.height(6) * 2;
		top = Game.screenHeight / 6;
		x = paddle = Game.centerX;
		y = top;
		// Speed scales with the screen, e.g. height 800 gives 10 pixels a step on each axis.
		dx = dy = Game.screenHeight / 80;
		time.restart(-60000);
	}

	void paint(ar g) {
		Game.drawBackground(g);
		SpriteSheet art = EndScreen.art();
		art.draw(g, 5, x, y, 0, 0);
		art.draw(g, 6, paddle, paddleY, 0, 1);
		EndScreen.paintPanel(g, time, score);
	}

	void update() {
		if (EndScreen.back())
			return;
		if (Input.active)
			paddle = Input.x;
		else if (Input.keyCode == 4 || Input.keyCode == 8)
			paddle += (Input.keyCode == 4 ? -1 : 1) * Game.screenWidth / 40;
		// Clamps the paddle centre so the whole paddle stays on screen.
		paddle = Util.clamp(paddle, paddleWidth >> 1, Game.screenWidth - (paddleWidth >> 1));
		x += dx;
		y += dy;
		if (x < 0 || x > Game.screenWidth - size)
			dx = x < 0 ? Math.abs(dx) : -Math.abs(dx);
		if (y < top)
			dy = Math.abs(dy);
		// A hit needs the ball falling, its bottom edge within two steps below paddleY, and its
		// centre closer to the paddle centre than (paddleWidth + size) / 2.
		if (dy > 0 && y + size >= paddleY && y + size < paddleY + dy + dy && Math.abs(x + (size >> 1) - paddle) < paddleWidth + size >> 1) {
			// Sends the ball back up one pixel a step faster, e.g. dy 10 becomes -11.
			dy = -dy - 1;
			score++;
		}
		if (EndScreen.tick(time) || y > Game.screenHeight)
			EndScreen.finish(score);
	}
}
