/*
 * Sheets are made by open, cached by a key of all its arguments when cacheEnabled is set. The .txt
 * gives an offset pair per frame; frames are decoded from the .pak only when first asked for,
 * scaled by size/base and kept in images. draw places a frame by its scaled offset and an anchor
 * and reports whether the current touch, widened by touchMargin, lands on it. The static helpers
 * grab, dilate and shade work on ARGB int arrays.
 */
package com.jalrorel.game.scrubs.lite;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.ib;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

// Frames from "<name>.pak" (entry "i" = frame i) placed by the "ox oy" pairs of "<name>.txt"
final class SpriteSheet {
	static boolean smoothScaling;
	static boolean cacheEnabled;
	static int touchMargin;
	private static final Hashtable<String, SpriteSheet> loaded = new Hashtable<>();
	private static final Rect rect = new Rect();

	int[] frames;
	private final int[] offsets;
	private final PakReader pak;
	private final boolean smooth;
	private ib[] images;
	private int size, base;

	private SpriteSheet(PakReader pak, int[] offsets, int size, int base, boolean smooth) {
		this.pak = pak;
		this.offsets = offsets;
		this.smooth = smooth;
		scaleTo(size, base);
	}

	static SpriteSheet load(String name) {
		return loadScaled(name, 0, 0, false);
	}

	static SpriteSheet loadScaled(String name, int size, int base, boolean smooth) {
		return open(name, false, 0, false, size, base, smooth);
	}

	static SpriteSheet loadColored(String name, int color, boolean tint, int size, int base, boolean smooth) {
		return open(name, false, color, tint, size, base, smooth);
	}

	static SpriteSheet loadFrom(String filePath, int scale) {
		return open(filePath, true, 0, false, scale, 1, false);
	}

	static SpriteSheet loadTinted(String filePath, int color, int scale) {
		return open(filePath, true, color, true, scale, 1, false);
	}

	static ib loadImage(String name, ImageSource src, int idx) {
		return new PakReader(stream(name + ".pak", false), src).load("" + idx, false);
	}

	private static SpriteSheet open(String name, boolean file, int color, boolean tint, int size, int base,
			boolean smooth) {
		// The "/" keeps size 1, base 23 apart from size 12, base 3.
		String key = name + file + color + tint + size + "/" + base + smooth;
		SpriteSheet sheet = cacheEnabled ? loaded.get(key) : null;
		if (sheet == null) {
			int[] offsets = new int[0];
			InputStream in = stream(name + ".txt", file);
			try {
				if (in != null) {
					String text = new String(Game.readAllBytes(new DataInputStream(in))).trim();
					in.close();
					String[] t = text.length() == 0 ? new String[0] : text.split("\\s+");
					// Masking the low bit drops an odd last number, so five numbers give two
					// pairs.
					offsets = new int[t.length & ~1];
					for (int i = 0; i < offsets.length; i++)
						offsets[i] = Integer.parseInt(t[i]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Tinted sheets hand the PakReader an LruImageCache made with the colour; others pass
			// null.
			sheet = new SpriteSheet(new PakReader(stream(name + ".pak", file),
					tint ? new LruImageCache(color, 256, 0) : null), offsets, size, base, smooth);
			if (cacheEnabled)
				loaded.put(key, sheet);
		}
		return sheet;
	}

	private static InputStream stream(String path, boolean file) {
		InputStream in = null;
		try {
			in = file ? new FileInputStream(new File(path)) : Main.openResource(path);
		} catch (IOException e) {
		}
		// A missing or unreadable file yields null after this message; the IOException is dropped.
		if (in == null)
			System.out.println("missing " + path);
		return in;
	}

	// scales the original frames by size/base (0 = unscaled); decoded frames are made again
	final void scaleTo(int size, int base) {
		this.size = size;
		this.base = base;
		// One image slot per offset pair, so frame i exists only if the .txt has its pair, at
		// frames[2i] and frames[2i+1].
		images = new ib[offsets.length >> 1];
		frames = new int[offsets.length];
		for (int i = 0; i < frames.length; i++)
			frames[i] = scale(offsets[i]);
	}

	private int scale(int v) {
		// Integer scaling: size 720, base 480 turns offset 10 into 15 and 7 into 10.
		return size > 0 && base > 0 ? v * size / base : v;
	}

	final void prepare() {
		for (int i = 0; i < images.length; i++)
			image(i, 0);
	}

	final ib image(int frame, int anim) {
		if (frame < 0 || frame >= images.length)
			return null;
		ib im = images[frame];
		// A failed load stores null and is tried again next call. With size 720, base 480 a 40×30
		// frame becomes 60×45; Math.max keeps each side at least one pixel.
		if (im == null && (im = pak.load("" + frame, false)) != null && size > 0 && base > 0 && size != base)
			im = new ib(Bitmap.createScaledBitmap(im.bitmap, Math.max(1, scale(im.b())), Math.max(1, scale(im.c())),
					smooth));
		return images[frame] = im;
	}

	final int width(int frame) {
		ib im = image(frame, 0);
		return im == null ? 0 : im.b();
	}

	final int height(int frame) {
		ib im = image(frame, 0);
		return im == null ? 0 : im.c();
	}

	final int offsetX(int frame) {
		// Frames outside the sheet give offset 0 instead of indexing past frames.
		return frame >= 0 && frame < images.length ? frames[frame << 1] : 0;
	}

	final int offsetY(int frame) {
		return frame >= 0 && frame < images.length ? frames[(frame << 1) + 1] : 0;
	}

	// draws a frame at its offset, moved by the anchor; true when the current touch is on it
	final boolean draw(ar g, int frame, int x, int y, int anim, int anchor) {
		ib im = image(frame, anim);
		if (im == null)
			return false;
		int w = im.b(), h = im.c();
		// With anchor 3 a frame 40 wide and 30 high moves 20 left and 15 up, centring it on x, y.
		x += frames[frame << 1] - anchorX(anchor, w);
		y += frames[(frame << 1) + 1] - anchorY(anchor, h);
		g.a(im, x, y, 20);
		return (Game.touchPending || Input.pressed) && hit(x, y, w, h);
	}

	final void drawStretched(ar g, int frame, int x, int y, int w, int h, int anchor) {
		ib im = image(frame, 0);
		if (im != null && w > 0 && h > 0)
			blit(g, im, x - anchorX(anchor, w), y - anchorY(anchor, h), w, h, 255);
	}

	private static int anchorX(int anchor, int w) {
		// Bit 1 centres horizontally and bit 8 right-aligns; in anchorY bit 2 centres and bit 32
		// bottom-aligns; no bit means top-left.
		return (anchor & 1) != 0 ? w >> 1 : (anchor & 8) != 0 ? w : 0;
	}

	private static int anchorY(int anchor, int h) {
		return (anchor & 2) != 0 ? h >> 1 : (anchor & 32) != 0 ? h : 0;
	}

	// draws an image scaled into a box with the given opacity
	static void blit(ar g, ib im, int x, int y, int w, int h, int alpha) {
		g.paint.setFilterBitmap(smoothScaling);
		g.paint.setAlpha(alpha);
		rect.set(x, y, x + w, y + h);
		g.canvas.drawBitmap(im.bitmap, null, rect, g.paint);
		// The paint is shared, so alpha goes back to opaque for later drawing.
		g.paint.setAlpha(255);
	}

	static boolean hit(int x, int y, int w, int h) {
		int m = touchMargin;
		return Input.x >= x - m && Input.x < x + w + m && Input.y >= y - m && Input.y < y + h + m;
	}

	// the image's ARGB pixels, padded by ext transparent pixels on each side
	static int[] grab(ib im, int ext) {
		int w = im.b(), h = im.c(), sw = w + ext * 2;
		int[] px = new int[sw * (h + ext * 2)];
		// The offset puts the image ext rows down and ext columns in: w 10, ext 2 gives sw 14 and
		// offset 30.
		im.bitmap.getPixels(px, ext * sw + ext, sw, 0, 0, w, h);
		return px;
	}

	// grows the opaque areas by ext pixels, each step taking the most opaque 4-neighbour
	static void dilate(int[] px, int w, int h, int ext) {
		int[] src = new int[px.length];
		while (ext-- > 0) {
			// Each step reads a snapshot of the last step, so one pass grows the area by exactly
			// one pixel; neighbours outside the image count as transparent.
			System.arraycopy(px, 0, src, 0, px.length);
			for (int y = 0, i = 0; y < h; y++)
				for (int x = 0; x < w; x++, i++)
					px[i] = opaquer(opaquer(src[i], x > 0 ? src[i - 1] : 0, x < w - 1 ? src[i + 1] : 0),
							y > 0 ? src[i - w] : 0, y < h - 1 ? src[i + w] : 0);
		}
	}

	private static int opaquer(int a, int b, int c) {
		// Alpha is compared unsigned by >>> 24; on a tie the earlier pixel stays.
		if (b >>> 24 > a >>> 24)
			a = b;
		return c >>> 24 > a >>> 24 ? c : a;
	}

	// darkens the colour channels by n halvings, keeping alpha
	static void shade(int[] px, int n) {
		for (int i = 0; i < px.length; i++)
			px[i] = px[i] & 0xFF000000 | px[i] >> n & (0xFF >> n) * 0x010101;
	}

	static void copy(int[] src, int[] dst) {
		// Only the overlap is copied, so unequal lengths never overflow either array.
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}
}
