package local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.viewer.report.preview.UbiViewer;

/** E4: several forms and one repeated form merged into one PDF; a master form drawn under every page. */
class DataMultiFormTest {

	@TempDir
	Path dir;

	static String form(String text, int rows) {
		StringBuilder r = new StringBuilder();
		for (int i = 1; i <= rows; i++)
			r.append("<row><v>").append(text).append(i).append("</v></row>");
		return "<form><params><param name=\"who\"/></params><dbinfos><dbinfo name=\"d\"><field name=\"V\"/>" + r + "</dbinfo></dbinfos>"
				+ "<bands><band kind=\"title\" height=\"18\"><text x=\"0\" y=\"0\" width=\"400\" height=\"14\" value=\"" + text + " for ${who}\"/></band>"
				+ "<band kind=\"detail\" data=\"d\" height=\"18\" pageBreak=\"true\"><text x=\"0\" y=\"0\" width=\"400\" height=\"14\" value=\"${V}\"/></band></bands></form>";
	}

	@Test
	void twoFormsAndARepeatedFormIntoOnePdf() throws Exception {
		DataFixture.writeForm(dir, "a.jrf", form("alpha", 1));
		DataFixture.writeForm(dir, "b.jrf", form("beta", 2));
		UbiViewer v = DataFixture.viewer(dir, "a.jrf,b.jrf", "who#all#who.1#first");
		assertTrue(v.loadReport(), v.getLastError());
		String[] pages = DataFixture.pdfPages(dir.resolve("out.pdf"));
		String all = flat(pages);
		assertTrue(all.contains("alphaforfirst") && all.contains("alpha1") && all.contains("betaforall") && all.contains("beta2"), all);

		v = DataFixture.viewer(dir, "b.jrf", "who#all#who.2#two");
		v.isMultiReport = true;
		v.multiCount = 3;
		assertTrue(v.loadReport(), v.getLastError());
		String[] repeated = DataFixture.pdfPages(dir.resolve("out.pdf"));
		all = flat(repeated);
		// name.N goes to form N alone: the third form takes the plain value again.
		assertTrue(all.matches(".*betaforall.*betafortwo.*betaforall.*"), all);
		assertEquals(3 * DataFixture.pdfPages(single(v)).length, repeated.length, all);
	}

	/** The pages' text without white space (the merged document may keep a line's text in several runs). */
	static String flat(String[] pages) {
		return String.join("|", pages).replaceAll("[ \\t\\r\\n]", "");
	}

	Path single(UbiViewer unused) throws Exception {
		UbiViewer v = DataFixture.viewer(dir, "b.jrf", "who#x");
		v.setExportParams("PDF", dir.resolve("single.pdf").toString());
		assertTrue(v.loadReport(), v.getLastError());
		return dir.resolve("single.pdf");
	}

	@Test
	void masterFormUnderEveryPage() throws Exception {
		DataFixture.writeForm(dir, "b.jrf", form("beta", 3));
		DataFixture.writeForm(dir, "m.jrf", "<form><bands><band kind=\"header\" height=\"18\">"
				+ "<text x=\"0\" y=\"0\" width=\"400\" height=\"14\" value=\"MASTER ${page}\"/></band></bands></form>");
		UbiViewer v = DataFixture.viewer(dir, "b.jrf", "who#x");
		v.masterFileDir = dir.toString() + "/";
		v.masterFileName = "m.jrf";
		assertTrue(v.loadReport(), v.getLastError());
		String[] pages = DataFixture.pdfPages(dir.resolve("out.pdf"));
		assertTrue(pages.length >= 2, String.join("|", pages));
		for (int i = 0; i < pages.length; i++)
			assertTrue(pages[i].contains("MASTER " + (i + 1)), i + ": " + pages[i]);
	}
}
