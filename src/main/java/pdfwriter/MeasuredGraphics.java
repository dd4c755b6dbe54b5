package pdfwriter;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.Font;

/**
 * The Graphics2D that draws onto a PDF page (OpenPDF PdfGraphics2D), with a drawing scale and a
 * string width measured in the current font. Parts of a string the current font's PDF font has no
 * glyphs for are drawn in a fallback font of the FontMapper, at the positions the AWT font gives.
 */
public class MeasuredGraphics extends PdfGraphics2D {
	private double drawScale = 1.0;
	private final FontMapper fonts;

	public MeasuredGraphics(PdfContentByte content, float width, float height, FontMapper fontMapper) {
		super(content, width, height, fontMapper, false, false, 0.95f);
		this.fonts = fontMapper;
	}

	@Override
	public void drawString(String s, float x, float y) {
		Font font = getFont();
		BaseFont base = fonts == null || s == null ? null : fonts.awtToPdf(font);
		if (base == null || covers(base, s, 0, s.length())) {
			super.drawString(s, x, y);
			return;
		}
		// runs of characters the PDF font has / lacks; spaces stay with the run they are in
		float dx = 0;
		int start = 0;
		while (start < s.length()) {
			boolean has = base.charExists(s.charAt(start));
			int end = start + 1;
			while (end < s.length() && (Character.isWhitespace(s.charAt(end)) || base.charExists(s.charAt(end)) == has)) {
				end++;
			}
			String run = s.substring(start, end);
			Font fallback = has ? null : fonts.fallbackFont(font, run);
			if (fallback != null) {
				setFont(fallback);
				super.drawString(run, x + dx, y);
				setFont(font);
			} else {
				super.drawString(run, x + dx, y);
			}
			dx += (float) font.getStringBounds(run, getFontRenderContext()).getWidth();
			start = end;
		}
	}

	private static boolean covers(BaseFont base, String s, int from, int to) {
		for (int i = from; i < to; i++) {
			char c = s.charAt(i);
			if (!Character.isWhitespace(c) && !base.charExists(c)) {
				return false;
			}
		}
		return true;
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

	/** The width of s in the current font. */
	public float stringWidth(String s) {
		if (s == null || s.length() == 0) {
			return 0.0F;
		}
		return (float) getFont().getStringBounds(s, getFontRenderContext()).getWidth();
	}
}
