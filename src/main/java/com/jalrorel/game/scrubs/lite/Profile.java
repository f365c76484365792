/*
 * Player profile kept in one record: the constructor reads every field in a fixed order, and save
 * writes them back in exactly the same order, so any new field must be added at the same place in
 * both. Arrays are written as a length followed by their items, with -1 for null. A few static
 * game values (Level.bonus, EndScreen.progress, EndScreen.unlockedMask) travel with the profile.
 * The remaining methods pass scores and award bytes to aw under the profile id.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.aw;
import com.jalrorel.sdk.android.az;
import com.jalrorel.sdk.android.cp;
import com.jalrorel.sdk.android.d;
import com.jalrorel.sdk.android.de;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// The player's profile, saved in record "p_" + profile name.
public class Profile {
	String[] script;
	Level level;
	int scriptPos = -1, checkpointPos, mapNode, playCount, extraCount, extraScore;
	long seedBase;
	short totalScore;
	int[] levelScores;
	byte[] bestResults, attempts;
	boolean[] solved, completed, noMistakes, noHints, awards, goalReached, unlockedItems, visitedNodes, activeNodes;
	String[] settings;
	private byte[] awardBytes;
	private Hashtable<String, Integer> values = new Hashtable<>();

	public Profile() {
		// Clears the static values first, so a missing or short record leaves them at 0 instead of
		// a previous profile's values.
		Level.bonus = EndScreen.progress = EndScreen.unlockedMask = 0;
		cp in = d.a("p_" + getProfileId());
		// A read that runs out stops at that field; later fields keep their initial values.
		try {
			scriptPos = in.readInt();
			checkpointPos = in.readInt();
			mapNode = in.readInt();
			playCount = in.readInt();
			extraCount = in.readInt();
			extraScore = in.readInt();
			seedBase = in.readLong();
			totalScore = in.readShort();
			levelScores = readInts(in);
			bestResults = readBytes(in);
			attempts = readBytes(in);
			awardBytes = readBytes(in);
			// The nine flag arrays must stay in the same order as in save.
			boolean[][] flags = new boolean[9][];
			for (int i = 0; i < flags.length; i++)
				flags[i] = Util.readFlags(in);
			solved = flags[0];
			completed = flags[1];
			noMistakes = flags[2];
			noHints = flags[3];
			awards = flags[4];
			goalReached = flags[5];
			unlockedItems = flags[6];
			visitedNodes = flags[7];
			activeNodes = flags[8];
			int n = in.readInt();
			// Length -1 marks a null array, 0 an empty one.
			settings = n < 0 ? null : new String[n];
			for (int i = 0; i < n; i++)
				settings[i] = in.readUTF();
			// Each key/value pair goes back into the table, so the order they were written in does
			// not matter.
			for (n = in.readInt(); n > 0; n--)
				values.put(in.readUTF(), in.readInt());
			Level.bonus = in.readInt();
			EndScreen.progress = in.readInt();
			EndScreen.unlockedMask = in.readInt();
		} catch (IOException e) {
			// no record yet (or a shorter one): the rest stays fresh
		}
		d.a(in);
	}

	void save() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			az out = new az(buffer);
			out.writeInt(scriptPos);
			out.writeInt(checkpointPos);
			out.writeInt(mapNode);
			out.writeInt(playCount);
			out.writeInt(extraCount);
			out.writeInt(extraScore);
			out.writeLong(seedBase);
			out.writeShort(totalScore);
			// -1 lets the constructor tell a null array from an empty one.
			out.writeInt(levelScores == null ? -1 : levelScores.length);
			for (int i = 0; levelScores != null && i < levelScores.length; i++)
				out.writeInt(levelScores[i]);
			writeBytes(out, bestResults);
			writeBytes(out, attempts);
			writeBytes(out, awardBytes);
			// Must match the order the constructor assigns flags[0..8].
			boolean[][] flags = { solved, completed, noMistakes, noHints, awards, goalReached, unlockedItems,
					visitedNodes, activeNodes };
			for (int i = 0; i < flags.length; i++)
				Util.writeFlags(out, flags[i]);
			out.writeInt(settings == null ? -1 : settings.length);
			for (int i = 0; settings != null && i < settings.length; i++)
				out.writeUTF(settings[i]);
			out.writeInt(values.size());
			for (Enumeration<String> keys = values.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				out.writeUTF(key);
				out.writeInt(values.get(key));
			}
			// These three values come last, so a record that ends before them loads them as 0.
			out.writeInt(Level.bonus);
			out.writeInt(EndScreen.progress);
			out.writeInt(EndScreen.unlockedMask);
			out.close();
			d.a("p_" + getProfileId(), buffer.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int n = in.readInt();
		int[] a = n < 0 ? null : new int[n];
		for (int i = 0; i < n; i++)
			a[i] = in.readInt();
		return a;
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		int n = in.readInt();
		byte[] a = n < 0 ? null : new byte[n];
		if (a != null)
			in.readFully(a);
		return a;
	}

	private static void writeBytes(DataOutputStream out, byte[] a) throws IOException {
		out.writeInt(a == null ? -1 : a.length);
		if (a != null)
			out.write(a);
	}

	String getProfileId() {
		return aw.d()[aw.a()];
	}

	void set(String key, int value) {
		values.put(key, value);
	}

	/**
	 * Created on first use as 48 zero bytes; save writes it from then on.
	 */
	byte[] getAwardBytes() {
		if (awardBytes == null)
			awardBytes = new byte[48];
		return awardBytes;
	}

	void setAwardBytes(byte[] bytes) {
		awardBytes = bytes;
	}

	// Scores are kept on the device's own board (aw), the best one per name.
	void submitScore(String board, int score) {
		aw.b(board, getProfileId(), score);
	}

	// The score and award server (aw): what is sent there, and its board, fail with de when it can't be reached.
	void submitScores(String board) throws de {
		aw.a(board, getProfileId(), Util.sum(levelScores));
	}

	// the server's rows from..from+count-1 and those from before the player's row to after it; null when offline
	String[][] loadLeaderboard(String board, int from, int count, int before, int after) {
		try {
			String[][] rows = aw.c(board);
			// If the player is not found, me - before is past the last row, so the second range
			// picks nothing.
			int me = rows.length + before + 1;
			for (int i = 0; i < rows.length; i++) {
				if (rows[i][1].equals(getProfileId()))
					me = i;
			}
			Vector<String[]> shown = new Vector<>();
			for (int i = 0; i < rows.length; i++) {
				if (i >= from && i < from + count || i >= me - before && i <= me + after)
					shown.addElement(rows[i]);
			}
			String[][] result = new String[shown.size()][];
			shown.copyInto(result);
			return result;
		} catch (de e) {
			return null;
		}
	}

	String getLeaderboardUrl(String board, int from, int count, int before, int after) {
		return null;
	}

	String getPromoUrl() {
		return Util.textOr("PROMO_URL", null);
	}

	String getShareUrl() {
		return Util.textOr("SHARE_URL", null);
	}

	void syncAwards() throws de {
		// If aw.a throws de, awardBytes keeps its old value.
		setAwardBytes(aw.a(getProfileId(), getAwardBytes()));
	}

	byte[] fetchAwards() throws de {
		return aw.a(getProfileId(), null);
	}
}
