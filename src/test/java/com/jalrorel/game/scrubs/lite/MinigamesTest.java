package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The minigames menu, its unlock, each minigame's rule to its end, and a minigame inside the story.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MinigamesTest {
	GameDriver g = new GameDriver();

	void at(int screen) throws Exception {
		assertTrue("screen " + screen, g.waitFor(screen, false, 20000));
	}

	// opens the menu's entry i (4 a row, the second row shifted by half a button); true when a first-time hint showed
	boolean open(int i, int screen) throws Exception {
		g.tap(129 + i % 4 * 178 + i / 4 * 89, 170 + i / 4 * 108);
		boolean hint = GameDriver.game("currentDialog") != null;
		for (int t = 0; t < 9 && GameDriver.game("currentDialog") != null; t++)
			g.key("FIRE");
		at(screen);
		if (screen != 27)
			g.shot("mini_" + screen);
		return hint;
	}

	@Test
	public void minigames() throws Exception {
		GameDriver.layDownload();
		g.behindGate();
		at(22);
		g.tap(130, 190);
		GameDriver.idle(800);
		g.tap(60, 450);
		GameDriver.idle(1500);
		g.tap(60, 450);
		at(1);
		g.tap(208, 393);
		g.tap(208, 269);
		at(27);
		g.shot("mini_menu");
		// locked and unpaid: the unlock answers no
		open(0, 27);
		assertEquals(0, EndScreen.unlockedMask);
		g.shot("mini_locked");
		com.jalrorel.sdk.android.dh.a(true);
		open(0, 27);
		assertEquals(63, EndScreen.unlockedMask);
		g.shot("mini_unlocked");

		open(0, 3);
		MatchGame match = (MatchGame) GameDriver.game("matchScreen");
		java.util.Arrays.fill(match.grid, 0);
		match.grid[0] = 1;
		g.tap(match.left + 28, match.top + 28); // the lone tile: no match
		assertEquals(0, match.score);
		assertEquals(1, match.grid[0]);
		g.tap(match.left + 200, match.top + 140); // the rest clears: past the goal
		assertEquals(39, match.score);
		at(27);

		open(1, 4);
		RaceGame race = (RaceGame) GameDriver.game("sprintScreen");
		g.key("LEFT");
		assertEquals(0, race.lane);
		race.carLane[0] = 0;
		race.carY[0] = race.playerY;
		at(27);

		open(2, 5);
		PingGame ping = (PingGame) GameDriver.game("pingScreen");
		ping.dx = 0;
		ping.x = ping.paddle - ping.size / 2;
		ping.dy = 4;
		ping.y = ping.paddleY - ping.size - 2;
		GameDriver.idle(300);
		assertEquals(1, ping.score);
		assertTrue(ping.dy < 0);
		ping.x = 0;
		ping.y = ping.paddleY + 4;
		ping.dy = 20;
		at(27);

		open(3, 6);
		TapGame tap = (TapGame) GameDriver.game("tapScreen");
		int[] cells = { 400, 162, 400, 398, 282, 280, 518, 280 };
		int k = tap.target;
		g.tap(cells[k * 2], cells[k * 2 + 1]);
		assertEquals(1, tap.score);
		k = (tap.target + 1) % 4;
		g.tap(cells[k * 2], cells[k * 2 + 1]);
		at(27);

		open(4, 7);
		PuzzleGame puzzle = (PuzzleGame) GameDriver.game("puzzleScreen");
		System.arraycopy(new int[] { 1, 2, 3, 4, 5, 6, 7, 0, 8 }, 0, puzzle.cells, 0, 9);
		puzzle.gap = 7;
		g.tap(510, 390);
		assertTrue(puzzle.solved());
		at(27);

		assertTrue(open(5, 8)); // its own first-time hint, after the puzzle's
		ShootGame shoot = (ShootGame) GameDriver.game("shootScreen");
		shoot.dx = 0;
		shoot.targetX = shoot.gunX;
		shoot.shots = 1;
		g.key("FIRE");
		at(27);
		assertEquals(1, shoot.score);

		// in the story a finished minigame goes on to the next script line
		g.key("BACK");
		at(1);
		Game.state.script = new String[] { "m\tv", "m\tp" };
		Game.state.solved = new boolean[2];
		Game.state.checkpointPos = 0;
		g.tap(400, 413);
		at(6);
		assertEquals(2, EndScreen.mode);
		tap = (TapGame) GameDriver.game("tapScreen");
		k = (tap.target + 1) % 4;
		g.tap(cells[k * 2], cells[k * 2 + 1]);
		at(5);
		g.shot("mini_story");
		assertEquals(1, Game.state.scriptPos);
	}
}
