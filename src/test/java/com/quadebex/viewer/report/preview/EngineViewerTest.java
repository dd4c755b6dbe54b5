package com.quadebex.viewer.report.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.DeflaterOutputStream;

import javax.print.PrintServiceLookup;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quadebex.server.ServerFixture;
import com.quadebex.server.UbiServer;
import com.sun.net.httpserver.HttpServer;

/** The viewer's form runs: the command line and the embedded run over the example form. */
public class EngineViewerTest {

	@TempDir
	Path dir;

	/** A form of `rows` inline rows, 10 detail rows to a page, with a page footer "p k/n". */
	static void writeRowsForm(Path file, int rows) throws Exception {
		StringBuilder x = new StringBuilder("<form><page width=\"300\" height=\"240\" marginLeft=\"10\" marginTop=\"10\" marginRight=\"10\" marginBottom=\"10\"/>"
				+ "<dbinfos><dbinfo name=\"d\"><field name=\"N\"/>");
		for (int i = 1; i <= rows; i++)
			x.append("<row><v>row").append(i).append("</v></row>");
		x.append("</dbinfo></dbinfos><bands><band kind=\"detail\" data=\"d\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"18\" value=\"${N}\"/></band>"
				+ "<band kind=\"footer\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"18\" value=\"p ${page}/${pages}\"/></band></bands></form>");
		try (DeflaterOutputStream out = new DeflaterOutputStream(Files.newOutputStream(file))) {
			out.write(x.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A viewer that reads dir/name from disk and exports it (exec type TYPE6), as UbiService sets one up. */
	public static UbiViewer localViewer(Path dir, String name) {
		UbiViewer v = new UbiViewer(false, false);
		v.isLocalFile = true;
		v.jrfFileDir = dir + "/";
		v.jrfFileName = name;
		v.dataSource = "";
		v.arg = "";
		v.exectype = "TYPE6";
		return v;
	}

	static int psPages(Path ps) throws Exception {
		return new String(Files.readAllBytes(ps), StandardCharsets.ISO_8859_1).split("\n%%Page: ", -1).length - 1;
	}

	/** The command line behind the licence: an empty form URL reads the form from jrfFileDir; TYPE3 prints, TYPE2 only loads. */
	@ParameterizedTest
	@CsvSource({ "TYPE2,0", "TYPE3,3" })
	void commandLineLoadsALocalFormAndPrintsToTheStandInPrinter(String exectype, int pages) throws Exception {
		Assumptions.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == null, "a real printer is installed");
		writeRowsForm(dir.resolve("rows.jrf"), 25);
		Path ps = dir.resolve("print.ps");
		System.setProperty("ubiviewer.printFile", ps.toString());
		UbiViewer v;
		try {
			// What main does with 8 arguments.
			v = new UbiViewer("", "", "", dir + "/", "rows.jrf", "", "", exectype);
		} finally {
			System.clearProperty("ubiviewer.printFile");
		}
		assertEquals("", v.getLastError());
		assertTrue(v.context.getDbTable().containsKey("d"));
		assertEquals(pages > 0, Files.exists(ps));
		if (pages > 0)
			assertEquals(pages, psPages(ps));
	}

	/** The command line as written: the form is asked from UbiServer's FORM, whose licence check refuses it. */
	@Test
	void commandLineFormRequestMeetsTheLicenceRefusal() throws Exception {
		ServerFixture.writeConfig(dir, "");
		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("localhost");
		connector.setPort(0);
		jetty.addConnector(connector);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/ubi");
		ctx.setResourceBase(dir.toString());
		ServletHolder holder = new ServletHolder(UbiServer.class);
		holder.setInitParameter("propertyPath", dir.toString());
		ctx.addServlet(holder, "/UbiServer");
		jetty.setHandler(ctx);
		jetty.start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(seen, true, "UTF-8"));
			UbiViewer.main(new String[] { "", "http://localhost:" + connector.getLocalPort() + "/ubi/UbiServer", "", "forms/", "sample.jrf", "" });
		} finally {
			System.setOut(stdout);
			jetty.stop();
		}
		String out = seen.toString("UTF-8");
		assertTrue(out.contains("ReportForm.makeReportForm : ") && out.contains("License"), out);
	}

	/** The embedded run: the example form, its rows from a local data file, exported to PDF over several pages; then run again after unloadReport (each export takes its path anew). */
	@Test
	void embeddedRunBreaksLocalFileRowsIntoPdfPages() throws Exception {
		Files.copy(Paths.get("service/jrf/sample.jrf"), dir.resolve("sample.jrf"));
		StringBuilder data = new StringBuilder("[sample]\n");
		for (int i = 1; i <= 100; i++)
			data.append("Item").append(i).append('\t').append(i).append('\t').append(i * 1000).append('\n');
		Path file = Files.write(dir.resolve("rows.txt"), data.toString().getBytes(StandardCharsets.UTF_8));
		UbiViewer v = new UbiViewer(false, false);
		v.isLocalFile = true;
		v.jrfFileDir = dir + "/";
		v.jrfFileName = "sample.jrf";
		v.isLocalData = true;
		v.servletURL2 = "LDfile:" + file;
		v.dataSource = "";
		v.arg = "region#East";
		v.exectype = "TYPE6";
		Path pdf = dir.resolve("out.pdf");
		v.setExportParams("PDF", pdf.toString());
		v.loadReport();
		assertEquals("", v.getLastError());

		PdfReader reader = new PdfReader(Files.readAllBytes(pdf));
		assertEquals(3, reader.getNumberOfPages());
		PdfTextExtractor ex = new PdfTextExtractor(reader);
		String p1 = ex.getTextFromPage(1), p2 = ex.getTextFromPage(2), p3 = ex.getTextFromPage(3);
		// 38 rows of 18pt fit between the 50pt header and the 20pt footer of A4 less 40pt margins.
		assertTrue(p1.contains("Sample Company: sales East") && p1.contains("Item38 38 38,000") && !p1.contains("Item39") && p1.contains("Page 1 / 3"), p1);
		assertTrue(p2.contains("Sample Company") && p2.contains("Item39 39") && p2.contains("Item76 76") && p2.contains("Page 2 / 3"), p2);
		assertTrue(p3.contains("Item100 100 100,000") && p3.contains("End") && p3.contains("Page 3 / 3") && !p3.contains("Apple"), p3);
		reader.close();

		// unloadReport clears the form but keeps its name; the next run builds it again.
		v.unloadReport();
		Files.delete(pdf);
		v.setExportParams("PDF", pdf.toString());
		v.loadReport();
		assertEquals("", v.getLastError());
		assertTrue(Files.exists(pdf));
	}

	/** With multi-language support, the characters of a language's range are drawn in its font (a second font in the PDF). */
	@ParameterizedTest
	@CsvSource({ "false,1", "true,2" })
	void languageRangeFallsBackToItsFont(boolean multiLanguage, int fonts) throws Exception {
		String xml = "<form><bands><band kind=\"title\" height=\"40\"><text x=\"0\" y=\"0\" width=\"300\" height=\"20\" value=\"abcXYZ\"/></band></bands></form>";
		try (DeflaterOutputStream out = new DeflaterOutputStream(Files.newOutputStream(dir.resolve("ml.jrf")))) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		UbiViewer v = localViewer(dir, "ml.jrf");
		v.setExportParams("PDF", dir.resolve("ml.pdf").toString());
		v.setMultiLanguageSupport(multiLanguage);
		v.addLanguageFontName("xx", "Serif");
		v.addLanguageUnicodeRange("xx", 'X', 'Z');
		v.loadReport();
		PdfReader reader = new PdfReader(Files.readAllBytes(dir.resolve("ml.pdf")));
		PdfDictionary used = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
		assertEquals(fonts, used.size(), used.getKeys().toString());
		assertEquals("abcXYZ", new PdfTextExtractor(reader).getTextFromPage(1).replace(" ", "").trim());
		reader.close();
	}

	/** The embedded run with exportEnabled off (for URFIPA: reuse the previous pass): the first export still makes its exporter. */
	@Test
	void firstExportWithExportsDisabledStillWritesItsFile() throws Exception {
		writeRowsForm(dir.resolve("rows.jrf"), 5);
		UbiViewer v = localViewer(dir, "rows.jrf");
		v.exportEnabled = false;
		v.setExportParams("PDF", dir.resolve("rows.pdf").toString());
		assertTrue(v.loadReport(), v.getLastError());
		assertTrue(Files.exists(dir.resolve("rows.pdf")));
	}

	/** The form-name request to servletURL1 (useDocNumber): setParameters(.., isUnicode) sends the names \\u-escaped. */
	@Test
	void unicodeSetParametersEscapesTheRequestedFormName() throws Exception {
		StringBuffer posted = new StringBuffer();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			posted.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			UbiViewer v = new UbiViewer(false, false);
			v.setParameters("", "http://localhost:" + server.getAddress().getPort() + "/", "", "forms/", "\uac00.jrf,b.jrf", "", "", "TYPE6", "auto", false, null, false, false, "^n", "^t", true);
			v.useDocNumber = true;
			assertFalse(v.loadReport());
		} finally {
			server.stop(0);
		}
		assertTrue(posted.toString().startsWith("jrfFileName=forms%2F%5Cuac00.jrf&"), posted.toString());
	}

	/** A page of a plain URF sent as SVG keeps characters whose bytes straddle the 8 KB reads. */
	@Test
	void svgPageKeepsMultiByteTextAcrossReads() throws Exception {
		StringBuilder x = new StringBuilder("<form><page width=\"600\" height=\"2000\"/><dbinfos><dbinfo name=\"d\"><field name=\"N\"/>");
		for (int i = 0; i < 80; i++)
			x.append("<row><v>").append("\ud55c\uae00 \ubcf4\uace0\uc11c ".repeat(4)).append(i).append("</v></row>");
		x.append("</dbinfo></dbinfos><bands><band kind=\"detail\" data=\"d\" height=\"20\"><text x=\"0\" y=\"0\" width=\"560\" height=\"18\" value=\"${N}\"/></band></bands></form>");
		try (DeflaterOutputStream out = new DeflaterOutputStream(Files.newOutputStream(dir.resolve("ko.jrf")))) {
			out.write(x.toString().getBytes(StandardCharsets.UTF_8));
		}
		UbiViewer v = localViewer(dir, "ko.jrf");
		v.setExportParams("URFIA", dir.resolve("ko.urf").toString());
		assertTrue(v.loadReport(), v.getLastError());
		assertTrue(Files.size(dir.resolve("ko.xml")) > 3 * 8192);

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		UbiViewer s = new UbiViewer(false, false);
		assertTrue(s.sendSvgPage(os, dir.resolve("ko.xml").toString(), dir.resolve("ko.xmlinfo").toString(), 1), s.getLastError());
		String svg = os.toString("UTF-8");
		assertTrue(svg.contains("<svg"));
		assertFalse(svg.contains("\ufffd"), "a character split between two reads");
	}
}
