package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The lite gate at launch: with no cached config its dialog stands before the game; a refused fetch starts it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GateTest {
	@Test
	public void a_launchShowsTheGateAndItsButtonDoesNotStartTheGame() throws Exception {
		GameDriver driver = new GameDriver();
		driver.launch();
		RemoteConfigScreen gate = (RemoteConfigScreen) Main.canvas;
		assertEquals(10, gate.state);
		AlertDialog dialog = GameHelper.dialog;
		assertTrue(dialog.isShowing());
		GameDriver.shot(dialog.getWindow().getDecorView(), "gate_dialog");
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameDriver.idle(500);
		// state 5 hands on to the offline message (3, then 1); the game does not start
		assertEquals(1, gate.state);
		assertTrue(GameHelper.dialog.isShowing() && GameHelper.dialog != dialog);
		GameDriver.shot(GameHelper.dialog.getWindow().getDecorView(), "gate_offline");
		assertEquals(0, GameDriver.screen());
		assertFalse(new File(driver.activity.getFilesDir(), "5NgCb").exists());
	}

	@Test
	public void b_aRefusedFetchStartsTheGame() throws Exception {
		GameDriver driver = new GameDriver();
		driver.launch();
		RemoteConfigScreen gate = (RemoteConfigScreen) Main.canvas;
		GameDriver.layDownload();
		gate.state = 11;
		GameDriver.idle(200);
		assertTrue(driver.waitFor(22, false, 30000));
		assertFalse(new File(driver.activity.getFilesDir(), "5NgCb").exists());
	}
}
