package document;

import source.ImageSource;

/**
 * A rectangle on a spreadsheet page: its cell range (set when the page is laid out), its
 * position and size in points, fill and pen (colours as PdfUtil.toColorIndex values).
 */
public class RectObject extends PlacedObject implements ImageSource {
	public int fillColor;
	public int penStyle;
	public int penScale;
	public int penColor;
	public boolean shadow;
	public int shape;

	public RectObject(int id, int startColumn, int startRow, int endColumn, int endRow, int left, int top, int width, int height,
			int fillColor, int penStyle, int penScale, int penColor, boolean shadow, int shape) {
		super(id, startColumn, startRow, endColumn, endRow, left, top, width, height);
		this.fillColor = fillColor;
		this.penStyle = penStyle;
		this.penScale = penScale;
		this.penColor = penColor;
		this.shadow = shadow;
		this.shape = shape;
	}
}
