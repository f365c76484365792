/*
 * The constructor builds the glow once. It pads the source by `radius` on every side, recolours
 * and dilates the pixels, then halves their alpha. A null source leaves `image` null and every
 * size at 0.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ib;

// A half-transparent halo of one colour around an image's opaque shape
final class Glow {
	ib image;
	int radius, width, height;

	Glow(ib source, int color) {
		if (source == null)
			return;
		radius = 8;
		width = source.b() + radius * 2;
		height = source.c() + radius * 2;
		int[] px = SpriteSheet.grab(source, radius);
		new LruImageCache(color, 1, 0).filter(px);
		SpriteSheet.dilate(px, width, height, radius);
		for (int i = 0; i < px.length; i++)
			px[i] = px[i] >>> 25 << 24 | px[i] & 0xFFFFFF;
		image = ib.a(px, width, height, true);
	}
}
