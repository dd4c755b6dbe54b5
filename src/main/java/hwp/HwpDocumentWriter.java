package hwp;

import java.awt.Graphics2D;

/**
 * Writes an HWP file: page size, printable size and left/top margin in points.
 */
public class HwpDocumentWriter {
	final String path;
	final int pageWidth, pageHeight, printableWidth, printableHeight, marginLeft, marginTop;
	boolean objectSelectable;
	private final HwpPageWriter pageWriter;

	public HwpDocumentWriter(String path, int pageWidth, int pageHeight, int printableWidth, int printableHeight,
			int marginLeft, int marginTop) {
		this.path = path;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.printableWidth = printableWidth;
		this.printableHeight = printableHeight;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.pageWriter = new HwpPageWriter(this);
	}

	public void setObjectSelectable(boolean selectable) {
		this.objectSelectable = selectable;
	}

	/** The page writer all pages are drawn with. */
	public Graphics2D getGraphics() {
		return pageWriter;
	}

	public void startPage() {
		throw new UnsupportedOperationException("HWP writer is not written yet");
	}

	public void finish() {
		throw new UnsupportedOperationException("HWP writer is not written yet");
	}
}
