// Stand-in for the maker's SDK: data input stream
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.InputStream;

public class cp extends DataInputStream {
	public cp(InputStream in) {
		super(in);
	}
}
