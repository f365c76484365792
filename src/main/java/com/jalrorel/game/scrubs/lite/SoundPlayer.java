/*
 * Sounds are addressed by their index in paths. player(id) creates and prepares a MediaPlayer the
 * first time a sound is needed and keeps it; play rewinds and starts it. stopAll pauses the sounds
 * playing, and release frees every player while keeping the paths, so a later play builds them
 * again.
 */
package com.jalrorel.game.scrubs.lite;

import android.media.MediaPlayer;

// One MediaPlayer per sound file, made on first use; a file that can't be played stays silent.
final class SoundPlayer {
	static boolean enabled;
	private final String[] paths;
	private final MediaPlayer[] players;

	SoundPlayer(String[] paths, int channels, boolean music) {
		this.paths = paths;
		players = new MediaPlayer[paths.length];
	}

	private MediaPlayer player(int id) {
		if (players[id] == null && paths[id] != null) {
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(paths[id]);
				player.prepare();
				players[id] = player;
			} catch (Exception e) {
				// Clearing the path marks the file unplayable, so later calls get null without
				// retrying it.
				paths[id] = null;
				player.release();
			}
		}
		return players[id];
	}

	// Starts the sound from its beginning.
	void play(int id, int loops) {
		if (!enabled || id < 0 || id >= players.length)
			return;
		MediaPlayer player = player(id);
		try {
			if (player != null) {
				// Rewinding first makes a sound that is playing or has finished start over.
				player.seekTo(0);
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean isPlaying(int id) {
		try {
			// MediaPlayer.isPlaying throws IllegalStateException in some player states; that
			// counts as not playing.
			return players[id] != null && players[id].isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	void stopAll(boolean all) {
		for (int i = 0; i < players.length; i++) {
			if (isPlaying(i))
				players[i].pause();
		}
	}

	void release() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null)
				players[i].release();
			players[i] = null;
		}
	}
}
