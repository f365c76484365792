// Stand-in for the maker's SDK: local profiles, local leaderboards and the score and award server, which keeps
// what is sent on this device (records "srv_<board>", "srv_aw_<name>")
package com.jalrorel.sdk.android;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static java.nio.charset.StandardCharsets.UTF_8;

public class aw {
	private static int current = -1;
	private static boolean down;

	// names from record "profiles" (int current, int count, count x UTF name); sets current
	private static String[] load() {
		cp in = d.a("profiles");
		try {
			int c = in.readInt();
			String[] names = new String[in.readInt()];
			for (int k = 0; k < names.length; k++)
				names[k] = in.readUTF();
			current = Math.min(c, names.length - 1);
			return names;
		} catch (IOException e) {
			current = -1;
			return new String[0];
		} finally {
			d.a(in);
		}
	}

	private static void save(String[] names, int c) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (az out = new az(b)) {
			out.writeInt(c);
			out.writeInt(names.length);
			for (String s : names)
				out.writeUTF(s);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		d.a("profiles", b.toByteArray());
		current = c;
	}

	// sets the game's static field "state" to a new profile object, or null when there is none
	static synchronized void handOver() {
		if (dh.game == null)
			return;
		try {
			Field f = dh.game.getDeclaredField("state");
			f.setAccessible(true);
			Object p = null;
			if (a() >= 0) {
				Constructor<?> c = f.getType().getDeclaredConstructor();
				c.setAccessible(true);
				p = c.newInstance();
			}
			f.set(null, p);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized int a() {
		load();
		return current;
	}

	public static synchronized void a(String name) {
		String[] names = load();
		names = Arrays.copyOf(names, names.length + 1);
		names[names.length - 1] = name;
		save(names, names.length - 1);
		handOver();
	}

	public static synchronized void a(int idx) {
		String[] names = load();
		if (idx < 0 || idx >= names.length)
			return;
		save(names, idx);
		handOver();
	}

	public static synchronized void b(String name) {
		String[] names = load();
		if (current < 0)
			return;
		names[current] = name;
		save(names, current);
	}

	public static synchronized String[] d() {
		return load();
	}

	public static synchronized void e() {
		String[] names = load();
		if (current < 0)
			return;
		String[] left = new String[names.length - 1];
		System.arraycopy(names, 0, left, 0, current);
		System.arraycopy(names, current + 1, left, current, left.length - current);
		save(left, left.length > 0 ? 0 : -1);
		handOver();
	}

	// rows {rank, name, score, ""} from record "lb_<board>" (the server's: "srv_<board>"; lines "name\tscore"),
	// best score first
	public static String[][] a(String board, boolean local) {
		ArrayList<String[]> rows = new ArrayList<>();
		cp in = d.a((local ? "lb_" : "srv_") + board);
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String s; (s = r.readLine()) != null;) {
				String[] p = s.split("\t");
				if (p.length == 2 && p[1].trim().matches("-?\\d+"))
					rows.add(new String[] { null, p[0], p[1].trim(), "" });
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			d.a(in);
		}
		rows.sort((x, y) -> Long.compare(Long.parseLong(y[2]), Long.parseLong(x[2])));
		for (int k = 0; k < rows.size(); k++)
			rows.get(k)[0] = String.valueOf(k + 1);
		return rows.toArray(new String[0][]);
	}

	// for tests only: the server answers with de while down
	public static void b(boolean isDown) {
		down = isDown;
	}

	private static void server() throws de {
		if (down)
			throw new de();
	}

	// the server's board rows, as a(board, local) gives them
	public static String[][] c(String board) throws de {
		server();
		return a(board, false);
	}

	// sends a player's score; the server keeps the best one per name
	public static void a(String board, String name, long score) throws de {
		server();
		keep(false, board, name, score);
	}

	// keeps a player's score on this device's own board, the best one per name
	public static void b(String board, String name, long score) {
		keep(true, board, name, score);
	}

	private static void keep(boolean local, String board, String name, long score) {
		StringBuilder b = new StringBuilder();
		for (String[] row : a(board, local)) {
			if (row[1].equals(name))
				score = Math.max(score, Long.parseLong(row[2]));
			else
				b.append(row[1]).append('\t').append(row[2]).append('\n');
		}
		d.a((local ? "lb_" : "srv_") + board, b.append(name).append('\t').append(score).append('\n').toString().getBytes(UTF_8));
	}

	// sends a player's awards (null sends none); the server keeps each one ever set and answers with them all
	public static byte[] a(String name, byte[] awards) throws de {
		server();
		cp in = d.a("srv_aw_" + name);
		byte[] kept;
		try {
			kept = in.readAllBytes();
		} catch (IOException e) {
			throw new de();
		} finally {
			d.a(in);
		}
		if (awards != null) {
			kept = Arrays.copyOf(kept, Math.max(kept.length, awards.length));
			for (int k = 0; k < awards.length; k++)
				kept[k] |= awards[k];
			d.a("srv_aw_" + name, kept);
		}
		return kept;
	}
}
