package hml;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics of an HmlDocumentWriter: what is drawn between startPage and endPage becomes one
 * page of the HWPML document.
 */
public class HmlPageWriter extends PageGraphics2D {
	final HmlDocumentWriter writer;

	HmlPageWriter(HmlDocumentWriter writer) {
		this.writer = writer;
	}

	public void endPage() {
		throw new UnsupportedOperationException("HML page writer is not written yet");
	}
}
