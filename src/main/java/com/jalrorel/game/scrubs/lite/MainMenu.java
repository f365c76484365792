package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// The main menu: a row of buttons, some fanning out more choices; driven by taps or keys.
final class MainMenu
{
	SpriteSheet sprites;
	MenuButton[] buttons = new MenuButton[9];
	int defaultButton;
	Glow logoGlow;
	Glow playGlow;
	Glow settingsGlow;
	Glow extraGlow;
	MenuButton fan;
	int fanItem;
	MenuButton tapped;
	int tappedFrame;

	// Draws the buttons, the open fan on top and a glow behind the key focus; the topmost tapped frame wins.
	void paint(ar g) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null)
				buttons[i].draw(g, 0, i == defaultButton && (fan != buttons[i] || fanItem == 0));
		}
		if (fan != null) {
			for (int i = 1; i < fan.frames.length; i++)
				fan.draw(g, i, i == fanItem);
		}
		if (tapped != null)
			Game.touchPending = false;
	}

	// Returns the frame of the tapped or chosen button or fan entry, else -1. Left/right move the focus, up/down
	// move within the open fan, select presses.
	int update() {
		MenuButton button = tapped;
		if (button != null) {
			tapped = null;
			return button.press(tappedFrame);
		}
		button = buttons[defaultButton];
		switch (Game.inputState) {
		case 4:
		case 8: {
			int i = defaultButton;
			do
				i = (i + (Game.inputState == 4 ? buttons.length - 1 : 1)) % buttons.length;
			while (buttons[i] == null || buttons[i].x == button.x && buttons[i].y == button.y && i != defaultButton);
			defaultButton = i;
			fan = null;
			break;
		}
		case 1:
		case 2:
			if (fan != null)
				fanItem = Util.clamp(fanItem + (Game.inputState == 1 ? 1 : -1), 0, fan.frames.length - 1);
			break;
		case 16:
		case 32:
			return button.press(button.frames[fan == button ? fanItem : 0]);
		default:
			return -1;
		}
		Game.resetFrameBudget();
		return -1;
	}
}
