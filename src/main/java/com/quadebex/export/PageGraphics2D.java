package com.quadebex.export;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The Graphics2D base of the page writers (sheet, docx, pptx, rtf, hwp, hml). Every call goes to
 * a delegate Graphics2D, by default one over a small scratch image, so state (font, colour,
 * transform, clip) and font metrics behave as on any Graphics2D. A writer overrides the drawing
 * calls it turns into document content.
 */
public abstract class PageGraphics2D extends Graphics2D {
	protected Graphics2D delegate;

	protected PageGraphics2D() {
		this((Graphics2D) new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	protected PageGraphics2D(Graphics2D delegate) {
		this.delegate = delegate;
	}

	@Override public void draw(Shape s) { delegate.draw(s); }
	@Override public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return delegate.drawImage(img, xform, obs); }
	@Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { delegate.drawImage(img, op, x, y); }
	@Override public void drawRenderedImage(RenderedImage img, AffineTransform xform) { delegate.drawRenderedImage(img, xform); }
	@Override public void drawRenderableImage(RenderableImage img, AffineTransform xform) { delegate.drawRenderableImage(img, xform); }
	@Override public void drawString(String str, int x, int y) { delegate.drawString(str, x, y); }
	@Override public void drawString(String str, float x, float y) { delegate.drawString(str, x, y); }
	@Override public void drawString(AttributedCharacterIterator it, int x, int y) { delegate.drawString(it, x, y); }
	@Override public void drawString(AttributedCharacterIterator it, float x, float y) { delegate.drawString(it, x, y); }
	@Override public void drawGlyphVector(GlyphVector g, float x, float y) { delegate.drawGlyphVector(g, x, y); }
	@Override public void fill(Shape s) { delegate.fill(s); }
	@Override public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return delegate.hit(rect, s, onStroke); }
	@Override public GraphicsConfiguration getDeviceConfiguration() { return delegate.getDeviceConfiguration(); }
	@Override public void setComposite(Composite comp) { delegate.setComposite(comp); }
	@Override public void setPaint(Paint paint) { delegate.setPaint(paint); }
	@Override public void setStroke(Stroke s) { delegate.setStroke(s); }
	@Override public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) { delegate.setRenderingHint(hintKey, hintValue); }
	@Override public Object getRenderingHint(RenderingHints.Key hintKey) { return delegate.getRenderingHint(hintKey); }
	@Override public void setRenderingHints(Map<?, ?> hints) { delegate.setRenderingHints(hints); }
	@Override public void addRenderingHints(Map<?, ?> hints) { delegate.addRenderingHints(hints); }
	@Override public RenderingHints getRenderingHints() { return delegate.getRenderingHints(); }
	@Override public void translate(int x, int y) { delegate.translate(x, y); }
	@Override public void translate(double tx, double ty) { delegate.translate(tx, ty); }
	@Override public void rotate(double theta) { delegate.rotate(theta); }
	@Override public void rotate(double theta, double x, double y) { delegate.rotate(theta, x, y); }
	@Override public void scale(double sx, double sy) { delegate.scale(sx, sy); }
	@Override public void shear(double shx, double shy) { delegate.shear(shx, shy); }
	@Override public void transform(AffineTransform tx) { delegate.transform(tx); }
	@Override public void setTransform(AffineTransform tx) { delegate.setTransform(tx); }
	@Override public AffineTransform getTransform() { return delegate.getTransform(); }
	@Override public Paint getPaint() { return delegate.getPaint(); }
	@Override public Composite getComposite() { return delegate.getComposite(); }
	@Override public void setBackground(Color color) { delegate.setBackground(color); }
	@Override public Color getBackground() { return delegate.getBackground(); }
	@Override public Stroke getStroke() { return delegate.getStroke(); }
	@Override public void clip(Shape s) { delegate.clip(s); }
	@Override public FontRenderContext getFontRenderContext() { return delegate.getFontRenderContext(); }
	@Override public Graphics create() { return delegate.create(); }
	@Override public Color getColor() { return delegate.getColor(); }
	@Override public void setColor(Color c) { delegate.setColor(c); }
	@Override public void setPaintMode() { delegate.setPaintMode(); }
	@Override public void setXORMode(Color c1) { delegate.setXORMode(c1); }
	@Override public Font getFont() { return delegate.getFont(); }
	@Override public void setFont(Font font) { delegate.setFont(font); }
	@Override public FontMetrics getFontMetrics(Font f) { return delegate.getFontMetrics(f); }
	@Override public Rectangle getClipBounds() { return delegate.getClipBounds(); }
	@Override public void clipRect(int x, int y, int width, int height) { delegate.clipRect(x, y, width, height); }
	@Override public void setClip(int x, int y, int width, int height) { delegate.setClip(x, y, width, height); }
	@Override public Shape getClip() { return delegate.getClip(); }
	@Override public void setClip(Shape clip) { delegate.setClip(clip); }
	@Override public void copyArea(int x, int y, int width, int height, int dx, int dy) { delegate.copyArea(x, y, width, height, dx, dy); }
	@Override public void drawLine(int x1, int y1, int x2, int y2) { delegate.drawLine(x1, y1, x2, y2); }
	@Override public void fillRect(int x, int y, int width, int height) { delegate.fillRect(x, y, width, height); }
	@Override public void clearRect(int x, int y, int width, int height) { delegate.clearRect(x, y, width, height); }
	@Override public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { delegate.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }
	@Override public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { delegate.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }
	@Override public void drawOval(int x, int y, int width, int height) { delegate.drawOval(x, y, width, height); }
	@Override public void fillOval(int x, int y, int width, int height) { delegate.fillOval(x, y, width, height); }
	@Override public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) { delegate.drawArc(x, y, width, height, startAngle, arcAngle); }
	@Override public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) { delegate.fillArc(x, y, width, height, startAngle, arcAngle); }
	@Override public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) { delegate.drawPolyline(xPoints, yPoints, nPoints); }
	@Override public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) { delegate.drawPolygon(xPoints, yPoints, nPoints); }
	@Override public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) { delegate.fillPolygon(xPoints, yPoints, nPoints); }
	@Override public boolean drawImage(Image img, int x, int y, ImageObserver observer) { return delegate.drawImage(img, x, y, observer); }
	@Override public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) { return delegate.drawImage(img, x, y, width, height, observer); }
	@Override public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) { return delegate.drawImage(img, x, y, bgcolor, observer); }
	@Override public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) { return delegate.drawImage(img, x, y, width, height, bgcolor, observer); }
	@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) { return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }
	@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) { return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }
	@Override public void dispose() { }

	/**
	 * One thing drawn on a page, in page points (the transform applied). TEXT: (x, y) is the
	 * top-left of the text box (y = baseline - ascent), w its advance, h ascent + descent. LINE:
	 * from (x, y) to (x2, y2). RECT / OVAL: the box, with stroke and/or fill colour. IMAGE: the box.
	 */
	public static final class Item {
		public static final int TEXT = 0, LINE = 1, RECT = 2, OVAL = 3, IMAGE = 4;
		public final int kind;
		public double x, y, w, h, x2, y2, baseline;
		public String text;
		public String fontName;
		public double fontSize;
		public boolean bold, italic;
		/** Text colour, or the stroke colour of a line / outline (null = none). */
		public Color color;
		/** Fill of a RECT / OVAL (null = none). */
		public Color fill;
		public double lineWidth;
		public boolean dashed;
		public BufferedImage image;

		Item(int kind) {
			this.kind = kind;
		}

		/**
		 * The font name for a document: Java's logical fonts become the usual faces of office
		 * documents (SansSerif/Dialog: Arial, Serif: Times New Roman, Monospaced/DialogInput:
		 * Courier New); any other name is kept.
		 */
		public String family() {
			String n = fontName == null ? "SansSerif" : fontName;
			if (n.equalsIgnoreCase("SansSerif") || n.equalsIgnoreCase("Dialog")) {
				return "Arial";
			}
			if (n.equalsIgnoreCase("Serif")) {
				return "Times New Roman";
			}
			if (n.equalsIgnoreCase("Monospaced") || n.equalsIgnoreCase("DialogInput")) {
				return "Courier New";
			}
			return n;
		}

		/** The box the item covers; a LINE's is the box its two ends span. */
		public Rectangle2D bounds() {
			if (kind == LINE) {
				return new Rectangle2D.Double(Math.min(x, x2), Math.min(y, y2), Math.abs(x2 - x), Math.abs(y2 - y));
			}
			return new Rectangle2D.Double(x, y, w, h);
		}

		/**
		 * The text box a TEXT item is written in: from its top-left, 15% + 2pt wider and 10% taller
		 * than the text, so the document's own layout of the text still fits on one line.
		 */
		public Rectangle2D textBox() {
			return new Rectangle2D.Double(x, y, w * 1.15 + 2, h * 1.1);
		}

		/**
		 * Whether a LINE runs along the rising diagonal of its box (one end left and below the
		 * other), which a document's line shape draws flipped.
		 */
		public boolean rising() {
			return (x2 < x) != (y2 < y) && x != x2 && y != y2;
		}

		/** The image as PNG bytes. */
		public byte[] png() {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A page graphics that records text, lines, rectangles, ovals and images as Items, in page
	 * points, for a document writer to turn into document objects at the end of the page. State,
	 * transform and metrics are those of the delegate; graphics made by create() record into the
	 * same list.
	 */
	public static class Recording extends PageGraphics2D {
		private final List<Item> items;

		protected Recording() {
			super();
			items = new ArrayList<Item>();
		}

		private Recording(Recording parent) {
			super((Graphics2D) parent.delegate.create());
			items = parent.items;
		}

		/** What was drawn since the last clearItems(), in drawing order. */
		public List<Item> getItems() {
			return items;
		}

		public void clearItems() {
			items.clear();
		}

		/**
		 * Starts a page: drops what was drawn and puts the origin at (x, y) of the page (the
		 * exporters draw from the top-left margin corner, as the PDF exporter's translate does).
		 */
		public void beginRecording(double x, double y) {
			items.clear();
			setTransform(AffineTransform.getTranslateInstance(x, y));
		}

		@Override public Graphics create() { return new Recording(this); }

		/**
		 * The TEXT items grouped into lines, top to bottom: items whose boxes overlap by half
		 * their height share a line, ordered left to right within it.
		 */
		public static List<List<Item>> textLines(List<Item> items) {
			List<Item> texts = new ArrayList<Item>();
			for (Item it : items) {
				if (it.kind == Item.TEXT) {
					texts.add(it);
				}
			}
			texts.sort((a, b) -> Double.compare(a.baseline, b.baseline));
			List<List<Item>> lines = new ArrayList<List<Item>>();
			List<Item> line = null;
			double lineBase = 0;
			for (Item it : texts) {
				if (line == null || it.baseline - lineBase > it.h / 2) {
					line = new ArrayList<Item>();
					lines.add(line);
					lineBase = it.baseline;
				}
				line.add(it);
			}
			for (List<Item> l : lines) {
				l.sort((a, b) -> Double.compare(a.x, b.x));
			}
			return lines;
		}

		private double scaleX() {
			AffineTransform t = getTransform();
			return Math.hypot(t.getScaleX(), t.getShearY());
		}

		private double scaleY() {
			AffineTransform t = getTransform();
			return Math.hypot(t.getShearX(), t.getScaleY());
		}

		private Point2D point(double x, double y) {
			return getTransform().transform(new Point2D.Double(x, y), null);
		}

		private double strokeWidth() {
			Stroke s = getStroke();
			double w = s instanceof BasicStroke ? ((BasicStroke) s).getLineWidth() : 1;
			w *= (scaleX() + scaleY()) / 2;
			return w <= 0 ? 0.5 : w;
		}

		private boolean dashed() {
			Stroke s = getStroke();
			return s instanceof BasicStroke && ((BasicStroke) s).getDashArray() != null;
		}

		@Override
		public void drawString(String str, float x, float y) {
			if (str == null || str.length() == 0) {
				return;
			}
			Font font = getFont();
			FontMetrics fm = getFontMetrics(font);
			Item it = new Item(Item.TEXT);
			Point2D p = point(x, y);
			double sx = scaleX(), sy = scaleY();
			it.text = str;
			it.fontName = font.getName();
			it.fontSize = font.getSize2D() * sy;
			it.bold = font.isBold();
			it.italic = font.isItalic();
			it.color = getColor();
			it.x = p.getX();
			it.baseline = p.getY();
			it.y = p.getY() - fm.getAscent() * sy;
			it.w = font.getStringBounds(str, getFontRenderContext()).getWidth() * sx;
			it.h = (fm.getAscent() + fm.getDescent()) * sy;
			if (!items.isEmpty() && join(items.get(items.size() - 1), it)) {
				return;
			}
			items.add(it);
		}

		/**
		 * Text laid out a piece (or a character) at a time is joined into one run: same line, same
		 * font and colour, starting where the last one ends (less than a quarter em away; pieces
		 * further apart stay apart, each at its own place).
		 */
		private static boolean join(Item last, Item it) {
			if (last.kind != Item.TEXT || Math.abs(last.baseline - it.baseline) > 0.5 || last.bold != it.bold
					|| last.italic != it.italic || Math.abs(last.fontSize - it.fontSize) > 0.01
					|| !last.fontName.equals(it.fontName) || !String.valueOf(last.color).equals(String.valueOf(it.color))) {
				return false;
			}
			double gap = it.x - (last.x + last.w);
			if (gap < -it.fontSize / 4 || gap >= it.fontSize / 4) {
				return false;
			}
			last.text += it.text;
			last.w = it.x + it.w - last.x;
			last.h = Math.max(last.h, it.h);
			return true;
		}

		@Override public void drawString(String str, int x, int y) { drawString(str, (float) x, (float) y); }

		@Override
		public void drawString(AttributedCharacterIterator iterator, float x, float y) {
			StringBuilder sb = new StringBuilder();
			for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
				sb.append(c);
			}
			drawString(sb.toString(), x, y);
		}

		@Override public void drawString(AttributedCharacterIterator iterator, int x, int y) { drawString(iterator, (float) x, (float) y); }

		@Override public void drawChars(char[] data, int offset, int length, int x, int y) { drawString(new String(data, offset, length), x, y); }

		/**
		 * Shaped text (TextLayout, used for complex scripts) carries glyphs, not characters: it is
		 * kept as a picture of the glyphs.
		 */
		@Override
		public void drawGlyphVector(GlyphVector g, float x, float y) {
			raster(g.getOutline(x, y), true);
		}

		private void line(double x1, double y1, double x2, double y2) {
			Item it = new Item(Item.LINE);
			Point2D a = point(x1, y1), b = point(x2, y2);
			it.x = a.getX();
			it.y = a.getY();
			it.x2 = b.getX();
			it.y2 = b.getY();
			it.color = getColor();
			it.lineWidth = strokeWidth();
			it.dashed = dashed();
			items.add(it);
		}

		/** The page box a box drawn at (x, y, w, h) covers (the transform applied). */
		private Rectangle2D pageBox(double x, double y, double w, double h) {
			return getTransform().createTransformedShape(new Rectangle2D.Double(x, y, w, h)).getBounds2D();
		}

		private void box(int kind, double x, double y, double w, double h, boolean fill) {
			Rectangle2D r = pageBox(x, y, w, h);
			Item it = new Item(kind);
			it.x = r.getX();
			it.y = r.getY();
			it.w = r.getWidth();
			it.h = r.getHeight();
			if (fill) {
				it.fill = getColor();
			} else {
				it.color = getColor();
				it.lineWidth = strokeWidth();
				it.dashed = dashed();
			}
			items.add(it);
		}

		@Override public void drawLine(int x1, int y1, int x2, int y2) { line(x1, y1, x2, y2); }
		@Override public void drawRect(int x, int y, int width, int height) { box(Item.RECT, x, y, width, height, false); }
		@Override public void fillRect(int x, int y, int width, int height) { box(Item.RECT, x, y, width, height, true); }
		@Override public void clearRect(int x, int y, int width, int height) { }
		@Override public void drawRoundRect(int x, int y, int width, int height, int aw, int ah) { box(Item.RECT, x, y, width, height, false); }
		@Override public void fillRoundRect(int x, int y, int width, int height, int aw, int ah) { box(Item.RECT, x, y, width, height, true); }
		@Override public void drawOval(int x, int y, int width, int height) { box(Item.OVAL, x, y, width, height, false); }
		@Override public void fillOval(int x, int y, int width, int height) { box(Item.OVAL, x, y, width, height, true); }

		@Override
		public void drawPolyline(int[] xs, int[] ys, int n) {
			for (int i = 1; i < n; i++) {
				line(xs[i - 1], ys[i - 1], xs[i], ys[i]);
			}
		}

		@Override
		public void drawPolygon(int[] xs, int[] ys, int n) {
			drawPolyline(xs, ys, n);
			if (n > 2) {
				line(xs[n - 1], ys[n - 1], xs[0], ys[0]);
			}
		}

		@Override
		public void draw(Shape s) {
			if (s instanceof Line2D) {
				Line2D l = (Line2D) s;
				line(l.getX1(), l.getY1(), l.getX2(), l.getY2());
			} else if (s instanceof Rectangle2D || s instanceof RoundRectangle2D || s instanceof Ellipse2D) {
				RectangularShape r = (RectangularShape) s;
				box(s instanceof Ellipse2D ? Item.OVAL : Item.RECT, r.getX(), r.getY(), r.getWidth(), r.getHeight(), false);
			} else if (segments(s) <= 8) {
				// A short outline becomes its segments.
				double[] c = new double[6];
				double sx = 0, sy = 0, px = 0, py = 0;
				for (PathIterator pi = s.getPathIterator(null, 0.5); !pi.isDone(); pi.next()) {
					int type = pi.currentSegment(c);
					if (type == PathIterator.SEG_MOVETO) {
						sx = px = c[0];
						sy = py = c[1];
					} else if (type == PathIterator.SEG_LINETO) {
						line(px, py, c[0], c[1]);
						px = c[0];
						py = c[1];
					} else if (type == PathIterator.SEG_CLOSE) {
						line(px, py, sx, sy);
						px = sx;
						py = sy;
					}
				}
			} else {
				raster(s, false);
			}
		}

		@Override
		public void fill(Shape s) {
			if (s instanceof Rectangle2D || s instanceof RoundRectangle2D || s instanceof Ellipse2D) {
				RectangularShape r = (RectangularShape) s;
				box(s instanceof Ellipse2D ? Item.OVAL : Item.RECT, r.getX(), r.getY(), r.getWidth(), r.getHeight(), true);
			} else {
				raster(s, true);
			}
		}

		private static int segments(Shape s) {
			int n = 0;
			for (PathIterator pi = s.getPathIterator(null, 0.5); !pi.isDone() && n <= 8; pi.next()) {
				n++;
			}
			return n;
		}

		/**
		 * Any other shape (pie slices, curves, glyph outlines) is kept as a picture of it, painted
		 * with the current paint and stroke at up to three times the page resolution.
		 */
		private void raster(Shape s, boolean fill) {
			AffineTransform t = getTransform();
			Rectangle2D b = t.createTransformedShape(fill ? s : getStroke().createStrokedShape(s)).getBounds2D();
			if (b.isEmpty() || b.getWidth() * b.getHeight() > 4e6) {
				return;
			}
			double k = Math.min(3, Math.sqrt(4e6 / Math.max(1, b.getWidth() * b.getHeight())));
			BufferedImage img = new BufferedImage(Math.max(1, (int) Math.ceil(b.getWidth() * k)), Math.max(1, (int) Math.ceil(b.getHeight() * k)), BufferedImage.TYPE_INT_ARGB);
			Graphics2D ig = img.createGraphics();
			ig.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			ig.scale(k, k);
			ig.translate(-b.getX(), -b.getY());
			ig.transform(t);
			ig.setPaint(getPaint());
			ig.setStroke(getStroke());
			if (fill) {
				ig.fill(s);
			} else {
				ig.draw(s);
			}
			ig.dispose();
			pageImage(img, b);
		}

		private void pageImage(BufferedImage img, Rectangle2D r) {
			Item it = new Item(Item.IMAGE);
			it.image = img;
			it.x = r.getX();
			it.y = r.getY();
			it.w = r.getWidth();
			it.h = r.getHeight();
			items.add(it);
		}

		/** The image as a BufferedImage; null when there is none or it has no size yet. */
		private static BufferedImage toBuffered(Image img) {
			if (img == null || img instanceof BufferedImage) {
				return (BufferedImage) img;
			}
			int w = img.getWidth(null), h = img.getHeight(null);
			if (w <= 0 || h <= 0) {
				return null;
			}
			BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = b.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return b;
		}

		private boolean image(Image img, double x, double y, double w, double h) {
			BufferedImage b = toBuffered(img);
			if (b == null) {
				return true;
			}
			if (w < 0) {
				w = b.getWidth();
				h = b.getHeight();
			}
			pageImage(b, pageBox(x, y, w, h));
			return true;
		}

		@Override public boolean drawImage(Image img, int x, int y, ImageObserver o) { return image(img, x, y, -1, -1); }
		@Override public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) { return image(img, x, y, w, h); }
		@Override public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o) { return image(img, x, y, -1, -1); }
		@Override public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o) { return image(img, x, y, w, h); }

		@Override
		public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) {
			BufferedImage b = toBuffered(img);
			if (b == null || sx2 <= sx1 || sy2 <= sy1) {
				return true;
			}
			int x = Math.max(0, sx1), y = Math.max(0, sy1);
			int w = Math.min(b.getWidth(), sx2) - x, h = Math.min(b.getHeight(), sy2) - y;
			if (w <= 0 || h <= 0) {
				return true;
			}
			return image(b.getSubimage(x, y, w, h), Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1));
		}

		@Override
		public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o) {
			return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
		}

		@Override
		public boolean drawImage(Image img, AffineTransform xform, ImageObserver o) {
			BufferedImage b = toBuffered(img);
			if (b == null) {
				return true;
			}
			AffineTransform saved = getTransform();
			transform(xform);
			image(b, 0, 0, b.getWidth(), b.getHeight());
			setTransform(saved);
			return true;
		}

		@Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { image(op == null ? img : op.filter(img, null), x, y, -1, -1); }
	}
}
