/*
 * One long test, started by MenusTest.start with player "A" on the main menu, where each step
 * begins on the screen the last one left. open taps the setup button until screen 17 and then
 * picks a row by keys. The checks follow award 3 and the list of names through a rename, an empty
 * name, a new player, a switch back, a removal, the sound question and a reset.
 */
package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.*;

import com.jalrorel.sdk.android.aw;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The settings menu (17): players (31, 22, 32, 34, 33), sound off and on.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfilesTest {
	GameDriver d = new GameDriver();
	/**
	 * The app's files directory, where the test looks for the old player's record file.
	 */
	File files = RuntimeEnvironment.getApplication().getFilesDir();

	// Setup, then row `row` of the settings menu
	void open(int row, int screen, boolean dialog) throws Exception {
		MenusTest.tap(d, 592, 393, 17, false);
		for (int i = 0; i < row; i++)
			d.key("DOWN");
		// A negative row only opens the menu and waits, without choosing anything.
		if (row >= 0)
			d.key("FIRE");
		assertTrue(d.waitFor(screen, dialog, 3000));
	}

	@Test
	public void players() throws Exception {
		MenusTest.start(d);
		// Award 3 is given to "A" only, so it shows later which player's data is loaded.
		Game.unlockAward(3);
		open(0, 31, false);
		d.shot("profiles31");
		d.key("DOWN");
		d.key("FIRE");
		assertTrue(d.waitFor(22, false, 3000));
		MenusTest.type(d, 190, 190, "B");
		d.key("OK");
		assertTrue(d.waitFor(1, false, 3000));
		assertArrayEquals(new String[] { "B" }, aw.d());
		assertTrue(new Profile().awards[3]);
		// "A" renamed to "B" keeps its award, and no record file under the old name is left.
		assertFalse(new File(files, "records/p_A").exists());
		open(0, 31, false);
		d.key("FIRE");
		assertTrue(d.waitFor(22, false, 3000));
		// That key is tapped until the name is empty; the confirm tap that follows then has no
		// effect and the screen stays at 22.
		MenusTest.type(d, 609, 311, "");
		d.tap(60, 450);
		GameDriver.idle(1500);
		d.shot("name22_empty");
		assertEquals(22, d.screen());
		MenusTest.type(d, 250, 190, "C");
		MenusTest.tap(d, 60, 450, 1, false);
		assertArrayEquals(new String[] { "B", "C" }, aw.d());
		// The new player "C" starts without the award.
		assertFalse(Game.state.awards[3]);
		open(0, 31, false);
		// UP then FIRE opens screen 33; confirming there brings "B" back with its award.
		d.key("UP");
		d.key("FIRE");
		assertTrue(d.waitFor(33, false, 3000));
		d.shot("profiles33");
		d.key("FIRE");
		assertTrue(d.waitFor(31, false, 3000));
		assertEquals("B", Game.state.getProfileId());
		assertTrue(Game.state.awards[3]);
		d.key("DOWN");
		d.key("FIRE");
		// Confirming the dialog on screen 32 leaves only "C", which becomes the current player.
		assertTrue(d.waitFor(32, true, 3000));
		d.shot("profiles32");
		MenusTest.tap(d, 60, 450, 31, false);
		assertArrayEquals(new String[] { "C" }, aw.d());
		assertEquals("C", Game.state.getProfileId());
		d.key("BACK");
		assertTrue(d.waitFor(1, false, 3000));
		open(1, 17, true);
		// While the sound question is up sound is off; confirming it turns sound on and returns to
		// the menu.
		assertFalse(SoundPlayer.enabled);
		d.shot("sound_question");
		MenusTest.tap(d, 60, 450, 1, false);
		assertTrue(SoundPlayer.enabled);
		// reset (23, 26) of a player chosen since the start, whose script is not loaded yet
		MenusTest.tap(d, 140, 60, 23, false);
		// The reset of "C" has to leave the script position at 0 even though its script was never
		// loaded.
		d.key("UP");
		d.key("FIRE");
		MenusTest.tap(d, 60, 450, 1, false);
		assertEquals(0, Game.state.scriptPos);
	}
}
