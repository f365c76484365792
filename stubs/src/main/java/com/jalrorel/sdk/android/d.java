// Stand-in for the maker's SDK: record storage in the app's files and intents to other apps
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.net.Uri;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class d {
	private static File file(String name) {
		File dir = new File(AppCtrl.context.getFilesDir(), "records");
		dir.mkdirs();
		return new File(dir, name);
	}

	public static cp a(String name) {
		try {
			return new cp(new FileInputStream(file(name)));
		} catch (IOException e) {
			return new cp(new ByteArrayInputStream(new byte[0]));
		}
	}

	public static void a(String name, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(file(name))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void b(String name) {
		file(name).delete();
	}

	public static void a(cp in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	public static void a(ByteArrayOutputStream b) {
		try {
			b.flush();
		} catch (IOException e) {
		}
	}

	public static void d(String url) {
		if (url != null)
			start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void a(String file, String name) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_TEXT, name);
		if (file != null)
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
		start(Intent.createChooser(send, name));
	}

	private static void start(Intent intent) {
		try {
			AppCtrl.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
