// Stand-in for the maker's SDK: feature switches
package com.jalrorel.sdk.android;

public class fb {
	public static boolean a(long feature) {
		return feature == 2L;
	}

	public static boolean c() {
		return true;
	}
}
