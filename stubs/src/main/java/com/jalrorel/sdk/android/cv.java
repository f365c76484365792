// Stand-in for the maker's SDK: configuration (the app's manifest meta-data) and language choice
package com.jalrorel.sdk.android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import java.util.Locale;

public class cv {
	private static int lang = -1;

	private static Bundle meta() {
		try {
			Bundle b = AppCtrl.context.getPackageManager().getApplicationInfo(AppCtrl.context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return b != null ? b : Bundle.EMPTY;
		} catch (PackageManager.NameNotFoundException e) {
			return Bundle.EMPTY;
		}
	}

	public static int a(String key, int def) {
		return meta().getInt(key, def);
	}

	public static void a(int l) {
		lang = l;
	}

	public static String[] b() {
		String codes = meta().getString("Languages");
		return codes != null ? codes.split(",") : new String[] { Locale.getDefault().getLanguage() };
	}

	public static int c() {
		return lang >= 0 && lang < b().length ? lang : 0;
	}
}
