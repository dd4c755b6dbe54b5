package document;

/**
 * An image on a spreadsheet page: its cell range (end column and row exclusive) and its position
 * and size in points.
 */
public class ImageObject extends PlacedObject {
	public ImageObject(int id, int startColumn, int startRow, int endColumn, int endRow, int left, int top, int width, int height) {
		super(id, startColumn, startRow, endColumn, endRow, left, top, width, height);
	}
}
