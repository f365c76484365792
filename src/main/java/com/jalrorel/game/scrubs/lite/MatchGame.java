/*
 * Match minigame on an 8x5 grid of tile kinds, stored row by row. start fills the grid and centres
 * it. paint draws the cursor and tiles and turns a tap into a select on that tile. update moves
 * the cursor and clears the group under it on select. It ends after the timer or at GOAL points.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Match (screen 3): a group of three or more alike tiles clears when chosen; the tiles above fall.
final class MatchGame {
	static final int COLS = 8, ROWS = 5, GOAL = 30;
	final int[] grid = new int[COLS * ROWS];
	final ElapsedTimer time = new ElapsedTimer();
	int score, cursor, size, left, top;

	void start() {
		for (int i = 0; i < grid.length; i++)
			grid[i] = Util.randomRange(0, 4);
		size = EndScreen.art().width(0);
		// Shift binds after the minus, so this is (screenWidth - 8*size) / 2, e.g. (480 - 320) >>
		// 1 = 80.
		left = Game.screenWidth - COLS * size >> 1;
		// Centres vertically, then moves the grid down by screenHeight/12 to leave room for the
		// panel.
		top = Game.screenHeight - ROWS * size + Game.screenHeight / 6 >> 1;
		time.restart(-60000);
	}

	void paint(ar g) {
		Game.drawBackground(g);
		SpriteSheet art = EndScreen.art();
		art.draw(g, 4, left + cursor % COLS * size, top + cursor / COLS * size, 0, 0);
		for (int i = 0; i < grid.length; i++)
			if (art.draw(g, grid[i], left + i % COLS * size, top + i / COLS * size, 0, 0) && Game.touchPending) {
				Game.touchPending = false;
				cursor = i;
				Game.pendingInput = 16;
			}
		EndScreen.paintPanel(g, time, score);
	}

	void update() {
		if (EndScreen.back())
			return;
		cursor = EndScreen.move(cursor, COLS, grid.length);
		if (Game.inputState == 16 || Game.inputState == 32)
			clear(cursor);
		if (EndScreen.tick(time) || score >= GOAL)
			EndScreen.finish(score);
	}

	// clears the group of alike tiles around i when it has three or more; new ones drop in from the top
	void clear(int i) {
		int kind = grid[i], n = 1;
		// group works as a queue for a breadth-first fill; setting each found cell to -1 keeps it
		// from being added twice.
		int[] group = new int[grid.length];
		group[0] = i;
		grid[i] = -1;
		for (int k = 0; k < n; k++)
			for (int d = 0; d < 4; d++) {
				int c = group[k] % COLS + EndScreen.DX[d], r = group[k] / COLS + EndScreen.DY[d];
				if (c >= 0 && c < COLS && r >= 0 && r < ROWS && grid[r * COLS + c] == kind) {
					grid[r * COLS + c] = -1;
					group[n++] = r * COLS + c;
				}
			}
		// A group of one or two is put back unchanged and scores nothing.
		if (n < 3) {
			for (int k = 0; k < n; k++)
				grid[group[k]] = kind;
			return;
		}
		score += n;
		// Compacts each column downwards: w is the next free row from the bottom. E.g. with row 3
		// cleared, row 4 stays, rows 2..0 move to 3..1, and row 0 gets a new random tile.
		for (int c = 0; c < COLS; c++) {
			int w = ROWS;
			for (int r = ROWS - 1; r >= 0; r--)
				if (grid[r * COLS + c] >= 0)
					grid[--w * COLS + c] = grid[r * COLS + c];
			while (w > 0)
				grid[--w * COLS + c] = Util.randomRange(0, 4);
		}
	}
}
