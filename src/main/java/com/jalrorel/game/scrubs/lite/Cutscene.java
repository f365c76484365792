package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// A story cutscene (screen 25): the pages of text "cut<id>" ('|' between pages) under two figures walking
// across; a page turns after four seconds or a tap, back skips the rest.
final class Cutscene {
	static boolean active;
	private String[] pages;
	private int page, id;
	private long pageStart;

	void start(int id) {
		this.id = id;
		pages = Util.textArray("cut" + id);
		page = 0;
		pageStart = System.currentTimeMillis();
	}

	void paint(ar g) {
		int w = Game.screenWidth, h = Game.screenHeight;
		g.a(id % 2 == 0 ? 0x283850 : 0x503828);
		g.d(0, 0, w, h);
		g.a(0x202020);
		g.d(0, h * 2 / 3, w, h / 3);
		int t = (int) (System.currentTimeMillis() - pageStart);
		int x = (page * 4000 + t) * w / (pages.length * 4000 + 1000);
		g.a(0xe0e0f0);
		g.d(x, h * 2 / 3 - 90, 40, 90);
		g.a(0x60c0a0);
		g.d(w - x - 40, h * 2 / 3 - 70, 40, 70);
		if (page < pages.length) {
			MenuItem text = new MenuItem(Game.fontAccent, pages[page], 0);
			text.fit(w - 80);
			text.paint(g, 40, h * 5 / 6 - (text.height >> 1), w - 80, true);
		}
		Game.resetFrameBudget();
	}

	boolean update() {
		int input = Game.inputState;
		if (input == 16 || input == 32 || Input.pressed || System.currentTimeMillis() - pageStart > 4000) {
			page++;
			pageStart = System.currentTimeMillis();
		}
		if (input == 64 || page >= pages.length)
			active = false;
		return !active;
	}
}
