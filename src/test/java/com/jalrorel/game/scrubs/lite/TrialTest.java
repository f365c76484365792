/*
 * Lays a saved profile ("TRY", script position 3), answers the sound question, then taps Play on
 * the main menu. Unpaid, Play raises an Android AlertDialog while the screen stays at 1 and the
 * script position at 3; after dismissing it and calling dh.a(true), Play reaches screen 25.
 */
package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.jalrorel.sdk.android.dh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

// The lite trial: unpaid, the story stops before its fourth script line; paid (a test's own call), it goes on.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrialTest {
	@Test
	public void theStoryStopsAtTheTrialLimitUntilPaid() throws Exception {
		GameDriver driver = new GameDriver();
		driver.launch();
		GameDriver.layDownload();
		GameDriver.saveProfile("TRY", 0, 3);
		driver.behindGate();
		assertTrue(driver.waitFor(38, true, 30000));
		driver.tap(60, 450);
		assertTrue(driver.waitFor(1, false, 5000));
		// The latest dialog before tapping is kept, so a new one shows the tap was taken; up to
		// five taps cover a lost one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 5 && ShadowAlertDialog.getLatestAlertDialog() == before; i++)
			driver.tap(400, 413);
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The dialog has its own window, so its decor view is captured instead of the game screen.
		GameDriver.shot(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "trial_stop");
		assertEquals(1, GameDriver.screen());
		assertEquals(3, Game.state.scriptPos);
		// The dialog is closed before the next taps so they reach the menu again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		dh.a(true);
		// Retries Play while the menu is still shown; at most five taps.
		for (int i = 0; i < 5 && GameDriver.screen() == 1; i++)
			driver.tap(400, 413);
		assertEquals(25, GameDriver.screen());
		driver.shot("trial_paid");
	}
}
