package pdfwriter;

import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Graphics2D;

/**
 * The direct content of the PDF page being written (OpenPDF PdfContentByte).
 */
public class PdfContent {
	private final PdfContentByte content;
	private final pdf.PdfDocument document;

	PdfContent(PdfContentByte content, pdf.PdfDocument document) {
		this.content = content;
		this.document = document;
	}

	/**
	 * A graphics of width x height points on the current page. It is written to the page when the
	 * document starts the next page or closes.
	 */
	public Graphics2D createGraphics(float width, float height, FontMapper fontMapper) {
		MeasuredGraphics g = new MeasuredGraphics(content, width, height, fontMapper);
		if (document != null) {
			document.setPageGraphics(g);
		}
		return g;
	}
}
