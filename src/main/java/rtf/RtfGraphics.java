package rtf;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics one RtfDocument draws all its pages with; newPage (on the document) and endPage
 * bracket each page.
 */
public class RtfGraphics extends PageGraphics2D {
	final RtfDocument document;

	RtfGraphics(RtfDocument document) {
		this.document = document;
	}

	/** Ends the page begun with RtfDocument.newPage. */
	public void endPage() {
		throw new UnsupportedOperationException("RTF page writer is not written yet");
	}
}
