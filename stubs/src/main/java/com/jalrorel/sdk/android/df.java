// Stand-in for the maker's SDK: ad view; shows no ads
package com.jalrorel.sdk.android;

public class df {
	public static df a(Object app, String a, String b, String c, int d, int e, String lang, Object f, int x, int y,
			int g, gl streams) {
		return new df();
	}

	public void a(String[] labels) {
	}

	public void a(ar g, int i) {
	}

	public void a(int x, int y) {
	}

	public void b() {
	}

	public void b(int x, int y) {
	}

	public boolean c() {
		return false;
	}

	public void c(int x, int y) {
	}
}
