package document;

import source.ImageSource;

/**
 * An ellipse on a spreadsheet page: its cell range (set when the page is laid out), its position
 * and size in points, fill and pen colours (PdfUtil.toColorIndex values).
 */
public class EllipseObject implements ImageSource {
	public int id;
	public int startColumn, startRow, endColumn, endRow;
	public int left, top, width, height;
	public int fillColor;
	public int penColor;

	public EllipseObject(int id, int startColumn, int startRow, int endColumn, int endRow, int left, int top, int width, int height,
			int fillColor, int penColor) {
		this.id = id;
		this.startColumn = startColumn;
		this.startRow = startRow;
		this.endColumn = endColumn;
		this.endRow = endRow;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.fillColor = fillColor;
		this.penColor = penColor;
	}
}
