/*
 * Plays the story in one test that depends on its own order, waiting for each screen number before
 * acting. Helpers reach into the current Level by reflection, through its private methods left,
 * top, width, height and target and its fields order and names, so taps land where objects are
 * drawn. Level's statics (scoreText, mistakes, hintsUsed, starsText) are checked as the level
 * runs, restarts and continues.
 */
package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.*;

import com.jalrorel.sdk.android.dh;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The story from the main menu: levels with their rules, summary, cutscene, map, quiz, continue, restart,
// level select and free play.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoryTest {
	GameDriver d = new GameDriver();

	int call(String name, int... arg) throws Exception {
		// Only the first argument is passed; none calls the no-argument overload, one calls the
		// int overload. The result is unboxed as an Integer.
		Method m = Level.class.getDeclaredMethod(name, arg.length == 0 ? new Class[0] : new Class[] { int.class });
		m.setAccessible(true);
		return (Integer) (arg.length == 0 ? m.invoke(Game.state.level) : m.invoke(Game.state.level, arg[0]));
	}

	void tapThing(int i) throws Exception {
		// Taps the centre of object i, e.g. left 100 and width 40 give x 120.
		d.tap(call("left", i) + call("width", i) / 2, call("top", i) + call("height", i) / 2);
	}

	void find(int n) throws Exception {
		for (int k = 0; k < n; k++)
			tapThing(call("target"));
	}

	void intro() throws Exception {
		// Taps mid-screen, at most eight times, while the level is still idle, to get past its
		// intro.
		for (int i = 0; i < 8 && Game.state.level.isIdle(); i++)
			d.tap(400, 300);
		GameDriver.idle(200);
	}

	void mapGo() throws Exception {
		// Waits, at most 50 × 100 ms, until 60 frames have run, so FIRE is not sent before the map
		// is drawn.
		for (int t = 0; t < 50 && Game.frameCount < 60; t++)
			GameDriver.idle(100);
		d.key("FIRE");
	}

	Object field(String name) throws Exception {
		java.lang.reflect.Field f = Level.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Game.state.level);
	}

	void tapWrong() throws Exception {
		// Taps the object listed one past the current score in the level's order array; the test
		// then expects one more mistake.
		tapThing(((int[]) field("order"))[Util.toInt(Level.scoreText) + 1]);
	}

	void await(int screen) throws Exception {
		boolean ok = d.waitFor(screen, false, 15000);
		if (!ok)
			d.shot("story_fail");
		assertTrue("screen " + screen + " not " + GameDriver.screen(), ok);
		GameDriver.idle(300);
	}

	void pauseChoose(int row) throws Exception {
		d.key("BACK");
		// Five rows 66 px high centred on y 240 start at 75; the tap lands 22 px into the row,
		// e.g. row 4 at 361 and row 1 at 163.
		d.tap(400, 240 - 5 * 66 / 2 + row * 66 + 22);
	}

	@Test
	public void story() throws Exception {
		dh.a(true);
		GameDriver.layDownload();
		d.behindGate();
		await(22);
		// Retries entering "A" and confirming while the name screen is still shown, since a tap
		// can be lost.
		for (int i = 0; i < 5 && GameDriver.screen() == 22; i++) {
			GameDriver.idle(1000);
			d.tap(130, 190);
			d.tap(60, 450);
		}
		assertTrue(d.waitFor(1, true, 15000));
		GameDriver.idle(1000);
		d.tap(60, 450);
		await(1);
		d.tap(400, 413);
		await(2);
		d.shot("story_intro");
		intro();
		// a hint, a mistake, then the goal of three
		d.key("UP");
		tapWrong();
		assertEquals(1, Level.hintsUsed);
		assertEquals(1, Level.mistakes);
		// The object named "*" is found by its index in names; tapping it gives one star.
		tapThing(java.util.Arrays.asList((String[]) field("names")).indexOf("*"));
		assertEquals("1", Level.starsText);
		find(3);
		assertTrue(Game.awardShown);
		assertEquals("3", Level.scoreText);
		// The goal of three is reached, but the earlier mistake leaves noMistakes[2] false.
		assertTrue(Game.state.completed[2] && Game.state.goalReached[1] && !Game.state.noMistakes[2]);
		d.shot("story_summary");
		d.key("BACK");
		await(25);
		d.shot("story_cutscene");
		d.key("BACK");
		await(13);
		GameDriver.idle(1500);
		d.shot("story_map");
		mapGo();
		await(25);
		d.key("BACK");
		await(2);
		intro();
		// the time limit: at its end the level starts again
		assertTrue(Level.timeLimited);
		// Restarting the countdown at -300 puts it past its end; after 1.5 s the level has counted
		// an attempt and shows a dialog, which FIRE closes.
		Level.countdown.restart(-300);
		GameDriver.idle(1500);
		assertEquals(1, Game.state.attempts[7]);
		assertNotNull(GameDriver.game("currentDialog"));
		d.shot("story_timeup");
		d.key("FIRE");
		// save, and continue after a new start of the app
		find(1);
		tapWrong();
		pauseChoose(4);
		await(1);
		// A new Profile reads the save back as after a new start; mistakes is static, so it is
		// zeroed by hand and the 1 seen afterwards must come from the save.
		Game.state = new Profile();
		Level.mistakes = 0;
		d.tap(400, 413);
		await(2);
		intro();
		assertEquals(8, Game.state.scriptPos);
		assertEquals("1", Level.scoreText);
		assertEquals(1, Level.mistakes);
		d.shot("story_continue");
		// restart the level
		pauseChoose(1);
		await(2);
		d.shot("story_restart");
		assertEquals("0", Level.scoreText);
		assertEquals(0, Level.mistakes);
		find(3);
		d.key("BACK");
		await(13);
		mapGo();
		assertTrue(d.waitFor(21, true, 15000));
		d.key("FIRE");
		await(21);
		d.shot("story_quiz");
		// The answer whose shown entry is 0 is taken as the right one; the four answers sit in a 2
		// × 2 grid, even indexes left at x 245 and odd right at 555, indexes 0 and 1 at y 328, the
		// others at 424.
		int[] shown = (int[]) get(Game.class, "scrubsPanel", "shown");
		int right = 0;
		while (shown[right] != 0)
			right++;
		d.tap(400 + ((right & 1) == 0 ? -155 : 155), right < 2 ? 328 : 424);
		assertEquals("1", Game.panelScoreText);
		await(13);
		assertTrue(Game.state.noMistakes[16]);
		mapGo();
		await(2);
		intro();
		find(4);
		d.key("BACK");
		await(25);
		d.key("BACK");
		await(10);
		d.shot("story_levels");
		// free play of the first level from the level select
		GameDriver.idle(1000);
		// The level select list is the active dialog; the tap lands 40 px in from its left and 10
		// px into the first row.
		MenuList list = (MenuList) get(Game.class, "activeDialog", null);
		d.tap(list.x + 40, list.itemY[0] + 10);
		await(2);
		find(3);
		d.shot("story_freeplay");
		d.key("BACK");
		await(10);
	}

	/**
	 * Reads a static field of c and, when inner is given, a field declared on that value's runtime
	 * class, not one it inherits.
	 */
	static Object get(Class<?> c, String field, String inner) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		Object o = f.get(null);
		if (inner == null)
			return o;
		f = o.getClass().getDeclaredField(inner);
		f.setAccessible(true);
		return f.get(o);
	}
}
