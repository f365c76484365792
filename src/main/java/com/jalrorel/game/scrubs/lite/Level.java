/*
 * Each instance keeps one layout in parallel arrays indexed by thing number. The timers, the
 * mistake and hint counts and the score texts are static and survive across instances. `load`
 * sizes every array, so `setGoal`, `update` and the state readers only make sense after it.
 * `start` or `startFirst` arms the level, and then `update` runs once per frame, passing all input
 * to the pause menu while `pauseRow` is 0 or more. A level ends either through `finish`, which
 * marks its row in `Game.state` and calls `Game.advanceScript`, or when the countdown runs out.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.az;
import com.jalrorel.sdk.android.cp;

import java.io.IOException;

// A level of the story (screen 2): find the named things (layout file "/layout<n>", lines "name x% y%",
// "*" a star) in order until the goal; stars are items, hints show the thing, wrong taps are mistakes.
final class Level {
	static String scoreText = "0";
	static String starsText = "0";
	static ElapsedTimer timer = new ElapsedTimer();
	static ElapsedTimer countdown = new ElapsedTimer();
	static int goal, mistakes, hintsUsed, bonus;
	static boolean timeLimited;
	private static final boolean[] seen = new boolean[256];
	int levelId, difficulty, levelType, layout, extraTime, extraCount;
	String background, options, textKey;
	boolean optionF, optionJ, tutorial, skipQuestions;
	private String[] names = {};
	private int[] xs = {}, ys = {}, order = {};
	private boolean[] found = {}, hidden = {};
	/**
	 * A `pauseRow` of -1 means no pause menu; any other value is the highlighted row. `hintFrames`
	 * counts the frames left in which the target is highlighted.
	 */
	private int goalCount = 1, score, stars, flags, hintFrames, cursor, pauseRow = -1;
	private boolean started, done, released, keys;

	static void resetStats() {
		mistakes = 0;
		hintsUsed = 0;
		scoreText = "0";
		starsText = "0";
		timer.restart(0);
	}

	static boolean isFirstTime(int id) {
		// Slots wrap at 256, and levels use 128 + id, so level 5 uses slot 133.
		boolean first = !seen[id & 255];
		seen[id & 255] = true;
		return first;
	}

	// a strip of three frames: left end, stretched middle, right end
	static void drawStrip(ar g, int x, int y, SpriteSheet sheet, int base, int width, int anchor) {
		int left = sheet.width(base), right = sheet.width(base + 2);
		sheet.draw(g, base, x, y, 0, anchor);
		// The middle frame fills what the ends leave: a width of 200 with 20-pixel ends stretches
		// it to 160 at x + 20.
		sheet.drawStretched(g, base + 1, x + left, y, width - left - right, sheet.height(base + 1), anchor);
		sheet.draw(g, base + 2, x + width - right, y, 0, anchor);
	}

	// reads the layout; the things to find come in a random order (the caller seeds Util.random)
	void load(int id) {
		levelId = id;
		String[] lines = Util.readLines("/layout" + layout);
		// The cap of 32 lets every star index fit a bit of the int mask used by `starMask` and
		// `readProgress`.
		int n = Math.min(lines.length, 32);
		names = new String[n];
		xs = new int[n];
		ys = new int[n];
		found = new boolean[n];
		hidden = new boolean[n];
		int things = 0;
		for (int i = 0; i < n; i++) {
			String[] f = Util.split(lines[i], '\t');
			names[i] = f[0];
			xs[i] = Util.toInt(f[1]);
			ys[i] = Util.toInt(f[2]);
			if (!isStar(i))
				things++;
		}
		// `order` holds only non-star things, so stars never count toward the goal.
		order = new int[things];
		for (int i = 0, k = 0; i < n; i++)
			if (!isStar(i))
				order[k++] = i;
		// Fisher–Yates shuffle: each slot from the end swaps with a slot drawn from 0 to i.
		for (int i = order.length - 1; i > 0; i--) {
			int j = Util.randomRange(0, i + 1), t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
		// Only the first `goalCount` + `difficulty` things in shuffled order stay visible. For
		// example, 10 things with a goal of 1 and a difficulty of 3 leave 4 visible and hide 6;
		// stars are never hidden here.
		for (int i = goalCount + difficulty; i < order.length; i++)
			hidden[order[i]] = true;
		skipQuestions = !isFirstTime(128 + id);
		refresh();
	}

	private boolean isStar(int i) {
		return "*".equals(names[i]);
	}

	void setTextKey(String key) {
		textKey = key;
	}

	void setGoal(int goal) {
		// Before `load`, `order` is empty, so the goal clamps to 1 and nothing is hidden. Each
		// call rebuilds the visibility of the things from the new goal.
		goalCount = Util.clamp(goal, 1, Math.max(1, order.length));
		for (int i = 0; i < order.length; i++)
			hidden[order[i]] = i >= goalCount + difficulty;
	}

	void start() {
		started = done = false;
		pauseRow = -1;
		Game.awardShown = false;
		// The countdown is armed only once, because `timeLimited` then stays set. It starts
		// negative: an `extraTime` of 30 and an `extraCount` of 2 give -60000.
		if (levelType == 1 && !timeLimited) {
			countdown.restart(-extraTime * extraCount * 1000);
			timeLimited = true;
		}
	}

	void startFirst() {
		start();
		hintFrames = 100;
	}

	void update() {
		int input = Game.inputState;
		released = Input.released;
		Game.resetFrameBudget();
		// The pause menu takes all input while it is open.
		if (pauseRow >= 0) {
			updatePause(input);
			return;
		}
		if (!started) {
			// Play waits while an overlay is pending. On the first active frame both timers
			// restart from their kept elapsed values, so they resume where they stopped.
			if (Game.overlayPending)
				return;
			started = true;
			timer.restart(timer.getElapsedMillis());
			if (timeLimited)
				countdown.restart(countdown.getElapsedMillis());
		}
		if (input == 64) {
			pause();
			return;
		}
		if (done)
			return;
		long now = System.currentTimeMillis();
		timer.tick(now);
		countdown.tick(now);
		// The time-up test comes before the goal test, so when both hold on the same frame, time
		// up wins.
		if (timeLimited && countdown.getElapsedMillis() >= 0) {
			done = true;
			Game.queueMessage(Util.text("timeUp"));
			Game.goToScreen(18);
			return;
		}
		if (hintFrames > 0)
			hintFrames--;
		if (score >= goalCount) {
			finish();
			return;
		}
		// The keyboard cursor highlight turns on with input 4 or 8 and stays on until a touch is
		// released.
		keys = input == 4 || input == 8 || keys && !released;
		if (input == 4 || input == 8)
			cursor = nextVisible(cursor, input == 4 ? -1 : 1);
		// Priority runs in this order: the hint key or bottom-right corner, the top-left pause
		// area, then a tap on the cursor with input 16, then a touch hit.
		if (input == 1 || released && SpriteSheet.hit(Game.screenWidth - bar(), Game.screenHeight - bar(), bar(), bar()))
			hint();
		else if (released && SpriteSheet.hit(0, 0, bar() << 1, bar()))
			pause();
		else if (input == 16 && cursor < names.length && !found[cursor] && !hidden[cursor])
			tap(cursor);
		else if (released)
			for (int i = names.length - 1; i >= 0; i--)
				if (!found[i] && !hidden[i] && SpriteSheet.hit(left(i), top(i), width(i), height(i))) {
					tap(i);
					break;
				}
	}

	private int nextVisible(int from, int dir) {
		for (int k = 1; k <= names.length; k++) {
			// Adding names.length * k keeps the sum non-negative when dir is -1: with 5 things,
			// starting at 0, k = 1 gives 4. If nothing is visible, `from` is returned unchanged.
			int i = (from + dir * k + names.length * k) % names.length;
			if (!found[i] && !hidden[i])
				return i;
		}
		return from;
	}

	private void tap(int i) {
		if (isStar(i)) {
			found[i] = true;
			// Each star unlocks a slot from `levelId` and its index: level 3, star 5 gives 17,
			// taken modulo the array length.
			Game.state.unlockedItems[(levelId * 4 + i) % Game.state.unlockedItems.length] = true;
		} else if (i == target()) {
			found[i] = true;
			Game.onLevelScore(score + 1);
			Game.playSound("touch");
		} else
			mistakes++;
		refresh();
	}

	private int target() {
		return score < order.length ? order[score] : -1;
	}

	private void hint() {
		// A request does nothing while a hint is running or once every thing has been found. A
		// hint lasts 25 frames when flag 'K' is set, and 75 otherwise.
		if (hintFrames == 0 && target() >= 0) {
			hintsUsed++;
			hintFrames = (flags & 1) != 0 ? 25 : 75;
		}
	}

	private void finish() {
		done = true;
		// The bonus is the time left in whole tens of seconds: an elapsed value of -25000 gives 2.
		bonus = timeLimited ? -countdown.getElapsedMillis() / 10000 : 0;
		scoreText = Integer.toString(score + bonus);
		// A level index of 0 gives row -1, which records nothing.
		int row = Game.getCurrentLevelIndex() - 1;
		if (row >= 0) {
			Game.state.completed[row] = true;
			Game.state.goalReached[row] = true;
			// These two use OR, so a clean run stays recorded even after later attempts with
			// mistakes or hints.
			Game.state.noMistakes[row] |= mistakes == 0;
			Game.state.noHints[row] |= hintsUsed == 0;
		}
		Game.advanceScript();
	}

	/**
	 * Indexed by the menu choice; choice 0 has no entry and only resumes play.
	 */
	private static final int[] PAUSE_SCREENS = { 2, 18, 44, 23, 1 };

	private void updatePause(int input) {
		String[] rows = Util.textArray("pauseMenu");
		int choice = -1;
		if (input == 1 || input == 2)
			pauseRow = (pauseRow + (input == 1 ? rows.length - 1 : 1)) % rows.length;
		else if (input == 16 || input == 32)
			choice = pauseRow;
		else if (input == 64)
			choice = 0;
		else if (released)
			for (int i = 0; i < rows.length; i++)
				if (SpriteSheet.hit(Game.centerX - 150, rowY(i, rows.length), 300, bar()))
					choice = i;
		if (choice < 0)
			return;
		// Any choice closes the menu first; choice 4 saves before leaving.
		pauseRow = -1;
		if (choice > 0) {
			if (choice == 4)
				Game.saveAll();
			Game.goToScreen(PAUSE_SCREENS[choice]);
		}
	}

	void paint(ar g) {
		g.a(background == null ? 0x6a8a5a : Integer.parseInt(background, 16));
		g.d(0, 0, Game.screenWidth, Game.screenHeight);
		BitmapFont font = Game.fontNormal;
		for (int i = 0; i < names.length; i++) {
			if (found[i] || hidden[i])
				continue;
			int x = left(i), y = top(i), w = width(i), h = height(i);
			// The highlight, 4 pixels larger on each side, marks the target during a hint, or the
			// keyboard cursor while the menu is closed.
			if (i == target() && hintFrames > 0 || i == cursor && keys && pauseRow < 0) {
				g.a(0xffffff);
				g.d(x - 4, y - 4, w + 8, h + 8);
			}
			// Each channel of the name colour stays between 0x40 and 0xBF, so the addition never
			// carries into the next channel.
			g.a(isStar(i) ? 0xffd700 : 0x404040 + (Math.abs(names[i].hashCode()) & 0x7f7f7f));
			g.d(x, y, w, h);
			font.drawString(g, isStar(i) ? "*" : Util.text(names[i]), x + (w >> 1), y + (h >> 1), 3);
		}
		int bar = bar();
		g.a(0x303030);
		g.d(0, 0, Game.screenWidth, bar);
		g.d(Game.screenWidth - bar, Game.screenHeight - bar, bar, bar);
		BitmapFont accent = Game.fontDigits;
		accent.drawString(g, "II", bar, bar >> 1, 3);
		accent.drawString(g, "?", Game.screenWidth - (bar >> 1), Game.screenHeight - (bar >> 1), 3);
		int t = target();
		if (t >= 0 && !done)
			accent.drawString(g, Util.text("find") + " " + Util.text(names[t]), Game.centerX, bar >> 1, 3);
		String status = score + "/" + goalCount + "  " + (timeLimited ? countdown : timer) + "  * " + stars;
		accent.drawString(g, status, Game.screenWidth - 8, bar >> 1, 10);
		if (tutorial && !done)
			font.drawString(g, Util.text("levelTip"), Game.centerX, Game.screenHeight - (bar >> 1), 3);
	}

	void paintOverlay(ar g) {
		if (pauseRow < 0)
			return;
		String[] rows = Util.textArray("pauseMenu");
		int bar = bar(), top = rowY(0, rows.length) - bar / 2;
		g.a(0x202020);
		g.d(Game.centerX - 170, top, 340, rows.length * (bar + bar / 2) + bar / 2);
		for (int i = 0; i < rows.length; i++) {
			g.a(i == pauseRow ? 0x8080c0 : 0x505070);
			g.d(Game.centerX - 150, rowY(i, rows.length), 300, bar);
			Game.fontDigits.drawString(g, rows[i], Game.centerX, rowY(i, rows.length) + (bar >> 1), 3);
		}
	}

	private int rowY(int i, int n) {
		int step = bar() + bar() / 2;
		// Rows sit 1.5 bars apart and are centred as a block: with a bar of 44 and 5 rows, the
		// first row is at `centerY` - 165.
		return Game.centerY - n * step / 2 + i * step;
	}

	private static int bar() {
		return Util.scale(44, 24);
	}

	private int width(int i) {
		return Util.scale(isStar(i) ? 36 : 110, 16);
	}

	private int height(int i) {
		return Util.scale(isStar(i) ? 36 : 56, 16);
	}

	private int left(int i) {
		// Position is a percentage of the free width: x 50 on an 800-wide screen with width 110
		// gives 345.
		return xs[i] * (Game.screenWidth - width(i)) / 100;
	}

	private int top(int i) {
		// Positions stay between the top bar and a bar-high strip at the bottom.
		return bar() + ys[i] * (Game.screenHeight - 2 * bar() - height(i)) / 100;
	}

	boolean isIdle() {
		return !started || done;
	}

	void pause() {
		// Pausing needs a started level, and is refused once the level is done while an overlay is
		// pending. Every pause saves.
		if (pauseRow < 0 && started && (!done || !Game.overlayPending)) {
			pauseRow = 0;
			Game.saveAll();
		}
	}

	void refresh() {
		score = stars = 0;
		for (int i = 0; i < names.length; i++)
			if (found[i] && isStar(i))
				stars++;
		// The score counts only the leading found things in `order`. With an order of [3, 0, 5]
		// and things 3 and 5 found, the score is 1.
		while (score < order.length && found[order[score]])
			score++;
		scoreText = Integer.toString(score);
		starsText = Integer.toString(stars);
	}

	void setFlag(char flag, boolean on) {
		// 'K' maps to bit 1, which `hint` checks; any other flag maps to 1 shifted by its low four
		// bits, so 'F' (0x46) gives 64.
		int bit = flag == 'K' ? 1 : 1 << (flag & 15);
		flags = on ? flags | bit : flags & ~bit;
	}

	int findObject(String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return i;
		return -1;
	}

	void setObjectState(int id, boolean on) {
		if (id >= 0 && id < found.length)
			found[id] = on;
	}

	void setObjectVisible(int id, boolean visible) {
		if (id >= 0 && id < hidden.length)
			hidden[id] = !visible;
	}

	// one more star, placed at random
	void addItem(int item) {
		// New stars stop at 32 things, which keeps `starMask` within an int.
		if (names.length >= 32)
			return;
		int n = names.length + 1;
		names = Util.resize(names, n);
		names[n - 1] = "*";
		xs = grow(xs, Util.randomRange(0, 100));
		ys = grow(ys, Util.randomRange(0, 100));
		// The added star starts unfound and visible, at random percent coordinates.
		boolean[] f = new boolean[n], h = new boolean[n];
		System.arraycopy(found, 0, f, 0, n - 1);
		System.arraycopy(hidden, 0, h, 0, n - 1);
		found = f;
		hidden = h;
	}

	private static int[] grow(int[] a, int v) {
		int[] b = new int[a.length + 1];
		System.arraycopy(a, 0, b, 0, a.length);
		b[a.length] = v;
		return b;
	}

	int getItemCount() {
		int n = 0;
		for (int i = 0; i < names.length; i++)
			if (isStar(i))
				n++;
		return n;
	}

	// state: the map node and solved lines (read as such by a restart), then the level and its things
	void writeState(az out) throws IOException {
		// The record is the map node byte, the solved flags, the level id, the thing count, then
		// one byte per thing with bit 0 for found and bit 1 for hidden.
		out.writeByte(Game.state.mapNode);
		Util.writeFlags(out, Game.state.solved);
		out.writeInt(levelId);
		out.writeInt(names.length);
		for (int i = 0; i < names.length; i++)
			out.writeByte((found[i] ? 1 : 0) | (hidden[i] ? 2 : 0));
	}

	void readState(cp in) throws IOException {
		// An empty stream leaves the current state unchanged.
		if (in.available() <= 0)
			return;
		in.readByte();
		// The flag block must open with an int that equals the length of `solved`.
		check(in.readInt() == Game.state.solved.length);
		in.skipBytes(Game.state.solved.length);
		int id = in.readInt(), n = in.readInt();
		// A record for another level or a different thing count is read past and then ignored.
		if (id != levelId || n != names.length) {
			in.skipBytes(n);
			return;
		}
		for (int i = 0; i < n; i++) {
			int b = in.readByte();
			found[i] = (b & 1) != 0;
			hidden[i] = (b & 2) != 0;
		}
	}

	// progress: the stars found, kept for a later visit
	void writeProgress(az out) throws IOException {
		out.writeByte('P');
		out.writeInt(starMask());
	}

	void readProgress(cp in) throws IOException {
		if (in.available() <= 0)
			return;
		check(in.readByte() == 'P');
		int mask = in.readInt();
		// Bit i of the mask belongs to star i; it can only set found, never clear it.
		for (int i = 0; i < names.length; i++)
			if (isStar(i))
				found[i] |= (mask >> i & 1) != 0;
	}

	private int starMask() {
		int mask = 0;
		for (int i = 0; i < names.length; i++)
			if (found[i] && isStar(i))
				mask |= 1 << i;
		return mask;
	}

	// extra: the running stats
	void writeExtra(az out) throws IOException {
		out.writeByte('X');
		out.writeInt(timer.getElapsedMillis());
		out.writeInt(countdown.getElapsedMillis());
		out.writeBoolean(timeLimited);
		out.writeShort(mistakes);
		out.writeShort(hintsUsed);
	}

	void readExtra(cp in) throws IOException {
		if (in.available() <= 0)
			return;
		check(in.readByte() == 'X');
		// Both timers restart from their saved elapsed values, so a saved countdown that is still
		// negative keeps its remaining time.
		timer.restart(in.readInt());
		countdown.restart(in.readInt());
		timeLimited = in.readBoolean();
		mistakes = in.readShort();
		hintsUsed = in.readShort();
	}

	/**
	 * A failed check throws `IOException`, so the caller sees a mismatched record as a read
	 * failure.
	 */
	private static void check(boolean ok) throws IOException {
		if (!ok)
			throw new IOException("not this level's record");
	}
}
