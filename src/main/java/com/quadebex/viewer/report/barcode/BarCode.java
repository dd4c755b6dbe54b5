/*
 * Draws a one-dimensional barcode item with zxing. getFormat picks the symbology, encode produces
 * a single row of modules, and draw fits that row into the item's box with halign/valign, draws
 * each run of dark modules as one rectangle and optionally places the text centred beneath. Any
 * encoding or drawing failure is caught in draw and printed, not thrown.
 */
package com.quadebex.viewer.report.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Linear barcodes (zxing). The symbology comes from subtype when it names one ("CODE128",
 * "CODE39", "CODE93", "CODABAR", "EAN13", "EAN8", "UPCA", "UPCE", "ITF"), else from type:
 * 0 CODE_128, 1 CODE_39, 2 CODE_93, 3 CODABAR, 4 EAN_13, 5 EAN_8, 6 UPC_A, 7 UPC_E, 8 ITF.
 * Bars are barWidthScale pixels per module (shrunk to fit); barHeightOption 0 fills the box
 * height (less the caption), otherwise it is the bar height in pixels. With textVisible the
 * text is drawn under the bars.
 */
public class BarCode extends BarcodeSymbol
{
	/**
	 * Indexed by type; a type outside 0–8 falls back to CODE_128 in getFormat.
	 */
	private static final BarcodeFormat[] BY_TYPE = {
		BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
		BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF};

	private int type;
	private String subtype;
	private Color back;
	private Color textColor;
	private Font textFont;
	private boolean textVisible;
	/**
	 * Pixels per module before shrinking to the box width.
	 */
	private double barWidthScale = 1;
	/**
	 * 0 means the bars fill the box height left over after the caption.
	 */
	private int barHeightOption = 0;

	public BarCode(int type, String subtype, Color fore, Color back, Color textColor, Font textFont, int halign, int valign,
		int width, int height, String text, boolean textVisible)
	{
		super(fore, halign, valign, width, height, text);
		this.type = type;
		this.subtype = subtype == null ? "" : subtype;
		this.back = back;
		this.textColor = textColor == null ? this.color : textColor;
		this.textFont = textFont;
		this.textVisible = textVisible;
	}

	/**
	 * Non-positive scales are ignored and the previous value kept.
	 */
	public final void setBarWidthScale(double s){if (s > 0) this.barWidthScale = s;}
	public final void setBarHeightOption(int n){this.barHeightOption = n;}

	public final BarcodeFormat getFormat()
	{
		// The subtype is normalised first, so "ean-13" or "Ean_13" both become "EAN13"; "I25" and
		// "Interleaved 2 of 5" also select ITF.
		String s = symbologyName(this.subtype);
		if (s.equals("CODE128")) return BarcodeFormat.CODE_128;
		if (s.equals("CODE39")) return BarcodeFormat.CODE_39;
		if (s.equals("CODE93")) return BarcodeFormat.CODE_93;
		if (s.equals("CODABAR")) return BarcodeFormat.CODABAR;
		if (s.equals("EAN13")) return BarcodeFormat.EAN_13;
		if (s.equals("EAN8")) return BarcodeFormat.EAN_8;
		if (s.equals("UPCA")) return BarcodeFormat.UPC_A;
		if (s.equals("UPCE")) return BarcodeFormat.UPC_E;
		if (s.equals("ITF") || s.equals("I25") || s.equals("INTERLEAVED2OF5")) return BarcodeFormat.ITF;
		return (this.type >= 0 && this.type < BY_TYPE.length) ? BY_TYPE[this.type] : BarcodeFormat.CODE_128;
	}

	/** One row of modules. */
	public final BitMatrix encode() throws Exception
	{
		Map hints = new HashMap();
		// A margin of 0 leaves no quiet zone; width 0 and height 1 make zxing return its minimum
		// size, one column per module.
		hints.put(EncodeHintType.MARGIN, Integer.valueOf(0));
		return new MultiFormatWriter().encode(this.text, getFormat(), 0, 1, hints);
	}

	@Override
	public void draw(Graphics2D g, int x, int y)
	{
		try
		{
			BitMatrix row = encode();
			int modules = row.getWidth();
			double mw = this.barWidthScale;
			// Modules are shrunk only when they overflow the box: 100 modules at scale 2 in a
			// 150-pixel box gives 200 > 150, so mw becomes 1.5.
			if (modules * mw > this.width && modules > 0) mw = (double)this.width / modules;
			int textH = 0;
			FontMetrics fm = null;
			if (this.textVisible && this.textFont != null)
			{
				fm = g.getFontMetrics(this.textFont);
				textH = fm.getHeight();
			}
			// With height 60 and a 15-pixel caption, option 0 gives 45 and option 50 is capped to
			// min(50, 45) = 45.
			int barH = this.barHeightOption > 0 ? Math.min(this.barHeightOption, this.height - textH) : this.height - textH;
			// If the caption leaves no room (height 10, caption 15 gives -5), the bars take the
			// whole box height and the caption overhangs it.
			if (barH < 1) barH = Math.max(1, this.height);
			int symW = (int)Math.round(modules * mw);
			int ox = x + align(this.width, symW, this.halign);
			int oy = y + align(this.height, barH + textH, this.valign);
			Color old = g.getColor();
			// The background covers only the symbol and caption, not the whole box.
			if (this.back != null){g.setColor(this.back); g.fillRect(ox, oy, symW, barH + textH);}
			g.setColor(this.color);
			int c = 0;
			// The middle row is read; with the one-row matrix this is row 0.
			int firstRow = row.getHeight() / 2;
			while (c < modules)
			{
				if (!row.get(c, firstRow)){c++; continue;}
				int s = c;
				while (c < modules && row.get(c, firstRow)) c++;
				// Both ends of a run are rounded from fractional positions, so adjacent bars don't
				// leave gaps; each bar is at least 1 pixel wide.
				int x0 = (int)Math.round(ox + s * mw), x1 = (int)Math.round(ox + c * mw);
				g.fillRect(x0, oy, Math.max(1, x1 - x0), barH);
			}
			if (fm != null)
			{
				Font oldFont = g.getFont();
				g.setFont(this.textFont);
				g.setColor(this.textColor);
				// The caption is centred under the symbol, with its baseline one ascent below the
				// bars.
				g.drawString(this.text, ox + (symW - fm.stringWidth(this.text)) / 2, oy + barH + fm.getAscent());
				g.setFont(oldFont);
			}
			g.setColor(old);
		}
		catch (Exception ex){System.out.println("BarCode: " + ex.getMessage());}
	}
}
