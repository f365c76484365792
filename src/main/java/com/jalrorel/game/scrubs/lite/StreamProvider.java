package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.gl;

import java.io.InputStream;

// returns data stream acquired from Main class
final class StreamProvider implements gl {
	public final InputStream a(String s) {
		return Main.openResource(s);
	}
}
