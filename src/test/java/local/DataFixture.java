package local;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quadebex.viewer.report.preview.UbiViewer;

/** Forms written as .jrf into a temp dir, a viewer set up to export them, and the text of the PDF it writes. */
final class DataFixture {

	private DataFixture() {
	}

	/** A form whose detail band prints NAME:QTY for each row of dbinfo emp (SQL on table emp, argument minId). */
	static final String EMP_FORM = "<form name=\"emp\"><params><param name=\"minId\" type=\"NUMBER\" default=\"0\"/></params>"
			+ "<dbinfos><dbinfo name=\"emp\" dataSource=\"h2\" sqlId=\"emp\">"
			+ "<sql>SELECT name, qty FROM emp WHERE id &gt;= #minId# ORDER BY id</sql><field name=\"NAME\"/><field name=\"QTY\"/></dbinfo></dbinfos>"
			+ "%s<bands><band kind=\"detail\" data=\"emp\" height=\"18\"><text x=\"0\" y=\"0\" width=\"400\" height=\"14\" value=\"${NAME}:${QTY}\"/></band>"
			+ "%s</bands></form>";

	static String empForm(String sections, String bands) {
		return String.format(EMP_FORM, sections, bands);
	}

	/** Writes dir/name as a deflated form. */
	static void writeForm(Path dir, String name, String xml) throws IOException {
		try (DeflaterOutputStream out = new DeflaterOutputStream(Files.newOutputStream(dir.resolve(name)))) {
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A viewer that loads local forms from dir and exports PDF to dir/out.pdf (exec type TYPE6). */
	static UbiViewer viewer(Path dir, String forms, String arg) {
		UbiViewer v = new UbiViewer(false, false);
		v.isLocalFile = true;
		v.jrfFileDir = dir.toString() + "/";
		v.jrfFileName = forms;
		v.dataSource = "";
		v.arg = arg;
		v.exectype = "TYPE6";
		v.setExportParams("PDF", dir.resolve("out.pdf").toString());
		return v;
	}

	/** The text of each page of a PDF. */
	static String[] pdfPages(Path pdf) throws IOException {
		PdfReader reader = new PdfReader(Files.readAllBytes(pdf));
		try {
			String[] pages = new String[reader.getNumberOfPages()];
			PdfTextExtractor ex = new PdfTextExtractor(reader);
			for (int i = 0; i < pages.length; i++)
				pages[i] = ex.getTextFromPage(i + 1);
			return pages;
		} finally {
			reader.close();
		}
	}

	static String pdfText(Path pdf) throws IOException {
		return String.join("\n", pdfPages(pdf));
	}
}
