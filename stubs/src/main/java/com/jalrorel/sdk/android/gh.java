// Stand-in for the maker's SDK: HTTP connection
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class gh {
	private final HttpURLConnection conn;

	gh(HttpURLConnection c) {
		conn = c;
	}

	public DataInputStream b() throws IOException {
		return new DataInputStream(conn.getInputStream());
	}

	public void a() {
		conn.disconnect();
	}
}
