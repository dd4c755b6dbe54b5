package document;

/**
 * What every object drawn on a spreadsheet page has: its id, its cell range (set when the page is
 * laid out) and its position and size in points.
 */
public abstract class PlacedObject {
	public int id;
	public int startColumn, startRow, endColumn, endRow;
	public int left, top, width, height;

	protected PlacedObject(int id, int startColumn, int startRow, int endColumn, int endRow, int left, int top, int width, int height) {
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
