package com.quadebex.viewer.report.repository.item;

import app.report.TextStyleList;
import com.quadebex.viewer.report.preview.UbiViewer;
import html.layout.FontFallbackResolver;
import style.BorderSide;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A viewer text item: a box at a position with a size, optional background and borders, and a
 * text value drawn in a font with alignment, margins and decorations. The HTML layout builds one
 * per text run or cell and draws it with drawAtPrint.
 *
 * Alignment codes: 0 start (left/top), 1 middle, 2 end (right/bottom).
 * Border sides are kept under "T", "B", "L", "R" (style.BorderSide).
 */
public class TextItem {

	protected String type;
	protected String name;
	protected Point position;
	protected Point size;
	protected Color foreground;
	protected Hashtable properties;
	protected boolean border;
	protected Color background;
	protected boolean transparent;
	protected String value;
	protected Font font;
	protected int hAlign;
	protected int vAlign;
	protected boolean underline;
	protected boolean strike;
	protected int thickness;
	protected String direction;

	protected UbiViewer viewer;
	protected boolean isHtmlItem;
	protected Hashtable borderProps = new Hashtable();
	protected int leftMargin = 2;
	protected int rightMargin = 2;
	protected int topMargin = 1;
	protected int bottomMargin = 1;
	protected boolean superscript;
	protected boolean subscript;
	protected TextStyleList textStyle;

	/**
	 * The arguments r17 to r30 are taken as the callers pass them and not used.
	 *
	 * @param type      item type ("TEXT")
	 * @param name      item name
	 * @param position  top-left corner, relative to the drawing origin
	 * @param size      width (x) and height (y)
	 * @param foreground text colour
	 * @param properties further item properties
	 * @param border    whether the border sides are drawn
	 * @param background fill colour
	 * @param transparent true: no fill
	 * @param value     the text
	 * @param font      the font (null: the default font)
	 * @param hAlign    horizontal alignment code
	 * @param vAlign    vertical alignment code
	 * @param underline underline the text
	 */
	public TextItem(String type, String name, Point position, Point size, Color foreground, Hashtable properties,
			boolean border, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
			boolean underline, boolean strike, int thickness, int r17, int r18, String r19, String r20, String r21,
			String r22, int r23, boolean r24, String r25, Hashtable r26, String r27, String direction, Hashtable r29,
			int r30) {
		this.type = type;
		this.name = name;
		this.position = position == null ? new Point(0, 0) : position;
		this.size = size == null ? new Point(0, 0) : size;
		this.foreground = foreground == null ? Color.black : foreground;
		this.properties = properties == null ? new Hashtable() : properties;
		this.border = border;
		this.background = background;
		this.transparent = transparent;
		this.value = value == null ? "" : value;
		this.font = font;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.underline = underline;
		this.strike = strike;
		this.thickness = thickness;
		this.direction = direction;
	}

	public void setUbiViewer(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** Marks the item as coming from an HTML text item. */
	public void setIsHtmlItem(boolean isHtmlItem) {
		this.isHtmlItem = isHtmlItem;
	}

	/** A fresh border table: "T", "B", "L", "R" each a BorderSide of width 0 (not drawn). */
	public Hashtable makeBorderProperties() {
		Hashtable t = new Hashtable();
		t.put("T", new BorderSide(0, 0, Color.black));
		t.put("B", new BorderSide(0, 0, Color.black));
		t.put("L", new BorderSide(0, 0, Color.black));
		t.put("R", new BorderSide(0, 0, Color.black));
		return t;
	}

	public void setBorderProps(Hashtable borderProps) {
		this.borderProps = borderProps == null ? new Hashtable() : borderProps;
	}

	public Hashtable getBorderProps() {
		return borderProps;
	}

	/** Sets one side ("T", "B", "L", "R"). */
	public void setBorder(String side, BorderSide borderSide) {
		if (borderSide == null)
			borderProps.remove(side);
		else
			borderProps.put(side, borderSide);
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public String getValue() {
		return value;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public void setHAlign(int hAlign) {
		this.hAlign = hAlign;
	}

	public void setVAlign(int vAlign) {
		this.vAlign = vAlign;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public void setLeftMargin(int m) {
		this.leftMargin = m;
	}

	public void setRightMargin(int m) {
		this.rightMargin = m;
	}

	public void setTopMargin(int m) {
		this.topMargin = m;
	}

	public void setBottomMargin(int m) {
		this.bottomMargin = m;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	public void setSuperscript(boolean superscript) {
		this.superscript = superscript;
	}

	public void setSubscript(boolean subscript) {
		this.subscript = subscript;
	}

	/** The styled runs of the text (fonts and colours that vary inside the value). */
	public void setTextStyle(TextStyleList textStyle) {
		this.textStyle = textStyle;
	}

	public void setWidth(int width) {
		size = new Point(width, size.y);
	}

	public void setHeight(int height) {
		size = new Point(size.x, height);
	}

	/**
	 * Draws the item with its top-left corner at (x, y) plus its position, everything scaled.
	 */
	public void drawAtPrint(Graphics2D g, int x, int y, double scale) {
		int left = (int) Math.round(x + position.x * scale);
		int top = (int) Math.round(y + position.y * scale);
		int w = (int) Math.round(size.x * scale);
		int h = (int) Math.round(size.y * scale);
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		if (!transparent && background != null) {
			g.setColor(background);
			g.fillRect(left, top, w, h);
		}
		drawContent(g, left, top, w, h, scale);
		if (border)
			drawBorders(g, left, top, w, h, scale);
		g.setColor(oldColor);
		g.setFont(oldFont);
	}

	/** Draws the text inside the box; subclasses draw other content. */
	protected void drawContent(Graphics2D g, int left, int top, int w, int h, double scale) {
		if (value.length() == 0)
			return;
		Font f = font != null ? font : g.getFont();
		float fontSize = (float) (f.getSize2D() * scale);
		if (superscript || subscript)
			fontSize = fontSize * 2 / 3;
		g.setFont(f.deriveFont(fontSize));
		g.setColor(foreground);
		FontMetrics fm = g.getFontMetrics();
		int innerLeft = left + (int) Math.round(leftMargin * scale);
		int innerW = w - (int) Math.round((leftMargin + rightMargin) * scale);
		int innerTop = top + (int) Math.round(topMargin * scale);
		int innerH = h - (int) Math.round((topMargin + bottomMargin) * scale);
		ArrayList lines = wrap(value, fm, innerW);
		int lineH = fm.getHeight();
		int textH = lineH * lines.size();
		int ty = innerTop;
		if (vAlign == 1)
			ty = innerTop + (innerH - textH) / 2;
		else if (vAlign == 2)
			ty = innerTop + innerH - textH;
		if (superscript)
			ty -= lineH / 3;
		else if (subscript)
			ty += lineH / 3;
		FontFallbackResolver resolver = viewer != null && viewer.multiLanguage ? viewer.fontResolver : null;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			ArrayList runs = resolver == null ? null : fontRuns(line, g.getFont(), resolver);
			int lw = runs == null ? fm.stringWidth(line) : runsWidth(g, runs);
			int tx = innerLeft;
			if (hAlign == 1)
				tx = innerLeft + (innerW - lw) / 2;
			else if (hAlign == 2)
				tx = innerLeft + innerW - lw;
			int base = ty + i * lineH + fm.getAscent();
			if (runs == null) {
				g.drawString(line, tx, base);
			} else {
				Font lineFont = g.getFont();
				int rx = tx;
				for (int r = 0; r < runs.size(); r += 2) {
					g.setFont((Font) runs.get(r + 1));
					g.drawString((String) runs.get(r), rx, base);
					rx += g.getFontMetrics().stringWidth((String) runs.get(r));
				}
				g.setFont(lineFont);
			}
			if (underline)
				g.drawLine(tx, base + 1, tx + lw, base + 1);
			if (strike) {
				int sy = base - fm.getAscent() / 3;
				g.drawLine(tx, sy, tx + lw, sy);
			}
		}
	}

	/**
	 * The line as runs (text, font, text, font ...): characters the resolver sends to another
	 * font (a language's Unicode range, or a glyph the font lacks) are drawn in that font. Null
	 * when the whole line stays in the item's font.
	 */
	private static ArrayList fontRuns(String line, Font font, FontFallbackResolver resolver) {
		ArrayList runs = new ArrayList();
		boolean changed = false;
		StringBuffer run = new StringBuffer();
		Font runFont = null;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			Font f = font;
			if (!resolver.canDisplay(font, c)) {
				String name = resolver.fallbackFontName(c);
				if (name != null && !name.equals("")) {
					f = new Font(name, font.getStyle(), font.getSize()).deriveFont(font.getSize2D());
					changed = true;
				}
			}
			if (runFont != null && !f.equals(runFont)) {
				runs.add(run.toString());
				runs.add(runFont);
				run.setLength(0);
			}
			runFont = f;
			run.append(c);
		}
		if (run.length() > 0) {
			runs.add(run.toString());
			runs.add(runFont);
		}
		return changed ? runs : null;
	}

	private static int runsWidth(Graphics2D g, ArrayList runs) {
		int w = 0;
		for (int r = 0; r < runs.size(); r += 2)
			w += g.getFontMetrics((Font) runs.get(r + 1)).stringWidth((String) runs.get(r));
		return w;
	}

	/** Splits the text into lines at line breaks and where it exceeds the width. */
	private static ArrayList wrap(String text, FontMetrics fm, int width) {
		ArrayList lines = new ArrayList();
		String[] paras = text.split("\r\n|\n|\r", -1);
		for (int p = 0; p < paras.length; p++) {
			String rest = paras[p];
			if (width <= 0 || fm.stringWidth(rest) <= width) {
				lines.add(rest);
				continue;
			}
			while (rest.length() > 0) {
				int n = rest.length();
				while (n > 1 && fm.stringWidth(rest.substring(0, n)) > width)
					n--;
				int sp = rest.lastIndexOf(' ', n - 1);
				if (n < rest.length() && sp > 0)
					n = sp + 1;
				lines.add(rest.substring(0, n));
				rest = rest.substring(n);
			}
		}
		return lines;
	}

	private void drawBorders(Graphics2D g, int left, int top, int w, int h, double scale) {
		Stroke oldStroke = g.getStroke();
		drawSide(g, (BorderSide) borderProps.get("T"), left, top, left + w, top, scale);
		drawSide(g, (BorderSide) borderProps.get("B"), left, top + h, left + w, top + h, scale);
		drawSide(g, (BorderSide) borderProps.get("L"), left, top, left, top + h, scale);
		drawSide(g, (BorderSide) borderProps.get("R"), left + w, top, left + w, top + h, scale);
		g.setStroke(oldStroke);
	}

	private static void drawSide(Graphics2D g, BorderSide side, int x1, int y1, int x2, int y2, double scale) {
		if (side == null || side.getThickness() <= 0 || side.getLineType() < 0)
			return;
		float width = (float) Math.max(1.0, side.getThickness() * scale);
		float[] dash = null;
		if (side.getLineType() == 1)
			dash = new float[] { width, width * 2 };
		else if (side.getLineType() == 2)
			dash = new float[] { width * 4, width * 2 };
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
		g.setColor(side.getColor() == null ? Color.black : side.getColor());
		g.drawLine(x1, y1, x2, y2);
	}
}
