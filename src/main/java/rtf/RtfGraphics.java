package rtf;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics one RtfDocument draws all its pages with; newPage (on the document) and endPage
 * bracket each page. What is drawn between them is recorded and written as that page's shapes.
 */
public class RtfGraphics extends PageGraphics2D.Recording {
	final RtfDocument document;

	RtfGraphics(RtfDocument document) {
		this.document = document;
	}

	/** Ends the page begun with RtfDocument.newPage. */
	public void endPage() {
		document.writePage(getItems());
		clearItems();
	}
}
