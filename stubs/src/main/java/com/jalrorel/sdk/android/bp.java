// Stand-in for the maker's SDK: opens HTTP connections
package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class bp {
	public static Object a(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		return new gh(c);
	}
}
