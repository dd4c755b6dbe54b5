package sheet;

import com.quadebex.export.PageGraphics2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The graphics of one sheet of a text/xls/csv export (document.DocumentWriter.createGraphics()).
 * drawCell puts a text into a cell of the current page's grid. A rendered page gives its texts
 * instead, through the drawString calls it records (at the current transform); layoutCells()
 * turns them into a grid: texts whose tops lie together form a row, the distinct left edges of
 * the page are the columns, and pieces of one line drawn side by side join into one text. The
 * writer reads the cells at endPage and clears them for the next page.
 */
public class SheetCanvas extends PageGraphics2D.Recording {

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

	/** A text placed on the page, in points from the page origin. */
	private static class Piece {
		double left, top, right, height;
		String text;

		Piece(double left, double top, double right, double height, String text) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.height = height;
			this.text = text;
		}
	}

	/** Texts closer than this (points) share a row / a column. */
	private static final double TOLERANCE = 2.0;

	private final List<Cell> cells = new ArrayList<Cell>();

	public void drawCell(int column, int row, int columnSpan, int rowSpan, String text) {
		cells.add(new Cell(column, row, columnSpan, rowSpan, text));
	}

	public void clearCells() {
		cells.clear();
		clearItems();
	}

	/**
	 * The cells of the page: the drawCell cells, then the drawn texts laid out on a grid below
	 * them. Texts whose tops lie within 2 points form a row; in a row, parts drawn side by side
	 * (closer than half their height) join into one text. The columns are the spans covered by
	 * the texts of rows with more than one text (overlapping spans are one column), and a text
	 * goes to the column its left edge falls in.
	 */
	public List<Cell> layoutCells() {
		List<Cell> result = new ArrayList<Cell>(cells);
		List<Piece> all = new ArrayList<Piece>();
		for (PageGraphics2D.Item it : getItems()) {
			if (it.kind == PageGraphics2D.Item.TEXT && it.text != null) {
				all.add(new Piece(it.x, it.y, it.x + it.w, it.h, it.text));
			}
		}
		if (all.isEmpty()) {
			return result;
		}
		int firstRow = 0;
		for (Cell c : cells) {
			firstRow = Math.max(firstRow, c.row + Math.max(1, c.rowSpan));
		}
		Collections.sort(all, new Comparator<Piece>() {
			public int compare(Piece a, Piece b) {
				return Double.compare(a.top, b.top);
			}
		});
		List<List<Piece>> rows = new ArrayList<List<Piece>>();
		double rowTop = 0;
		for (Piece p : all) {
			if (rows.isEmpty() || p.top - rowTop > TOLERANCE) {
				rows.add(new ArrayList<Piece>());
				rowTop = p.top;
			}
			rows.get(rows.size() - 1).add(p);
		}
		List<List<Piece>> textRows = new ArrayList<List<Piece>>();
		for (List<Piece> row : rows) {
			Collections.sort(row, new Comparator<Piece>() {
				public int compare(Piece a, Piece b) {
					return Double.compare(a.left, b.left);
				}
			});
			List<Piece> joined = new ArrayList<Piece>();
			Piece last = null;
			for (Piece p : row) {
				double gap = last == null ? 0 : p.left - last.right;
				if (last != null && gap <= Math.max(TOLERANCE, last.height * 0.5)) {
					boolean space = gap > last.height * 0.15 && !last.text.endsWith(" ") && !p.text.startsWith(" ");
					last.text = last.text + (space ? " " : "") + p.text;
					last.right = Math.max(last.right, p.right);
				} else {
					last = new Piece(p.left, p.top, p.right, p.height, p.text);
					joined.add(last);
				}
			}
			List<Piece> texts = new ArrayList<Piece>();
			for (Piece p : joined) {
				String t = p.text.trim();
				if (t.length() > 0) {
					texts.add(new Piece(p.left, p.top, p.right, p.height, t));
				}
			}
			if (!texts.isEmpty()) {
				textRows.add(texts);
			}
		}
		// column spans: from the rows holding several texts (all rows when none does)
		List<double[]> spans = new ArrayList<double[]>();
		boolean table = false;
		for (List<Piece> row : textRows) {
			table |= row.size() > 1;
		}
		for (List<Piece> row : textRows) {
			if (table && row.size() < 2) {
				continue;
			}
			for (Piece p : row) {
				spans.add(new double[] { p.left, p.right });
			}
		}
		Collections.sort(spans, new Comparator<double[]>() {
			public int compare(double[] a, double[] b) {
				return Double.compare(a[0], b[0]);
			}
		});
		List<double[]> columns = new ArrayList<double[]>();
		for (double[] span : spans) {
			double[] col = columns.isEmpty() ? null : columns.get(columns.size() - 1);
			if (col != null && span[0] < col[1] - TOLERANCE) {
				col[1] = Math.max(col[1], span[1]);
			} else {
				columns.add(new double[] { span[0], span[1] });
			}
		}
		for (int r = 0; r < textRows.size(); r++) {
			List<Cell> rowCells = new ArrayList<Cell>();
			for (Piece p : textRows.get(r)) {
				int col = 0;
				for (int i = 0; i < columns.size(); i++) {
					if (p.left >= columns.get(i)[0] - TOLERANCE) {
						col = i;
					}
				}
				Cell same = null;
				for (Cell c : rowCells) {
					if (c.column == col) {
						same = c;
					}
				}
				if (same != null) {
					rowCells.set(rowCells.indexOf(same), new Cell(col, firstRow + r, 1, 1, same.text + " " + p.text));
				} else {
					rowCells.add(new Cell(col, firstRow + r, 1, 1, p.text));
				}
			}
			result.addAll(rowCells);
		}
		return result;
	}
}
