package com.quadebex.export.pptx;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics one PptxDocument draws all its slides with; beginSlide (on the document) and
 * endSlide bracket each slide.
 */
public class PptxGraphics extends PageGraphics2D {
	final PptxDocument document;

	PptxGraphics(PptxDocument document) {
		this.document = document;
	}

	/** Ends the slide begun with PptxDocument.beginSlide. */
	public void endSlide() {
		throw new UnsupportedOperationException("PPTX slide writer is not written yet");
	}
}
