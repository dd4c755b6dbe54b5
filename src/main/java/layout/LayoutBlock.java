package layout;

import html.layout.FontFallbackResolver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A block of text that can be measured and drawn in a rectangle: plain single-style text
 * (TextBlock) or rich text with runs (TextLayout2).
 */
public interface LayoutBlock {

	/** Drops the per-character data; the block cannot be used afterwards. */
	void release();

	void setRotation(int direction);

	void setHighlightColor(Color color);

	void setTransparent(boolean state);

	void setUnderline(boolean state);

	void setStrikethrough(boolean state);

	void setSuperscript(boolean state);

	void setSubscript(boolean state);

	/** Total advance of all characters. */
	int getTextWidth();

	/** Sets the font on the graphics and lays the text out with it. */
	boolean applyFont(Graphics g, String fontName, int fontStyle, int fontSize);

	boolean computeLayout(Graphics g, double fontSize);

	boolean computeLayoutWithWidths(Graphics g, double fontSize, int[] previousCharWidths);

	/** Per-character advances (the internal array). */
	double[] getAdvances();

	/** End of the last line that fitted at the last measure, or -1. */
	int getOverflowIndex();

	void drawInRect(Graphics g, Rectangle r, int alignX, int alignY, boolean ul, boolean st, double scale, boolean measure, boolean justify);

	/** Breaks the text into lines for the rectangle and returns the text height. */
	int measureHeight(Graphics g, Rectangle rect, boolean useWidths);

	void setFallbackResolver(FontFallbackResolver resolver);
}
