/*
 * Reads the whole archive into a name-to-bytes table when constructed. Images are decoded only
 * when load asks for them, through the given ImageSource when there is one, otherwise straight to
 * a bitmap.
 */
package com.jalrorel.game.scrubs.lite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrorel.sdk.android.ib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

// An archive of named images: int count, then count x (UTF name, int length, PNG bytes)
final class PakReader {
	private final Hashtable<String, byte[]> entries = new Hashtable<>();
	private final ImageSource source;

	PakReader(InputStream in, ImageSource source) {
		this.source = source;
		// A null stream leaves the archive empty, so every load returns null.
		if (in == null)
			return;
		try {
			DataInputStream data = new DataInputStream(in);
			for (int n = data.readInt(); n > 0; n--) {
				String name = data.readUTF();
				byte[] bytes = new byte[data.readInt()];
				data.readFully(bytes);
				entries.put(name, bytes);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final ib load(String name, boolean unused) {
		byte[] png = entries.get(name);
		return png == null ? null : source != null ? source.decode(png) : decode(png);
	}

	static ib decode(byte[] png) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		// decodeByteArray gives null for bytes it cannot decode, and so does this method.
		return bitmap == null ? null : new ib(bitmap);
	}
}
