// Stand-in for the maker's SDK: ad server client; shows no ads
package com.jalrorel.sdk.android;

public class bc {
	public static void a(int a, int b, long c, long d, int e, int f, boolean g, boolean h, int i, int j) {
	}

	public static void b() {
	}

	public static void c() {
	}
}
