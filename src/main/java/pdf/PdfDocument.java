package pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;

import java.awt.Graphics2D;

/**
 * A PDF document over OpenPDF's Document, with no margins (pages are drawn at absolute positions
 * through a graphics). The graphics of the current page is disposed, which writes it to the page,
 * before the next page starts and before the document closes.
 */
public class PdfDocument extends Document {
	private Graphics2D pageGraphics;

	public PdfDocument(Rectangle pageSize) {
		super(pageSize, 0, 0, 0, 0);
	}

	/** Called by pdfwriter.PdfContent for each graphics it makes on this document's pages. */
	public void setPageGraphics(Graphics2D graphics) {
		if (pageGraphics != null && pageGraphics != graphics) {
			pageGraphics.dispose();
		}
		pageGraphics = graphics;
	}

	private void flushGraphics() {
		if (pageGraphics != null) {
			pageGraphics.dispose();
			pageGraphics = null;
		}
	}

	@Override
	public boolean newPage() {
		flushGraphics();
		return super.newPage();
	}

	@Override
	public void close() {
		flushGraphics();
		super.close();
	}
}
