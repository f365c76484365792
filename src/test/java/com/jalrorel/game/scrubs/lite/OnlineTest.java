package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrorel.sdk.android.aw;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// Scores, awards and links, from a finished level through the main menu.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnlineTest {
	GameDriver g = new GameDriver();

	interface Step {
		void run() throws Exception;
	}

	// repeats a step (a touch or key can be missed) until it shows
	void until(Step step, Callable<Boolean> done) throws Exception {
		for (int t = 0; t < 5; t++) {
			step.run();
			for (int w = 0; w < 30; w++, GameDriver.idle(50))
				if (done.call())
					return;
		}
		g.shot("o_fail");
		fail("screen " + GameDriver.screen());
	}

	void until(String key, int screen, boolean dialog) throws Exception {
		until(() -> g.key(key), () -> g.waitFor(screen, dialog, 1));
	}

	boolean fanOpen() throws Exception {
		MainMenu m = (MainMenu) GameDriver.game("menuScreen");
		return m != null && m.fan != null;
	}

	// a main menu fan's entry at (x, y); its button is at (x, 393)
	void fan(int x, int y, int screen) throws Exception {
		boolean[] hit = { false };
		until(() -> {
			boolean open = fanOpen();
			g.tap(x, open ? y : 393);
			hit[0] |= open && !fanOpen();
		}, () -> hit[0] && g.waitFor(screen, false, 1));
	}

	String opened() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getAction() + " " + i.getDataString();
	}

	String firstScore() throws Exception {
		return ((String[]) GameDriver.game("scrubLabels"))[0];
	}

	@Test
	public void online() throws Exception {
		GameDriver.layDownload();
		g.behindGate();
		assertTrue(g.waitFor(22, false, 20000));
		until(() -> g.tap(130, 190), () -> ((NameEntryScreen) GameDriver.game("nameScreen")).inputText.equals("A"));
		until("OK", 1, true);
		until("OK", 1, false);
		// a saved game past the story's first line: Play goes on at the level
		Game.state.checkpointPos = 1;
		until(() -> g.tap(400, 413), () -> g.waitFor(2, false, 1));
		// the level's own end (another issue's work): its score, then the script goes on to '=' (as in free play,
		// which returns to the menu afterwards)
		java.lang.reflect.Field free = Game.class.getDeclaredField("freePlay");
		free.setAccessible(true);
		free.set(null, true);
		Level.scoreText = "150";
		Game.advanceScript();
		GameDriver.idle(2000);
		g.shot("o_summary");
		until("OK", 2, true);
		g.shot("o_send");
		until("OK", 1, false);
		assertEquals("A 150", String.join(" ", aw.a("scrubs1", false)[0]).substring(2, 7));
		// the leaderboard: local rows, then the server's (another device sent 999), then offline: local again
		aw.a("scrubs1", "ZED", 999);
		fan(294, 326, 36);
		g.shot("o_top");
		assertEquals("150", firstScore());
		until(() -> g.key("OK"), () -> firstScore().equals("999"));
		g.shot("o_top_server");
		aw.b(true);
		until(() -> g.key("OK"), () -> firstScore().equals("150"));
		aw.b(false);
		until("BACK", 1, false);
		// awards: fetch one sent from another device (stats, 39), then sync this level's ones (37)
		byte[] sent = new byte[48];
		sent[20] = 1;
		aw.a("A", sent);
		fan(294, 270, 24);
		until("OK", 24, true);
		g.shot("o_fetch");
		until(() -> g.key("OK"), () -> Game.state.awards[20]);
		until("BACK", 1, false);
		fan(506, 158, 1);
		assertEquals(1, aw.a("A", null)[15]);
		// links: Net1, Net2, share, promo
		fan(506, 270, 1);
		assertEquals("android.intent.action.VIEW https://example.com/social1", opened());
		fan(506, 326, 1);
		assertEquals("android.intent.action.VIEW https://example.com/social2", opened());
		fan(506, 213, 1);
		assertEquals("android.intent.action.VIEW https://example.com/share", opened());
		until(() -> g.tap(744, 28), () -> "android.intent.action.VIEW https://example.com/promo".equals(opened()));
		// about: OK opens its address and leaves
		fan(208, 213, 16);
		g.shot("o_about");
		until(() -> g.key("OK"), () -> g.activity.isFinishing());
		assertEquals("android.intent.action.VIEW https://example.com/about", opened());
	}
}
