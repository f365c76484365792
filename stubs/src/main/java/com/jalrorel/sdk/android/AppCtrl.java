// Stand-in for the maker's SDK: application controller holding the app's context
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;

public class AppCtrl {
	public static Context context;
	private final Activity activity;

	public AppCtrl(Activity a) {
		activity = a;
	}

	public void b() {
		activity.finish();
	}
}
