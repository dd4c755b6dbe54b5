package document;

import source.ImageSource;

/**
 * An ellipse on a spreadsheet page: its cell range (set when the page is laid out), its position
 * and size in points, fill and pen colours (PdfUtil.toColorIndex values).
 */
public class EllipseObject extends PlacedObject implements ImageSource {
	public int fillColor;
	public int penColor;

	public EllipseObject(int id, int startColumn, int startRow, int endColumn, int endRow, int left, int top, int width, int height,
			int fillColor, int penColor) {
		super(id, startColumn, startRow, endColumn, endRow, left, top, width, height);
		this.fillColor = fillColor;
		this.penColor = penColor;
	}
}
