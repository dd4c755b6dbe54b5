package hwp;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics of an HwpDocumentWriter: what is drawn between startPage and endPage is recorded
 * and becomes one page of the HWP document.
 */
public class HwpPageWriter extends PageGraphics2D.Recording {
	final HwpDocumentWriter writer;

	HwpPageWriter(HwpDocumentWriter writer) {
		this.writer = writer;
	}

	public void endPage() {
		writer.writePage(getItems());
		clearItems();
	}
}
