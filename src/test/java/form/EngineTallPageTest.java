/*
 * Builds a two-page A5 form from an inline XML string, exports it as plain text, XLS and XLSX into
 * a temporary directory, and reads each file back. export gives each call a fresh viewer wired to
 * the built context, and cells flattens a workbook's single sheet into its non-empty strings. All
 * three outputs can then be compared against one expected list.
 */
package form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.export.ReportExportController;
import builder.FormBuilder;
import com.quadebex.viewer.report.preview.UbiViewer;

/** The single-tall-page formats: a form of two pages is exported as one page, each row once. */
class EngineTallPageTest {
	@TempDir
	Path dir;

	/** Two A5 pages: header, two rows, then a summary that starts a new page; the footer counts pages. */
	static final String FORM = "<form><page paper=\"A5\"/><dbinfos><dbinfo name=\"d\"><field name=\"N\"/>"
			+ "<row><v>r1</v></row><row><v>r2</v></row></dbinfo></dbinfos><bands>"
			+ "<band kind=\"header\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"16\" value=\"Stock\"/></band>"
			+ "<band kind=\"detail\" data=\"d\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"16\" value=\"${N}\"/></band>"
			+ "<band kind=\"summary\" height=\"20\" pageBreak=\"true\"><text x=\"0\" y=\"0\" width=\"200\" height=\"16\" value=\"Total\"/></band>"
			+ "<band kind=\"footer\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"16\" value=\"p${page}/${pages}\"/></band>"
			+ "</bands></form>";

	/**
	 * Builds the form again on each call so no paging or export state carries over between
	 * formats; the name picks both the output file and the returned path.
	 */
	Path export(String type, String name) throws Exception {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.jrfFileName = "stock.jrf";
		ExportContext ctx = new FormBuilder(viewer).buildFromString(FORM);
		viewer.context = ctx;
		// Each format writes its own file under the temp dir, so one export cannot overwrite
		// another.
		viewer.outputPath = dir.resolve(name).toString();
		// The page count passed in is the context's own layoutPageCount, so the exporter receives
		// the form's two-page layout and must merge it into one page.
		new ReportExportController(viewer, null).exportFormat(ctx, ctx.layoutPageCount, type);
		return dir.resolve(name);
	}

	static List<String> cells(Path file) throws Exception {
		List<String> out = new ArrayList<>();
		try (Workbook wb = WorkbookFactory.create(file.toFile())) {
			// A second sheet would mean the pages were exported as separate sheets rather than as
			// one tall page.
			assertEquals(1, wb.getNumberOfSheets());
			for (Row r : wb.getSheetAt(0))
				for (Cell c : r)
					if (!c.getStringCellValue().isEmpty())
						out.add(c.getStringCellValue());
		}
		return out;
	}

	@Test
	void twoPagesBecomeOneTallPage() throws Exception {
		// Each item appears exactly once and the footer reads p1/1, so the summary's page break
		// leaves no second header or footer and ${pages} counts one page.
		List<String> once = List.of("Stock", "r1", "r2", "Total", "p1/1");
		// The text export is read line by line, one printed item per line, top to bottom.
		assertEquals(once, Files.readAllLines(export("TEXT_NO", "stock.txt"), StandardCharsets.UTF_8));
		assertEquals(once, cells(export("EXCEL_NO", "stock.xls")));
		assertEquals(once, cells(export("Excel_xml_no", "stock.xlsx")));
	}
}
