/*
 * Launches, then lays a saved profile ("BEN", total score 42) before the gate, and expects the
 * start to skip name entry: screen 38 with dialog code 19 comes up and Game.state already carries
 * the saved score.
 */
package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// A start with a saved profile goes straight to the sound question, with the saved progress.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SecondStartTest {
	@Test
	public void savedProfileGoesStraightToTheSoundQuestion() throws Exception {
		GameDriver driver = new GameDriver();
		driver.launch();
		GameDriver.layDownload();
		GameDriver.saveProfile("BEN", 42, 0);
		driver.behindGate();
		// Thirty seconds covers the logos that come before the question.
		assertTrue(driver.waitFor(38, true, 30000));
		assertEquals(19, GameDriver.game("dialogCode"));
		assertEquals(42, Game.state.totalScore);
		driver.shot("second_start");
	}
}
