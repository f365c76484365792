package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Tap (screen 6): tap the lit one of four cells (or press its arrow key) before time runs out; a missed tap ends it.
final class TapGame {
	final ElapsedTimer time = new ElapsedTimer();
	int target, score;

	void start() {
		target = Util.randomRange(0, 4);
		time.restart(-30000);
	}

	void paint(ar g) {
		Game.drawBackground(g);
		SpriteSheet art = EndScreen.art();
		int step = art.width(12) + 8;
		for (int k = 0; k < 4; k++) {
			int x = Game.centerX + EndScreen.DX[k] * step, y = Game.centerY + Game.screenHeight / 12 + EndScreen.DY[k] * step;
			if (art.draw(g, 12, x, y, 0, 3) && Game.touchPending) {
				Game.touchPending = false;
				Game.pendingInput = 1 << k;
			}
			if (k == target)
				art.draw(g, 9, x, y, 0, 3);
		}
		EndScreen.paintPanel(g, time, score);
	}

	void update() {
		if (EndScreen.back())
			return;
		int key = Game.inputState;
		boolean missed = (key == 1 || key == 2 || key == 4 || key == 8) && key != 1 << target;
		if (key == 1 << target) {
			score++;
			target = (target + Util.randomRange(1, 4)) % 4;
		}
		if (EndScreen.tick(time) || missed)
			EndScreen.finish(score);
	}
}
