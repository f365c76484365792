// Stand-in for the maker's SDK: graphics context over android.graphics.Canvas
package com.jalrorel.sdk.android;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ar {
	public final Canvas canvas;
	public final Paint paint;
	private int base;

	public ar(Canvas c) {
		canvas = c;
		paint = new Paint(i.a().paint);
		base = c.save();
	}

	public void a(int rgb) {
		paint.setColor(rgb | 0xFF000000);
	}

	public void d(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void b(int x, int y, int w, int h) {
		canvas.restoreToCount(base);
		base = canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void a(ib img, int x, int y, int anchor) {
		canvas.drawBitmap(img.bitmap, x - at(anchor, img.b(), 1, 8), y - at(anchor, img.c(), 2, 32), null);
	}

	public void a(String s, int x, int y, int anchor) {
		a(s, 0, s.length(), x, y, anchor);
	}

	public void a(String s, int off, int len, int x, int y, int anchor) {
		i f = f();
		canvas.drawText(s, off, off + len, x - at(anchor, f.a(s, off, len), 1, 8),
				y - at(anchor, f.b(), 2, 32) - paint.ascent(), paint);
	}

	public i f() {
		return i.a();
	}

	// offset of an anchored box of the given size: centred (mid bit) or at its far end (end bit)
	private static int at(int anchor, int size, int mid, int end) {
		return (anchor & mid) != 0 ? size >> 1 : (anchor & end) != 0 ? size : 0;
	}
}
