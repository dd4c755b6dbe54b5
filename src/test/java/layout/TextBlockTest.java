package layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.report.TextStyleList;
import app.report.TextStyleSpan;

/** Plain (TextBlock) and rich (TextLayout2) text measured and drawn in a rectangle. */
class TextBlockTest {

	static BufferedImage image() {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 120, 120);
		return image;
	}

	/** A canvas on the image, in black Dialog 12. */
	static Graphics2D canvas(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setColor(Color.black);
		g.setFont(new Font("Dialog", Font.PLAIN, 12));
		return g;
	}

	static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** The block measured once and drawn twice, as on each repaint, on fresh canvases: the same pixels both times. */
	static void drawsTheSameAgain(TextBlock block, int alignY) {
		block.applyFont(canvas(image()), "Dialog", Font.PLAIN, 12);
		int[] first = null;
		for (int i = 0; i < 2; i++) {
			BufferedImage image = image();
			Graphics2D g = canvas(image);
			block.drawInRect(g, new Rectangle(0, 0, 60, 100), 0, alignY, false, false, 1.0, false, false);
			if (first == null)
				first = pixels(image);
			else
				assertTrue(Arrays.equals(first, pixels(image)), "the second drawing differs from the first");
		}
	}

	@Test
	void drawingAgainGivesTheSamePicture() {
		// Turned by 270 degrees, more text than the box holds.
		TextBlock block = new TextBlock("some words that wrap over more lines than the box has room for");
		block.setRotation(4);
		drawsTheSameAgain(block, 0);
		// Stacked columns with a tab and spaces, spread over the column height.
		block = new TextBlock("a\tb c");
		block.setRotation(1);
		drawsTheSameAgain(block, 0);
		drawsTheSameAgain(block, 3);
	}

	@Test
	void emptyTextLeavesTheCallersFont() {
		Graphics2D g = canvas(image());
		Font font = g.getFont();
		TextBlock block = new TextBlock("");
		block.applyFont(g, font.getName(), font.getStyle(), font.getSize());
		block.drawInRect(g, new Rectangle(0, 0, 60, 20), 0, 0, false, false, 2.0, false, false);
		assertEquals(font, g.getFont());
	}

	@Test
	void styledTextGivesEveryCharacterItsWidth() {
		// A bold run over all but the last character: the last one keeps its width too.
		TextStyleList runs = new TextStyleList();
		TextStyleSpan bold = runs.createSpan(0, 3);
		bold.fontStyle = Font.BOLD;
		runs.addSpan(bold);
		TextLayout2 layout = new TextLayout2("Bold.", runs);
		layout.applyFont(canvas(image()), "Dialog", Font.PLAIN, 12);
		assertTrue(layout.getAdvances()[4] > 0, "no width for the last character");
	}

	/** The colour at (2, 2), inside the first line, after the runs are drawn in red text. */
	static int cornerAfterDrawing(TextStyleList runs) {
		BufferedImage image = image();
		Graphics2D g = canvas(image);
		g.setColor(Color.red);
		TextLayout2 layout = new TextLayout2("highlighted", runs);
		layout.applyFont(g, "Dialog", Font.PLAIN, 12);
		layout.drawInRect(g, new Rectangle(0, 0, 120, 40), 0, 0, false, false, 1.0, false, false);
		return image.getRGB(2, 2) & 0xffffff;
	}

	@Test
	void highlightsArePainted() {
		// The item's highlight, in the text colour.
		TextStyleList runs = new TextStyleList();
		runs.defaultNoHighlight = false;
		runs.defaultHighlight = Color.red;
		runs.addSpan(runs.createSpan(0, 3));
		assertEquals(0xff0000, cornerAfterDrawing(runs));
		// A run's own highlight.
		runs = new TextStyleList();
		TextStyleSpan run = runs.createSpan(0, 3);
		run.noHighlight = false;
		run.highlight = Color.yellow;
		runs.addSpan(run);
		assertEquals(0xffff00, cornerAfterDrawing(runs));
	}
}
