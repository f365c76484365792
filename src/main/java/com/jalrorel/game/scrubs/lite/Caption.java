package com.jalrorel.game.scrubs.lite;

// A text to show from the time showAt on (0: at once)
final class Caption {
	String text;
	long showAt;

	// milliseconds until the text shows; negative once it shows
	final int remaining() {
		return (int) Math.max(-1, showAt - System.currentTimeMillis());
	}
}
