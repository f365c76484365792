/*
 * Shows pages of text one at a time, or a quiz of four-answer questions in which answer 0 of each
 * question is the right one. next skips null pages, reshuffles the answer order in shown and
 * refreshes the score and page caption. update reacts to keys, taps and releases, holds each
 * chosen answer for 30 updates before moving on, and hands control back to the script once the
 * quiz ends. Level.mistakes counts wrong answers, and a quiz finished with none marks the level
 * scrubbed.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// The texts before a level (answers null: a page each) and the quiz of screen 21 (four answers a question,
// the first one right, shown in a random order; a right one scores, a wrong one is a mistake).
final class QuestionPanel {
	private String[] texts, answers;
	private int page, score, selected, feedback, picked;
	private final int[] shown = new int[4];
	private boolean done, released;

	void setQuestions(String[] texts, String[] answers) {
		this.texts = texts;
		this.answers = answers;
		page = -1;
		score = 0;
		done = false;
		if (answers != null)
			Level.mistakes = 0;
		next();
	}

	private void next() {
		do
			page++;
		while (page < texts.length && texts[page] == null);
		done = page >= texts.length;
		feedback = 0;
		selected = 0;
		// Builds a random order of the four answers: i takes slot j, and the value that was in
		// slot j moves to slot i.
		for (int i = 0; i < 4; i++) {
			int j = Util.randomRange(0, i + 1);
			shown[i] = shown[j];
			shown[j] = i;
		}
		if (answers != null) {
			Game.panelScoreText = Integer.toString(score);
			// Shows the question number out of the total, e.g. "3/10"; the min keeps it at "10/10"
			// once the pages run out.
			Game.caption.text = Math.min(page + 1, texts.length) + "/" + texts.length;
			Game.caption.showAt = 0;
		}
	}

	void paint(ar g) {
		if (done)
			return;
		int w = Game.screenWidth * 3 / 4, x = Game.centerX - w / 2;
		MenuItem text = new MenuItem(Game.fontNormal, texts[page], 0);
		text.fit(w - 20);
		if (answers == null) {
			// Plain text sits in a box at the bottom of the screen, two line heights taller than
			// the wrapped text, leaving room for the continue hint.
			int h = text.height + Game.lineHeight * 2, y = Game.screenHeight - h - 20;
			box(g, x, y, w, h, 0xf0e8c8);
			text.paint(g, x + 10, y + 10, w - 20, true);
			Game.fontNormal.drawString(g, Util.text("PRESS_ON_SCREEN_TO_CONTINUE"), Game.centerX, y + h - 10, 33);
			return;
		}
		Game.drawTopBar(g, true);
		int top = Game.getPanelHeight() + 10;
		box(g, x, top, w, text.height + 20, 0xf0e8c8);
		text.paint(g, x + 10, top + 10, w - 20, true);
		for (int i = 0; i < 4; i++) {
			int a = shown[i];
			// During feedback the right answer turns green and a wrong pick red; otherwise the
			// selected box is blue.
			int color = feedback > 0 && a == 0 ? 0x60c060 : feedback > 0 && i == picked ? 0xd06060
					: i == selected ? 0xc0c0f0 : 0xf0e8c8;
			box(g, answerX(i), answerY(i), answerW(), answerH(), color);
			// Each question owns four answer slots, so page 2, answer 3 is answers[11].
			String s = answers[page * 4 + a];
			Game.fontNormal.drawString(g, s == null ? "" : s, answerX(i) + answerW() / 2, answerY(i) + answerH() / 2, 3);
		}
	}

	private static void box(ar g, int x, int y, int w, int h, int color) {
		g.a(0x403020);
		g.d(x - 3, y - 3, w + 6, h + 6);
		g.a(color);
		g.d(x, y, w, h);
	}

	private static int answerW() {
		return Game.screenWidth * 3 / 8 - 10;
	}

	private static int answerH() {
		return Game.screenHeight / 6;
	}

	private static int answerX(int i) {
		// The boxes form a 2x2 grid: bit 0 of i picks the column and bit 1 the row, e.g. with
		// height 600 the rows start at y 368 and 484.
		return Game.centerX + ((i & 1) == 0 ? -answerW() - 10 : 10);
	}

	private static int answerY(int i) {
		return Game.screenHeight - (2 - (i >> 1)) * (answerH() + 16);
	}

	void update() {
		int input = Game.inputState;
		released = Input.released;
		// A finished quiz is closed through the back path below; it is first marked scrubbed if
		// there were no mistakes.
		if (done && answers != null) {
			if (Level.mistakes == 0 && texts.length > 0)
				Game.markScrubbed();
			input = 64;
		}
		if (done && answers == null)
			return;
		if (answers == null) {
			if (input == 16 || input == 32 || input == 64 || released)
				next();
			return;
		}
		// Counts down the 30 updates of feedback; input is ignored until the next question
		// appears.
		if (feedback > 0) {
			if (--feedback == 0)
				next();
			return;
		}
		if (input == 64) {
			done = true;
			// Clearing answers makes later updates return at once, since done is set.
			answers = null;
			Game.advanceScript();
			return;
		}
		// Left/right flips the column bit of selected and up/down the row bit, so the focus moves
		// around the 2x2 grid.
		if (input == 4 || input == 8)
			selected ^= 1;
		else if (input == 1 || input == 2)
			selected ^= 2;
		int choice = input == 16 || input == 32 ? selected : -1;
		// A released touch inside a box picks that answer, even over a key choice made in the same
		// update.
		for (int i = 0; released && i < 4; i++)
			if (SpriteSheet.hit(answerX(i), answerY(i), answerW(), answerH()))
				choice = i;
		if (choice < 0)
			return;
		picked = choice;
		if (shown[choice] == 0)
			score++;
		else
			Level.mistakes++;
		Game.panelScoreText = Integer.toString(score);
		feedback = 30;
		Game.resetFrameBudget();
	}

	boolean isDone() {
		return done;
	}
}
