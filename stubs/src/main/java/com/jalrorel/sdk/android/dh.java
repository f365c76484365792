// Stand-in for the maker's SDK: library core (start-up, ids, trial/billing)
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class dh {
	static Class<?> game;
	private static boolean paid;
	private static AlertDialog over;

	public static void a(int w, int h, Object o, boolean b, int fps, int i, int gameId, Class game) {
		dh.game = game;
		aw.handOver();
	}

	public static void a() {
	}

	public static void b() {
	}

	public static boolean c() {
		return false;
	}

	public static boolean e() {
		return !paid;
	}

	// for tests only
	public static void a(boolean p) {
		paid = p;
	}

	// the trial is over: one message at a time, and its OK ends the app
	public static void f() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (over == null || !over.isShowing())
				over = new AlertDialog.Builder(AppCtrl.context).setCancelable(false)
						.setMessage("The full game cannot be bought in this version.")
						.setPositiveButton(android.R.string.ok, (d, w) -> ((Activity) AppCtrl.context).finish()).show();
		});
	}

	public static void g() {
	}

	public static String i() {
		return AppCtrl.context.getPackageName();
	}

	public static String j() {
		return Build.MODEL;
	}

	public static String n() {
		return "1.0";
	}

	public static boolean p() {
		return false;
	}
}
