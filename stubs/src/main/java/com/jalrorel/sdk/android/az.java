// Stand-in for the maker's SDK: data output stream
package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class az extends DataOutputStream {
	public az(OutputStream out) {
		super(out);
	}
}
