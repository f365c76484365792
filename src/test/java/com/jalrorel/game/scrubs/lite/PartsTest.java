/*
 * Checks helpers directly, without driving screens: Util's tab splitting and number scanning, a
 * Profile's save and reload, SpriteSheet's bottom anchoring and touch test, and MenuList's row
 * stepping. Each test sets the statics it reads (the context, Game.state, Input,
 * Game.touchPending, Game.inputState, the screen size) before using them.
 */
package com.jalrorel.game.scrubs.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.aw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The rules the start path rests on: script lines and numbers, profile saves, sprite placement and touch, menu lists.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
	@Test
	public void scriptLinesKeepEmptyFieldsAndNumbersParse() {
		// The line has eight tab-separated fields; empty ones (the first and the seventh) come
		// back as null instead of being dropped, so positions stay fixed and index 1 is still "7".
		String[] level = Util.split("\t7\t1\t0\t0\tback1\t\tlevel1", '\t');
		assertEquals(8, level.length);
		assertNull(level[0]);
		assertNull(level[6]);
		assertEquals(7, Util.toInt(level[1]));
		// "E\t100" has only two fields, so asking for field 3 gives null rather than an empty
		// string.
		assertNull(Util.field("E\t100", 3, '\t'));
		// findToken skips the two leading blanks to start 2, tokenLength measures "12" as 2, and
		// the next findToken from 4 lands on "-340" at 5, whose sign parseInt keeps.
		String thresholds = "  12 -340";
		int start = Util.findToken(thresholds, 0, thresholds.length());
		int length = Util.tokenLength(thresholds, start, thresholds.length());
		assertEquals(12, Util.parseInt(thresholds, start, start + length));
		start = Util.findToken(thresholds, start + length, thresholds.length());
		assertEquals(-340, Util.parseInt(thresholds, start, thresholds.length()));
		// A key with no text behind it comes back as the key itself.
		assertEquals("noSuchKey", Util.text("noSuchKey"));
		// approach moves toward the target by at most the step: 0 goes to 5, while 8 stops at 10
		// instead of overshooting to 13.
		assertEquals(5, Util.approach(0, 10, 5));
		assertEquals(10, Util.approach(8, 10, 5));
	}

	@Test
	public void aProfileSavesAndComesBackUnderItsNewName() {
		// No activity is launched in this test, so the static context is set directly before any
		// profile work.
		AppCtrl.context = RuntimeEnvironment.getApplication();
		aw.a("AL");
		Game.state = new Profile();
		Game.resetSave();
		Game.state.completed[2] = true;
		Game.state.levelScores[2] = 77;
		Game.state.save();
		aw.a("BO");
		assertEquals(2, aw.d().length);
		aw.a(0);
		Profile loaded = new Profile();
		assertTrue(loaded.completed[2]);
		assertEquals(77, loaded.levelScores[2]);
		// The Profile loaded earlier is expected to report the new id, so the id is not fixed when
		// the Profile is built.
		aw.b("CY");
		assertEquals("CY", loaded.getProfileId());
	}

	@Test
	public void spritesAreAnchoredAndTouchedWhereTheyAreDrawn() {
		SpriteSheet buttons = SpriteSheet.loadScaled("/buttons", 3, 3, true);
		ar g = new ar(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		int w = buttons.width(1), h = buttons.height(1);
		// Frame 1's y offset is minus its height: it is anchored at its bottom edge.
		assertEquals(-h, buttons.offsetY(1));
		// The touch is placed at the middle of frame 1 when its bottom-right corner is drawn at
		// (800, 480).
		Input.x = 800 - w / 2;
		Input.y = 480 - h / 2;
		Game.touchPending = true;
		// The same pending touch counts when the last argument is 8 and not when it is 0.
		assertTrue(buttons.draw(g, 1, 800, 480, 0, 8));
		assertFalse(buttons.draw(g, 1, 800, 480, 0, 0));
		// hit tests the touch point against a box: the bottom-right box holds it, a box at the
		// origin does not.
		assertTrue(SpriteSheet.hit(800 - w, 480 - h, w, h));
		assertFalse(SpriteSheet.hit(0, 0, w, h));
	}

	@Test
	public void menuListsSkipDisabledRowsAndGoBack() {
		Game.screenWidth = 800;
		Game.screenHeight = 480;
		BitmapFont font = new BitmapFont("/fonts/font1");
		MenuItem[] items = { new MenuItem(font, "one", 30), new MenuItem(font, "two", 30), new MenuItem(font, "three", 30) };
		MenuList list = new MenuList(items);
		list.setDisabled(1, true);
		list.selected = 0;
		list.layout();
		// With inputState 2, one update moves the selection from row 0 to row 2, stepping over the
		// disabled row 1.
		Game.inputState = 2;
		list.update();
		assertEquals(2, list.selected);
		Game.inputState = 16;
		assertEquals(2, list.update());
		// With 16 update answers the selected row's index; with 64 it answers -2 instead of a row.
		Game.inputState = 64;
		assertEquals(-2, list.update());
	}
}
