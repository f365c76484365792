// Stand-in for the maker's SDK: system font
package com.jalrorel.sdk.android;

import android.graphics.Paint;
import android.graphics.Typeface;

public class i {
	private static i font;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private i() {
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(18);
	}

	public static synchronized i a() {
		if (font == null)
			font = new i();
		return font;
	}

	public int a(String s, int off, int len) {
		return (int) Math.ceil(paint.measureText(s, off, off + len));
	}

	public int b() {
		Paint.FontMetricsInt m = paint.getFontMetricsInt();
		return m.descent - m.ascent;
	}
}
