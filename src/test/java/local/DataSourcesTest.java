/*
 * Exports the same emp form while its rows come from each route the viewer offers: a JDBC
 * connection on the viewer, local data files, setDataset, in-memory vectors and arrays,
 * datasetInfos, and a DATA request answered over HTTP. start() fills an H2 database that outlives
 * its connections and runs an embedded Jetty with two servlets: DataServlet, which hands each
 * request straight to ReportDataHandler, and UbiServer itself, which the failure test expects to
 * refuse with ER01. Each test writes its form into the per-test folder and reads back the text of
 * out.pdf or the viewer's getLastError.
 */
package local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.report3.ReportDataHandler;
import app.report3.ServerConfig;
import com.quadebex.server.ServerFixture;
import com.quadebex.server.UbiServer;
import com.quadebex.viewer.report.preview.UbiViewer;

/** One form filled from a JDBC connection, a local data file, setDataset and UbiServer's DATA protocol. */
class DataSourcesTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database after the setup connection closes, so the
	 * tests' connections and the server's data sources all see the rows start() inserted.
	 */
	static final String DB = "jdbc:h2:mem:sources;DB_CLOSE_DELAY=-1";

	@TempDir
	static Path serverDir;
	@TempDir
	Path dir;

	static Server jetty;
	static String base;
	static ServerConfig config;
	/**
	 * Written by DataServlet on each request, so the DATA test can check the user header that
	 * reached the server.
	 */
	static String seenHeader;

	/** Hands the request to ReportDataHandler as UbiServer does once the licence check passes. */
	public static class DataServlet extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			// The parameter name is looked up in the form ServerFixture.b64 gives it; the value is
			// kept as sent and decoded with Base64 in the test.
			seenHeader = req.getParameter(ServerFixture.b64("userHeader"));
			// A new handler per request, all sharing the config that start() loaded.
			new ReportDataHandler(config).responseData(req, res);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Ids 1 to 3 are what the minId tests filter on: minId#2 keeps Lee and Park, minId#3 only
		// Park.
		try (Connection c = DriverManager.getConnection(DB, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE emp(id INT, name VARCHAR(20), qty INT, photo BLOB)");
			s.execute("INSERT INTO emp(id, name, qty) VALUES (1,'Kim',10),(2,'Lee',20),(3,'Park',30)");
			// Park's photo: a 3x2 PNG.
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			// An untouched BufferedImage is all black; only its being a valid PNG matters, since
			// the DATA test counts image objects in the PDF.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
			try (java.sql.PreparedStatement ps = c.prepareStatement("UPDATE emp SET photo = ? WHERE id = 3")) {
				ps.setBytes(1, png.toByteArray());
				ps.executeUpdate();
			}
		}
		// lazy: rows are computed as they are read, so a query can fail midway.
		String ds = "<DataSource id=\"%s\" type=\"direct\" vendor=\"h2\" driverClassName=\"org.h2.Driver\" url=\"%s\" username=\"sa\" passsword=\"\" charset=\"UTF-8\"/>";
		// Two data sources on one database, h2 and lazy; the midway failure test moves the form to
		// lazy by replacing its quoted "h2" id.
		config = ServerFixture.load(serverDir, "<Resources>" + String.format(ds, "h2", DB) + String.format(ds, "lazy", DB + ";LAZY_QUERY_EXECUTION=TRUE") + "</Resources>\n");
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("localhost");
		// Port 0 lets the system pick a free port; getLocalPort after start gives the real one
		// used to build base.
		connector.setPort(0);
		jetty.addConnector(connector);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/ubi");
		// Both servlets sit under the /ubi context, so base + "data" and base + "UbiServer" choose
		// between them.
		ctx.addServlet(new ServletHolder(new DataServlet()), "/data");
		ServletHolder ubi = new ServletHolder(UbiServer.class);
		// UbiServer reads its properties from the same folder handed to ServerFixture.load.
		ubi.setInitParameter("propertyPath", serverDir.toString());
		ctx.addServlet(ubi, "/UbiServer");
		jetty.setHandler(ctx);
		jetty.start();
		base = "http://localhost:" + connector.getLocalPort() + "/ubi/";
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * Fails the test with the viewer's last error when loadReport returns false, otherwise returns
	 * the exported text.
	 */
	String export(UbiViewer v) throws IOException {
		assertTrue(v.loadReport(), v.getLastError());
		return DataFixture.pdfText(dir.resolve("out.pdf"));
	}

	@Test
	void jdbcConnectionOnTheViewerWithABoundArgument() throws Exception {
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", ""));
		// minId#2 binds 2 as the query argument, which drops Kim, id 1.
		UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "minId#2");
		try (Connection c = DriverManager.getConnection(DB, "sa", "")) {
			v.connection = c;
			String text = export(v);
			assertTrue(text.contains("Lee:20") && text.contains("Park:30") && !text.contains("Kim"), text);
			assertEquals("", v.getLastError());
		}
	}

	@Test
	void localDataFilesMatchedByDataSource() throws Exception {
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", ""));
		// Lines after the [h2] header are tab-separated rows for the form's h2 data source,
		// matched by that name.
		Path data = Files.write(dir.resolve("emp.txt"), "[h2]\nAhn\t7\nBae\t8\n".getBytes(StandardCharsets.UTF_8));
		UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "");
		v.isLocalData = true;
		// LDfile: here and LRfile: below each prefix a file path; both are shown to deliver their
		// rows.
		v.servletURL2 = "LDfile:" + data;
		String text = export(v);
		assertTrue(text.contains("Ahn:7") && text.contains("Bae:8"), text);

		v = DataFixture.viewer(dir, "emp.jrf", "");
		v.isLocalData = true;
		v.servletURL2 = "LRfile:" + Files.write(dir.resolve("emp2.txt"), "[h2]\nCha\t4\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(export(v).contains("Cha:4"));
	}

	@Test
	void datasetSetOnTheViewer() throws Exception {
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", ""));
		UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "");
		// Every value, the last of a row included, ends with ^t and every row with ^n: two rows,
		// Cho 5 and Do 6.
		v.setDataset("emp", "Cho^t5^t^nDo^t6^t");
		String text = export(v);
		assertTrue(text.contains("Cho:5") && text.contains("Do:6"), text);
	}

	@Test
	void vectorAndArrayRowsAndDatasetInfos() throws Exception {
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", ""));
		UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "");
		java.util.Vector rows = new java.util.Vector();
		rows.add(new String[] {"Vec", "3"});
		v.localDataMap = new java.util.Hashtable();
		v.localDataMap.put("emp", rows);
		v.isLocalData = true;
		// servletURL2 names the shape of the localDataMap value, vector here for a Vector of
		// String[] rows, array below for a String[][].
		v.servletURL2 = "vector";
		assertTrue(export(v).contains("Vec:3"));

		v = DataFixture.viewer(dir, "emp.jrf", "");
		v.localDataMap = new java.util.Hashtable();
		v.localDataMap.put("emp", new String[][] {{"Arr", "1"}, {"Ray", "2"}});
		v.isLocalData = true;
		v.servletURL2 = "array";
		String text = export(v);
		assertTrue(text.contains("Arr:1") && text.contains("Ray:2"), text);

		v = DataFixture.viewer(dir, "emp.jrf", "");
		v.datasetInfos = "x\u001dSTREAM\u001d\u001dno\u001c" + "emp\u001dSTREAM\u001dNAME^tQTY\u001dGu^t9^t";
		assertTrue(export(v).contains("Gu:9"));
	}

	@Test
	void dataRequestAnsweredByReportDataHandler() throws Exception {
		// The BLOB column arrives as a blob frame; the image item bound to it shows it.
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", "").replace("name, qty", "name, qty, photo")
				.replace("<field name=\"QTY\"/>", "<field name=\"QTY\"/><field name=\"PHOTO\"/>")
				.replace(":${QTY}\"/>", ":${QTY}\"/><image x=\"300\" y=\"0\" width=\"12\" height=\"8\" src=\"${PHOTO}\"/>"));
		// minId#3 leaves only Park, the one row with a photo.
		UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "minId#3");
		v.ubiServerURL = base + "data";
		// Passes through DataServlet, which keeps it in seenHeader for the check below.
		v.userHeader = "k^tv";
		String text = export(v);
		assertTrue(text.contains("Park:30") && !text.contains("Lee"), text);
		com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(Files.readAllBytes(dir.resolve("out.pdf")));
		// The XObjects of page 1; exactly one means the BLOB arrived and was drawn as the image
		// item.
		com.lowagie.text.pdf.PdfDictionary images = pdf.getPageN(1).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES)
				.getAsDict(com.lowagie.text.pdf.PdfName.XOBJECT);
		assertTrue(images != null && images.size() == 1, "the photo is drawn");
		pdf.close();
		assertEquals("k^tv", new String(java.util.Base64.getDecoder().decode(seenHeader), StandardCharsets.UTF_8));
		assertEquals("", v.getLastError());
	}

	@Test
	void failedQueriesAndTheLicenceRefusalLandInLastError() throws Exception {
		// Selecting a column that does not exist makes the query fail; on the viewer's own
		// connection the H2 error reaches getLastError under the FieldCollector and dataset
		// prefix.
		DataFixture.writeForm(dir, "bad.jrf", DataFixture.empForm("", "").replace("SELECT name, qty", "SELECT nosuch, qty"));
		UbiViewer v = DataFixture.viewer(dir, "bad.jrf", "");
		try (Connection c = DriverManager.getConnection(DB, "sa", "")) {
			v.connection = c;
			v.loadReport();
			assertTrue(v.getLastError().contains("FieldCollector: emp:") && v.getLastError().toUpperCase().contains("NOSUCH"), v.getLastError());
		}
		v = DataFixture.viewer(dir, "bad.jrf", "");
		v.ubiServerURL = base + "data";
		v.loadReport();
		assertTrue(v.getLastError().contains("emp: the query failed on the server"), v.getLastError());
		// The last query fails on its third row: the rows sent before that are no dataset.
		DataFixture.writeForm(dir, "midway.jrf", DataFixture.empForm("", "").replace("\"h2\"", "\"lazy\"").replace("qty FROM", "10/(3-id) FROM").replace(" ORDER BY id", ""));
		v = DataFixture.viewer(dir, "midway.jrf", "minId#0");
		v.ubiServerURL = base + "data";
		v.loadReport();
		assertTrue(v.getLastError().contains("emp: the query failed on the server"), v.getLastError());

		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", ""));
		v = DataFixture.viewer(dir, "emp.jrf", "");
		// The UbiServer servlet stops at its licence check, so the error carries ER01 rather than
		// a query message.
		v.ubiServerURL = base + "UbiServer";
		v.loadReport();
		assertTrue(v.getLastError().contains("FieldCollector: DATA: ER01"), v.getLastError());
	}
}
