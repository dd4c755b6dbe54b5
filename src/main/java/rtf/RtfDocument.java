package rtf;

import java.awt.Graphics2D;

/**
 * An RTF document of absolutely placed pages. Margins are given right, bottom, left, top.
 */
public class RtfDocument {
	final String path;
	final boolean landscape;
	final String paperName;
	final int width, height, marginRight, marginBottom, marginLeft, marginTop;

	public RtfDocument(String path, boolean landscape, String paperName, int width, int height, int marginRight,
			int marginBottom, int marginLeft, int marginTop) {
		this.path = path;
		this.landscape = landscape;
		this.paperName = paperName;
		this.width = width;
		this.height = height;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
	}

	/** The one graphics all pages are drawn with. */
	public Graphics2D createGraphics() {
		return new RtfGraphics(this);
	}

	public void newPage() {
		throw new UnsupportedOperationException("RTF writer is not written yet");
	}

	public void close() {
		throw new UnsupportedOperationException("RTF writer is not written yet");
	}
}
