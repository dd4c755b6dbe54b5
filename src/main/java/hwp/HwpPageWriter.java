package hwp;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics of an HwpDocumentWriter: what is drawn between startPage and endPage becomes one
 * page of the HWP document.
 */
public class HwpPageWriter extends PageGraphics2D {
	final HwpDocumentWriter writer;

	HwpPageWriter(HwpDocumentWriter writer) {
		this.writer = writer;
	}

	public void endPage() {
		throw new UnsupportedOperationException("HWP page writer is not written yet");
	}
}
