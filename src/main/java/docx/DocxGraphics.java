package docx;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics one DocxDocument draws all its pages with; beginPage (on the document) and endPage
 * bracket each page. What is drawn between them is recorded and written as that page's shapes.
 */
public class DocxGraphics extends PageGraphics2D.Recording {
	final DocxDocument document;

	DocxGraphics(DocxDocument document) {
		this.document = document;
	}

	/** Ends the page begun with DocxDocument.beginPage. */
	public void endPage() {
		document.writePage(getItems());
		clearItems();
	}
}
