package docx;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics one DocxDocument draws all its pages with; beginPage (on the document) and endPage
 * bracket each page.
 */
public class DocxGraphics extends PageGraphics2D {
	final DocxDocument document;

	DocxGraphics(DocxDocument document) {
		this.document = document;
	}

	/** Ends the page begun with DocxDocument.beginPage. */
	public void endPage() {
		throw new UnsupportedOperationException("DOCX page writer is not written yet");
	}
}
