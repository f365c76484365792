/*
 * Pointer, drag and key input held as static fields for the whole game; `Level` reads `released`
 * on each frame.
 */
package com.jalrorel.game.scrubs.lite;

class Input {

	static boolean active;
	static boolean pressed;
	static boolean released;
	static boolean dragging;
	static boolean cheat;
	static boolean debugMemory;
	static int dragDistance;
	static int dragX;
	static int dragY;
	static int keyCode;
	static int x;
	static int y;
}
