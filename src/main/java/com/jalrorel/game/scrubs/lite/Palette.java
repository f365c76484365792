package com.jalrorel.game.scrubs.lite;

// Colours of tinted fonts and sprites
final class Palette {
	static final int highlightColor = 0xFFD040;
	static final int mapActiveColor = 0xFFF060;
	static final int mapLockedColor = 0x707070;
	static final int emptyStarColor = 0x505050;
	static final int scrollColor = 0xF4E6C0;
}
