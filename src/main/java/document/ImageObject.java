package document;

/**
 * An image on a spreadsheet page: its cell range (end column and row exclusive) and its position
 * and size in points.
 */
public class ImageObject {
	public int id;
	public int startColumn, startRow, endColumn, endRow;
	public int left, top, width, height;

	public ImageObject(int id, int startColumn, int startRow, int endColumn, int endRow, int left, int top, int width, int height) {
		this.id = id;
		this.startColumn = startColumn;
		this.startRow = startRow;
		this.endColumn = endColumn;
		this.endRow = endRow;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
