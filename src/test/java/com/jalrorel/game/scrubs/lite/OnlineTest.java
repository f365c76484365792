package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrorel.sdk.android.aw;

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

	void at(int screen, boolean dialog) throws Exception {
		if (!g.waitFor(screen, dialog, 20000)) {
			g.shot("o_fail");
			fail("screen " + screen + " not " + GameDriver.screen());
		}
	}

	String opened() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getAction() + " " + i.getDataString();
	}

	@Test
	public void online() throws Exception {
		GameDriver.layDownload();
		g.behindGate();
		at(22, false);
		GameDriver.idle(1500);
		g.tap(130, 190);
		g.tap(60, 450);
		GameDriver.idle(1000);
		g.tap(60, 450);
		at(1, false);
		// a saved game past the story's first line: Play goes on at the level
		Game.state.checkpointPos = 1;
		g.tap(400, 413);
		at(2, false);
		// the level's own end (another issue's work): its score, then the script goes on to '=' (as in free play,
		// which returns to the menu afterwards)
		java.lang.reflect.Field free = Game.class.getDeclaredField("freePlay");
		free.setAccessible(true);
		free.set(null, true);
		Level.scoreText = "150";
		Game.advanceScript();
		GameDriver.idle(3000);
		g.shot("o_summary");
		g.key("OK");
		at(2, true);
		g.shot("o_send");
		g.key("OK");
		at(1, false);
		assertEquals("A 150", String.join(" ", aw.a("scrubs1", false)[0]).substring(2, 7));
		// the leaderboard: local rows, then the server's (another device sent 999), then offline: local again
		aw.a("scrubs1", "ZED", 999);
		g.tap(294, 393);
		g.tap(294, 326);
		at(36, false);
		g.shot("o_top");
		String[] labels = (String[]) GameDriver.game("scrubLabels");
		assertEquals("150", labels[0]);
		g.key("OK");
		at(36, false);
		g.shot("o_top_server");
		assertEquals("999", ((String[]) GameDriver.game("scrubLabels"))[0]);
		aw.b(true);
		g.key("OK");
		at(36, false);
		assertEquals("150", ((String[]) GameDriver.game("scrubLabels"))[0]);
		aw.b(false);
		g.key("BACK");
		at(1, false);
	}
}
