package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// From the main menu: settings (23) and its reset, the award popup, stats (24), help (15, 14), about (16), exit.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MenusTest {
	GameDriver d = new GameDriver();

	static void start(GameDriver d) throws Exception {
		GameDriver.layDownload();
		d.behindGate();
		assertTrue(d.waitFor(22, false, 15000));
		GameDriver.idle(1000);
		type(d, 130, 190, "A");
		tap(d, 60, 450, 1, true);
		tap(d, 60, 450, 1, false);
	}

	// a tap can be lost when it lands while a frame is drawn: taps again until the screen is reached
	static void tap(GameDriver d, int x, int y, int screen, boolean dialog) throws Exception {
		for (int i = 0; i < 4; i++) {
			GameDriver.idle(300);
			d.tap(x, y);
			if (d.waitFor(screen, dialog, 2500))
				return;
		}
		fail("screen " + d.screen());
	}

	// taps a key of the name entry until the name reads `name`
	static void type(GameDriver d, int x, int y, String name) throws Exception {
		for (int i = 0; i < 4 && !((NameEntryScreen) GameDriver.game("nameScreen")).inputText.equals(name); i++) {
			GameDriver.idle(300);
			d.tap(x, y);
			GameDriver.idle(300);
		}
		assertEquals(name, ((NameEntryScreen) GameDriver.game("nameScreen")).inputText);
	}

	// opens the fan of the main menu button at x and taps its entry k (1 = lowest)
	static void fan(GameDriver d, int x, int k, int screen) throws Exception {
		for (int i = 0; i < 4 && d.screen() == 1; i++) {
			d.tap(x, 393);
			GameDriver.idle(500);
			d.tap(x, 381 - 56 * k);
			d.waitFor(screen, false, 2500);
		}
		assertTrue(d.waitFor(screen, false, 100));
	}

	void keys(int screen, boolean dialog, String... keys) throws Exception {
		for (String k : keys)
			d.key(k);
		assertTrue(d.waitFor(screen, dialog, 3000));
	}

	@Test
	public void menus() throws Exception {
		start(d);
		tap(d, 140, 60, 23, false);
		keys(23, false, "FIRE", "DOWN", "FIRE", "LEFT", "LEFT");
		d.shot("settings23");
		keys(1, false, "BACK");
		assertFalse(SoundPlayer.enabled);
		assertEquals("5", new Profile().settings[0]);
		tap(d, 140, 60, 23, false);
		keys(23, true, "UP", "FIRE");
		tap(d, 60, 450, 1, false);
		assertEquals("10", Game.state.settings[0]);
		Game.unlockAward(5);
		GameDriver.idle(600);
		d.shot("award_popup");
		fan(d, 294, 2, 24);
		d.shot("stats24");
		tap(d, 60, 450, 24, true);
		tap(d, 60, 450, 24, false);
		assertTrue(Game.state.awards[5]);
		keys(1, false, "BACK");
		fan(d, 208, 4, 15);
		d.shot("help15");
		keys(14, false, "FIRE");
		d.shot("help14");
		keys(15, false, "BACK");
		keys(1, false, "BACK");
		fan(d, 208, 3, 16);
		d.shot("about16");
		keys(1, false, "BACK");
		keys(1, true, "BACK");
		d.shot("exit");
		d.tap(60, 450);
		for (int i = 0; i < 40 && !d.activity.isFinishing(); i++)
			GameDriver.idle(250);
		assertTrue(d.activity.isFinishing());
	}
}
