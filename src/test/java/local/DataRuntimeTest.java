/*
 * Checks that a form built from runtimeReportSrc is the one exported. With the nexacro client type
 * it replaces the form loaded from emp.jrf, and the dataset given through setDataset must not
 * show; with the spreadjs client type and no form name it is the whole report. Each run's result
 * is read back as the text of out.pdf in the temp folder.
 */
package local;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.viewer.report.preview.UbiViewer;

/** A form generated at run time from runtime XML and exported (nexacro over a loaded form, spreadjs alone). */
class DataRuntimeTest {

	@TempDir
	Path dir;

	/**
	 * The who parameter defaults to nobody, so seeing Kim or Lee shows the viewer's who# argument
	 * won over the default; the rt dbinfo carries its two rows inline and the detail band prints
	 * one line per row.
	 */
	static final String RUNTIME = "<form><params><param name=\"who\" default=\"nobody\"/></params>"
			+ "<dbinfos><dbinfo name=\"rt\"><field name=\"A\"/><row><v>gen1</v></row><row><v>gen2</v></row></dbinfo></dbinfos>"
			+ "<bands><band kind=\"title\" height=\"18\"><text x=\"0\" y=\"0\" width=\"400\" height=\"14\" value=\"runtime for ${who}\"/></band>"
			+ "<band kind=\"detail\" data=\"rt\" height=\"18\"><text x=\"0\" y=\"0\" width=\"400\" height=\"14\" value=\"row ${A}\"/></band></bands></form>";

	@Test
	void runtimeXmlBuildsTheFormThatIsExported() throws Exception {
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", ""));
		UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "who#Kim");
		v.clientType = "nexacro";
		v.isRuntimeReport = true;
		v.runtimeReportSrc = RUNTIME;
		// A dataset for emp that the runtime form never reads; the later !contains("unused") check
		// shows the data came from the runtime XML, not from emp.jrf.
		v.setDataset("emp", "unused^t1^t");
		assertTrue(v.loadReport(), v.getLastError());
		String text = DataFixture.pdfText(dir.resolve("out.pdf"));
		assertTrue(text.contains("runtime for Kim") && text.contains("row gen1") && text.contains("row gen2") && !text.contains("unused"), text);

		// An empty form name: under spreadjs the runtime XML alone makes the report, and out.pdf
		// is read again after this second export.
		v = DataFixture.viewer(dir, "", "who#Lee");
		v.clientType = "spreadjs";
		v.isRuntimeReport = true;
		v.runtimeReportSrc = RUNTIME;
		assertTrue(v.loadReport(), v.getLastError());
		text = DataFixture.pdfText(dir.resolve("out.pdf"));
		assertTrue(text.contains("runtime for Lee") && text.contains("row gen2"), text);
	}
}
