package com.quadebex.viewer.report.barcode;

import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Common part of the barcode symbols: colour, alignment inside the item's box and the drawing of
 * an encoded module matrix with Graphics2D.
 */
public abstract class BarcodeSymbol
{
	/**
	 * Barcode item types beyond the linear ones of BarCode (0-8): the two-dimensional symbols.
	 * A subtype naming the symbol ("QRCODE", "PDF417", "DATAMATRIX") selects it as well.
	 */
	public static final int TYPE_PDF417 = 9;
	public static final int TYPE_DATAMATRIX = 10;
	public static final int TYPE_QRCODE = 11;

	/** The symbol kind of a barcode item's type and subtype: 0 linear, or one of the TYPE_ values above. */
	public static int kindOf(int type, String subtype)
	{
		String s = symbologyName(subtype);
		if (type == TYPE_QRCODE || s.equals("QR") || s.equals("QRCODE")) return TYPE_QRCODE;
		if (type == TYPE_PDF417 || s.equals("PDF417")) return TYPE_PDF417;
		if (type == TYPE_DATAMATRIX || s.startsWith("DATAMATRIX")) return TYPE_DATAMATRIX;
		return 0;
	}

	/** A subtype as the name of a symbology: upper case without "_", "-" and spaces; null gives "". */
	static String symbologyName(String subtype)
	{
		return subtype == null ? "" : subtype.toUpperCase().replace("_", "").replace("-", "").replace(" ", "");
	}

	protected Color color;
	protected int halign;
	protected int valign;
	protected int width;
	protected int height;
	protected String text;

	protected BarcodeSymbol(Color color, int halign, int valign, int width, int height, String text)
	{
		this.color = color == null ? Color.black : color;
		this.halign = halign;
		this.valign = valign;
		this.width = width;
		this.height = height;
		this.text = text == null ? "" : text;
	}

	public final String getText(){return this.text;}
	public final int getWidth(){return this.width;}
	public final int getHeight(){return this.height;}

	/** Draws the symbol inside the box whose top-left corner is (x,y). */
	public abstract void draw(Graphics2D g, int x, int y);

	/** Offset of a w-wide part inside a box of size box for alignment 0 (start), 1 (centre), 2 (end). */
	public static int align(int box, int w, int a)
	{
		if (a == 1) return (box - w) / 2;
		if (a == 2) return box - w;
		return 0;
	}

	/** Draws a matrix with modules of mw x mh pixels aligned in the box. */
	protected final void drawMatrix(Graphics2D g, int x, int y, BitMatrix m, double mw, double mh)
	{
		if (m == null) return;
		int w = (int)Math.round(m.getWidth() * mw);
		int h = (int)Math.round(m.getHeight() * mh);
		double ox = x + align(this.width, w, this.halign);
		double oy = y + align(this.height, h, this.valign);
		Color old = g.getColor();
		g.setColor(this.color);
		for (int r = 0; r < m.getHeight(); r++)
		{
			int c = 0;
			while (c < m.getWidth())
			{
				if (!m.get(c, r)){c++; continue;}
				int s = c;
				while (c < m.getWidth() && m.get(c, r)) c++;
				int x0 = (int)Math.round(ox + s * mw), x1 = (int)Math.round(ox + c * mw);
				int y0 = (int)Math.round(oy + r * mh), y1 = (int)Math.round(oy + (r + 1) * mh);
				g.fillRect(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
			}
		}
		g.setColor(old);
	}
}
