/*
 * Checks the rows that the text-style exports write for the fixture's two-page stock report.
 * ExportFixture.export writes the file into the temporary directory, and the test reads it back as
 * UTF-8 lines or as a workbook.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Text / CSV / Data (SheetExportJob) through ReportExportController: the rows written. */
class ExportTextTest {
	@TempDir
	Path dir;

	@Test
	void textWritesThePagesAsTabSeparatedRows() throws Exception {
		// Each page starts with its own heading line, so two pages give five lines: heading,
		// Apple, Pear, heading, then the total row.
		Path out = ExportFixture.export(dir, "Text", "stock.txt", false, null);
		List<String> lines = Files.readAllLines(out, StandardCharsets.UTF_8);
		assertEquals(List.of("Stock p1/2", "Apple\t3", "Pear\t12", "Stock p2/2", "Total 15 합계"), lines);
	}

	@Test
	void csvQuotesEveryFieldAndXlsTakesTheSameRows() throws Exception {
		// "TEXT" here and "Text" below reach the same export. The .csv name gives quoted,
		// comma-separated rows.
		Path csv = ExportFixture.export(dir, "TEXT", "stock.csv", true, null);
		assertEquals(List.of("\"Stock p1/2\"", "\"Apple\",\"3\"", "\"Pear\",\"12\"", "\"Stock p2/2\"", "\"Total 15 합계\""),
				Files.readAllLines(csv, StandardCharsets.UTF_8));
		Path xls = ExportFixture.export(dir, "Text", "stock.xls", true, null);
		try (Workbook wb = WorkbookFactory.create(xls.toFile())) {
			Sheet sheet = wb.getSheetAt(0);
			// Row 2 is the third line, Pear, after the page heading and Apple. The quantity stays
			// a string cell, "12", not a number.
			assertEquals("Pear", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals("12", sheet.getRow(2).getCell(1).getStringCellValue());
			assertEquals("Total 15 합계", sheet.getRow(4).getCell(0).getStringCellValue());
		}
	}

	@Test
	void dataWritesEachDataSourceWithItsFieldNamesAndRawRows() throws Exception {
		// DATA and TEXT_DATA reach the data branch as "TEXT_DATA", EXCEL_DATA as itself
		for (String type : new String[] { "DATA", "EXCEL_DATA" }) {
			// There are no page headings and no total line, only the source name "d", the field
			// names and the unformatted rows.
			Path out = ExportFixture.export(dir, type, type + ".csv", false, null);
			assertEquals(List.of("\"d\"", "\"NAME\",\"QTY\"", "\"Apple\",\"3\"", "\"Pear\",\"12\""),
					Files.readAllLines(out, StandardCharsets.UTF_8), type);
		}
	}
}
