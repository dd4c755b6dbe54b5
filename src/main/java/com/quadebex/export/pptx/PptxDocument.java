/*
 * Turns pages drawn with Java2D into a .pptx file through POI XSLF, one slide per recorded page.
 * createGraphics hands out a PptxGraphics; each page is bracketed by beginSlide, which starts
 * recording at the left/top margin, and PptxGraphics.endSlide, which passes the recorded items to
 * writeSlide. writeSlide maps each item to a text box, line, rectangle, oval or picture on a new
 * slide, and close then writes the shared XMLSlideShow to path.
 */
package com.quadebex.export.pptx;

import com.quadebex.export.PageGraphics2D.Item;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.common.usermodel.fonts.FontGroup;
import org.apache.poi.sl.usermodel.Insets2D;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.StrokeStyle;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextRun;

import com.quadebex.export.PageDocument;

/**
 * A PowerPoint (.pptx) document over POI XSLF, one slide per page: text boxes, lines, rectangles,
 * ovals and pictures where the page drew them. Margins are given right, bottom, left, top; sizes
 * in points.
 */
public class PptxDocument extends PageDocument {
	final String paperSize;
	boolean startPageFit;

	private final XMLSlideShow show = new XMLSlideShow();

	public PptxDocument(String path, String paperSize, boolean landscape, String paperName, int width, int height,
			int marginRight, int marginBottom, int marginLeft, int marginTop) {
		// Margins arrive right, bottom, left, top but the superclass takes them left, top, right,
		// bottom, hence the reordering.
		super(path, landscape, paperName, width, height, marginLeft, marginTop, marginRight, marginBottom);
		this.paperSize = paperSize;
		// The slide size is set once from the superclass's page size, so every slide has the same
		// dimensions.
		show.setPageSize(new Dimension(pageWidth(), pageHeight()));
	}

	public void setStartPageFit(boolean fit) {
		this.startPageFit = fit;
	}

	/** The one graphics all slides are drawn with. */
	public Graphics2D createGraphics() {
		return new PptxGraphics(this);
	}

	public void beginSlide(PptxGraphics graphics) {
		graphics.beginRecording(marginLeft, marginTop);
	}

	void writeSlide(List<Item> items) {
		XSLFSlide slide = show.createSlide();
		for (Item it : items) {
			switch (it.kind) {
			case Item.TEXT:
				XSLFTextBox box = slide.createTextBox();
				box.setAnchor(it.textBox());
				// Zero insets and no word wrap keep the text at exactly the anchor position the
				// page drew it at, on one line.
				box.setInsets(new Insets2D(0, 0, 0, 0));
				box.setWordWrap(false);
				// Clearing first leaves the paragraph added below as the box's only one.
				box.clearText();
				XSLFTextRun run = box.addNewTextParagraph().addNewTextRun();
				run.setText(it.text);
				run.setFontFamily(it.family());
				// The East Asian font group is set as well, so CJK characters use the same family
				// as Latin ones.
				run.setFontFamily(it.family(), FontGroup.EAST_ASIAN);
				// Sizes are rounded to hundredths with a floor of 1 point: 10.456 becomes
				// round(1045.6)/100 = 10.46, and 0.3 becomes 1.0.
				run.setFontSize(Math.max(1.0, Math.round(it.fontSize * 100) / 100.0));
				run.setFontColor(it.color);
				run.setBold(it.bold);
				run.setItalic(it.italic);
				break;
			case Item.LINE:
				XSLFAutoShape line = slide.createAutoShape();
				line.setShapeType(ShapeType.LINE);
				line.setAnchor(it.bounds());
				// A LINE shape runs from the top-left to the bottom-right corner of its anchor;
				// flipping it horizontally makes it run from bottom-left to top-right for rising
				// lines.
				if (it.rising()) {
					line.setFlipHorizontal(true);
				}
				stroke(line, it);
				break;
			case Item.RECT:
			case Item.OVAL:
				XSLFAutoShape shape = slide.createAutoShape();
				shape.setShapeType(it.kind == Item.RECT ? ShapeType.RECT : ShapeType.ELLIPSE);
				shape.setAnchor(it.bounds());
				// Filled shapes are drawn without an outline, and unfilled ones get the item's
				// stroke and no fill.
				if (it.fill != null) {
					shape.setFillColor(it.fill);
					shape.setLineColor(null);
				} else {
					shape.setFillColor(null);
					stroke(shape, it);
				}
				break;
			case Item.IMAGE:
				XSLFPictureData data = show.addPicture(it.png(), PictureData.PictureType.PNG);
				slide.createPicture(data).setAnchor(it.bounds());
				break;
			default:
				break;
			}
		}
	}

	private static void stroke(XSLFAutoShape shape, Item it) {
		shape.setLineColor(it.color);
		shape.setLineWidth(it.lineWidth);
		if (it.dashed) {
			shape.setLineDash(StrokeStyle.LineDash.DASH);
		}
	}

	public void close() throws IOException {
		// An empty presentation still gets one blank slide, so the written file holds at least one
		// slide.
		if (show.getSlides().isEmpty()) {
			show.createSlide();
		}
		// The document title comes from paperName.
		show.getProperties().getCoreProperties().setTitle(paperName);
		try (OutputStream out = new FileOutputStream(path)) {
			show.write(out);
		}
		show.close();
	}
}
