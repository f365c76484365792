package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// The texts before a level and the quiz (screen 21); the story issue fills it.
final class QuestionPanel {
	void setQuestions(String[] texts, String[] answers) {
	}

	void paint(ar g) {
	}

	void update() {
	}

	boolean isDone() {
		return true;
	}
}
