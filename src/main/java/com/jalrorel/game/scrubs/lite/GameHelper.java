/*
 * Static helpers that link the game to Android. `activity` is cast to `Context` for preferences,
 * strings and dialogs, and `dialog` holds the one dialog on screen. `showDialog` takes a copy of
 * `softKeys` when it is called, then builds the dialog on `BaseGameCanvas.handler`. Each button
 * press is passed to `Main.canvas.keyPressed` as the `which` value.
 */
package com.jalrorel.game.scrubs.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

class GameHelper {

	static Object activity;
	static AlertDialog dialog;
	private static int softKeys;

	static String[] split(String s, char separator) {
		return Util.split(s, separator);
	}

	static String buildTemplate(boolean full, boolean message) {
		return Util.text((full ? "fullGate" : "liteGate") + (message ? "Message" : "Dialog"));
	}

	static String replaceToken(String text, String token, String value) {
		return text == null ? null : text.replace(token, value);
	}

	static String decode(String s) {
		return s;
	}

	static String getCountry() {
		String country = Locale.getDefault().getCountry();
		// An empty country code gives null rather than an empty string.
		return country.length() == 0 ? null : country;
	}

	static long readValue(int key) {
		// Reads from the "values" preferences, with the key written as a decimal string; a missing
		// key gives 0.
		return ((Context) activity).getSharedPreferences("values", 0).getLong(String.valueOf(key), 0L);
	}

	static void setSoftKeyEnabled(int button, boolean enabled) {
		softKeys = enabled ? softKeys | -button : softKeys & ~-button;
	}

	static void showDialog(final String text, final String positive, final String negative) {
		// The mask is read now, not inside the posted task, so a later change to `softKeys` cannot
		// alter a dialog that is already queued.
		final int keys = softKeys;
		BaseGameCanvas.handler.post(() -> {
			// Only one dialog is kept: any earlier one is dismissed before the new one is shown.
			if (dialog != null)
				dialog.dismiss();
			DialogInterface.OnClickListener listener = (d, which) -> Main.canvas.keyPressed(which);
			AlertDialog.Builder builder = new AlertDialog.Builder((Context) activity).setMessage(text).setCancelable(false);
			// A button appears only when its text is non-null and its bit is set: bit 1 for
			// positive, bit 2 for negative.
			if (positive != null && (keys & 1) != 0)
				builder.setPositiveButton(positive, listener);
			if (negative != null && (keys & 2) != 0)
				builder.setNegativeButton(negative, listener);
			dialog = builder.show();
		});
	}

	static void showMessage(String text) {
		Context context = (Context) activity;
		showDialog(text, context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
	}
}
