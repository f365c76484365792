package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// The settings: sound on/off, the four values of Profile.settings (select or right raises, left lowers by 5)
// and the reset of progress (screen 26) after a question.
final class SettingsScreen {
	private MenuList list;

	void start() {
		build(0);
	}

	// one row for the sound, one per settings value, one for the reset
	private void build(int selected) {
		String[] texts = Util.textArray("settingsItems");
		String[] names = Util.textArray("settingsNames");
		String[] values = Game.state.settings;
		MenuItem[] items = new MenuItem[values.length + 2];
		items[0] = new MenuItem(Game.fontNormal, texts[SoundPlayer.enabled ? 0 : 1], Game.lineHeight);
		for (int i = 0; i < values.length; i++)
			items[i + 1] = new MenuItem(Game.fontNormal, names[i] + ": " + values[i], Game.lineHeight);
		items[items.length - 1] = new MenuItem(Game.fontNormal, texts[2], Game.lineHeight);
		(list = new MenuList(items)).selected = selected;
		list.layout();
	}

	void paint(ar g) {
		Game.drawFrame(g);
		Game.drawDialog(g, list, false);
		Game.handleTouchZones(g, -1, 2);
	}

	boolean update() {
		int input = Game.inputState;
		int row = list.update();
		if (row == -2) {
			Game.state.save();
			return true;
		}
		String[] values = Game.state.settings;
		int selected = list.selected;
		if (row == 0) {
			SoundPlayer.enabled = !SoundPlayer.enabled;
			Game.loadSounds(null);
		} else if (row == values.length + 1) {
			if (Game.state.script == null)
				Game.state.script = Util.readLines("/seq");
			Game.showDialog(Util.text("resetQ"), 26, 23);
			return false;
		} else if (selected > 0 && selected <= values.length && (row > 0 || input == 4 || input == 8)) {
			int value = Util.toInt(values[selected - 1]) + (input == 4 ? -5 : 5);
			values[selected - 1] = "" + (value > 50 ? 5 : Util.clamp(value, 5, 50));
		} else
			return false;
		build(selected);
		Game.resetFrameBudget();
		return false;
	}
}
