package sheet;

import com.quadebex.export.PageGraphics2D;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * The graphics of one sheet of a text/xls/csv export (document.DocumentWriter.createGraphics()).
 * drawCell puts a text into a cell of the current page's grid; the writer reads the cells at
 * endPage and clears them for the next page.
 */
public class SheetCanvas extends PageGraphics2D {

	/** One cell: column and row from 0, with its span. */
	public static class Cell {
		public final int column;
		public final int row;
		public final int columnSpan;
		public final int rowSpan;
		public final String text;

		Cell(int column, int row, int columnSpan, int rowSpan, String text) {
			this.column = column;
			this.row = row;
			this.columnSpan = columnSpan;
			this.rowSpan = rowSpan;
			this.text = text;
		}
	}

	private final List<Cell> cells = new ArrayList<Cell>();

	/** scratch gives the font metrics; null makes a scratch image. */
	public SheetCanvas(Image scratch) {
		super(scratchOf(scratch));
	}

	public void drawCell(int column, int row, int columnSpan, int rowSpan, String text) {
		cells.add(new Cell(column, row, columnSpan, rowSpan, text));
	}

	/** The cells drawn since the last clearCells(), in drawing order. */
	public List<Cell> getCells() {
		return cells;
	}

	public void clearCells() {
		cells.clear();
	}
}
