/*
 * Draws a QR code item with zxing. encode applies the error-correction level, character set and
 * zero margin. draw fits square integer-sized modules into the smaller side of the box through the
 * shared drawMatrix, printing any failure instead of throwing.
 */
package com.quadebex.viewer.report.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code (zxing): error correction L/M/Q/H, modules of cellSize pixels (shrunk to fit the box),
 * text encoded in the given character set.
 */
public class QRCode extends BarcodeSymbol
{
	private String errorCorrect = "M";
	private int cellSize = 2;
	private String encodeMode = "UTF-8";

	public QRCode(Color c, int halign, int valign, int w, int h, String text){super(c, halign, valign, w, h, text);}

	/**
	 * The level is upper-cased so "h" selects H; blank values keep the current setting.
	 */
	public final void setQrcodeErrorCorrect(String s){if (s != null && s.trim().length() > 0) this.errorCorrect = s.trim().toUpperCase();}
	public final void setCellSize(int n){if (n > 0) this.cellSize = n;}
	public final void setQrcodeEncodeMode(String s){if (s != null && s.trim().length() > 0) this.encodeMode = s.trim();}

	public final BitMatrix encode() throws Exception
	{
		Map hints = new HashMap();
		ErrorCorrectionLevel level;
		// An unknown level such as "X" makes valueOf throw and falls back to M.
		try{level = ErrorCorrectionLevel.valueOf(this.errorCorrect);}catch (IllegalArgumentException ex){level = ErrorCorrectionLevel.M;}
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		hints.put(EncodeHintType.CHARACTER_SET, this.encodeMode);
		// A margin of 0 drops the quiet zone, and size 0 returns one element per module.
		hints.put(EncodeHintType.MARGIN, Integer.valueOf(0));
		return new QRCodeWriter().encode(this.text, BarcodeFormat.QR_CODE, 0, 0, hints);
	}

	@Override
	public void draw(Graphics2D g, int x, int y)
	{
		try
		{
			BitMatrix m = encode();
			int n = Math.max(m.getWidth(), m.getHeight());
			double cell = this.cellSize;
			// Shrinking uses integer division of the smaller box side: 25 modules, cellSize 2 and
			// a 40×60 box give 50 > 40, so cell = 40/25 = 1; the cell is never below 1.
			if (n * cell > Math.min(this.width, this.height) && n > 0) cell = Math.max(1, Math.min(this.width, this.height) / n);
			drawMatrix(g, x, y, m, cell, cell);
		}
		catch (Exception ex){System.out.println("QRCode: " + ex.getMessage());}
	}
}
