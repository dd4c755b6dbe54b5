/*
 * Records what a report page draws through the standard Graphics2D calls as positioned items on
 * one ReportPage, so the page can be written as URF instead of pixels. Each drawing call maps its
 * user coordinates through the current transform (tp, box), registers font, colour, line and
 * border ids in the shared ReportContext, builds an item with a fresh id and adds it to the page.
 * Images go through the UbiDocument for an object id. Set the group key, and bracket a redrawn
 * text item with beginText/endText, before drawing. create() hands out a copy of the drawing state
 * that records into the same page.
 */
package com.quadebex.viewer.report.export.urf;

import app.report.EllipseItem;
import app.report.ImageItem;
import app.report.LineItem;
import app.report.RectangleItem;
import app.report.ReportContext;
import app.report.ReportPage;
import app.report.TextItem2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that records what a page draws as URF items of its ReportPage: drawString as
 * TextItem2, drawLine/drawPolyline and the outline of other shapes as LineItems,
 * fillRect/drawRect (and rectangle shapes) as RectangleItems, ovals as ellipse items, images as
 * ImageItems (the picture is written once as a PNG beside the document), and filled shapes that
 * are neither rectangles nor ellipses (chart wedges, polygons, glyph outlines) as an image of the
 * shape. Fonts, colours and lines are registered in the ReportContext. Coordinates go through the
 * current transform; the clip is not applied. A string drawn right after another on the same
 * baseline, in the same font and colour, extends that text item (text laid out glyph by glyph
 * becomes one item); between beginText and endText (one text item of a page drawn again) every
 * string on the same line extends it, whatever the gap. ALTERNATE_MODE (HTML, DRM URF) also starts
 * a new group key at every text line, so the HTML writers put each line in its own table.
 */
public class UrfGraphics extends Graphics2D
{
	/**
	 * Only ALTERNATE_MODE is ever compared against; any other value behaves like NORMAL_MODE, and
	 * the mode only changes the group key that text() picks.
	 */
	public static final int NORMAL_MODE = 0;
	public static final int ALTERNATE_MODE = 1;

	/**
	 * Used only by placeImage to get an object id for a picture; a null id means the image is not
	 * recorded.
	 */
	private final UbiDocument document;
	private final ReportContext context;
	private final ReportPage page;
	/**
	 * Never records anything: it supplies font metrics, the device configuration and the font
	 * render context, so text widths match what a real Graphics would report.
	 */
	private final Graphics2D measure;
	/**
	 * color feeds every recorded item, while paint is used only when a filled shape is rasterised;
	 * setColor sets both, and setPaint changes color only for a Color.
	 */
	private int renderMode = NORMAL_MODE;
	private Color color = Color.black;
	private Color background = Color.white;
	private Paint paint = Color.black;
	private Font font = new Font("Dialog", Font.PLAIN, 10);
	private Stroke stroke = new BasicStroke(1f);
	private AffineTransform transform = new AffineTransform();
	/**
	 * Stored so the clip getters can return it; no recording method reads it.
	 */
	private Shape clip;
	private Composite composite;
	private RenderingHints hints = new RenderingHints(null);
	/**
	 * Never null (setGroupKey maps null to empty); it is copied into each item, and in
	 * ALTERNATE_MODE an empty key lets text() build a per-line key.
	 */
	private String groupKey = "";
	/**
	 * Counter behind nextId; create() starts a child at this value plus 100000 so the child's ids
	 * do not repeat the parent's first ones.
	 */
	private int itemCount;
	/**
	 * The most recent text item, the only one a following string may be merged into; beginText,
	 * endText and a non-mergeable string replace it.
	 */
	private TextItem2 lastText;
	private boolean inText;

	/**
	 * A scratch that is not a BufferedImage (null included, as create() passes) gets a 4x4 RGB
	 * image just to obtain a measuring Graphics2D.
	 */
	public UrfGraphics(UbiDocument document, ReportContext context, ReportPage page, Image scratch)
	{
		this.document = document;
		this.context = context;
		this.page = page;
		BufferedImage bi = (scratch instanceof BufferedImage) ? (BufferedImage)scratch : new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		this.measure = bi.createGraphics();
	}

	public final void setRenderMode(int mode){this.renderMode = mode;}
	/** Key of the band/record now drawn; items drawn after it are grouped under it. */
	public final void setGroupKey(String key){this.groupKey = key == null ? "" : key;}

	/** Strings drawn until endText belong to one text item: each of its lines becomes one URF text item. */
	public final void beginText(){this.inText = true; this.lastText = null;}
	/**
	 * Clearing lastText here means the next string starts a new item even on the same line.
	 */
	public final void endText(){this.inText = false; this.lastText = null;}

	/**
	 * The counter is incremented before use, so the first id is "i1", then "i2", and so on.
	 */
	private String nextId(){return "i" + (++this.itemCount);}
	/** A point through the current transform, rounded. */
	private Point tp(double x, double y)
	{
		// Rounding the mapped point: (10.4, 20.6) under the identity transform becomes (10, 21).
		Point2D p = this.transform.transform(new Point2D.Double(x, y), null);
		return new Point((int)Math.round(p.getX()), (int)Math.round(p.getY()));
	}
	/** The box between two corners through the current transform. */
	private Rectangle box(double x1, double y1, double x2, double y2){return box(tp(x1, y1), tp(x2, y2));}
	/**
	 * Normalises two corners into a box: a=(30,10), b=(10,40) gives x 10, y 10, width 20, height
	 * 30; a horizontal or vertical line yields zero height or width.
	 */
	private static Rectangle box(Point a, Point b){return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));}
	/**
	 * A BasicStroke width is rounded and raised to at least 1 (0.3 rounds to 0, then 1); any other
	 * Stroke counts as width 1.
	 */
	private int lineWidth(){return (this.stroke instanceof BasicStroke) ? Math.max(1, Math.round(((BasicStroke)this.stroke).getLineWidth())) : 1;}
	private int lineStyle()
	{
		// Any dash array gives style code 2; solid BasicStrokes and non-BasicStrokes give 0.
		if (this.stroke instanceof BasicStroke && ((BasicStroke)this.stroke).getDashArray() != null) return 2;
		return 0;
	}
	/** The line of the current stroke in colour colorId; none for a filled shape. */
	private String registerLine(String colorId, boolean fill)
	{
		// Filled shapes register a line with width 0 and style -1 instead of the current stroke.
		return fill ? this.context.registerLine(0, -1, colorId) : this.context.registerLine(lineWidth(), lineStyle(), colorId);
	}

	//recording**********************************************************
	@Override
	public void drawString(String str, float x, float y)
	{
		// Returns before touching lastText, so an empty string does not break a run of merged
		// text.
		if (str == null || str.length() == 0) return;
		FontMetrics fm = this.measure.getFontMetrics(this.font);
		// y is the baseline; subtracting the ascent gives the top edge, which is then mapped
		// through the transform.
		Point p = tp(x, y - fm.getAscent());
		int left = p.x, top = p.y;
		int w = fm.stringWidth(str), h = fm.getHeight();
		double sy = Math.abs(this.transform.getScaleY());
		// When the vertical scale is neither 0 nor 1, width is scaled by |scaleX| and height by
		// |scaleY|: width 50 and height 12 at scale 2 become 100 and 24.
		if (sy > 0 && sy != 1.0){w = (int)Math.round(w * Math.abs(this.transform.getScaleX())); h = (int)Math.round(h * sy);}
		// The registered size follows the vertical scale: a 10 pt font at scale 1.5 is registered
		// as 15, and never below 1.
		int size = (int)Math.max(1, Math.round(this.font.getSize2D() * (sy > 0 ? sy : 1.0)));
		String fontId = this.context.registerFont(this.font.getFamily(), size, this.font.getStyle());
		String foreId = this.context.registerColor(this.color);
		// Distance from the right edge of the previous item to this string; negative means they
		// overlap.
		int gap = this.lastText == null ? 0 : left - (this.lastText.getX() + this.lastText.getWidth());
		// Size 10 allows a gap of ±2 pixels; size 3 or less still allows ±1.
		int tolerance = Math.max(1, size / 4);	// rounding and kerning between glyphs laid out one by one
		// Merging needs the same top, then either open beginText or a gap within tolerance, and
		// the same font id and colour id. Example: previous item at x 100 with width 40, new
		// string at 141 in size 10 gives gap 1, so it merges.
		if (this.lastText != null && this.lastText.getY() == top && (this.inText || gap >= -tolerance && gap <= tolerance)
			&& fontId.equals(this.lastText.getFontId()) && foreId.equals(this.lastText.getForeColorId()))
		{
			// The old item is removed and a new one built from the joined value, so the merged
			// item gets a new id and moves to the end of the page's items.
			String v = this.lastText.getValue() + str;
			// The width reaches from the old left edge to the new right edge and never shrinks: x
			// 100, width 40, new string at 141 with width 20 gives max(40, 61) = 61.
			int nw = Math.max(this.lastText.getWidth(), left + w - this.lastText.getX());
			this.page.getItems().remove(this.lastText);
			this.lastText = text(this.lastText.getX(), top, nw, h, v, fontId, foreId);
			return;
		}
		// A string that does not merge becomes the new merge candidate.
		this.lastText = text(left, top, w, h, str, fontId, foreId);
	}
	private TextItem2 text(int left, int top, int w, int h, String str, String fontId, String foreId)
	{
		String borderId = this.context.registerBorder("", "", "", "", "", "");
		TextItem2 t = new TextItem2("", nextId(), left, top, w, h, foreId, "", true, false, true, "", "", "",
			str, str, "String", "", fontId, 0, 0, false, false, true, borderId, 0, 0, 0, 0, 0, null, false, 0, false, true,
			null, false, false);
		// In ALTERNATE_MODE with no group key, strings with the same top share a key such as
		// "line120"; otherwise the current group key is used.
		t.setGroupKey(this.renderMode == ALTERNATE_MODE && this.groupKey.length() == 0 ? "line" + top : this.groupKey);
		this.page.addTextItem(t);
		return t;
	}
	@Override
	public void drawString(String str, int x, int y){drawString(str, (float)x, (float)y);}
	@Override
	public void drawString(AttributedCharacterIterator it, int x, int y){drawString(it, (float)x, (float)y);}
	@Override
	public void drawString(AttributedCharacterIterator it, float x, float y)
	{
		// Only the characters are kept; font and colour attributes of the iterator are ignored and
		// the current font and colour apply.
		StringBuffer sb = new StringBuffer();
		for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) sb.append(c);
		drawString(sb.toString(), x, y);
	}
	@Override
	public void drawLine(int x1, int y1, int x2, int y2){line(x1, y1, x2, y2);}
	private void line(double x1, double y1, double x2, double y2)
	{
		Point a = tp(x1, y1), b = tp(x2, y2);
		String lineId = registerLine(this.context.registerColor(this.color), false);
		// The box loses the direction of the line, so dir marks the diagonal: from (0,10) to
		// (10,0) dx·dy is -100, giving 1; horizontal or vertical lines give 0.
		int dir = ((b.x - a.x) * (b.y - a.y) < 0) ? 1 : 0;
		Rectangle r = box(a, b);
		LineItem l = new LineItem("", nextId(), r.x, r.y, r.width, r.height, this.groupKey, lineId, dir);
		this.page.addLineRefItem(l);
	}
	private void rect(double x, double y, double w, double h, boolean fill)
	{
		// Only the two opposite corners are mapped, so the item is the box spanned by those two
		// points.
		Rectangle b = box(x, y, x + w, y + h);
		String colorId = this.context.registerColor(this.color);
		// A fill gets the colour as fill and no stroke line; an outline gets no fill colour, the
		// flag after it set, and the current stroke's line.
		RectangleItem r = new RectangleItem("", nextId(), b.x, b.y, b.width, b.height,
			fill ? colorId : "", !fill, false, true, "", "", "", registerLine(colorId, fill), 0, 0, false);
		r.setGroupKey(this.groupKey);
		this.page.addLineRefItem(r);
	}
	@Override
	public void fillRect(int x, int y, int w, int h){rect(x, y, w, h, true);}
	@Override
	public void drawRect(int x, int y, int w, int h){rect(x, y, w, h, false);}
	/**
	 * Records nothing, so the background colour never becomes an item.
	 */
	@Override
	public void clearRect(int x, int y, int w, int h){}

	//shapes and images***************************************************
	@Override
	public void draw(Shape s)
	{
		if (s == null) return;
		// Lines are recorded under any transform because both endpoints are mapped exactly;
		// rectangles and ellipses only when box() can still describe them.
		if (s instanceof Line2D){Line2D l = (Line2D)s; line(l.getX1(), l.getY1(), l.getX2(), l.getY2()); return;}
		if (s instanceof Rectangle2D && isAxisAligned()){Rectangle2D r = (Rectangle2D)s; rect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), false); return;}
		if (s instanceof Ellipse2D && isAxisAligned()){Ellipse2D e = (Ellipse2D)s; oval(e.getX(), e.getY(), e.getWidth(), e.getHeight(), false); return;}
		// any other outline: its flattened segments as lines
		double[] c = new double[6];
		double mx = 0, my = 0, lx = 0, ly = 0;
		// Flatness 0.5 turns curves into straight segments; no transform is passed because line()
		// applies it.
		for (PathIterator it = s.getPathIterator(null, 0.5); !it.isDone(); it.next())
		{
			int t = it.currentSegment(c);
			// mx/my keep the subpath start for SEG_CLOSE and lx/ly the current point; curve
			// segments cannot occur after flattening.
			if (t == PathIterator.SEG_MOVETO){mx = lx = c[0]; my = ly = c[1];}
			else if (t == PathIterator.SEG_LINETO){line(lx, ly, c[0], c[1]); lx = c[0]; ly = c[1];}
			else if (t == PathIterator.SEG_CLOSE){if (lx != mx || ly != my) line(lx, ly, mx, my); lx = mx; ly = my;}
		}
	}
	@Override
	public void fill(Shape s)
	{
		if (s == null) return;
		if (s instanceof Rectangle2D && isAxisAligned()){Rectangle2D r = (Rectangle2D)s; rect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), true); return;}
		if (s instanceof Ellipse2D && isAxisAligned()){Ellipse2D e = (Ellipse2D)s; oval(e.getX(), e.getY(), e.getWidth(), e.getHeight(), true); return;}
		// wedges, polygons, paths: an image of the filled shape
		Rectangle b = this.transform.createTransformedShape(s).getBounds();
		// Empty shapes and shapes wider or taller than 4000 pixels are dropped without any item.
		if (b.width <= 0 || b.height <= 0 || b.width > 4000 || b.height > 4000) return;
		// One extra pixel each way keeps anti-aliased right and bottom edges: bounds 10x20 give an
		// 11x21 image.
		BufferedImage bi = new BufferedImage(b.width + 1, b.height + 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Translating first, then applying the page transform, maps device point (b.x, b.y) to
		// pixel (0,0).
		g.translate(-b.x, -b.y);
		g.transform(this.transform);
		// The paint, not color, is used here, so gradients survive only in rasterised shapes.
		g.setPaint(this.paint);
		g.fill(s);
		g.dispose();
		placeImage(bi, b.x, b.y, b.width + 1, b.height + 1);
	}
	/**
	 * Scaling and 180° turns pass (shear terms stay 0); a 90° rotation puts ±1 in the shear terms
	 * and is refused.
	 */
	private boolean isAxisAligned(){return this.transform.getShearX() == 0 && this.transform.getShearY() == 0;}

	private void oval(double x, double y, double w, double h, boolean fill)
	{
		Rectangle b = box(x, y, x + w, y + h);
		String colorId = this.context.registerColor(this.color);
		EllipseItem e = new EllipseItem("", nextId(), b.x, b.y, b.width, b.height,
			this.groupKey, fill ? colorId : "", !fill, registerLine(colorId, fill));
		this.page.addLineRefItem(e);
	}

	/** Records an image drawn into the box (w < 0: the image's own size), through the transform. */
	private boolean image(Image img, double x, double y, double w, double h, Color bg)
	{
		// A null image counts as done; an image of unknown size returns false, the drawImage
		// result for an incomplete image.
		if (img == null) return true;
		int iw = img.getWidth(null), ih = img.getHeight(null);
		if (iw <= 0 || ih <= 0) return false;
		// A negative width replaces both width and height with the image's own size.
		if (w < 0){w = iw; h = ih;}
		Rectangle b = box(x, y, x + w, y + h);
		// The background rectangle is recorded before the image so it lies beneath it in item
		// order.
		if (bg != null) rectColored(b.x, b.y, b.width, b.height, bg);
		placeImage(img, b.x, b.y, b.width, b.height);
		return true;
	}
	private void placeImage(Image img, int x, int y, int w, int h)
	{
		String objectId = this.document.registerImage(img);
		if (objectId == null) return;
		String borderId = this.context.registerBorder("", "", "", "", "", "");
		ImageItem it = new ImageItem("", nextId(), x, y, w, h, "", "", true, false, true, "", "", "", objectId, borderId, 0, 0);
		it.setGroupKey(this.groupKey);
		this.page.addImageItem(it);
	}
	private void rectColored(int x, int y, int w, int h, Color c)
	{
		// The box is already in device space, so the transform is set to identity for rect() to
		// avoid mapping it twice; colour and transform are restored afterwards.
		Color old = this.color;
		this.color = c;
		AffineTransform t = this.transform;
		this.transform = new AffineTransform();
		rect(x, y, w, h, true);
		this.transform = t;
		this.color = old;
	}

	@Override public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
	{
		if (img == null) return true;
		// The extra transform is applied to a copy so the graphics' own transform is unchanged
		// after the call; the result is true even when image() reports false.
		AffineTransform t = this.transform;
		this.transform = new AffineTransform(t);
		if (xform != null) this.transform.concatenate(xform);
		image(img, 0, 0, -1, -1, null);
		this.transform = t;
		return true;
	}
	/**
	 * The filter runs before recording, so only its output image is stored.
	 */
	@Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y){if (img != null) image(op == null ? img : op.filter(img, null), x, y, -1, -1, null);}
	@Override public void drawRenderedImage(RenderedImage img, AffineTransform xform)
	{
		// Only BufferedImage renderings are recorded; other RenderedImages are ignored.
		if (img instanceof BufferedImage) drawImage((BufferedImage)img, xform, null);
	}
	@Override public void drawRenderableImage(RenderableImage img, AffineTransform xform){if (img != null) drawRenderedImage(img.createDefaultRendering(), xform);}
	/**
	 * Glyph outlines go through fill(), so they are stored as an image of the shape.
	 */
	@Override public void drawGlyphVector(GlyphVector g, float x, float y){if (g != null) fill(g.getOutline(x, y));}
	@Override public boolean drawImage(Image img, int x, int y, ImageObserver o){return image(img, x, y, -1, -1, null);}
	@Override public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o){return image(img, x, y, w, h, null);}
	@Override public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o){return image(img, x, y, -1, -1, bg);}
	@Override public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o){return image(img, x, y, w, h, bg);}
	@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o)
	{
		// Delegates with no background colour.
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, o);
	}
	@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o)
	{
		if (img == null) return true;
		// The source region is copied into a new ARGB image of the source size, which is then
		// placed in the destination box: source x 10 to 30 gives a 20-pixel-wide image.
		int sw = Math.abs(sx2 - sx1), sh = Math.abs(sy2 - sy1);
		// A zero-width or zero-height source records nothing yet counts as done.
		if (sw == 0 || sh == 0) return true;
		BufferedImage part = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(img, 0, 0, sw, sh, sx1, sy1, sx2, sy2, null);
		g.dispose();
		return image(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bg);
	}
	/**
	 * Records nothing.
	 */
	@Override public void copyArea(int x, int y, int w, int h, int dx, int dy){}
	/**
	 * The arc sizes are ignored, so rounded rectangles are recorded as plain ones.
	 */
	@Override public void drawRoundRect(int x, int y, int w, int h, int aw, int ah){drawRect(x, y, w, h);}
	@Override public void fillRoundRect(int x, int y, int w, int h, int aw, int ah){fillRect(x, y, w, h);}
	@Override public void drawOval(int x, int y, int w, int h){oval(x, y, w, h, false);}
	@Override public void fillOval(int x, int y, int w, int h){oval(x, y, w, h, true);}
	/**
	 * An open arc outline becomes flattened line items; a filled arc is a pie wedge and becomes an
	 * image through fill().
	 */
	@Override public void drawArc(int x, int y, int w, int h, int s, int a){draw(new Arc2D.Double(x, y, w, h, s, a, Arc2D.OPEN));}
	@Override public void fillArc(int x, int y, int w, int h, int s, int a){fill(new Arc2D.Double(x, y, w, h, s, a, Arc2D.PIE));}
	/**
	 * With n below 2 nothing is drawn; n = 3 gives two lines.
	 */
	@Override public void drawPolyline(int[] xs, int[] ys, int n){for (int i = 1; i < n; i++) drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);}
	/**
	 * The closing line from the last point to the first is added only when n > 1.
	 */
	@Override public void drawPolygon(int[] xs, int[] ys, int n){drawPolyline(xs, ys, n); if (n > 1) drawLine(xs[n - 1], ys[n - 1], xs[0], ys[0]);}
	@Override public void fillPolygon(int[] xs, int[] ys, int n){fill(new Polygon(xs, ys, n));}

	//state**************************************************************
	@Override public boolean hit(Rectangle rect, Shape s, boolean onStroke){return s != null && s.intersects(rect);}
	@Override public GraphicsConfiguration getDeviceConfiguration(){return this.measure.getDeviceConfiguration();}
	@Override public void setComposite(Composite comp){this.composite = comp;}
	@Override public Composite getComposite(){return this.composite;}
	/**
	 * A non-Color paint leaves the previous color in force for recorded items.
	 */
	@Override public void setPaint(Paint p){this.paint = p; if (p instanceof Color) this.color = (Color)p;}
	@Override public Paint getPaint(){return this.paint;}
	@Override public void setStroke(Stroke s){this.stroke = s;}
	@Override public Stroke getStroke(){return this.stroke;}
	@Override public void setRenderingHint(RenderingHints.Key k, Object v){this.hints.put(k, v);}
	@Override public Object getRenderingHint(RenderingHints.Key k){return this.hints.get(k);}
	/**
	 * Replaces all hints; hints are stored and returned but do not affect recording.
	 */
	@Override public void setRenderingHints(Map m){this.hints = new RenderingHints(null); this.hints.putAll(m);}
	@Override public void addRenderingHints(Map m){this.hints.putAll(m);}
	@Override public RenderingHints getRenderingHints(){return (RenderingHints)this.hints.clone();}
	/**
	 * These change the transform in place, so they affect every later call in user coordinates.
	 */
	@Override public void translate(int x, int y){this.transform.translate(x, y);}
	@Override public void translate(double x, double y){this.transform.translate(x, y);}
	@Override public void rotate(double t){this.transform.rotate(t);}
	@Override public void rotate(double t, double x, double y){this.transform.rotate(t, x, y);}
	@Override public void scale(double sx, double sy){this.transform.scale(sx, sy);}
	@Override public void shear(double sx, double sy){this.transform.shear(sx, sy);}
	@Override public void transform(AffineTransform t){this.transform.concatenate(t);}
	/**
	 * The transform is copied, so later changes to the caller's object do not affect this
	 * graphics.
	 */
	@Override public void setTransform(AffineTransform t){this.transform = new AffineTransform(t);}
	@Override public AffineTransform getTransform(){return new AffineTransform(this.transform);}
	@Override public void setBackground(Color c){this.background = c;}
	@Override public Color getBackground(){return this.background;}
	/**
	 * Replaces the clip instead of intersecting it with the current one.
	 */
	@Override public void clip(Shape s){this.clip = s;}
	@Override public FontRenderContext getFontRenderContext(){return this.measure.getFontRenderContext();}
	@Override public Graphics create()
	{
		// The child records into the same document, context and page but measures with its own 4x4
		// image; lastText, inText, composite and hints are not copied, so text merging does not
		// continue across the child.
		UrfGraphics g = new UrfGraphics(this.document, this.context, this.page, null);
		g.renderMode = this.renderMode; g.color = this.color; g.background = this.background; g.paint = this.paint;
		g.font = this.font; g.stroke = this.stroke; g.transform = new AffineTransform(this.transform); g.clip = this.clip;
		g.groupKey = this.groupKey; g.itemCount = this.itemCount + 100000;
		return g;
	}
	@Override public Color getColor(){return this.color;}
	/**
	 * A null colour is ignored and the current colour stays.
	 */
	@Override public void setColor(Color c){if (c != null){this.color = c; this.paint = c;}}
	@Override public void setPaintMode(){}
	@Override public void setXORMode(Color c){}
	@Override public Font getFont(){return this.font;}
	@Override public void setFont(Font f){if (f != null) this.font = f;}
	/**
	 * Metrics come from the same measuring graphics drawString uses, so callers lay out with the
	 * widths that get recorded.
	 */
	@Override public FontMetrics getFontMetrics(Font f){return this.measure.getFontMetrics(f);}
	@Override public Rectangle getClipBounds(){return this.clip == null ? null : this.clip.getBounds();}
	@Override public void clipRect(int x, int y, int w, int h){this.clip = new Rectangle(x, y, w, h);}
	@Override public void setClip(int x, int y, int w, int h){this.clip = new Rectangle(x, y, w, h);}
	@Override public Shape getClip(){return this.clip;}
	@Override public void setClip(Shape s){this.clip = s;}
	/**
	 * Nothing is released; recorded items stay on the page.
	 */
	@Override public void dispose(){}
}
