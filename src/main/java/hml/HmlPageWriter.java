package hml;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics of an HmlDocumentWriter: what is drawn between startPage and endPage is recorded
 * and becomes one page of the HWPML document.
 */
public class HmlPageWriter extends PageGraphics2D.Recording {
	final HmlDocumentWriter writer;

	HmlPageWriter(HmlDocumentWriter writer) {
		this.writer = writer;
	}

	public void endPage() {
		writer.writePage(getItems());
		clearItems();
	}
}
