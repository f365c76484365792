/*
 * Builds the game's placeholder assets: it draws shapes and labels with Java2D and writes them as
 * PNGs packed into simple archives, plus bitmap fonts, a text table, silent WAV sounds and a
 * download-server file index. Frames pile up in the shared lists im and tx through f() and
 * panel(), and each save() writes everything added since the last save as one sheet, a .pak of
 * PNGs and a .txt of "ox oy" lines, then clears both lists, so each sheet's frame numbers are
 * simply the order of the f() calls before its save. write() creates parent folders and records
 * every file under the server's files folder, and main writes that index last. The run needs the
 * TTF font, tools/translate.txt and the sounds_list resource to exist beforehand.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.color.ColorSpace;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;
import javax.sound.sampled.*;

// One-off generator of the game's placeholder data (fonts, sprite sheets, texts, the download server's files).
// Run from the repository root: java -Djava.awt.headless=true tools/MakeData.java
public class MakeData {
	/**
	 * R is the game's resource folder, S the local download server's root, and P the folder under
	 * S's files that holds the game's downloads.
	 */
	static final String R = "src/main/resources/com/jalrorel/game/scrubs/lite/", S = "stubs/src/main/resources/server/",
			P = "com.jalrorel.game.scrubs.lite/";
	static Font F;
	/**
	 * Two bands, grey and alpha, one byte each, used only for font glyphs.
	 */
	static final ColorModel GA = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
			Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
	static List<BufferedImage> im = new ArrayList<>();
	static StringBuilder tx = new StringBuilder(), index = new StringBuilder();

	public static void main(String[] a) throws Exception {
		F = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"));
		// fonts: name, pixel size, outline
		Object[] fonts = { "fonts/font1", 20, 1, "fonts/fontt1", 20, 1, "fonts/fontd1", 23, 2, "fonts/fontd2", 17, 1, "fonts/fontd3", 18, 1,
				"fonts/font2", 15, 1, "fonts/font3", 12, 1, "fonts/font4", 10, 1, "fonts/fontd4", 15, 1, "fonts/score1", 22, 2,
				"fonts/score2", 19, 1, "fonts/score3", 16, 1, "", 23, 2 };
		// Triples of name, pixel size and outline width; the last entry, with an empty name,
		// writes files named just "0.dat" and "0.pak".
		for (int i = 0; i < fonts.length; i += 3)
			font((String) fonts[i], (Integer) fonts[i + 1], (Integer) fonts[i + 2]);

		// "" sheet: 0..8 name panel (0, 1, 2 also the stars, base 1600), 9..11 name bar, 12 key, 13 selected key, 14 pressed key, 15 backspace
		panel(64, 0xFFE8A0, 9);
		f(64, 64, 0, 2, 0xFFFFFF, null, -32, 0);
		f(64, 64, 0, 0, 0xFFFFFF, null, 0, 0);
		f(64, 64, 0, 2, 0xFFFFFF, null, -32, 0);
		f(77, 77, 4, 1, 0xC8DCF0, null, 0, 0);
		f(77, 77, 4, 1, 0xFFF060, null, 0, 0);
		f(77, 77, 4, 1, 0xFFB040, null, 0, 0);
		f(45, 45, 0, 1, 0x803030, "\u232b", 16, 16);
		save(R, "");
		// splash (base 800 high): 0 left, 1 right, 2..5 rising items, 6 hanging lamp; x relative to the centre of frame 4
		int[] sp = { -620, 330, 260, 420, 360, 330, 260, 420, -420, 600, 140, 180, -260, 620, 140, 160, -80, 580, 160, 200, 100, 610, 140, 170, -40, 0, 80, 110 };
		// Seven frames: each group of four in sp is offset x, offset y, width and height, in that
		// order, with the first two frames as rounded rectangles and the rest as ovals, each a
		// shade lighter than the one before.
		for (int i = 0; i < 28; i += 4)
			f(sp[i + 2], sp[i + 3], 0, i < 8 ? 1 : 2, 0x305880 + i / 4 * 0x101010, null, sp[i], sp[i + 1]);
		save(R, "splash");
		// menu (base 600 high)
		String[] mw = "Game Promo Setup Social Score More Play Ad Levels Games About Help Top Stats Extra Net2 Net1 Share Sync".split(" ");
		f(360, 150, 0, 1, 0xFFD040, mw[0], 0, 0);
		f(140, 70, 0, 1, 0xE060C0, mw[1], 0, 0);
		for (int i = 2; i < 6; i++)
			f(100, 100, 0, 2, i == 2 ? 0x90A0B0 : 0xF0A030, mw[i], 0, 0);
		f(150, 150, 0, 2, 0x40C040, mw[6], 0, 0);
		f(120, 60, 0, 0, 0xB0B0B0, mw[7], 0, 0);
		for (int i = 8; i < 19; i++)
			f(110, 70, 0, 1, i == 14 ? 0xFFFFFF : 0xFFF0B0, mw[i], 0, 0);
		save(R, "menu");
		// book (base 1280 wide): 0..11 cover, 12..20 pages, 21 badge, 22/23 arrows, 24 margin, 25..27 spine
		panel(48, 0x8B5A2B, 12);
		panel(32, 0xF4ECD8, 9);
		f(200, 90, 0, 1, 0xD8A830, null, 0, 0);
		f(80, 120, 0, 2, 0xE0C080, "<", 0, 0);
		f(80, 120, 0, 2, 0xE0C080, ">", 0, 0);
		f(80, 80, 0, 0, 0x8B5A2B, null, 0, 0);
		f(24, 24, 0, 2, 0x6B4020, null, 0, 0);
		f(24, 48, 0, 0, 0x6B4020, null, 0, 0);
		f(24, 24, 0, 2, 0x6B4020, null, 0, 0);
		save(R, "book");
		// help (base 1280 wide): 0 header, 1..11 topic icons
		f(480, 140, 0, 1, 0x80C0E0, "Help", 0, 0);
		for (int i = 1; i < 12; i++)
			f(96, 96, 0, 2, 0x60A0D0, "" + i, 0, 0);
		save(R, "help");
		// panel (base 850 wide): 0 top bar, 1 back button, 9..11 score strip, 15..17 time box rim (over the box), 28 clock
		for (int i = 0; i < 30; i++)
			if (i == 0)
				f(32, 72, 0, 0, 0x305080, null, 0, 0);
			else if (i == 1)
				f(110, 72, 0, 1, 0xF0A030, "Menu", 0, 0);
			else if (i == 28)
				f(60, 60, 0, 2, 0xF8F0D0, null, 0, 0);
			else if (i > 8 && i < 15)
				f(32, 64, 0, 0, 0x203860, null, 0, 0);
			else if (i > 14 && i < 18)
				f(32, 4, 0, 0, 0x203860, null, 0, 0);
			else
				f(64, 64, 0, 1, 0x7090C0, "" + i, 0, 0);
		// The branch order matters: 28 is tested before the ranges, and frames 18 to 29 other than
		// 28 fall through to numbered squares.
		save(R, "panel");
		// oblako: 0..12 clouds, 13 up, 14 down
		for (int i = 0; i < 15; i++)
			f(i < 13 ? 96 : 56, i < 13 ? 64 : 40, 0, i < 13 ? 1 : 2, i < 13 ? 0xFFFFFF : 0xF0A030,
					i < 13 ? "" + i : i == 13 ? "\u25b2" : "\u25bc", 0, 0);
		save(R, "oblako");
		// common: 0 award box, 2..5 corner marks (placed inside the box they frame)
		for (int i = 0; i < 12; i++)
			if (i > 1 && i < 6)
				f(12, 12, 0, 0, 0xFFE020, null, (i & 1) == 1 ? -12 : 0, i > 3 ? -12 : 0);
			else
				f(i == 0 ? 64 : 40, i == 0 ? 64 : 40, 0, i == 0 ? 0 : 1, i == 0 ? 0xFFF8D0 : 0x80B080, i == 0 ? null : "" + i, 0, 0);
		// The corner marks take their offsets from the frame number: 2 gives (0, 0), 3 gives (-12,
		// 0), 4 gives (0, -12) and 5 gives (-12, -12), which pulls each mark back inside the
		// corner it marks.
		save(R, "common");
		// buttons: 0, 4, 5 left corner, 1, 2, 3 right corner (drawn at the bottom edge)
		String[] bw = "OK Cancel Back Next Send Web".split(" ");
		for (int i = 0; i < 6; i++)
			f(150, 64, 4, 1, i == 0 || i > 3 ? 0x40B040 : i == 3 ? 0x4070C0 : 0xC04040, bw[i], 0, -64);
		save(R, "buttons");
		for (int i = 0; i < 8; i++)
			f(12 + 4 * i, 12 + 4 * i, 0, 2, 0xFFD060 - i * 0x1000, null, 0, 0);
		save(R, "effects");
		// icons: 0 time, 1 score, 2 total, 3 stars, 4 points (also the '^' glyph), 5 hints
		String[] iw = "T S \u03a3 \u2605 P ?".split(" ");
		for (int i = 0; i < 6; i++)
			f(40, 40, 0, 2, new int[] { 0x4060E0, 0x30A030, 0x208080, 0xE0A000, 0xC04080, 0x806040 }[i], iw[i], 0, 0);
		save(R, "icons");
		// pause (dialog): 0..11 frame, 12..20 inside, 21 top ornament, 22..28 decorations, 29 side tag
		panel(16, 0x3A5A8A, 12);
		panel(24, 0xF8F4E8, 9);
		// Frame 13 is the inner panel's second piece, because the two panels fill frames 0 to 11
		// and 12 to 20; here it becomes a plain 48 x 24 strip.
		im.set(13, img(48, 24, 0, 0, 0xF8F4E8, null));
		f(120, 36, 0, 1, 0xE0B040, null, -60, -18);
		for (int i = 22; i < 29; i++)
			f(24, 24, 0, 2, 0xE0B040, null, -12, -12);
		f(32, 64, 0, 1, 0xE0B040, null, 0, -32);
		save(R, "pause");
		panel(32, 0xF0E0B0, 12);
		save(R, "scroll");
		// mini (base 480 high): 0..3 match tiles, 4 selection, 5 ball, 6 paddle, 7 own car, 8 other car, 9 target,
		// 10 gun, 11 bullet, 12 tap cell, 13 minigame button, 14 lock, 15..22 puzzle pieces 1..8
		for (int i = 0; i < 4; i++)
			f(56, 56, 3, 1, new int[] { 0xE04040, 0x40B040, 0x4060E0, 0xF0C020 }[i], null, 0, 0);
		f(64, 64, 0, 1, 0xFFFFFF, null, -4, -4);
		f(28, 28, 0, 2, 0xFFFFFF, null, 0, 0);
		f(120, 18, 0, 1, 0xF0A030, null, 0, 0);
		f(56, 90, 0, 1, 0x4060E0, null, 0, 0);
		f(56, 90, 0, 1, 0xE04040, null, 0, 0);
		f(70, 70, 0, 2, 0xE04040, null, 0, 0);
		f(50, 40, 0, 1, 0x607080, null, 0, 0);
		f(8, 20, 0, 0, 0xFFE040, null, 0, 0);
		f(110, 110, 4, 1, 0x8090A0, null, 0, 0);
		f(170, 100, 4, 1, 0xFFF0B0, null, 0, 0);
		f(64, 32, 0, 1, 0x603030, "Lock", 0, 0);
		for (int i = 1; i < 9; i++)
			f(110, 110, 3, 1, 0xD8A860, "" + i, 0, 0);
		save(R, "mini");
		f(64, 800, 0, 0, 0x5B8DB8, null, 0, 0);
		save(R, "back_stripe");
		// Sizes are 10, 14, 18 and 22 for k from 0 to 3, then 16, 24, 32 and 40 for k from 4 to 7,
		// and a save after k = 3 and k = 7 puts four frames in each sheet.
		for (int k = 0; k < 8; k++) {
			int d = k < 4 ? 10 + 4 * k : 8 * k - 16;
			f(d, d, 0, 2, 0xD0E8FF, null, 0, 0);
			if ((k & 3) == 3)
				save(R, k < 4 ? "back_small" : "back_medium");
		}
		String[] ld = { "05", "075", "1" };
		for (int i = 0; i < 3; i++) {
			f(40 * (i + 2), 12 * (i + 2), 0, 1, 0xF0F0F0, "Wait", 0, 0);
			save(R, ld[i] + "loading");
		}
		String[] lg = { "prov.png", "prov2.png", "hero_logo.png" }, lw = { "Provider", "Partner", "Studio" };
		for (int i = 0; i < 3; i++)
			write(R + "../../../../../" + lg[i], png(img(320, 120, 0, 1, 0x305070 + i * 0x302000, lw[i])));
		pak(R + "splash_combined.pak", List.of(png(img(760, 90, 0, 1, 0x2E5070, null))));

		// download server: the world map for each screen set (05, 075 = 800 wide, 1) and silent sounds
		for (String set : ld) {
			// The 05 set is scaled by 0.6, the 1 set by 1.6 and any other set is left unscaled.
			double q = set.equals("05") ? 0.6 : set.equals("1") ? 1.6 : 1;
			String m = S + "files/" + P + set + "/";
			f(z(1200, q), z(720, q), 0, 0, 0xB8D8A0, null, 0, 0);
			save(m, "karta_back");
			for (int k = 0; k < 12; k++) {
				int n = 10 - k;
				if (k < 11)
					f(z(100, q), z(100, q), 0, 2, 0x806040, null, z(50 + 100 * n, q), z(550 - 45 * n - 50 * (n & 1), q));
				else
					f(z(160, q), z(60, q), 0, 1, 0xF0E0B0, "Map", z(20, q), z(20, q));
			}
			save(m, "karta");
			for (int k = 0; k < 11; k++) {
				int n = 10 - k;
				// The 68 and 568 are the spot offsets plus 18, which centres a 64 marker in a 100
				// spot, since (100 - 64) / 2 = 18.
				f(z(64, q), z(64, q), 0, 2, 0x40A040, "" + (n + 1), z(68 + 100 * n, q), z(568 - 45 * n - 50 * (n & 1), q));
			}
			save(m, "karta2");
		}
		Files.write(Paths.get(R + "translate"), utf(Files.readAllLines(Paths.get("tools/translate.txt"))));
		AudioFormat af = new AudioFormat(8000, 16, 1, true, false);
		for (String s : Files.readAllLines(Paths.get(R + "sounds_list")))
			if (!s.startsWith("[") && !s.isEmpty()) {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				// 800 zero bytes of 16-bit mono are 400 frames, which is 0.05 s of silence at 8000
				// Hz.
				AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), af, 400), AudioFileFormat.Type.WAVE, o);
				write(S + "files/" + P + "sounds/" + s, o.toByteArray());
			}
		// index.txt lies at S's root, not under files, so write() leaves it out of its own list.
		write(S + "index.txt", index.toString().getBytes("UTF-8"));
	}

	// nine panel pieces (outer corners rounded) of c x c, then the bottom strip pieces up to n frames
	static void panel(int c, int rgb, int n) {
		// Only even pieces below 9 other than 4 get rounded: 0 gives shape 5, 2 gives 6, 6 gives 7
		// and 8 gives 8, while the edges, the centre and any strip pieces from 9 on stay plain
		// rectangles.
		for (int i = 0; i < n; i++)
			f(c, c, 0, i % 2 == 0 && i < 9 && i != 4 ? 5 + (i > 5 ? 2 : 0) + (i % 3 == 2 ? 1 : 0) : 0, rgb, null, 0, 0);
	}

	static int z(int v, double q) {
		return (int) (v * q);
	}

	static void f(int w, int h, int m, int shape, int rgb, String label, int ox, int oy) {
		im.add(img(w, h, m, shape, rgb, label));
		tx.append(ox + " " + oy + "\n");
	}

	// shape 0 rect, 1 rounded rect, 2 oval, 5..8 panel corner rounded at its outer corner (TL, TR, BL, BR); m margin
	static BufferedImage img(int w, int h, int m, int shape, int rgb, String label) {
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(rgb));
		int x = m, y = m, cw = w - 2 * m, ch = h - 2 * m, r = Math.min(cw, ch);
		if (shape > 4)
			g.fill(new RoundRectangle2D.Float(-((shape - 5) & 1) * w, -((shape - 5) >> 1) * h, 2 * w, 2 * h, w, h));
		else
			g.fill(shape == 0 ? new Rectangle(x, y, cw, ch) : shape == 1 ? new RoundRectangle2D.Float(x, y, cw, ch, r / 2f, r / 2f)
					: new Ellipse2D.Float(x, y, cw, ch));
		if (label != null) {
			Color c = new Color(rgb);
			// 3R + 6G + B is a brightness weight: white gives 2550 and gets dark text, while
			// 0x305080 gives 752 and gets white text.
			g.setColor(c.getRed() * 3 + c.getGreen() * 6 + c.getBlue() > 1400 ? new Color(0x202020) : Color.WHITE);
			float s = ch * 0.45f;
			Font fo = F.deriveFont(s);
			// The size starts at 45% of the height and shrinks only when the label would be wider
			// than 85% of the width, or 70% for ovals.
			s = Math.min(s, s * cw * (shape == 2 ? 0.7f : 0.85f) / g.getFontMetrics(fo).stringWidth(label));
			g.setFont(fo = F.deriveFont(s));
			FontMetrics fm = g.getFontMetrics();
			// The baseline sits at (height + ascent - descent) / 2, which centres the glyphs
			// vertically.
			g.drawString(label, x + (cw - fm.stringWidth(label)) / 2, y + (ch + fm.getAscent() - fm.getDescent()) / 2);
		}
		g.dispose();
		return b;
	}

	// BitmapFont files: <name>0.dat (count, then char, offsetX, offsetY, advance each, then line height) and <name>0.pak
	static void font(String name, int px, int t) throws IOException {
		Font fo = F.deriveFont((float) px);
		FontMetrics fm = new BufferedImage(1, 1, 2).createGraphics().getFontMetrics(fo);
		// The line height holds the outline on both sides, and pad leaves a margin of 2 beyond the
		// outline.
		int asc = fm.getAscent(), lh = asc + fm.getDescent() + 2 * t, pad = t + 2;
		StringBuilder cs = new StringBuilder();
		for (char c = 32; c < 127; c++)
			cs.append(c);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bo);
		List<byte[]> glyphs = new ArrayList<>();
		// A single byte is enough for the count, since the 95 printable ASCII characters fit in
		// it.
		d.writeByte(cs.length());
		for (int k = 0; k < cs.length(); k++) {
			char c = cs.charAt(k);
			int w = fm.charWidth(c);
			d.writeChar(c);
			if (c == ' ') {
				// Space gets no image, only zero offsets and its advance, which is why glyph k in
				// the pak is named k and the names start at 1.
				d.write(new byte[] { 0, 0, (byte) (w + t) });
				continue;
			}
			// The extra px / 2 of width leaves room for glyphs that reach past their advance.
			BufferedImage b = new BufferedImage(w + 2 * pad + px / 2, lh + 2 * pad, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = b.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The outline is placed at pad, pad + t + ascent, so the stroke's t pixels outside it
			// still fall within the image.
			Shape s = fo.createGlyphVector(g.getFontRenderContext(), "" + c).getOutline(pad, pad + t + asc);
			g.setColor(new Color(0x202020));
			// A stroke 2t wide centred on the outline reaches t pixels outside it; the white fill
			// drawn afterwards covers the stroke's inner half.
			g.setStroke(new BasicStroke(2 * t, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(s);
			g.setColor(Color.WHITE);
			g.fill(s);
			// This scans for the tightest box of non-transparent pixels, so that only that box is
			// stored.
			int x0 = b.getWidth(), y0 = b.getHeight(), x1 = -1, y1 = -1;
			for (int y = 0; y < b.getHeight(); y++)
				for (int x = 0; x < b.getWidth(); x++)
					if (b.getRGB(x, y) >>> 24 != 0) {
						x0 = Math.min(x0, x);
						y0 = Math.min(y0, y);
						x1 = Math.max(x1, x);
						y1 = Math.max(y1, y);
					}
			// The offsets are the box's position relative to where the outline started, and the
			// advance includes one outline width.
			d.write(new byte[] { (byte) (x0 - pad), (byte) (y0 - pad), (byte) (w + t) });
			// grey with alpha keeps the glyphs small
			WritableRaster r = GA.createCompatibleWritableRaster(x1 - x0 + 1, y1 - y0 + 1);
			for (int y = y0; y <= y1; y++)
				for (int x = x0; x <= x1; x++)
					r.setPixel(x - x0, y - y0, new int[] { b.getRGB(x, y) >> 16 & 255, b.getRGB(x, y) >>> 24 });
			glyphs.add(png(new BufferedImage(GA, r, false, null)));
		}
		d.writeByte(lh);
		write(R + name + "0.dat", bo.toByteArray());
		List<String> names = new ArrayList<>();
		// Starting at 1 matches the 94 glyph images, which leave out space.
		for (int k = 1; k < cs.length(); k++)
			names.add("" + k);
		pak(R + name + "0.pak", glyphs, names);
	}

	static void save(String dir, String name) throws IOException {
		List<byte[]> e = new ArrayList<>();
		for (BufferedImage b : im)
			e.add(png(b));
		// The sheet's entries are named "0", "1" and so on in frame order.
		pak(dir + name + ".pak", e);
		write(dir + name + ".txt", tx.toString().getBytes("UTF-8"));
		im.clear();
		tx.setLength(0);
	}

	static void pak(String path, List<byte[]> e) throws IOException {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < e.size(); i++)
			names.add("" + i);
		pak(path, e, names);
	}

	// archive: int count, then per entry UTF name, int length, bytes
	static void pak(String path, List<byte[]> e, List<String> names) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bo);
		d.writeInt(e.size());
		for (int i = 0; i < e.size(); i++) {
			d.writeUTF(names.get(i));
			d.writeInt(e.get(i).length);
			d.write(e.get(i));
		}
		write(path, bo.toByteArray());
	}

	static byte[] utf(List<String> lines) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bo);
		for (String s : lines)
			if (s.indexOf(':') > 0)
				d.writeUTF(s);
		return bo.toByteArray();
	}

	static byte[] png(BufferedImage b) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		return o.toByteArray();
	}

	static void write(String path, byte[] data) throws IOException {
		Path p = Paths.get(path);
		Files.createDirectories(p.getParent());
		Files.write(p, data);
		if (path.startsWith(S + "files/"))
			index.append(path.substring(S.length() + 6)).append('\n');
	}
}
