/*
 * Exports the fixture form to XLSX (Excel_xml) and XLS (Excel) and reopens the files with POI's
 * WorkbookFactory. checkLayout compares the row and column indices of cells found by their text,
 * so the tests hold whatever grid the sheet layout picks, and it also counts the drawn shapes. The
 * other tests cover the print setup, an export that starts at page 2, and the page counting of
 * ReportExportController's static helpers.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XLSX (Excel_xml) and XLS (Excel) through ReportExportController, read back with POI. */
class ExportSpreadsheetTest {
	@TempDir
	Path dir;

	@Test
	void xlsxPutsTheTextsWhereTheFormPutsThemAndDrawsTheShapes() throws Exception {
		Path out = ExportFixture.export(dir, "Excel_xml", "stock.xlsx", true, null);
		try (Workbook wb = WorkbookFactory.create(out.toFile())) {
			// WorkbookFactory picks the workbook class from the file's content, so the class shows
			// which format was written.
			assertTrue(wb instanceof XSSFWorkbook);
			checkLayout(wb.getSheetAt(0));
			assertTrue(wb.getSheetAt(0).getPrintSetup().getLandscape());
		}
	}

	@Test
	void xlsWritesBothPagesOnOneSheetFittedToThePaperWidth() throws Exception {
		// adjustpage is what makes the sheet fit to page; the next asserts read that back.
		Path out = ExportFixture.export(dir, "Excel", "stock.xls", true, v -> v.adjustpage = true);
		try (Workbook wb = WorkbookFactory.create(out.toFile())) {
			assertTrue(wb instanceof HSSFWorkbook);
			Sheet sheet = wb.getSheetAt(0);
			checkLayout(sheet);
			assertTrue(sheet.getPrintSetup().getLandscape());
			assertTrue(sheet.getFitToPage());
			// A fit width of 1 means one page wide.
			assertEquals(1, sheet.getPrintSetup().getFitWidth());
		}
	}

	@Test
	void xmlNoFromPage2SizesItsFirstSheetByPage2() throws Exception {
		// page 2's total at x=10 needs a column boundary that page 1 does not have
		com.quadebex.viewer.report.preview.UbiViewer viewer = ExportFixture.viewer(dir, "stock.xlsx");
		// The job covers page 2 only, so page 2's texts alone fix the first sheet's columns.
		new ExcelExport(viewer, null, viewer.context, 2, 2, 420, 595, 20, 20, 20, 20, 1, "Excel_xml_no").export();
		try (Workbook wb = WorkbookFactory.create(dir.resolve("stock.xlsx").toFile())) {
			Sheet sheet = wb.getSheetAt(0);
			// The header at x 0 and the total at x 10 must land in different columns, with the
			// header on the left.
			assertTrue(find(sheet, "Stock p2/2").getColumnIndex() < find(sheet, "Total 15 합계").getColumnIndex());
		}
	}

	@Test
	void overflowRunsBecomeOneOutputPage() {
		// normal, normal, then an overflow run of 3 pages: 5 rendered pages, 3 output pages
		int[] breaks = { -2, 3 };
		// Five rendered pages, with the overflow run counted once, give three output pages.
		assertEquals(3, ReportExportController.countPages(5, breaks));
		assertEquals(2, ReportExportController.countPages(2, breaks));
		// maxRepeat gives the longest run for these breaks, 3, and 1 for a lone negative entry.
		assertEquals(3, ReportExportController.maxRepeat(breaks));
		assertEquals(1, ReportExportController.maxRepeat(new int[] { -4 }));
	}

	/**
	 * Page 1's header above the two rows, each name left of its quantity in one row, page 2's
	 * header and total below them; the line and the rectangle are shapes.
	 */
	private static void checkLayout(Sheet sheet) {
		Cell head1 = find(sheet, "Stock p1/2");
		Cell apple = find(sheet, "Apple");
		Cell three = find(sheet, "3");
		Cell pear = find(sheet, "Pear");
		Cell twelve = find(sheet, "12");
		Cell head2 = find(sheet, "Stock p2/2");
		Cell total = find(sheet, "Total 15 합계");
		// Each name shares a row with its quantity.
		assertEquals(apple.getRowIndex(), three.getRowIndex());
		assertEquals(pear.getRowIndex(), twelve.getRowIndex());
		// Names stay in one column and quantities in another, with the names on the left.
		assertEquals(apple.getColumnIndex(), pear.getColumnIndex());
		assertEquals(three.getColumnIndex(), twelve.getColumnIndex());
		assertTrue(apple.getColumnIndex() < three.getColumnIndex());
		// Both pages go on one sheet, so the vertical order must run from page 1's header down to
		// page 2's total.
		assertTrue(head1.getRowIndex() < apple.getRowIndex());
		assertTrue(apple.getRowIndex() < pear.getRowIndex());
		assertTrue(pear.getRowIndex() < head2.getRowIndex());
		assertTrue(head2.getRowIndex() < total.getRowIndex());
		// A name must be a text cell, not read as a number.
		assertEquals(CellType.STRING, apple.getCellType());
		Drawing<?> drawing = sheet.getDrawingPatriarch();
		assertNotNull(drawing);
		int shapes = 0;
		// The drawing is Iterable over its shapes, so the loop only counts them.
		for (Object shape : drawing) {
			shapes++;
		}
		// two header lines, the rectangle's fill and its outline
		assertTrue(shapes >= 3, "shapes " + shapes);
	}

	/**
	 * Matches a text cell by its trimmed value, or a numeric cell by its whole-number value, so
	 * "3" finds a numeric cell holding 3.0.
	 */
	private static Cell find(Sheet sheet, String text) {
		for (Row row : sheet) {
			for (Cell cell : row) {
				if (cell.getCellType() == CellType.STRING && text.equals(cell.getStringCellValue().trim())
						|| cell.getCellType() == CellType.NUMERIC && text.equals(String.valueOf((long) cell.getNumericCellValue()))) {
					return cell;
				}
			}
		}
		fail("no cell " + text + " in " + sheet.getSheetName());
		// fail throws, so this return is never reached; it is there only because the method must
		// return a value.
		return null;
	}
}
