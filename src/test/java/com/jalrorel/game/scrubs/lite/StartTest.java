package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.aw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The first start behind the gate: provider logos, name entry for a new profile by keys, the sound question, the main menu.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
	@Test
	public void firstStartEntersANameAndReachesTheMainMenu() throws Exception {
		GameDriver driver = new GameDriver();
		GameDriver.layDownload();
		driver.behindGate();
		GameDriver.idle(1500);
		assertEquals(38, GameDriver.screen());
		driver.shot("start_logos");
		assertTrue(driver.waitFor(22, false, 30000));
		// an empty name can't be confirmed: no OK button
		driver.tap(60, 450);
		assertEquals(22, GameDriver.screen());
		// keys alone: the first select only brings the cursor onto the keyboard, then a move, a select and OK
		driver.key("FIRE");
		assertEquals(22, GameDriver.screen());
		driver.key("RIGHT");
		driver.key("FIRE");
		// the long row's last key (T), then down: the cursor comes onto the shorter row's last key, the backspace
		MenusTest.type(driver, 670, 250, "BT");
		driver.key("DOWN");
		driver.key("FIRE");
		driver.shot("start_name");
		driver.key("OK");
		assertTrue(driver.waitFor(1, true, 3000));
		assertEquals(19, GameDriver.game("dialogCode"));
		assertEquals("B", aw.d()[aw.a()]);
		assertNotNull(Game.state.completed);
		driver.shot("start_sound");
		driver.key("OK");
		assertTrue(driver.waitFor(1, false, 5000));
		assertTrue(SoundPlayer.enabled);
		GameDriver.idle(500);
		driver.shot("start_menu");
		assertNotNull(GameDriver.game("menuScreen"));
	}
}
