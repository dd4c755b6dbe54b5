package com.quadebex.export;

/**
 * The page setup the office document writers (DOCX, PPTX, RTF) are made with: the output path,
 * orientation, paper name, page size and margins in points.
 */
public abstract class PageDocument {
	protected final String path;
	protected final boolean landscape;
	protected final String paperName;
	protected final int width, height, marginLeft, marginTop, marginRight, marginBottom;

	protected PageDocument(String path, boolean landscape, String paperName, int width, int height, int marginLeft,
			int marginTop, int marginRight, int marginBottom) {
		this.path = path;
		this.landscape = landscape;
		this.paperName = paperName;
		this.width = width;
		this.height = height;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
	}

	/** Whether the page lies wide: landscape, or wider than tall. */
	protected boolean wide() {
		return landscape || width > height;
	}

	/** The width of the page as it lies: the longer side when wide. */
	protected int pageWidth() {
		return wide() ? Math.max(width, height) : width;
	}

	/** The height of the page as it lies: the shorter side when wide. */
	protected int pageHeight() {
		return wide() ? Math.min(width, height) : height;
	}
}
