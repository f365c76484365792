// Stand-in for the maker's SDK: image
package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;

public class ib {
	public final Bitmap bitmap;

	public ib(Bitmap b) {
		bitmap = b;
	}

	public static ib a(String path) throws IOException {
		InputStream in = ib.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (in == null)
			throw new IOException("missing " + path);
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null)
				throw new IOException("bad image " + path);
			return new ib(b);
		} finally {
			in.close();
		}
	}

	public static ib a(int[] argb, int w, int h, boolean alpha) {
		if (!alpha) {
			argb = argb.clone();
			for (int k = 0; k < argb.length; k++)
				argb[k] |= 0xFF000000;
		}
		return new ib(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
	}

	public int b() {
		return bitmap.getWidth();
	}

	public int c() {
		return bitmap.getHeight();
	}
}
