package imaging;

import com.quadebex.export.PageGraphics2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

/**
 * The page graphics of the spreadsheet exports. The report renderer draws a page on it like on any
 * Graphics2D; the texts, rectangles, lines, ovals and images it records are handed to the
 * RecordingGraphics of the sheet as DrawTarget objects (cells, shapes, pictures) when the page is
 * finished.
 */
public class PageRecorder extends PageGraphics2D.Recording {

	private final RecordingGraphics target;
	/** The sheet's column boundaries (Integer points), the edges of the form's items; may be null. */
	private final List boundaries;

	/**
	 * @param target the sheet's RecordingGraphics
	 * @param boundaries its column boundaries (the list it was made with): a text's cell runs
	 *        from the boundary at or left of the text to the one at or right of it, so texts of
	 *        one item (a right-aligned number column) share a column
	 */
	public PageRecorder(RecordingGraphics target, List boundaries) {
		super();
		this.target = target;
		this.boundaries = boundaries;
	}

	/** The RecordingGraphics behind g (g itself when it is one). */
	public static RecordingGraphics target(Graphics2D g) {
		return g instanceof PageRecorder ? ((PageRecorder) g).target : (RecordingGraphics) g;
	}

	/**
	 * Hands what was drawn on g since the last call to its RecordingGraphics and returns that
	 * RecordingGraphics (g itself when it is one).
	 */
	public static RecordingGraphics flush(Graphics2D g) {
		if (g instanceof PageRecorder) {
			((PageRecorder) g).replay();
		}
		return target(g);
	}

	private void replay() {
		List<PageGraphics2D.Item> items = getItems();
		for (PageGraphics2D.Item it : items) {
			switch (it.kind) {
			case PageGraphics2D.Item.RECT:
				target.setObjectType("Rect");
				if (it.fill != null) {
					target.addRectangle(it.x, it.y, it.w, it.h, it.fill, 0, 0, null, false, 0);
				} else {
					target.addRectangle(it.x, it.y, it.w, it.h, null, lineWidth(it), it.dashed ? 2 : 0, it.color, false, 0);
				}
				break;
			case PageGraphics2D.Item.LINE:
				// horizontal and vertical lines become thin rectangles; slanted ones have no cell form
				double w = Math.abs(it.x2 - it.x);
				double h = Math.abs(it.y2 - it.y);
				if (h < 1 || w < 1) {
					double lw = Math.max(1, it.lineWidth);
					target.setObjectType("Rect");
					target.addRectangle(Math.min(it.x, it.x2), Math.min(it.y, it.y2), Math.max(w, lw), Math.max(h, lw), it.color, 0, 0,
							it.color, false, 0);
				}
				break;
			case PageGraphics2D.Item.OVAL:
				target.setObjectType("Circle");
				target.addEllipse(it.x, it.y, it.w, it.h, it.fill, it.color);
				break;
			case PageGraphics2D.Item.IMAGE:
				target.setObjectType("Image");
				target.placeImage(it.x, it.y, it.w, it.h, it.image);
				break;
			default:
				break;
			}
		}
		// texts: the parts of one line drawn side by side become one cell
		List<List<PageGraphics2D.Item>> lines = PageGraphics2D.Recording.textLines(items);
		for (List<PageGraphics2D.Item> line : lines) {
			StringBuilder text = null;
			PageGraphics2D.Item first = null;
			double right = 0;
			for (PageGraphics2D.Item it : line) {
				if (first != null && it.x - right <= Math.max(2, first.h * 0.5)) {
					text.append(it.text);
					right = Math.max(right, it.x + it.w);
					continue;
				}
				if (first != null) {
					drawText(first, text.toString(), right);
				}
				first = it;
				text = new StringBuilder(it.text);
				right = it.x + it.w;
			}
			if (first != null) {
				drawText(first, text.toString(), right);
			}
		}
		target.setObjectType("");
		clearItems();
	}

	private static int lineWidth(PageGraphics2D.Item it) {
		return Math.max(1, (int) Math.round(it.lineWidth));
	}

	private void drawText(PageGraphics2D.Item it, String text, double right) {
		int style = (it.bold ? Font.BOLD : 0) | (it.italic ? Font.ITALIC : 0);
		target.setFontSpec(it.fontName, style, Math.max(1, (int) Math.round(it.fontSize)));
		target.setBold(it.bold);
		target.setItalic(it.italic);
		target.setTextColor(it.color == null ? Color.black : it.color);
		target.setObjectType("STRING");
		double left = Math.floor(it.x);
		right = Math.ceil(right);
		if (boundaries != null && boundaries.size() > 1) {
			double below = Double.NaN, above = Double.NaN;
			for (int i = 0; i < boundaries.size(); i++) {
				int b = ((Integer) boundaries.get(i)).intValue();
				if (b <= left + 1 && (Double.isNaN(below) || b > below)) below = b;
				if (b >= right - 1 && (Double.isNaN(above) || b < above)) above = b;
			}
			if (!Double.isNaN(below)) left = below;
			if (!Double.isNaN(above)) right = above;
		}
		target.drawString2(left, Math.floor(it.y), Math.max(1, right - left), Math.max(1, Math.ceil(it.h)), text);
	}

	/** The background of the cells drawn next. */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		target.setBackground(color);
	}
}
