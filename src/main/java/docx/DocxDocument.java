package docx;

import java.awt.Graphics2D;

/**
 * A Word (.docx) document of absolutely placed pages.
 */
public class DocxDocument {
	final int version;
	final String path;
	final String paperName;
	final boolean landscape;
	final String paperSize;
	final int width, height, marginLeft, marginTop, marginRight, marginBottom;

	public DocxDocument(int version, String path, String paperName, boolean landscape, String paperSize,
			int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		this.version = version;
		this.path = path;
		this.paperName = paperName;
		this.landscape = landscape;
		this.paperSize = paperSize;
		this.width = width;
		this.height = height;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
	}

	/** The one graphics all pages are drawn with. */
	public Graphics2D createGraphics() {
		return new DocxGraphics(this);
	}

	public void beginPage(DocxGraphics graphics) {
		throw new UnsupportedOperationException("DOCX writer is not written yet");
	}

	public void save() {
		throw new UnsupportedOperationException("DOCX writer is not written yet");
	}
}
