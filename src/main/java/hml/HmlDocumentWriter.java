package hml;

import java.awt.Graphics2D;

/**
 * Writes an HWPML (.hml) document: page size and the top, left, bottom, right margins in points.
 */
public class HmlDocumentWriter {
	final String path;
	final int pageWidth, pageHeight, marginTop, marginLeft, marginBottom, marginRight;
	boolean objectSelectable;
	boolean tableProtect;
	private final HmlPageWriter pageWriter;

	public HmlDocumentWriter(String path, int pageWidth, int pageHeight, int marginTop, int marginLeft,
			int marginBottom, int marginRight) {
		this.path = path;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.marginTop = marginTop;
		this.marginLeft = marginLeft;
		this.marginBottom = marginBottom;
		this.marginRight = marginRight;
		this.pageWriter = new HmlPageWriter(this);
	}

	public void setObjectSelectable(boolean selectable) {
		this.objectSelectable = selectable;
	}

	public void setTableProtect(boolean protect) {
		this.tableProtect = protect;
	}

	/** The page writer all pages are drawn with. */
	public Graphics2D getGraphics() {
		return pageWriter;
	}

	public void startPage() {
		throw new UnsupportedOperationException("HML writer is not written yet");
	}

	public void finish() {
		throw new UnsupportedOperationException("HML writer is not written yet");
	}
}
