package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.az;
import com.jalrorel.sdk.android.cp;

import java.io.IOException;

// A level of the story (screen 2); its play is the story issue's work.
final class Level {
	static String scoreText = "0";
	static String starsText = "0";
	static ElapsedTimer timer = new ElapsedTimer();
	static ElapsedTimer countdown = new ElapsedTimer();
	static int goal, mistakes, hintsUsed, bonus;
	static boolean timeLimited;
	int levelId, difficulty, levelType, layout, extraTime, extraCount;
	String background, options, textKey;
	boolean optionF, optionJ, tutorial, skipQuestions;

	static void resetStats() {
		mistakes = 0;
		hintsUsed = 0;
		scoreText = "0";
		starsText = "0";
		timer.restart(0);
	}

	static boolean isFirstTime(int id) {
		return false;
	}

	// a strip of three frames: left end, stretched middle, right end
	static void drawStrip(ar g, int x, int y, SpriteSheet sheet, int base, int width, int anchor) {
		int left = sheet.width(base), right = sheet.width(base + 2);
		sheet.draw(g, base, x, y, 0, anchor);
		sheet.drawStretched(g, base + 1, x + left, y, width - left - right, sheet.height(base + 1), anchor);
		sheet.draw(g, base + 2, x + width - right, y, 0, anchor);
	}

	void load(int id) {
		levelId = id;
	}

	void setTextKey(String key) {
		textKey = key;
	}

	void setGoal(int goal) {
	}

	void start() {
	}

	void startFirst() {
		start();
	}

	void update() {
	}

	void paint(ar g) {
		Game.drawBackground(g);
	}

	void paintOverlay(ar g) {
	}

	boolean isIdle() {
		return true;
	}

	void pause() {
	}

	void refresh() {
	}

	void setFlag(char flag, boolean on) {
	}

	int findObject(String name) {
		return -1;
	}

	void setObjectState(int id, boolean on) {
	}

	void setObjectVisible(int id, boolean visible) {
	}

	void addItem(int item) {
	}

	int getItemCount() {
		return 0;
	}

	void writeState(az out) throws IOException {
	}

	void writeProgress(az out) throws IOException {
	}

	void writeExtra(az out) throws IOException {
	}

	void readState(cp in) throws IOException {
	}

	void readProgress(cp in) throws IOException {
	}

	void readExtra(cp in) throws IOException {
	}
}
