package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// The minigames menu (screen 27); the minigames issue fills it.
final class EndScreen {
	static int mode, progress, unlockedMask;

	static void select(char game) {
	}

	static boolean checkUnlock() {
		return false;
	}

	void start() {
	}

	void paint(ar g) {
		Game.drawBackground(g);
	}

	void update() {
		if (Game.inputState == 64)
			Game.popScreen();
	}
}
