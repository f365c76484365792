/*
 * Eight-puzzle minigame on a 3x3 board stored row by row, with 0 marking the gap. start shuffles
 * by random legal slides, so the board can always be solved. Arrow input or a tap on a piece next
 * to the gap slides it. Solving scores 100 minus the moves (at least 1); running out of time
 * scores 0.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Puzzle (screen 7): slide the pieces into the gap until they stand in order 1..8.
final class PuzzleGame {
	final int[] cells = new int[9];
	final ElapsedTimer time = new ElapsedTimer();
	int gap = 8, moves;

	void start() {
		for (int i = 0; i < 8; i++)
			cells[i] = i + 1;
		// Continues past 40 slides while the board is still in order, so play never starts solved.
		for (int i = 0; i < 40 || solved(); i++)
			slide(Util.randomRange(0, 4));
		// The shuffle slides were counted; only the player's own moves count from here.
		moves = 0;
		time.restart(-120000);
	}

	// the cell whose piece the arrow key k moves into the gap, or -1
	int from(int k) {
		// The piece that arrow k moves lies one step against direction k from the gap; a cell off
		// the board gives -1.
		int c = gap % 3 - EndScreen.DX[k], r = gap / 3 - EndScreen.DY[k];
		return c < 0 || c > 2 || r < 0 || r > 2 ? -1 : r * 3 + c;
	}

	void slide(int k) {
		int i = from(k);
		if (i >= 0) {
			cells[gap] = cells[i];
			cells[i] = 0;
			gap = i;
			moves++;
		}
	}

	boolean solved() {
		for (int i = 0; i < 8; i++)
			if (cells[i] != i + 1)
				return false;
		return true;
	}

	void paint(ar g) {
		Game.drawBackground(g);
		SpriteSheet art = EndScreen.art();
		int size = art.width(15), left = Game.centerX - size * 3 / 2, top = Game.centerY + Game.screenHeight / 12 - size * 3 / 2;
		for (int i = 0; i < 9; i++)
			if (cells[i] > 0 && art.draw(g, 14 + cells[i], left + i % 3 * size, top + i / 3 * size, 0, 0) && Game.touchPending)
				for (int k = 0; k < 4; k++)
					if (from(k) == i) {
						Game.touchPending = false;
						Game.pendingInput = 1 << k;
					}
		EndScreen.paintPanel(g, time, Math.max(0, 100 - moves));
	}

	void update() {
		if (EndScreen.back())
			return;
		for (int k = 0; k < 4; k++)
			if (Game.inputState == 1 << k)
				slide(k);
		if (solved())
			EndScreen.finish(Math.max(1, 100 - moves));
		else if (EndScreen.tick(time))
			EndScreen.finish(0);
	}
}
