package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// A main menu button: frames[0] is the button; further frames fan out above it when it is pressed.
final class MenuButton
{
	MainMenu menu;
	int[] frames;
	int x;
	int y;

	MenuButton(MainMenu menu, int[] frames, int x, int y) {
		this.menu = menu;
		this.frames = frames;
		this.x = x;
		this.y = y;
	}

	// Draws frames[i] (the button, or fan entry i stacked above it), with a glow behind it when lit; notes a tap.
	void draw(ar g, int i, boolean lit) {
		SpriteSheet sprites = menu.sprites;
		int frame = frames[i];
		int top = y;
		for (int k = 1; k <= i; k++)
			top -= sprites.height(frames[k]);
		int left = x + (sprites.width(frames[0]) - sprites.width(frame) >> 1);
		if (lit) {
			Glow glow = frame == 0 ? menu.logoGlow : frame == 6 ? menu.playGlow : frame == 2 ? menu.settingsGlow : menu.extraGlow;
			if (glow.image != null)
				g.a(glow.image, left + sprites.offsetX(frame) - glow.radius, top + sprites.offsetY(frame) - glow.radius, 0);
		}
		if (sprites.draw(g, frame, left, top, 0, 0) && Game.touchPending) {
			menu.tapped = this;
			menu.tappedFrame = frame;
		}
	}

	// Pressing the button of a fan opens or closes it (-1); anything else closes the fan and returns its frame.
	int press(int frame) {
		for (int k = 0; k < menu.buttons.length; k++) {
			if (menu.buttons[k] == this)
				menu.defaultButton = k;
		}
		if (frames.length > 1 && frame == frames[0]) {
			menu.fan = menu.fan == this ? null : this;
			menu.fanItem = 1;
			return -1;
		}
		menu.fan = null;
		return frame;
	}
}
