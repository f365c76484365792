package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ar;

import java.util.Vector;

// A row of a MenuList: an optional icon frame beside optional text that wraps to the row width.
final class MenuItem
{
	SpriteSheet icons;
	int frame;
	BitmapFont font;
	String text;
	boolean disabled;
	boolean highlighted;
	int style;
	int height;
	int rowHeight;
	int padLeft;
	int padRight;
	private String[] lines;
	private int wrapWidth;
	private int textWidth;

	MenuItem(SpriteSheet icons, int frame, BitmapFont font, String text, int rowHeight) {
		if (frame >= 0)
			this.icons = icons;
		this.frame = frame;
		this.font = font;
		this.text = text;
		this.rowHeight = rowHeight;
		lines = wrap(wrapWidth = Integer.MAX_VALUE);
		for (int i = 0; i < lines.length; i++)
			textWidth = Math.max(textWidth, font.stringWidth(lines[i]));
	}

	MenuItem(BitmapFont font, String text, int rowHeight) {
		this(null, -1, font, text, rowHeight);
	}

	private int iconWidth() {
		return icons == null ? 0 : icons.width(frame) + (text == null ? 0 : icons.width(frame) >> 2);
	}

	// width the item needs without wrapping
	int naturalWidth() {
		return padLeft + padRight + iconWidth() + textWidth;
	}

	// Breaks the text at spaces (or anywhere in a too long word) into lines no wider than w; '\n' breaks too.
	private String[] wrap(int w) {
		Vector<String> v = new Vector<>();
		int n = text == null ? 0 : text.length();
		for (int start = 0; start < n;) {
			int end = text.indexOf('\n', start);
			int cut = end < 0 ? n : end;
			while (cut > start + 1 && font.stringWidthRange(text, start, cut - start) > w) {
				int space = text.lastIndexOf(' ', cut - 1);
				cut = space > start ? space : cut - 1;
			}
			v.addElement(text.substring(start, cut));
			start = cut < n && (text.charAt(cut) == ' ' || text.charAt(cut) == '\n') ? cut + 1 : cut;
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	// Wraps the text to a row of width w and sets height.
	void fit(int w) {
		w -= padLeft + padRight + iconWidth();
		if (w != wrapWidth)
			lines = wrap(wrapWidth = w);
		height = Math.max(rowHeight, icons == null ? 0 : icons.height(frame));
		if (lines.length > 0)
			height = Math.max(height, lines.length * font.getLineHeight());
	}

	void paint(ar g, int x, int y, int width, boolean centred) {
		int left = x + padLeft;
		int right = x + width - padRight;
		int middle = y + (height >> 1);
		if (icons != null) {
			if (centred && lines.length == 0)
				icons.draw(g, frame, left + right >> 1, middle, 0, 3);
			else
				icons.draw(g, frame, left, middle, 0, 6);
			left += iconWidth();
		}
		int lineHeight = lines.length == 0 ? 0 : font.getLineHeight();
		int top = middle - (lines.length * lineHeight >> 1);
		for (int i = 0; i < lines.length; i++, top += lineHeight)
			font.drawString(g, lines[i], centred ? left + right >> 1 : left, top, centred ? 1 : 0);
	}
}
