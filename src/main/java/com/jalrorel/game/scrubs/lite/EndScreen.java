package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.dh;

// The minigames menu (screen 27) and what the minigames share: their art, panel, keys and end.
final class EndScreen {
	static final String LETTERS = "mrpvicq";
	static final int[] SCREENS = { 3, 4, 5, 6, 7, 8, 21 };
	// direction k is the key 1 << k: up, down, left, right
	static final int[] DX = { 0, 0, -1, 1 }, DY = { -1, 1, 0, 0 };
	// mode 2: played in the story; progress: the minigames met in the story; unlockedMask: the bought ones
	static int mode, progress, unlockedMask, cursor;
	private static SpriteSheet art;

	static void select(char game) {
		int i = LETTERS.indexOf(game);
		if (i >= 0)
			progress |= 1 << i;
	}

	// the purchase is the SDK's: unpaid unless bought
	static boolean checkUnlock() {
		return !dh.e();
	}

	static boolean locked(int i) {
		return i < 6 && ((unlockedMask | progress) >> i & 1) == 0;
	}

	static SpriteSheet art() {
		if (art == null)
			art = SpriteSheet.loadScaled("/mini", Game.screenHeight, 480, true);
		return art;
	}

	// the cursor i of a grid of n cells, cols wide, moved by the arrow keys
	static int move(int i, int cols, int n) {
		for (int k = 0; k < 4; k++)
			if (Game.inputState == 1 << k)
				return ((i / cols + DY[k] + n / cols) % (n / cols)) * cols + (i % cols + DX[k] + cols) % cols;
		return i;
	}

	// the top bar with the time left and the score
	static void paintPanel(ar g, ElapsedTimer time, int score) {
		Game.caption.text = time.toString();
		Game.caption.showAt = 0;
		Game.panelScoreText = Integer.toString(score);
		Game.drawTopBar(g, true);
	}

	// true once the time is up; the minigame moves on each frame
	static boolean tick(ElapsedTimer time) {
		Game.resetFrameBudget();
		time.tick(System.currentTimeMillis());
		return time.getElapsedMillis() >= 0;
	}

	// back leaves a minigame: to this menu, or from the story to the main menu when the player says so
	static boolean back() {
		if (Game.inputState != 64)
			return false;
		Game.panelScoreText = null;
		if (Game.currentScreen() == 27)
			finish(0);
		else
			Game.showMessage(Util.text("toMenu"), 100);
		return true;
	}

	static void finish(int score) {
		if (mode == 2)
			Game.onLevelScore(score);
		Game.panelScoreText = null;
		Game.advanceScript();
	}

	void start() {
		mode = 0;
	}

	void paint(ar g) {
		Game.drawBackground(g);
		Game.fontTitle.drawString(g, Util.text("miniTitle"), Game.centerX, Game.screenHeight / 8, 3);
		String[] names = Util.textArray("miniNames");
		SpriteSheet art = art();
		int w = art.width(13) + 8, h = art.height(13) + 8, left = Game.centerX - w * 2;
		for (int i = 0; i < LETTERS.length(); i++) {
			int x = left + i % 4 * w + (i < 4 ? 0 : w >> 1), y = Game.screenHeight / 4 + i / 4 * h;
			if (i == cursor)
				art.drawStretched(g, 4, x - 4, y - 4, w, h, 0);
			if (art.draw(g, 13, x, y, 0, 0) && Game.touchPending) {
				Game.touchPending = false;
				cursor = i;
				Game.pendingInput = 16;
			}
			Game.fontNormal.drawString(g, names[i], x + (w - 8 >> 1), y + (h - 8 >> 1), 3);
			if (locked(i))
				art.draw(g, 14, x + w - 8, y, 0, 8);
		}
		Game.handleTouchZones(g, 0, 2);
	}

	void update() {
		int c = move(cursor, 4, 8);
		if (c < LETTERS.length() && c != cursor) {
			cursor = c;
			Game.resetFrameBudget();
		}
		if (Game.inputState == 64)
			Game.goToScreen(1);
		else if (Game.inputState == 16 || Game.inputState == 32) {
			mode = 1;
			Game.goToScreen(locked(cursor) ? 28 : SCREENS[cursor]);
		}
	}
}
