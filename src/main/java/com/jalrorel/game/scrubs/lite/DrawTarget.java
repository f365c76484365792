package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// Where screens draw when not drawing directly, and the offset to draw at
final class DrawTarget {
	static boolean directDraw;
	static ar target;
	static int offsetX, offsetY;
}
