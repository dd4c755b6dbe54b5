/*
 * Draws a DataMatrix item with zxing. encode turns the subtype into shape or fixed-size hints and
 * adds character-set hints when the text needs them. draw picks an integer module size that fits
 * the box and hands the matrix to the shared drawMatrix. Any failure is printed, not thrown.
 */
package com.quadebex.viewer.report.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * DataMatrix (zxing). subtype: "square", "rectangle" or a fixed size "RxC" (rows x columns);
 * anything else lets the encoder choose. Modules of dotPixels pixels (shrunk to fit the box).
 */
public class DataMatrix extends BarcodeSymbol
{
	private String subtype;
	private int dotPixels = 3;
	private String encodeMode = "UTF-8";

	public DataMatrix(String subtype, Color c, int halign, int valign, int w, int h, String text)
	{
		super(c, halign, valign, w, h, text);
		// Stored trimmed and lower-case, so "Square" and " RECT " match in encode.
		this.subtype = subtype == null ? "" : subtype.trim().toLowerCase();
	}

	public final void setDotPixels(int n){if (n > 0) this.dotPixels = n;}
	public final void setEncodeMode(String s){if (s != null && s.trim().length() > 0) this.encodeMode = s.trim();}

	public final BitMatrix encode() throws Exception
	{
		Map hints = new HashMap();
		// "square…" is tested before "rect…"; only when neither matches is an "RxC" size tried.
		if (this.subtype.startsWith("square")) hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
		else if (this.subtype.startsWith("rect")) hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
		else if (this.subtype.indexOf('x') > 0)
		{
			try
			{
				// "16x24" splits into rows 16 and columns 24, giving Dimension(24, 16); setting
				// minimum and maximum to it forces that size. Unparseable sizes are ignored and
				// the encoder chooses.
				String[] p = this.subtype.split("x");
				Dimension d = new Dimension(Integer.parseInt(p[1].trim()), Integer.parseInt(p[0].trim()));
				hints.put(EncodeHintType.MIN_SIZE, d);
				hints.put(EncodeHintType.MAX_SIZE, d);
			}
			catch (RuntimeException ex){}
		}
		boolean latin1 = true;
		// Text made only of chars up to 0xFF sends no charset hint: "Ab©" (© is 0xA9) stays
		// Latin-1, while any Hangul char switches to compact mode with encodeMode.
		for (int i = 0; i < this.text.length(); i++) if (this.text.charAt(i) > 0xff){latin1 = false; break;}
		if (!latin1)
		{
			hints.put(EncodeHintType.DATA_MATRIX_COMPACT, Boolean.TRUE);
			hints.put(EncodeHintType.CHARACTER_SET, this.encodeMode);
		}
		// Size 0 makes the writer return the symbol at one element per module.
		return new DataMatrixWriter().encode(this.text, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
	}

	@Override
	public void draw(Graphics2D g, int x, int y)
	{
		try
		{
			BitMatrix m = encode();
			double cell = this.dotPixels;
			// Cell sizes use integer division: 24 columns, dotPixels 3 and width 50 gives 72 > 50,
			// so cell = 50/24 = 2; with 16 rows and height 30, 32 > 30 gives min(2, 30/16 = 1) =
			// 1. The cell never drops below 1, so tiny boxes overflow.
			if (m.getWidth() * cell > this.width && m.getWidth() > 0) cell = Math.max(1, this.width / m.getWidth());
			if (m.getHeight() * cell > this.height && m.getHeight() > 0) cell = Math.max(1, Math.min(cell, this.height / m.getHeight()));
			drawMatrix(g, x, y, m, cell, cell);
		}
		catch (Exception ex){System.out.println("DataMatrix: " + ex.getMessage());}
	}
}
