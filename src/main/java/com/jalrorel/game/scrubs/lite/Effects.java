/*
 * Keeps up to eight short-lived images that grow and fade while they drift, one frame per paint
 * call. spawn takes the first free slot, or overwrites the last slot when all are full, and clear
 * empties every slot.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.ib;

// Short-lived images that grow and fade out, drawn over the frame
final class Effects {
	private static final ib[] images = new ib[8];
	// per slot: frames, age, x, y, w, h, dx, dy
	private static final int[][] slots = new int[8][];

	static void spawn(int frames, ib image, int x, int y, int w, int h, int dx, int dy) {
		if (image == null || frames <= 0)
			return;
		int i = 0;
		while (i < images.length - 1 && images[i] != null)
			i++;
		images[i] = image;
		slots[i] = new int[] { frames, 0, x, y, w, h, dx, dy };
	}

	static void paint(ar g, int ox, int oy) {
		for (int i = 0; i < images.length; i++) {
			int[] e = slots[i];
			if (images[i] == null)
				continue;
			// Growth reaches a quarter of the size at the last frame. For example, w 40 over 10
			// frames grows 40*9/40 = 9 px at age 9, where alpha is 255*1/10 = 25.
			int growX = e[4] * e[1] / (e[0] << 2), growY = e[5] * e[1] / (e[0] << 2);
			SpriteSheet.blit(g, images[i], ox + e[2] - (growX >> 1), oy + e[3] - (growY >> 1), e[4] + growX,
					e[5] + growY, 255 * (e[0] - e[1]) / e[0]);
			e[2] += e[6];
			e[3] += e[7];
			if (++e[1] >= e[0])
				images[i] = null;
		}
	}

	static void clear() {
		for (int i = 0; i < images.length; i++)
			images[i] = null;
	}
}
