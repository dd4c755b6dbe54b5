/*
 * Draws one report page onto a Graphics2D. drawPage sends each page item to a drawing method
 * chosen by its class, then draws the chart components at scale 1.0 over the items. Colours,
 * border styles, fonts and image info are looked up by id in the shared ReportContext. The drawing
 * methods put back the colour, stroke, font, clip, transform or composite they change, so no
 * item's settings carry into the next. Images come through a cache the caller supplies, keyed by
 * resolved path. A RuntimeException from one item or chart is printed and the page goes on.
 */
package com.quadebex.viewer.report.export.urf;

import app.report.BarcodeItem;
import app.report.BorderObject;
import app.report.BorderStyle;
import app.report.ChartItem;
import app.report.ColorObject;
import app.report.EllipseItem;
import app.report.FontInfo;
import app.report.ImageInfo;
import app.report.ImageItem;
import app.report.ItemList;
import app.report.LineItem;
import app.report.LineRefItem;
import app.report.RectangleItem;
import app.report.ReportContext;
import app.report.ReportItem;
import app.report.ReportPage;
import app.report.TextItem2;
import com.quadebex.viewer.report.barcode.BarcodeSymbol;
import layout.TextLayout2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Draws the items of one URF page onto a Graphics2D, in page units (points) under the caller's
 * transform: text boxes (background, border, text through layout.TextLayout2 with its style
 * spans), rectangles, lines, ellipses, images, barcodes and the page's chart components.
 */
final class UrfPageRenderer
{
	private final ReportContext context;
	/**
	 * Cache shared with the caller: resolved path to Image, or Boolean.FALSE for a path that
	 * failed to load.
	 */
	private final Hashtable images;

	UrfPageRenderer(ReportContext context, Hashtable imageCache)
	{
		this.context = context;
		this.images = imageCache;
	}

	void drawPage(Graphics2D g, ReportPage page)
	{
		ItemList items = page.getItems();
		for (int i = 0; i < items.size(); i++)
		{
			ReportItem it = (ReportItem)items.get(i);
			if (it == null) continue;
			// Caught per item, so one broken item leaves the rest of the page drawn.
			try{drawItem(g, it);}
			catch (RuntimeException ex){System.out.println("UbiDocument.renderPage[" + it.getElementName() + "]: " + ex);}
		}
		// Charts come after every item, so they paint over any item that overlaps them.
		ItemList charts = page.getChartComponents();
		for (int i = 0; i < charts.size(); i++)
		{
			ChartItem c = (ChartItem)charts.get(i);
			try{c.getDrawer().draw(g, c.getLeft(), c.getTop(), 1.0);}
			catch (RuntimeException ex){System.out.println("UbiDocument.renderPage[chart]: " + ex);}
		}
	}

	private void drawItem(Graphics2D g, ReportItem it)
	{
		// Items of any other class are skipped without output.
		if (it instanceof TextItem2) drawText(g, (TextItem2)it);
		else if (it instanceof RectangleItem) drawRectangle(g, (RectangleItem)it);
		else if (it instanceof LineItem) drawLine(g, (LineItem)it);
		else if (it instanceof EllipseItem) drawEllipse(g, (EllipseItem)it);
		else if (it instanceof ImageItem) drawImageItem(g, (ImageItem)it);
		else if (it instanceof BarcodeItem) drawBarcode(g, (BarcodeItem)it);
	}

	//styles***************************************************************
	private Color color(String id, Color def)
	{
		// No id gives the default at once; an unknown id, or a ColorObject without a colour, also
		// gives the default.
		if (id == null || id.length() == 0) return def;
		ColorObject c = this.context.getColorObject(id);
		return c == null || c.getColor() == null ? def : c.getColor();
	}
	private static Stroke stroke(BorderStyle s)
	{
		// Widths below 0.5 are raised to 0.5 so thin lines still show; applyLine has already
		// refused widths of 0 or less.
		float w = Math.max(0.5f, s.getWidth());
		switch (s.getStyle())
		{
			// Dash arrays scale with the width: for w = 2, dotted is 2 on and 4 off, dashed 8 on
			// and 4 off, dash-dot 8, 4, 2, 4.
			case BorderStyle.DOTTED: return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{w, w * 2}, 0f);
			case BorderStyle.DASHED: return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{w * 4, w * 2}, 0f);
			case BorderStyle.DASH_DOT: return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{w * 4, w * 2, w, w * 2}, 0f);
			default: return new BasicStroke(w);
		}
	}
	/** Sets the item's back colour; false when it has none (transparent or no colour id). */
	private boolean applyBack(Graphics2D g, ReportItem it)
	{
		// An unknown back colour id still fills, in white, through color's default.
		if (it.isTransparent() || it.getBackColorId().length() == 0) return false;
		g.setColor(color(it.getBackColorId(), Color.white));
		return true;
	}
	/** Sets stroke and colour of a line id; false when the line is not drawn. */
	private boolean applyLine(Graphics2D g, String lineId)
	{
		BorderStyle s = this.context.getBorderStyle(lineId);
		// A missing style, a negative style code or a width of 0 or less means the side is not
		// drawn at all.
		if (s == null || s.getStyle() < 0 || s.getWidth() <= 0) return false;
		g.setStroke(stroke(s));
		g.setColor(color(s.getColorId(), Color.black));
		return true;
	}
	private void drawBorder(Graphics2D g, String borderId, int x, int y, int w, int h)
	{
		if (borderId == null || borderId.length() == 0) return;
		BorderObject b = this.context.findBorderObject(borderId);
		if (b == null) return;
		// Saved because applyLine changes stroke and colour for each of the up to six lines below.
		Stroke os = g.getStroke();
		Color oc = g.getColor();
		if (applyLine(g, b.getTop())) g.drawLine(x, y, x + w, y);
		if (applyLine(g, b.getBottom())) g.drawLine(x, y + h, x + w, y + h);
		if (applyLine(g, b.getLeft())) g.drawLine(x, y, x, y + h);
		if (applyLine(g, b.getRight())) g.drawLine(x + w, y, x + w, y + h);
		if (applyLine(g, b.getDiagonalDown())) g.drawLine(x, y, x + w, y + h);
		if (applyLine(g, b.getDiagonalUp())) g.drawLine(x, y + h, x + w, y);
		g.setStroke(os);
		g.setColor(oc);
	}

	//items****************************************************************
	private void drawText(Graphics2D g, TextItem2 t)
	{
		int x = t.getX(), y = t.getY(), w = t.getWidth(), h = t.getHeight();
		Color oc = g.getColor();
		Font of = g.getFont();
		if (applyBack(g, t)) g.fillRect(x, y, w, h);
		String value = t.getValue();
		if (value != null && value.length() > 0)
		{
			FontInfo fi = this.context.getFontInfo(t.getFontId());
			// An unknown font id falls back to plain Dialog 10; a size below 1 is raised to 1.
			Font f = fi == null ? new Font("Dialog", Font.PLAIN, 10) : new Font(fi.getName(), fi.getStyle(), Math.max(1, fi.getSize()));
			g.setFont(f);
			g.setColor(color(t.getForeColorId(), Color.black));
			// The text box is the item box less its margins, at least 1 by 1: width 10 with
			// margins 6 and 6 gives width 1.
			Rectangle r = new Rectangle(x + t.getMarginLeft(), y + t.getMarginTop(),
				Math.max(1, w - t.getMarginLeft() - t.getMarginRight()), Math.max(1, h - t.getMarginTop() - t.getMarginBottom()));
			Shape clip = g.getClip();
			try
			{
				TextLayout2 tl = new TextLayout2(value, t.getLineSpace(), t.getTextStyles());
				tl.setTransparent(t.isNoHighlight());
				if (!t.isNoHighlight()) tl.setHighlightColor(t.getHighlight());
				tl.setSuperscript(t.isSuperscript());
				tl.setSubscript(t.isSubscript());
				// The layout must be computed before getTextWidth below can measure it.
				tl.computeLayout(g, 1.0);
				if (!t.isWordWrap())
				{
					// one line: a box measured in other font metrics must not cut or wrap it
					int need = tl.getTextWidth() + 2;
					// The box grows to the text width plus 2 and is shifted by BarcodeSymbol.align
					// for the horizontal alignment, so a right- or centre-aligned line stays in
					// place.
					if (need > r.width)
					{
						r.x += BarcodeSymbol.align(r.width, need, t.getHAlign());
						r.width = need;
					}
					// The same for height: one font line plus 1, shifted by the vertical
					// alignment.
					int lh = g.getFontMetrics(f).getHeight() + 1;
					if (lh > r.height)
					{
						r.y += BarcodeSymbol.align(r.height, lh, t.getVAlign());
						r.height = lh;
					}
				}
				// glyph by glyph on this canvas: a URF canvas keeps each line of the item one text
				if (g instanceof UrfGraphics) ((UrfGraphics)g).beginText();
				tl.drawInRect(g, r, t.getHAlign(), t.getVAlign(), t.isUnderlined(), t.isStrike(), 1.0, false, false);
				if (g instanceof UrfGraphics) ((UrfGraphics)g).endText();
			}
			catch (RuntimeException ex)
			{
				// Closes the URF text block here too, so drawInRect failing after beginText does
				// not leave it open.
				if (g instanceof UrfGraphics) ((UrfGraphics)g).endText();
				// plain single line when the layout engine can't take the text
				FontMetrics fm = g.getFontMetrics(f);
				int tx = r.x + BarcodeSymbol.align(r.width, fm.stringWidth(value), t.getHAlign());
				int ty = r.y + BarcodeSymbol.align(r.height, fm.getHeight(), t.getVAlign());
				// The fallback places the baseline at the aligned top plus the ascent.
				g.drawString(value, tx, ty + fm.getAscent());
			}
			g.setClip(clip);
		}
		// The border is drawn after the background and text, so it lies on top of them.
		drawBorder(g, t.getBorder(), x, y, w, h);
		g.setColor(oc);
		g.setFont(of);
	}

	private void drawRectangle(Graphics2D g, RectangleItem r)
	{
		Color oc = g.getColor();
		Stroke os = g.getStroke();
		// Rounded edges use an arc of twice the edge width: edge width 5 gives arc 10; a negative
		// width gives 0, a plain rectangle.
		int arc = r.getEdgeType() > 0 ? Math.max(0, r.getEdgeWidth()) * 2 : 0;
		if (applyBack(g, r))
		{
			// Fill comes before the outline so the outline stays visible.
			if (arc > 0) g.fillRoundRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), arc, arc);
			else g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}
		if (applyLine(g, r.getLineId()))
		{
			if (arc > 0) g.drawRoundRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), arc, arc);
			else g.drawRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}
		g.setColor(oc);
		g.setStroke(os);
	}

	private void drawLine(Graphics2D g, LineItem l)
	{
		Color oc = g.getColor();
		Stroke os = g.getStroke();
		if (applyLine(g, l.getLineId()))
		{
			int x = l.getX(), y = l.getY(), w = l.getWidth(), h = l.getHeight();
			// Direction 1 runs from bottom-left to top-right; any other value from top-left to
			// bottom-right.
			if (l.getDirection() == 1) g.drawLine(x, y + h, x + w, y);
			else g.drawLine(x, y, x + w, y + h);
		}
		g.setColor(oc);
		g.setStroke(os);
	}

	private void drawEllipse(Graphics2D g, LineRefItem e)
	{
		Color oc = g.getColor();
		Stroke os = g.getStroke();
		// Fill, then outline, each only when its style says so.
		if (applyBack(g, e)) g.fillOval(e.getX(), e.getY(), e.getWidth(), e.getHeight());
		if (applyLine(g, e.getLineId())) g.drawOval(e.getX(), e.getY(), e.getWidth(), e.getHeight());
		g.setColor(oc);
		g.setStroke(os);
	}

	/** The image of a path (absolute, URL or under the document's folder), loaded once per document. */
	Image loadImage(String path)
	{
		String p = this.context.resolvePath(path);
		// An empty resolved path returns null without touching the cache.
		if (p.length() == 0) return null;
		Object o = this.images.get(p);
		if (o instanceof Image) return (Image)o;
		// A cached non-Image value marks an earlier failure, so the file or URL is not read again.
		if (o != null) return null;
		Image img = null;
		try
		{
			String lower = p.toLowerCase();
			img = (lower.startsWith("http://") || lower.startsWith("https://")) ? ImageIO.read(new URL(p)) : ImageIO.read(new File(p));
		}
		catch (Exception ex){System.out.println("UbiDocument.renderPage: image " + p + ": " + ex.getMessage());}
		// Boolean.FALSE is stored instead of null, which a Hashtable cannot hold.
		this.images.put(p, img == null ? (Object)Boolean.FALSE : img);
		return img;
	}

	private void drawImageItem(Graphics2D g, ImageItem it)
	{
		int x = it.getX(), y = it.getY(), w = it.getWidth(), h = it.getHeight();
		ImageInfo info = this.context.getImageInfo(it.getObjectId());
		Color oc = g.getColor();
		if (applyBack(g, it)) g.fillRect(x, y, w, h);
		// Colour restored at once; drawImage does not use it.
		g.setColor(oc);
		Image img = info == null ? null : loadImage(info.getPath());
		if (img != null)
		{
			int iw = img.getWidth(null), ih = img.getHeight(null);
			int dw = w, dh = h;
			if (info.isKeepRatio() && iw > 0 && ih > 0)
			{
				// Fits inside the box by the smaller factor: image 200x200 in box 100x50 gives s =
				// 0.25, drawn 50x50 and then aligned in the box.
				double s = Math.min((double)w / iw, (double)h / ih);
				dw = (int)Math.round(iw * s);
				dh = (int)Math.round(ih * s);
			}
			int dx = x + BarcodeSymbol.align(w, dw, it.getHAlign());
			int dy = y + BarcodeSymbol.align(h, dh, it.getVAlign());
			Composite ocomp = g.getComposite();
			// Transparency is a percentage: 30 gives alpha 0.7, 100 gives 0; values outside 1 to
			// 100 draw opaque.
			if (info.getTransparency() > 0 && info.getTransparency() <= 100)
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, 1f - info.getTransparency() / 100f)));
			g.drawImage(img, dx, dy, dw, dh, null);
			g.setComposite(ocomp);
		}
		drawBorder(g, it.getBorderId(), x, y, w, h);
	}

	private void drawBarcode(Graphics2D g, BarcodeItem b)
	{
		int x = b.getX(), y = b.getY(), w = b.getWidth(), h = b.getHeight();
		// Saved so the rotation below can be undone.
		AffineTransform ot = g.getTransform();
		Color oc = g.getColor();
		if (b.getRotate() != 0)
		{
			// rotated about the box centre; a quarter turn swaps the symbol's box
			g.rotate(Math.toRadians(b.getRotate()), x + w / 2.0, y + h / 2.0);
		}
		// A ready image wins over the symbol objects and is stretched to the box.
		if (b.getImage() != null) g.drawImage(b.getImage(), x, y, w, h, null);
		else
		{
			BarcodeSymbol sym;
			// Kinds other than QR, PDF417 and DataMatrix draw the linear bar code.
			switch (BarcodeSymbol.kindOf(b.getBarcodeType(), b.getSubtype()))
			{
				case BarcodeSymbol.TYPE_QRCODE: sym = b.getQrCode(); break;
				case BarcodeSymbol.TYPE_PDF417: sym = b.getPdf417(); break;
				case BarcodeSymbol.TYPE_DATAMATRIX: sym = b.getDataMatrix(); break;
				default: sym = b.getBarCode();
			}
			if (sym != null) sym.draw(g, x, y);
		}
		// Transform restored before the border, so the border frames the unrotated box.
		g.setTransform(ot);
		g.setColor(oc);
		drawBorder(g, b.getBorderId(), x, y, w, h);
	}
}
