package com.quadebex.viewer.report.barcode;

import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * PDF417 (zxing encoder, error correction level 2). The symbol is scaled to the box width; rows
 * are 3 x heightScale module widths high (at most the box height).
 */
public class PDF417 extends BarcodeSymbol
{
	private double heightScale = 1;

	public PDF417(Color c, int halign, int valign, int w, int h, String text){super(c, halign, valign, w, h, text);}

	public final void setHeightScale(double s){if (s > 0) this.heightScale = s;}

	/** Module matrix, one matrix row per symbol row; draw() makes each row 3 x heightScale modules high. */
	public final BitMatrix encode() throws Exception
	{
		com.google.zxing.pdf417.encoder.PDF417 enc = new com.google.zxing.pdf417.encoder.PDF417();
		enc.generateBarcodeLogic(this.text, 2);
		byte[][] rows = enc.getBarcodeMatrix().getMatrix();
		int h = rows.length, w = h > 0 ? rows[0].length : 0;
		BitMatrix m = new BitMatrix(Math.max(1, w), Math.max(1, h));
		for (int r = 0; r < h; r++)
			for (int c = 0; c < w; c++)
				if (rows[r][c] == 1) m.set(c, h - 1 - r);	// zxing hands the rows bottom-up
		return m;
	}

	@Override
	public void draw(Graphics2D g, int x, int y)
	{
		try
		{
			BitMatrix m = encode();
			double mw = Math.max(1.0, Math.floor((double)this.width / m.getWidth()));
			// rows three modules high (the symbology's usual minimum) times heightScale
			double mh = mw * 3 * this.heightScale;
			if (mh * m.getHeight() > this.height) mh = Math.max(1.0, (double)this.height / m.getHeight());
			drawMatrix(g, x, y, m, mw, mh);
		}
		catch (Exception ex){System.out.println("PDF417: " + ex.getMessage());}
	}
}
