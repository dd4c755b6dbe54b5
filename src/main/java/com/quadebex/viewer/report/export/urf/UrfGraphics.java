package com.quadebex.viewer.report.export.urf;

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
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that records what a page draws as URF items of its ReportPage: drawString as
 * TextItem2, drawLine as LineItem, fillRect/drawRect as RectangleItem, with fonts, colours and
 * lines registered in the ReportContext. Images, shapes and glyph vectors are recorded by the
 * URF engine work (issue [E]); until then they are ignored. ALTERNATE_MODE (HTML and DRM URF)
 * keeps each string as its own item.
 */
public class UrfGraphics extends Graphics2D
{
	public static final int NORMAL_MODE = 0;
	public static final int ALTERNATE_MODE = 1;

	private final ReportContext context;
	private final ReportPage page;
	private final Graphics2D measure;
	private int renderMode = NORMAL_MODE;
	private Color color = Color.black;
	private Color background = Color.white;
	private Paint paint = Color.black;
	private Font font = new Font("Dialog", Font.PLAIN, 10);
	private Stroke stroke = new BasicStroke(1f);
	private AffineTransform transform = new AffineTransform();
	private Shape clip;
	private Composite composite;
	private RenderingHints hints = new RenderingHints(null);
	private String groupKey = "";
	private int itemCount;

	public UrfGraphics(ReportContext context, ReportPage page, Image scratch)
	{
		this.context = context;
		this.page = page;
		BufferedImage bi = (scratch instanceof BufferedImage) ? (BufferedImage)scratch : new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		this.measure = bi.createGraphics();
	}

	public final void setRenderMode(int mode){this.renderMode = mode;}
	public final int getRenderMode(){return this.renderMode;}
	/** Key of the band/record now drawn; items drawn after it are grouped under it. */
	public final void setGroupKey(String key){this.groupKey = key == null ? "" : key;}

	private String nextId(){return "i" + (++this.itemCount);}
	private int tx(double x, double y){return (int)Math.round(this.transform.transform(new Point2D.Double(x, y), null).getX());}
	private int ty(double x, double y){return (int)Math.round(this.transform.transform(new Point2D.Double(x, y), null).getY());}
	private int lineWidth(){return (this.stroke instanceof BasicStroke) ? Math.max(1, Math.round(((BasicStroke)this.stroke).getLineWidth())) : 1;}
	private int lineStyle()
	{
		if (this.stroke instanceof BasicStroke && ((BasicStroke)this.stroke).getDashArray() != null) return 2;
		return 0;
	}

	//recording**********************************************************
	@Override
	public void drawString(String str, float x, float y)
	{
		if (str == null || str.length() == 0) return;
		FontMetrics fm = this.measure.getFontMetrics(this.font);
		int left = tx(x, y - fm.getAscent()), top = ty(x, y - fm.getAscent());
		int w = fm.stringWidth(str), h = fm.getHeight();
		String fontId = this.context.registerFont(this.font.getFamily(), this.font.getSize(), this.font.getStyle());
		String foreId = this.context.registerColor(this.color);
		String borderId = this.context.registerBorder("", "", "", "", "", "");
		TextItem2 t = new TextItem2("", nextId(), left, top, w, h, foreId, foreId, true, false, false, "", "", "",
			str, "", "String", "", fontId, 0, 0, false, false, true, borderId, 0, 0, 0, 0, 0, null, false, 0, false, true,
			null, false, false);
		t.setGroupKey(this.groupKey);
		this.page.addTextItem(t);
	}
	@Override
	public void drawString(String str, int x, int y){drawString(str, (float)x, (float)y);}
	@Override
	public void drawString(AttributedCharacterIterator it, int x, int y){drawString(it, (float)x, (float)y);}
	@Override
	public void drawString(AttributedCharacterIterator it, float x, float y)
	{
		StringBuffer sb = new StringBuffer();
		for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) sb.append(c);
		drawString(sb.toString(), x, y);
	}
	@Override
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		int ax = tx(x1, y1), ay = ty(x1, y1), bx = tx(x2, y2), by = ty(x2, y2);
		String colorId = this.context.registerColor(this.color);
		String lineId = this.context.registerLine(lineWidth(), lineStyle(), colorId);
		int dir = ((bx - ax) * (by - ay) < 0) ? 1 : 0;
		LineItem l = new LineItem("", nextId(), Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax), Math.abs(by - ay),
			this.groupKey, lineId, dir);
		this.page.addLineRefItem(l);
	}
	private void rect(int x, int y, int w, int h, boolean fill)
	{
		int ax = tx(x, y), ay = ty(x, y);
		String colorId = this.context.registerColor(this.color);
		String lineId = fill ? this.context.registerLine(0, -1, colorId) : this.context.registerLine(lineWidth(), lineStyle(), colorId);
		RectangleItem r = new RectangleItem("", nextId(), ax, ay, w, h, fill ? colorId : "", !fill, false, true,
			"", "", "", lineId, 0, 0, false);
		r.setGroupKey(this.groupKey);
		this.page.addLineRefItem(r);
	}
	@Override
	public void fillRect(int x, int y, int w, int h){rect(x, y, w, h, true);}
	@Override
	public void drawRect(int x, int y, int w, int h){rect(x, y, w, h, false);}
	@Override
	public void clearRect(int x, int y, int w, int h){}

	//not recorded yet (issue [E])****************************************
	@Override public void draw(Shape s){}
	@Override public void fill(Shape s){}
	@Override public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs){return true;}
	@Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y){}
	@Override public void drawRenderedImage(RenderedImage img, AffineTransform xform){}
	@Override public void drawRenderableImage(RenderableImage img, AffineTransform xform){}
	@Override public void drawGlyphVector(GlyphVector g, float x, float y){}
	@Override public boolean drawImage(Image img, int x, int y, ImageObserver o){return true;}
	@Override public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o){return true;}
	@Override public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o){return true;}
	@Override public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o){return true;}
	@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o){return true;}
	@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o){return true;}
	@Override public void copyArea(int x, int y, int w, int h, int dx, int dy){}
	@Override public void drawRoundRect(int x, int y, int w, int h, int aw, int ah){drawRect(x, y, w, h);}
	@Override public void fillRoundRect(int x, int y, int w, int h, int aw, int ah){fillRect(x, y, w, h);}
	@Override public void drawOval(int x, int y, int w, int h){}
	@Override public void fillOval(int x, int y, int w, int h){}
	@Override public void drawArc(int x, int y, int w, int h, int s, int a){}
	@Override public void fillArc(int x, int y, int w, int h, int s, int a){}
	@Override public void drawPolyline(int[] xs, int[] ys, int n){for (int i = 1; i < n; i++) drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);}
	@Override public void drawPolygon(int[] xs, int[] ys, int n){drawPolyline(xs, ys, n); if (n > 1) drawLine(xs[n - 1], ys[n - 1], xs[0], ys[0]);}
	@Override public void fillPolygon(int[] xs, int[] ys, int n){}

	//state**************************************************************
	@Override public boolean hit(Rectangle rect, Shape s, boolean onStroke){return s != null && s.intersects(rect);}
	@Override public GraphicsConfiguration getDeviceConfiguration(){return this.measure.getDeviceConfiguration();}
	@Override public void setComposite(Composite comp){this.composite = comp;}
	@Override public Composite getComposite(){return this.composite;}
	@Override public void setPaint(Paint p){this.paint = p; if (p instanceof Color) this.color = (Color)p;}
	@Override public Paint getPaint(){return this.paint;}
	@Override public void setStroke(Stroke s){this.stroke = s;}
	@Override public Stroke getStroke(){return this.stroke;}
	@Override public void setRenderingHint(RenderingHints.Key k, Object v){this.hints.put(k, v);}
	@Override public Object getRenderingHint(RenderingHints.Key k){return this.hints.get(k);}
	@Override public void setRenderingHints(Map m){this.hints = new RenderingHints(null); this.hints.putAll(m);}
	@Override public void addRenderingHints(Map m){this.hints.putAll(m);}
	@Override public RenderingHints getRenderingHints(){return (RenderingHints)this.hints.clone();}
	@Override public void translate(int x, int y){this.transform.translate(x, y);}
	@Override public void translate(double x, double y){this.transform.translate(x, y);}
	@Override public void rotate(double t){this.transform.rotate(t);}
	@Override public void rotate(double t, double x, double y){this.transform.rotate(t, x, y);}
	@Override public void scale(double sx, double sy){this.transform.scale(sx, sy);}
	@Override public void shear(double sx, double sy){this.transform.shear(sx, sy);}
	@Override public void transform(AffineTransform t){this.transform.concatenate(t);}
	@Override public void setTransform(AffineTransform t){this.transform = new AffineTransform(t);}
	@Override public AffineTransform getTransform(){return new AffineTransform(this.transform);}
	@Override public void setBackground(Color c){this.background = c;}
	@Override public Color getBackground(){return this.background;}
	@Override public void clip(Shape s){this.clip = s;}
	@Override public FontRenderContext getFontRenderContext(){return this.measure.getFontRenderContext();}
	@Override public Graphics create()
	{
		UrfGraphics g = new UrfGraphics(this.context, this.page, null);
		g.renderMode = this.renderMode; g.color = this.color; g.background = this.background; g.paint = this.paint;
		g.font = this.font; g.stroke = this.stroke; g.transform = new AffineTransform(this.transform); g.clip = this.clip;
		g.groupKey = this.groupKey; g.itemCount = this.itemCount + 100000;
		return g;
	}
	@Override public Color getColor(){return this.color;}
	@Override public void setColor(Color c){if (c != null){this.color = c; this.paint = c;}}
	@Override public void setPaintMode(){}
	@Override public void setXORMode(Color c){}
	@Override public Font getFont(){return this.font;}
	@Override public void setFont(Font f){if (f != null) this.font = f;}
	@Override public FontMetrics getFontMetrics(Font f){return this.measure.getFontMetrics(f);}
	@Override public Rectangle getClipBounds(){return this.clip == null ? null : this.clip.getBounds();}
	@Override public void clipRect(int x, int y, int w, int h){this.clip = new Rectangle(x, y, w, h);}
	@Override public void setClip(int x, int y, int w, int h){this.clip = new Rectangle(x, y, w, h);}
	@Override public Shape getClip(){return this.clip;}
	@Override public void setClip(Shape s){this.clip = s;}
	@Override public void dispose(){}
}
