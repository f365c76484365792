package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The resource download (46) and the unpacking of what it fetches.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadTest {
	@Test
	public void firstStartWithoutDownloadShowsConnectionErrorAndExits() throws Exception {
		GameDriver g = new GameDriver();
		g.behindGate();
		assertTrue(g.waitFor(46, true, 20000));
		g.shot("d_no_connection");
		for (int t = 0; t < 20 && !g.activity.isFinishing(); t++)
			g.tap(725, 448);
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void extractZipUnpacksIntoItsFolderOnlyWithItsSubfolders() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg/075");
		dir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "075.dat")))) {
			for (String name : new String[] { "karta.txt", "../outside.txt", "sounds/", "sounds/race/go.txt" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes());
			}
		}
		Game.extractZip(dir.toString(), "/075.dat");
		assertEquals("karta.txt", new String(Files.readAllBytes(new File(dir, "karta.txt").toPath())));
		assertEquals("sounds/race/go.txt", new String(Files.readAllBytes(new File(dir, "sounds/race/go.txt").toPath())));
		assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
		assertFalse(new File(dir, "075.dat").exists());
	}
}
