package com.quadebex.export.pptx;

import java.awt.Graphics2D;

/**
 * A PowerPoint (.pptx) document, one slide per page. Margins are given right, bottom, left, top.
 */
public class PptxDocument {
	final String path;
	final String paperSize;
	final boolean landscape;
	final String paperName;
	final int width, height, marginRight, marginBottom, marginLeft, marginTop;
	boolean startPageFit;

	public PptxDocument(String path, String paperSize, boolean landscape, String paperName, int width, int height,
			int marginRight, int marginBottom, int marginLeft, int marginTop) {
		this.path = path;
		this.paperSize = paperSize;
		this.landscape = landscape;
		this.paperName = paperName;
		this.width = width;
		this.height = height;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
	}

	public void setStartPageFit(boolean fit) {
		this.startPageFit = fit;
	}

	/** The one graphics all slides are drawn with. */
	public Graphics2D createGraphics() {
		return new PptxGraphics(this);
	}

	public void beginSlide(PptxGraphics graphics) {
		throw new UnsupportedOperationException("PPTX writer is not written yet");
	}

	public void close() {
		throw new UnsupportedOperationException("PPTX writer is not written yet");
	}
}
