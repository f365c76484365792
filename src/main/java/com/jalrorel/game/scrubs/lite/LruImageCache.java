/*
 * Decodes PNG bytes into images with every pixel recoloured to one RGB while its alpha is kept,
 * and reuses earlier results keyed by the bytes' content. The LinkedHashMap runs in access order,
 * so once the entry count passes capacity the least recently used image is dropped.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ib;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

// Decodes images in one colour (alpha kept), keeping the latest ones by content
final class LruImageCache implements ImageSource {
	private final int color;
	private final LinkedHashMap<ByteBuffer, ib> cache;

	LruImageCache(int color, final int capacity, int unused) {
		this.color = color;
		cache = new LinkedHashMap<ByteBuffer, ib>(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<ByteBuffer, ib> eldest) {
				return size() > capacity;
			}
		};
	}

	public final ib decode(byte[] png) {
		// ByteBuffer equality and hash come from the wrapped bytes, so equal arrays share one
		// entry; an array changed after use would no longer match its key.
		ByteBuffer key = ByteBuffer.wrap(png);
		ib im = cache.get(key);
		if (im == null && (im = PakReader.decode(png)) != null) {
			int[] px = SpriteSheet.grab(im, 0);
			filter(px);
			cache.put(key, im = ib.a(px, im.b(), im.c(), true));
		}
		return im;
	}

	/**
	 * Keeps the top alpha byte and puts in the low 24 bits of color, e.g. 0x80123456 with color
	 * 0xFFD040 becomes 0x80FFD040.
	 */
	final void filter(int[] argb) {
		for (int i = 0; i < argb.length; i++)
			argb[i] = argb[i] & 0xFF000000 | color & 0xFFFFFF;
	}
}
