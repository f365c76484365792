package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// A story cutscene (screen 25); the story issue fills it.
final class Cutscene {
	static boolean active;

	void start(int id) {
	}

	void paint(ar g) {
		Game.drawBackground(g);
	}

	boolean update() {
		return true;
	}
}
