package com.quadebex.export.pptx;

import com.quadebex.export.PageGraphics2D;

/**
 * The graphics one PptxDocument draws all its slides with; beginSlide (on the document) and
 * endSlide bracket each slide. What is drawn between them is recorded and written as that slide's
 * shapes.
 */
public class PptxGraphics extends PageGraphics2D.Recording {
	final PptxDocument document;

	PptxGraphics(PptxDocument document) {
		this.document = document;
	}

	/** Ends the slide begun with PptxDocument.beginSlide. */
	public void endSlide() {
		document.writeSlide(getItems());
		clearItems();
	}
}
