package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

// A vertical list of MenuItems in a box: laid out, scrolled, painted and driven by Game's input codes.
final class MenuList
{
	static int savedScroll = -1;
	MenuItem[] items;
	int[] itemY;
	int x;
	int y;
	int width;
	int height;
	int selected;
	int spacing;
	int align;
	int scrollPos;
	int firstVisible;
	int lastVisible;
	boolean scrollable;
	boolean clip;
	boolean wrap = true;
	boolean atTop = true;
	boolean atBottom = true;
	private boolean bounded;

	MenuList(MenuItem[] items) {
		this.items = items;
		itemY = new int[items.length];
	}

	// Sizes the list to its items and centres it on the screen.
	void layout() {
		bounded = false;
		x = Game.centerX;
		y = Game.centerY;
		width = 0;
		height = 0;
		place();
	}

	void setBounds(int x, int y, int width, int height) {
		bounded = true;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		if (savedScroll >= 0 && selected >= 0)
			scrollPos = savedScroll;
		place();
		keepInView();
	}

	void setDisabled(int i, boolean disabled) {
		items[i].disabled = disabled;
		if (disabled && i == selected) {
			int next = next(1);
			if (next >= 0)
				selected = next;
		}
	}

	// Fits the items to the width, resizes an unbounded list about its centre, then sets itemY and the visible rows.
	private void place() {
		int w = width;
		if (!bounded) {
			w = 0;
			for (int i = 0; i < items.length; i++)
				w = Math.max(w, items[i].naturalWidth());
			w = Math.min(w, Game.screenWidth - (Game.screenWidth >> 2));
		}
		int total = -spacing;
		for (int i = 0; i < items.length; i++) {
			items[i].fit(w);
			itemY[i] = total + spacing;
			total += items[i].height + spacing;
		}
		if (!bounded) {
			int h = Math.min(total, Game.screenHeight - (Game.screenHeight >> 2));
			if (w != width || h != height) {
				x += width - w >> 1;
				y += height - h >> 1;
				width = w;
				height = h;
				Game.resetFrameBudget();
			}
		}
		scrollPos = Util.clamp(scrollPos, 0, Math.max(0, total - height));
		atTop = scrollPos == 0;
		atBottom = scrollPos >= total - height;
		firstVisible = 0;
		lastVisible = 0;
		for (int i = 0; i < items.length; i++) {
			int top = itemY[i] += y - scrollPos;
			if (top >= y && top + items[i].height <= y + height) {
				if (lastVisible == 0)
					firstVisible = i;
				lastVisible = i + 1;
			}
		}
	}

	// next enabled row from the selected one in direction dir, or -1
	private int next(int dir) {
		for (int i = selected, count = items.length; --count > 0;) {
			i += dir;
			if (i < 0 || i >= items.length) {
				if (!wrap)
					return -1;
				i = (i + items.length) % items.length;
			}
			if (!items[i].disabled)
				return i;
		}
		return -1;
	}

	// Moves the selection onto the first enabled fully visible row once it has left the view.
	private void keepInView() {
		if (selected >= 0 && (selected < firstVisible || selected >= lastVisible)) {
			for (int i = firstVisible; i < lastVisible; i++) {
				if (!items[i].disabled) {
					selected = i;
					break;
				}
			}
		}
	}

	// Draws the visible rows; a tap on an enabled row of a choice list selects it as input 16.
	void paint(ar g) {
		place();
		if (clip)
			g.b(x, y, width, height);
		boolean choice = selected >= 0 && items.length > 1;
		for (int i = 0; i < items.length; i++) {
			MenuItem item = items[i];
			int top = itemY[i];
			if (top + item.height <= y || top >= y + height || !clip && (i < firstVisible || i >= lastVisible))
				continue;
			if (choice && i == selected || item.highlighted)
				fill(g, 0x50FFFFFF, top, item.height);
			item.paint(g, x, top, width, align == 0 && item.style == 0);
			if (item.disabled)
				fill(g, 0x80808080, top, item.height);
			else if (choice && Game.touchPending && SpriteSheet.hit(x, top, width, item.height)
					&& SpriteSheet.hit(x, y, width, height)) {
				selected = i;
				Game.pendingInput = 16;
				Game.touchPending = false;
			}
		}
		if (clip)
			g.b(0, 0, Game.screenWidth, Game.screenHeight);
	}

	// translucent fill over a row
	private void fill(ar g, int argb, int top, int h) {
		g.paint.setColor(argb);
		g.d(x, top, width, h);
		g.paint.setAlpha(255);
	}

	// Reads Game.inputState: returns the chosen row (16/32), -2 for back (64), else -1 after moving or scrolling.
	int update() {
		int input = Game.inputState;
		if (scrollable && Input.dragging && Input.dragY != 0) {
			scrollPos -= Input.dragY;
			Input.dragY = 0;
			place();
			keepInView();
			Game.resetFrameBudget();
		}
		switch (input) {
		case 64:
			return -2;
		case 16:
		case 32:
			return selected >= 0 && !items[selected].disabled ? selected : -1;
		case 1:
		case 2:
		case 4:
		case 8: {
			int dir = input == 1 || input == 4 ? -1 : 1;
			int next = input < 4 && selected >= 0 ? next(dir) : -1;
			if (next >= 0) {
				selected = next;
				place();
				int top = itemY[next] - y;
				if (top < 0)
					scrollPos += top;
				else if (top + items[next].height > height)
					scrollPos += top + items[next].height - height;
				place();
			} else {
				scrollPos += dir * (input < 4 ? height >> 2 : height);
				place();
				keepInView();
			}
			Game.resetFrameBudget();
			break;
		}
		default:
			break;
		}
		return -1;
	}
}
