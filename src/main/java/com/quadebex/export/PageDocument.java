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
}
