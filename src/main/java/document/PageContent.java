package document;

import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;

/**
 * One sheet of the spreadsheet: column widths, row heights, cells, merged ranges, images and
 * shapes. Shapes get their cell range only when the page is laid out, so they are drawn when the
 * document is finished.
 */
public class PageContent {

	private final DocumentWriter writer;
	private Sheet sheet;
	private Drawing drawing;
	private final ArrayList rects = new ArrayList();
	private final ArrayList ellipses = new ArrayList();
	private int imageCount = 0;

	PageContent(DocumentWriter writer, Sheet sheet) {
		this.writer = writer;
		this.sheet = sheet;
	}

	Sheet getSheet() {
		return sheet;
	}

	/** Renames the sheet (names Excel refuses are left as they are). */
	public void setName(String name) {
		if (name == null || "".equals(name)) return;
		try {
			writer.renameSheet(sheet, name);
		} catch (IllegalArgumentException e) {
		}
	}

	public int getShapeCount() {
		return rects.size() + ellipses.size();
	}

	public void addRect(RectObject rect) {
		rects.add(rect);
	}

	public void addEllipse(EllipseObject ellipse) {
		ellipses.add(ellipse);
	}

	public void setColumnWidth(int column, int width) {
		sheet.setColumnWidth(column, Math.max(0, Math.min(width, 255 * 256)));
	}

	public void setRowHeight(int row, int height) {
		row(row).setHeightInPoints(height);
	}

	public void setLastRowHeight(int row, int height, boolean last) {
		setRowHeight(row, height);
	}

	/** Places the next image added to the writer over the image object's cell range. */
	public void placeImage(int column, int row, ImageObject image) {
		int picture = writer.nextPicture();
		if (picture < 0) return;
		ClientAnchor anchor = newAnchor(image.startColumn, image.startRow,
				Math.max(image.endColumn, image.startColumn + 1), Math.max(image.endRow, image.startRow + 1));
		anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
		drawing().createPicture(anchor, picture);
		imageCount++;
	}

	/** Marks the cell that holds an image's top-left corner (an empty cell). */
	public void markImageCell(int column, int row) {
		cell(column, row);
	}

	public int getImageCount() {
		return imageCount;
	}

	/**
	 * Writes a cell: the shared string contentId when it is 0 or more, otherwise value (a number
	 * when it reads as one); a null value leaves the cell blank with its style.
	 */
	public void setCell(int column, int row, int contentId, String value, int styleId) {
		Cell cell = cell(column, row);
		CellStyle style = writer.getCellStyle(styleId);
		if (style != null) cell.setCellStyle(style);
		String text = contentId >= 0 ? writer.getString(contentId) : value;
		if (text == null) {
			cell.setBlank();
			return;
		}
		if (contentId < 0) {
			try {
				cell.setCellValue(Double.parseDouble(text.replace(",", "").trim()));
				return;
			} catch (NumberFormatException e) {
			}
		}
		cell.setCellValue(text);
	}

	public void mergeCells(int column1, int row1, int column2, int row2) {
		if (column1 == column2 && row1 == row2) return;
		try {
			sheet.addMergedRegion(new CellRangeAddress(Math.min(row1, row2), Math.max(row1, row2), Math.min(column1, column2),
					Math.max(column1, column2)));
		} catch (IllegalStateException e) {
			// overlaps a range already merged
		}
	}

	/** Draws the recorded rectangles and ellipses. */
	void drawShapes() {
		for (int i = 0; i < rects.size(); i++) {
			RectObject r = (RectObject) rects.get(i);
			drawShape(r, r.shape == 0 ? org.apache.poi.ss.usermodel.ShapeTypes.RECT : org.apache.poi.ss.usermodel.ShapeTypes.ROUND_RECT,
					HSSFSimpleShape.OBJECT_TYPE_RECTANGLE, r.fillColor, r.penColor, Math.max(1, r.penScale));
		}
		for (int i = 0; i < ellipses.size(); i++) {
			EllipseObject e = (EllipseObject) ellipses.get(i);
			drawShape(e, org.apache.poi.ss.usermodel.ShapeTypes.ELLIPSE, HSSFSimpleShape.OBJECT_TYPE_OVAL, e.fillColor, e.penColor, 1);
		}
	}

	/** A shape over the object's cell range, of xssfType (.xlsx) or hssfType (.xls); none before layout. */
	private void drawShape(PlacedObject o, int xssfType, int hssfType, int fill, int pen, int penWidth) {
		if (o.startColumn < 0 || o.startRow < 0) return;
		ClientAnchor anchor = anchor(o.startColumn, o.startRow, o.endColumn, o.endRow);
		org.apache.poi.ss.usermodel.Shape shape;
		if (drawing() instanceof XSSFDrawing) {
			XSSFSimpleShape xssf = ((XSSFDrawing) drawing()).createSimpleShape((XSSFClientAnchor) anchor);
			xssf.setShapeType(xssfType);
			shape = xssf;
		} else {
			HSSFSimpleShape hssf = ((HSSFPatriarch) drawing()).createSimpleShape((HSSFClientAnchor) anchor);
			hssf.setShapeType(hssfType);
			shape = hssf;
		}
		style(shape, fill, pen, penWidth);
	}

	private ClientAnchor newAnchor(int c1, int r1, int c2, int r2) {
		ClientAnchor a = writer.getWorkbook().getCreationHelper().createClientAnchor();
		a.setCol1(c1);
		a.setRow1(r1);
		a.setCol2(c2);
		a.setRow2(r2);
		return a;
	}

	private ClientAnchor anchor(int c1, int r1, int c2, int r2) {
		// end column/row are inclusive here, the anchor's are exclusive
		return newAnchor(c1, r1, Math.max(c2, c1) + 1, Math.max(r2, r1) + 1);
	}

	/** Fill and pen of an XSSF or HSSF shape (pen width in points). */
	private static void style(org.apache.poi.ss.usermodel.Shape shape, int fill, int pen, int penWidth) {
		if (fill >= 0) {
			shape.setFillColor((fill >> 16) & 0xFF, (fill >> 8) & 0xFF, fill & 0xFF);
		} else {
			shape.setNoFill(true);
		}
		if (pen >= 0) {
			shape.setLineStyleColor((pen >> 16) & 0xFF, (pen >> 8) & 0xFF, pen & 0xFF);
			if (shape instanceof HSSFShape) {
				((HSSFShape) shape).setLineWidth(penWidth * HSSFShape.LINEWIDTH_ONE_PT);
			} else {
				((XSSFSimpleShape) shape).setLineWidth(penWidth);
			}
		}
	}

	private Drawing drawing() {
		if (drawing == null) drawing = sheet.createDrawingPatriarch();
		return drawing;
	}

	private Row row(int index) {
		Row r = sheet.getRow(index);
		return r != null ? r : sheet.createRow(index);
	}

	private Cell cell(int column, int row) {
		Row r = row(row);
		Cell c = r.getCell(column);
		return c != null ? c : r.createCell(column);
	}
}
