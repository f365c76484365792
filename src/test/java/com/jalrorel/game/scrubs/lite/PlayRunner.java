/*
 * Starts Main, passes the gate, then replays a command file one line at a time, each line becoming
 * a tap, drag, key, wait or screenshot call on one GameDriver. Without a file it waits eight
 * seconds and saves one shot named "start".
 */
package com.jalrorel.game.scrubs.lite;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The README's runner: starts Main, goes behind the lite gate and plays the file named by -Dplay.input.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayRunner {
	@Test
	public void play() throws Exception {
		GameDriver driver = new GameDriver();
		GameDriver.layDownload();
		driver.launch();
		driver.behindGate();
		// An empty path is never a file, so leaving the property unset falls back to the two
		// built-in lines.
		String input = System.getProperty("play.input", "");
		List<String> lines = new File(input).isFile() ? Files.readAllLines(new File(input).toPath())
				: Arrays.asList("wait 8000", "shot start");
		for (String line : lines) {
			// An empty line trims to "" and, like any unknown first word, falls to the default and
			// is skipped; a missing argument or a non-number throws and ends the run.
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "tap" -> driver.tap(n(w[1]), n(w[2]));
			case "drag" -> driver.drag(n(w[1]), n(w[2]), n(w[3]), n(w[4]));
			case "key" -> driver.key(w[1]);
			case "wait" -> GameDriver.idle(n(w[1]));
			case "shot" -> driver.shot(w[1]);
			default -> {
			}
			}
		}
	}

	private static int n(String s) {
		return Integer.parseInt(s);
	}
}
