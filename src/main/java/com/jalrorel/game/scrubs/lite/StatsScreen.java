package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;
import com.jalrorel.sdk.android.fb;

// The player's name and totals (level scores, points, levels done, awards) and the awards 1..40, those not won
// greyed; drags and keys scroll. Game handles OK (fetch the awards) and back.
final class StatsScreen {
	private MenuList list;

	void start() {
		Profile p = Game.state;
		SpriteSheet icons = SpriteSheet.loadScaled("/icons", 1, Game.screenWidth < 600 ? 2 : 1, false);
		String[] totals = { p.getProfileId(), "" + Util.sum(p.levelScores), "" + p.totalScore,
				Util.countFlags(p.completed) + "/" + p.completed.length, Util.countRange(p.awards, 1, 41) + "/40" };
		int[] frames = { -1, 2, 4, 3, 1 };
		MenuItem[] items = new MenuItem[totals.length + 40];
		for (int i = 0; i < items.length; i++) {
			int award = i - totals.length + 1;
			items[i] = award > 0
					? new MenuItem(icons, 1, Game.fontNormal, Util.text("newAwardShort") + " " + Util.text("" + award), 0)
					: new MenuItem(icons, frames[i], Game.fontNormal, totals[i], 0);
			items[i].disabled = award > 0 && !p.awards[award];
		}
		(list = new MenuList(items)).selected = -1;
		list.align = -1;
		list.scrollable = true;
		list.clip = true;
		list.setBounds(Game.screenWidth >> 2, Game.screenHeight >> 3, Game.screenWidth >> 1, Game.screenHeight * 5 >> 3);
	}

	void paint(ar g) {
		Game.drawFrame(g);
		Game.drawDialog(g, list, false);
		Game.handleTouchZones(g, fb.a(2L) ? 4 : -1, 2);
	}

	void update() {
		list.update();
	}
}
