package pdfwriter;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;

/**
 * The Graphics2D that draws onto a PDF page (OpenPDF PdfGraphics2D), with a drawing scale and a
 * string width measured in the current font.
 */
public class MeasuredGraphics extends PdfGraphics2D {
	private double drawScale = 1.0;

	public MeasuredGraphics(PdfContentByte content, float width, float height, FontMapper fontMapper) {
		super(content, width, height, fontMapper, false, false, 0.95f);
	}

	/**
	 * Sets the scale of what is drawn next (1.0 = as laid out); the current transform is scaled by
	 * the change from the previous value.
	 */
	public void setScale(double scale) {
		if (scale <= 0 || scale == drawScale) {
			return;
		}
		double factor = scale / drawScale;
		scale(factor, factor);
		drawScale = scale;
	}

	public double getScale() {
		return drawScale;
	}

	/** The width of s in the current font. */
	public float stringWidth(String s) {
		if (s == null || s.length() == 0) {
			return 0.0F;
		}
		return (float) getFont().getStringBounds(s, getFontRenderContext()).getWidth();
	}
}
