package com.jalrorel.game.scrubs.lite;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

final class Util {
	static Hashtable<String, String> strings = new Hashtable<>();
	static Random random = new Random();

	static String lookup(Hashtable t, String key, String def) {
		Object value = t == null || key == null ? null : t.get(key);
		return value == null ? def : value.toString();
	}

	static int lookupInt(Hashtable t, String key, int def) {
		String value = lookup(t, key, null);
		return value == null ? def : toInt(value.trim());
	}

	static String textOr(String key, String def) {
		return lookup(strings, key, def);
	}

	static String text(String key) {
		return textOr(key, key);
	}

	static int intText(String key, int def) {
		return lookupInt(strings, key, def);
	}

	static String[] textArray(String key) {
		return fields(text(key), '|');
	}

	static String[] splitText(String key) {
		return fields(text(key), ',');
	}

	// Reads "key<sep> value" records (DataInput UTF strings) until the end of the resource.
	static Hashtable<String, String> loadTable(Hashtable<String, String> table, String resource, char sep) {
		if (table == null)
			table = new Hashtable<>();
		InputStream in = Main.openResource(resource);
		if (in == null)
			return table;
		DataInputStream data = new DataInputStream(in);
		try {
			while (true) {
				String line = data.readUTF();
				int at = line.indexOf(sep);
				if (at >= 0)
					table.put(line.substring(0, at), line.substring(Math.min(at + 2, line.length())));
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			data.close();
		} catch (IOException e) {
		}
		return table;
	}

	static String[] readLines(String resource) {
		return readLines(Main.openResource(resource));
	}

	static String[] readLines(InputStream in) {
		Vector<String> lines = new Vector<>();
		if (in != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				for (String line; (line = reader.readLine()) != null;)
					lines.addElement(line);
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	private static String[] fields(String s, char sep) {
		return s.split(Pattern.quote(String.valueOf(sep)), -1);
	}

	// One entry a field; empty fields are null.
	static String[] split(String s, char sep) {
		String[] parts = fields(s, sep);
		for (int i = 0; i < parts.length; i++)
			if (parts[i].length() == 0)
				parts[i] = null;
		return parts;
	}

	static String field(String s, int n, char sep) {
		String[] parts = split(s, sep);
		return n < parts.length ? parts[n] : null;
	}

	static int toInt(String s) {
		return s == null ? 0 : parseInt(s, 0, s.length());
	}

	// Optional sign, then digits up to the first other character or to.
	static int parseInt(String s, int from, int to) {
		boolean negative = from < to && s.charAt(from) == '-';
		if (negative || from < to && s.charAt(from) == '+')
			from++;
		int value = 0;
		for (; from < to && Character.isDigit(s.charAt(from)); from++)
			value = value * 10 + s.charAt(from) - '0';
		return negative ? -value : value;
	}

	static int findToken(String s, int from, int to) {
		for (; from < to; from++) {
			if (tokenLength(s, from, to) > 0)
				return from;
		}
		return -1;
	}

	// Length of the number starting at from (optional '-', digits); 0 when none starts there.
	static int tokenLength(String s, int from, int to) {
		int end = from < to && s.charAt(from) == '-' ? from + 1 : from;
		int digits = end;
		while (digits < to && Character.isDigit(s.charAt(digits)))
			digits++;
		return digits == end ? 0 : digits - from;
	}

	static int clamp(int v, int min, int max) {
		return v < min ? min : v > max ? max : v;
	}

	static int approach(int current, int target, int step) {
		return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
	}

	// v scaled to the screen height (480 = 1:1); at least min in size when v != 0.
	static int scale(int v, int min) {
		int r = v * Game.screenHeight / 480;
		return v == 0 || Math.abs(r) >= min ? r : v < 0 ? -min : min;
	}

	static int sqrt(int v) {
		return (int) Math.sqrt(v);
	}

	static int hash(int x) {
		x = (x ^ x >>> 16) * 0x45d9f3b;
		x = (x ^ x >>> 16) * 0x45d9f3b;
		return x ^ x >>> 16;
	}

	static int sum(int[] values) {
		int total = 0;
		for (int i = 0; i < values.length; i++)
			total += values[i];
		return total;
	}

	static int countRange(boolean[] flags, int from, int to) {
		int count = 0;
		for (int i = from; i < to && i < flags.length; i++) {
			if (flags[i])
				count++;
		}
		return count;
	}

	static int countFlags(boolean[] flags) {
		return countRange(flags, 0, flags.length);
	}

	static int randomRange(int from, int to) {
		return to > from ? from + random.nextInt(to - from) : from;
	}

	static int randomBits() {
		return random.nextInt();
	}

	static String[] resize(String[] a, int n) {
		String[] result = new String[n];
		System.arraycopy(a, 0, result, 0, Math.min(n, a.length));
		return result;
	}

	static void deleteRecord(String name) {
		com.jalrorel.sdk.android.d.b(name);
	}

	// Length (-1 for null), then one byte per flag.
	static void writeFlags(DataOutputStream out, boolean[] flags) throws IOException {
		out.writeInt(flags == null ? -1 : flags.length);
		for (int i = 0; flags != null && i < flags.length; i++)
			out.writeByte(flags[i] ? 1 : 0);
	}

	static boolean[] readFlags(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		boolean[] flags = new boolean[n];
		for (int i = 0; i < n; i++)
			flags[i] = in.readByte() != 0;
		return flags;
	}

	// Records are written at once; nothing is pending.
	static void commit() {
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static void collectGarbage() {
		System.gc();
	}

	static void logMemory() {
		Runtime rt = Runtime.getRuntime();
		System.out.println("memory used " + (rt.totalMemory() - rt.freeMemory()));
	}
}
