// Stand-in for the maker's SDK: source of data streams by name
package com.jalrorel.sdk.android;

import java.io.InputStream;

public interface gl {
	InputStream a(String name);
}
