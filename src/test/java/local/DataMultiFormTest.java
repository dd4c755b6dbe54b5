/*
 * Writes small forms into a temp dir, then runs a viewer that merges them into one PDF, repeats
 * one form, prints a list, or draws a master form under each page. Each form's title shows its
 * parameter who, so the merged text reveals which value reached which form. Page counts are
 * checked against a single run, text is compared with white space removed, and printing is read
 * back from a PostScript file.
 */
package local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.viewer.report.preview.UbiViewer;

/** Several forms and one repeated form merged into one PDF; a master form drawn under every page. */
class DataMultiFormTest {

	@TempDir
	Path dir;

	/**
	 * Each form prints a title "<text> for ${who}" and one detail row per value text1…textN; the
	 * detail band's pageBreak sets how many pages the form takes.
	 */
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
		// Arguments alternate name and value separated by '#'; who.1 applies only to the first
		// form, so alpha gets "first" and beta the plain "all".
		UbiViewer v = DataFixture.viewer(dir, "a.jrf,b.jrf", "who#all#who.1#first");
		assertTrue(v.loadReport(), v.getLastError());
		String[] pages = DataFixture.pdfPages(dir.resolve("out.pdf"));
		String all = flat(pages);
		// Text is checked after flat removes white space, so "alphaforfirst" matches "alpha for
		// first" however the runs were split.
		assertTrue(all.contains("alphaforfirst") && all.contains("alpha1") && all.contains("betaforall") && all.contains("beta2"), all);

		v = DataFixture.viewer(dir, "b.jrf", "who#all#who.2#two");
		// With isMultiReport and multiCount 3, the single form b.jrf is run three times into one
		// document, each run with its own form number for who.N.
		v.isMultiReport = true;
		v.multiCount = 3;
		assertTrue(v.loadReport(), v.getLastError());
		String[] repeated = DataFixture.pdfPages(dir.resolve("out.pdf"));
		all = flat(repeated);
		// name.N goes to form N alone: the third form takes the plain value again.
		assertTrue(all.matches(".*betaforall.*betafortwo.*betaforall.*"), all);
		// Each repeat must add exactly the pages of one plain run of b.jrf, which single exports
		// separately.
		assertEquals(3 * DataFixture.pdfPages(single(v)).length, repeated.length, all);
	}

	/** One viewer: a form loaded singly, then repeated twice and three times; and a list with a form that is not there, reported and then run again once it is. */
	@Test
	void repeatedRunsOnOneViewerAndAMissingForm() throws Exception {
		DataFixture.writeForm(dir, "b.jrf", form("beta", 2));
		UbiViewer v = DataFixture.viewer(dir, "b.jrf", "who#x");
		assertTrue(v.loadReport(), v.getLastError());
		// The page count of one plain run is the unit that the repeated runs must multiply.
		int single = DataFixture.pdfPages(dir.resolve("out.pdf")).length;
		v.isMultiReport = true;
		for (int count = 2; count <= 3; count++) {
			v.multiCount = count;
			// The export target is set again before each load so each run writes out.pdf afresh.
			v.setExportParams("PDF", dir.resolve("out.pdf").toString());
			assertTrue(v.loadReport(), v.getLastError());
			assertEquals(count * single, DataFixture.pdfPages(dir.resolve("out.pdf")).length);
		}

		// c.jrf does not exist yet, so the load must fail and the error must name the missing
		// form.
		v = DataFixture.viewer(dir, "b.jrf,c.jrf", "who#x");
		assertFalse(v.loadReport());
		assertTrue(v.getLastError().contains("c.jrf"), v.getLastError());
		DataFixture.writeForm(dir, "c.jrf", form("gamma", 1));
		// The same viewer is loaded again once c.jrf exists, and both forms must appear in list
		// order.
		assertTrue(v.loadReport(), v.getLastError());
		assertTrue(flat(DataFixture.pdfPages(dir.resolve("out.pdf"))).matches(".*beta1.*gamma1.*"));
	}

	/** A list printed (TYPE3) with no export type set: the merged document's pages, both forms. */
	@Test
	void listPrintsWithoutAnExportType() throws Exception {
		// Runs only when no default print service is found, so no paper is printed on a real
		// machine.
		Assumptions.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == null, "a real printer is installed");
		DataFixture.writeForm(dir, "a.jrf", form("alpha", 1));
		DataFixture.writeForm(dir, "b.jrf", form("beta", 1));
		UbiViewer v = DataFixture.viewer(dir, "a.jrf,b.jrf", "who#x");
		// No export type and exec type TYPE3 select printing; the ubiviewer.printFile property
		// then directs the output to the PostScript file.
		v.exportType = null;
		v.exectype = "TYPE3";
		Path ps = dir.resolve("print.ps");
		System.setProperty("ubiviewer.printFile", ps.toString());
		try {
			assertTrue(v.loadReport(), v.getLastError());
		} finally {
			// Cleared in finally so the property does not leak into other tests if the load fails.
			System.clearProperty("ubiviewer.printFile");
		}
		// Each "|" marks a page, so four fields mean each form's title and row got a page of their
		// own, in list order.
		assertEquals("|alphaforx|alpha1|betaforx|beta1", psText(ps).replace(" ", ""));
	}

	/** The text that a PostScript file of the stand-in printer shows, "|" before each page. */
	static String psText(Path ps) throws Exception {
		StringBuilder text = new StringBuilder();
		// The pattern matches either a hex string drawn with the S operator, or a "%%Page:"
		// marker, for which group 1 is null and a "|" is appended.
		Matcher m = Pattern.compile("<([0-9a-f]*)> [-0-9. ]* S\n|%%Page:").matcher(Files.readString(ps, StandardCharsets.ISO_8859_1));
		while (m.find())
			text.append(m.group(1) == null ? "|" : new String(HexFormat.of().parseHex(m.group(1)), StandardCharsets.ISO_8859_1));
		return text.toString();
	}

	/** The pages' text without white space (the merged document may keep a line's text in several runs). */
	static String flat(String[] pages) {
		// Pages are joined with "|" so text from neighbouring pages cannot run together into a
		// false match.
		return String.join("|", pages).replaceAll("[ \\t\\r\\n]", "");
	}

	/**
	 * Exports b.jrf once, alone, to single.pdf so the repeated document's page count has a
	 * baseline.
	 */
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
		// The master form is loaded from its own directory and name, separately from the report
		// forms.
		v.masterFileDir = dir.toString() + "/";
		v.masterFileName = "m.jrf";
		assertTrue(v.loadReport(), v.getLastError());
		String[] pages = DataFixture.pdfPages(dir.resolve("out.pdf"));
		assertTrue(pages.length >= 2, String.join("|", pages));
		// Page i must show "MASTER" with its own number i + 1, so ${page} in the master form
		// follows the page it is drawn under.
		for (int i = 0; i < pages.length; i++)
			assertTrue(pages[i].contains("MASTER " + (i + 1)), i + ": " + pages[i]);
	}
}
