/*
 * Collects RTF shape markup for each page in body and writes the file only on close(). The
 * expected order is createGraphics, then for each page newPage, drawing on the graphics, and
 * RtfGraphics.endPage, which hands the recorded items to writePage. The font and colour tables
 * grow as writePage meets new faces and colours, so close() has to come last. It puts those
 * tables, the page size and the margins ahead of body.
 */
package rtf;

import com.quadebex.export.PageGraphics2D.Item;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.quadebex.export.PageDocument;

/**
 * An RTF document of absolutely placed pages. Margins are given right, bottom, left, top; sizes in
 * points. Every page is one anchor paragraph holding page-relative shapes: text boxes for text,
 * lines, rectangles, ovals and PNG pictures; pages are separated by \page.
 */
public class RtfDocument extends PageDocument {

	/**
	 * Holds only the page markup; the header is built in close() once the tables are complete.
	 */
	private final StringBuilder body = new StringBuilder();
	private final List<String> fonts = new ArrayList<String>();
	private final List<Color> colors = new ArrayList<Color>();
	private int pages;
	/**
	 * Each shape takes \shplid shapeId and \shpz shapeId-1025, so the first shape gets z 0 and lid
	 * 1025, the next z 1 and lid 1026, and later shapes lie above earlier ones.
	 */
	private int shapeId = 1025;
	private RtfGraphics graphics;

	public RtfDocument(String path, boolean landscape, String paperName, int width, int height, int marginRight,
			int marginBottom, int marginLeft, int marginTop) {
		// The parameters come right, bottom, left, top, but the superclass takes left, top, right,
		// bottom, hence the reordering.
		super(path, landscape, paperName, width, height, marginLeft, marginTop, marginRight, marginBottom);
	}

	/** The one graphics all pages are drawn with. */
	public Graphics2D createGraphics() {
		return graphics = new RtfGraphics(this);
	}

	/** Starts a page: what was drawn before it is dropped; from the second page on a page break is written. */
	public void newPage() {
		// Before createGraphics there is nothing to record; only the page count and the page break
		// are kept.
		if (graphics != null) {
			graphics.beginRecording(marginLeft, marginTop);
		}
		// The break is written before every page except the first, so no empty page trails the
		// last one.
		if (pages > 0) {
			body.append("\\pard\\plain\\fs2\\page\\par\n");
		}
		pages++;
	}

	void writePage(List<Item> items) {
		body.append("\\pard\\plain\\fs2");
		for (Item it : items) {
			switch (it.kind) {
			case Item.TEXT:
				shapeStart(it.textBox());
				prop("shapeType", 202);
				prop("fFilled", 0);
				prop("fLine", 0);
				prop("dxTextLeft", 0);
				prop("dyTextTop", 0);
				prop("dxTextRight", 0);
				prop("dyTextBottom", 0);
				prop("WrapText", 2);
				// \sl with a negative value asks for exact line spacing equal to the box height.
				// \fs is in half-points, so 10.5 pt becomes 21, never less than 2.
				body.append("{\\shptxt\\pard\\plain\\ql\\sl-").append(twips(it.h)).append("\\slmult0\\f")
						.append(font(it.family())).append("\\fs").append(Math.max(2, Math.round(it.fontSize * 2)))
						.append("\\cf").append(color(it.color));
				if (it.bold) {
					body.append("\\b");
				}
				if (it.italic) {
					body.append("\\i");
				}
				body.append(' ');
				escape(it.text);
				body.append("\\par}}}");
				break;
			case Item.LINE:
				// The box is normalised so that left is at most right and top at most bottom,
				// which drops the line's direction. For lines that rising() reports, fFlipH
				// mirrors the shape back.
				shapeStart(Math.min(it.x, it.x2), Math.min(it.y, it.y2), Math.max(it.x, it.x2), Math.max(it.y, it.y2));
				prop("shapeType", 20);
				if (it.rising()) {
					prop("fFlipH", 1);
				}
				prop("fFilled", 0);
				stroke(it);
				body.append("}}");
				break;
			case Item.RECT:
			case Item.OVAL:
				shapeStart(it.bounds());
				prop("shapeType", it.kind == Item.RECT ? 1 : 3);
				if (it.fill != null) {
					prop("fFilled", 1);
					prop("fillColor", bgr(it.fill));
					prop("fLine", 0);
				} else {
					prop("fFilled", 0);
					stroke(it);
				}
				body.append("}}");
				break;
			case Item.IMAGE:
				shapeStart(it.bounds());
				prop("shapeType", 75);
				prop("fLine", 0);
				// picw and pich give the image's pixel size, while picwgoal and pichgoal give the
				// shown size in twips. The PNG bytes follow as hex, with a newline after every 64
				// bytes.
				body.append("{\\sp{\\sn pib}{\\sv {\\pict\\pngblip\\picw").append(it.image.getWidth()).append("\\pich")
						.append(it.image.getHeight()).append("\\picwgoal").append(twips(it.w)).append("\\pichgoal")
						.append(twips(it.h)).append('\n');
				byte[] png = it.png();
				for (int i = 0; i < png.length; i++) {
					body.append(Character.forDigit((png[i] >> 4) & 15, 16)).append(Character.forDigit(png[i] & 15, 16));
					if (i % 64 == 63) {
						body.append('\n');
					}
				}
				body.append("}}}}}");
				break;
			default:
				break;
			}
			body.append('\n');
		}
		body.append("\\par\n");
	}

	private void shapeStart(Rectangle2D box) {
		shapeStart(box.getMinX(), box.getMinY(), box.getMaxX(), box.getMaxY());
	}

	private void shapeStart(double left, double top, double right, double bottom) {
		body.append("{\\shp{\\*\\shpinst\\shpleft").append(twips(left)).append("\\shptop").append(twips(top))
				.append("\\shpright").append(twips(right)).append("\\shpbottom").append(twips(bottom))
				.append("\\shpfhdr0\\shpbxpage\\shpbxignore\\shpbypage\\shpbyignore\\shpwr3\\shpwrk0\\shpfblwtxt0\\shpz")
				.append(shapeId - 1025).append("\\shplid").append(shapeId++);
		prop("posrelh", 1);
		prop("posrelv", 1);
	}

	private void stroke(Item it) {
		prop("fLine", 1);
		prop("lineColor", bgr(it.color));
		// Shape line widths are in EMU, 12700 per point, so 0.5 pt becomes 6350.
		prop("lineWidth", (int) Math.round(it.lineWidth * 12700));
		if (it.dashed) {
			prop("lineDashing", 1);
		}
	}

	private void prop(String name, int value) {
		body.append("{\\sp{\\sn ").append(name).append("}{\\sv ").append(value).append("}}");
	}

	/**
	 * There are 20 twips to a point, so 72 pt becomes 1440.
	 */
	private static int twips(double points) {
		return (int) Math.round(points * 20);
	}

	/**
	 * Shape colours put red in the low byte and blue in the high byte: (255,0,0) gives 255 and
	 * (0,0,255) gives 16711680.
	 */
	private static int bgr(Color c) {
		c = c == null ? Color.black : c;
		return c.getRed() | c.getGreen() << 8 | c.getBlue() << 16;
	}

	private int font(String name) {
		int i = fonts.indexOf(name);
		if (i < 0) {
			fonts.add(name);
			i = fonts.size() - 1;
		}
		return i;
	}

	/** Index in the colour table (entry 0 is the automatic colour). */
	private int color(Color c) {
		// Alpha is masked off so that colours with the same RGB share one entry. The +1 skips the
		// automatic entry, written in close() as the empty item after \colortbl.
		c = c == null ? Color.black : new Color(c.getRGB() & 0xffffff);
		int i = colors.indexOf(c);
		if (i < 0) {
			colors.add(c);
			i = colors.size() - 1;
		}
		return i + 1;
	}

	private void escape(String s) {
		escape(body, s);
	}

	static void escape(StringBuilder out, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '{' || c == '}') {
				out.append('\\').append(c);
			} else if (c == '\t') {
				out.append("\\tab ");
			} else if (c == '\n') {
				out.append("\\line ");
			} else if (c < 32) {
				// All other control characters are dropped.
				continue;
			} else if (c < 128) {
				out.append(c);
			} else {
				out.append("\\u").append((int) (short) c).append('?');
			}
		}
	}

	private static void hexBytes(StringBuilder out, String s) {
		byte[] b;
		try {
			b = s.getBytes(Charset.forName("MS949"));
		} catch (RuntimeException e) {
			escape(out, s);
			return;
		}
		for (byte x : b) {
			if (x >= 32 && x < 127 && x != '\\' && x != '{' && x != '}' && x != ';') {
				out.append((char) x);
			} else {
				out.append("\\'").append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
			}
		}
	}

	public void close() throws IOException {
		StringBuilder doc = new StringBuilder();
		doc.append("{\\rtf1\\ansi\\ansicpg949\\deff0\\uc1\n{\\fonttbl");
		// An empty table still needs entry 0, because \deff0 refers to it.
		if (fonts.isEmpty()) {
			fonts.add("Arial");
		}
		for (int i = 0; i < fonts.size(); i++) {
			String name = fonts.get(i);
			// Pure ASCII names get charset 0; any other name gets 129.
			boolean ascii = name.matches("\\p{ASCII}*");
			doc.append("{\\f").append(i).append("\\fnil\\fcharset").append(ascii ? 0 : 129).append(' ');
			if (ascii) {
				escape(doc, name);
			} else {
				// A Korean face name as code page 949 bytes, the way word processors write it.
				hexBytes(doc, name);
			}
			doc.append(";}");
		}
		doc.append("}\n{\\colortbl;");
		for (Color c : colors) {
			doc.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen()).append("\\blue").append(c.getBlue()).append(';');
		}
		doc.append("}\n{\\info{\\title ");
		escape(doc, paperName == null ? "" : paperName);
		doc.append("}}\n");
		doc.append("\\paperw").append(twips(pageWidth())).append("\\paperh").append(twips(pageHeight()))
				.append("\\margl").append(twips(marginLeft)).append("\\margr").append(twips(marginRight))
				.append("\\margt").append(twips(marginTop)).append("\\margb").append(twips(marginBottom));
		if (wide()) {
			doc.append("\\landscape");
		}
		doc.append("\n\\sectd\\pgwsxn").append(twips(pageWidth())).append("\\pghsxn").append(twips(pageHeight()));
		if (wide()) {
			doc.append("\\lndscpsxn");
		}
		doc.append('\n').append(body).append("}\n");
		try (OutputStream out = new FileOutputStream(path)) {
			// Every text path above emits only ASCII, so encoding as US_ASCII loses nothing.
			out.write(doc.toString().getBytes(StandardCharsets.US_ASCII));
		}
	}
}
