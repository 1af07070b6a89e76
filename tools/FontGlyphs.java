import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/**
 * Draws the placeholder bitmap fonts: ASCII 32-126 in the system sans-serif font, white on clear,
 * into the 256x256 right half of graphics1pack.png and uiskin.png (the halves that placeholders.py
 * leaves clear), points the font regions of graphics1pack.txt and uiskin.atlas there and writes
 * the AngelCode .fnt files with the glyph boxes relative to that region.
 * Run from the project root: java tools/FontGlyphs.java (placeholders.py runs it too).
 */
public class FontGlyphs {
	static final String D = "src/main/resources/data/";
	static final String[] FONTS = { "claritylg3d", "claritysm3d", "organica" };
	static final int SHEET = 256, LEFT = 256, PAD = 1;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, 26);
		BufferedImage scratch = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D s = scratch.createGraphics();
		s.setFont(font);
		s.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm = s.getFontMetrics();
		int base = fm.getAscent(), lineHeight = fm.getHeight(), ox = 32, oy = 64;

		BufferedImage sheet = new BufferedImage(SHEET, SHEET, BufferedImage.TYPE_INT_ARGB);
		StringBuilder chars = new StringBuilder();
		int px = 0, py = 0, rowH = 0;
		for (char c = 32; c < 127; c++) {
			s.setComposite(java.awt.AlphaComposite.Clear);
			s.fillRect(0, 0, 96, 96);
			s.setComposite(java.awt.AlphaComposite.SrcOver);
			s.setColor(Color.WHITE);
			s.drawString(String.valueOf(c), ox, oy);
			int x0 = 96, y0 = 96, x1 = -1, y1 = -1;
			for (int y = 0; y < 96; y++)
				for (int x = 0; x < 96; x++)
					if ((scratch.getRGB(x, y) >>> 24) != 0) {
						x0 = Math.min(x0, x); x1 = Math.max(x1, x);
						y0 = Math.min(y0, y); y1 = Math.max(y1, y);
					}
			int w = x1 < 0 ? 0 : x1 - x0 + 1, h = x1 < 0 ? 0 : y1 - y0 + 1;
			if (px + w + PAD > SHEET) { px = 0; py += rowH + PAD; rowH = 0; }
			if (py + h > SHEET) throw new IllegalStateException("glyphs do not fit in " + SHEET + "x" + SHEET);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					sheet.setRGB(px + x, py + y, scratch.getRGB(x0 + x, y0 + y));
			chars.append(String.format("char id=%d x=%d y=%d width=%d height=%d xoffset=%d yoffset=%d xadvance=%d%n",
				(int) c, w == 0 ? 0 : px, w == 0 ? 0 : py, w, h, w == 0 ? 0 : x0 - ox, w == 0 ? base : y0 - (oy - base), fm.charWidth(c)));
			px += w + PAD;
			rowH = Math.max(rowH, h);
		}
		for (String name : FONTS)
			Files.writeString(Path.of(D + "fonts/" + name + ".fnt"), "info face=\"" + name + "\" size=" + font.getSize() + "\n"
				+ "common lineHeight=" + lineHeight + " base=" + base + " scaleW=" + SHEET + " scaleH=" + SHEET + " pages=1 packed=0\n"
				+ "page id=0 file=\"" + name + ".png\"\nchars count=95\n" + chars);
		paste(D + "images/graphics1pack.png", sheet);
		paste(D + "images/uiskin.png", sheet);
		for (String name : FONTS)
			region(D + "images/graphics1pack.txt", name);
		region(D + "images/uiskin.atlas", "claritysm3d");
	}

	/** Clears the page's right 256x256 and draws the sheet there. */
	static void paste(String path, BufferedImage sheet) throws Exception {
		BufferedImage page = ImageIO.read(new File(path));
		BufferedImage out = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_ARGB);
		out.getGraphics().drawImage(page, 0, 0, null);
		for (int y = 0; y < SHEET; y++)
			for (int x = 0; x < SHEET; x++)
				out.setRGB(LEFT + x, y, sheet.getRGB(x, y));
		ImageIO.write(out, "png", new File(path));
	}

	/** Points the named atlas region at the sheet. */
	static void region(String path, String name) throws Exception {
		String atlas = Files.readString(Path.of(path));
		String fixed = atlas.replaceFirst("(?m)^(" + name + "\n  rotate: false\n)  xy: .*\n  size: .*\n  orig: .*\n",
			"$1  xy: " + LEFT + ", 0\n  size: " + SHEET + ", " + SHEET + "\n  orig: " + SHEET + ", " + SHEET + "\n");
		if (fixed.equals(atlas) && !atlas.contains(name + "\n  rotate: false\n  xy: " + LEFT + ", 0\n"))
			throw new IllegalStateException("no region " + name + " in " + path);
		Files.writeString(Path.of(path), fixed);
	}
}
