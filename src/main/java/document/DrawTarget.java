/*
 * Declares what a report renderer calls on a drawing target: text, images, rectangles and ellipses
 * placed by left, top, width and height, plus setters for font, bold, italic, colours, line width
 * and style, alignment, attributes, object type and number format.
 */
package document;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

/**
 * A drawing target that records report items as spreadsheet cells and objects instead of
 * painting them (imaging.RecordingGraphics).
 */
public interface DrawTarget {

	void drawString2(double left, double top, double width, double height, String string);

	void placeImage(double left, double top, double width, double height, Image image);

	/**
	 * Takes the same placement as placeImage, plus a fixedSize flag.
	 */
	void placeImageOpt(double left, double top, double width, double height, Image image, boolean fixedSize);

	void addRectangle(double left, double top, double width, double height, Color fillColor, int penScale, int penStyle, Color penColor, boolean shadow, int shape);

	void addEllipse(double left, double top, double width, double height, Color fillColor, Color penColor);

	/**
	 * Takes the same three arguments that PdfUtil.createFont passes to java.awt.Font.
	 */
	void setFontSpec(String name, int style, int size);

	void setBold(boolean mode);

	void setItalic(boolean mode);

	void setTextColor(Color color);

	void setBackground(Color color);

	void setLineWidth(int width);

	void setLineStyle(int style);

	void setTextAlign(int align);

	void setAttributes(Hashtable attributes);

	void setObjectType(String type);

	void setNumberFormat(String pattern);
}
