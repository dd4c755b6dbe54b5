package pdf;

import com.lowagie.text.Rectangle;

/**
 * A PDF page size in points (OpenPDF Rectangle).
 */
public class PageRectangle extends Rectangle {

	public PageRectangle(float width, float height) {
		super(width, height);
	}
}
