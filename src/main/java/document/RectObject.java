package document;

import source.ImageSource;

/**
 * A rectangle on a spreadsheet page: its cell range (set when the page is laid out), its
 * position and size in points, fill and pen (colours as PdfUtil.toColorIndex values).
 */
public class RectObject implements ImageSource {
	public int id;
	public int startColumn, startRow, endColumn, endRow;
	public int left, top, width, height;
	public int fillColor;
	public int penStyle;
	public int penScale;
	public int penColor;
	public boolean shadow;
	public int shape;

	public RectObject(int id, int startColumn, int startRow, int endColumn, int endRow, int left, int top, int width, int height,
			int fillColor, int penStyle, int penScale, int penColor, boolean shadow, int shape) {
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
		this.penStyle = penStyle;
		this.penScale = penScale;
		this.penColor = penColor;
		this.shadow = shadow;
		this.shape = shape;
	}
}
