package sql.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ParamSource;

/** L2: SQL parameters bound by name, with typed values. */
class SqlParamParserTest {

	@TempDir
	Path dir;

	/** As the viewer runs a form's SQL on its JDBC connection: #name# arguments bound with their form types. */
	@Test
	void viewerBindsTypedArgumentsOnItsConnection() throws Exception {
		String xml = "<form><params><param name=\"min\" type=\"NUMBER\"/><param name=\"day\" type=\"DATE\"/></params>"
				+ "<dbinfos><dbinfo name=\"t\" dataSource=\"h2\" sqlId=\"t\"><sql>SELECT name FROM t WHERE n &gt;= #min# AND d = #day# ORDER BY name</sql>"
				+ "<field name=\"NAME\"/></dbinfo></dbinfos>"
				+ "<bands><band kind=\"detail\" data=\"t\" height=\"18\"><text x=\"0\" y=\"0\" width=\"300\" height=\"14\" value=\"row ${NAME}\"/></band></bands></form>";
		try (DeflaterOutputStream out = new DeflaterOutputStream(Files.newOutputStream(dir.resolve("t.jrf")))) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:l2", "sa", ""); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE t (name VARCHAR(10), n INT, d DATE)");
			st.execute("INSERT INTO t VALUES ('A', 1, DATE '2024-03-01'), ('B', 5, DATE '2024-03-01'), ('C', 9, DATE '2024-04-01')");
			String[] runs = { "min#4#day#2024-03-01", "min#not a number#day#2024-03-01" };
			String[] seen = { "row B", "row A row B" };
			for (int i = 0; i < runs.length; i++) {
				UbiViewer v = new UbiViewer(false, false);
				v.isLocalFile = true;
				v.jrfFileDir = dir + "/";
				v.jrfFileName = "t.jrf";
				v.dataSource = "";
				v.arg = runs[i];
				v.exectype = "TYPE6";
				v.connection = c;
				Path pdf = dir.resolve("t" + i + ".pdf");
				v.setExportParams("PDF", pdf.toString());
				assertTrue(v.loadReport(), v.getLastError());
				assertEquals("", v.getLastError());
				PdfReader reader = new PdfReader(Files.readAllBytes(pdf));
				// A NUMBER that does not parse is bound as 0, so every row of the day is seen.
				assertEquals(seen[i], new PdfTextExtractor(reader).getTextFromPage(1).replaceAll("\\s+", " ").trim());
				reader.close();
			}
		}
	}

	@Test
	void typedValuesAndTheirFallbacks() {
		SqlParamParser p = new SqlParamParser();
		assertEquals(12.5, p.getValue("number", "12.5"));
		assertEquals(0.0, p.getValue("NUMBER", "12,5"));
		assertEquals(Date.valueOf("2024-02-29"), p.getValue("DATE", "2024-02-29"));
		assertEquals(Date.valueOf("1900-01-01"), p.getValue("Date", "29.02.2024"));
		assertEquals(Timestamp.valueOf("2024-02-29 13:05:00"), p.getValue("DATETIME", "2024-02-29 13:05:00"));
		assertEquals(Timestamp.valueOf("1900-01-01 00:00:00"), p.getValue("DATETIME", "2024-02-29"));
		assertEquals(" x ", p.getValue("STRING", " x "));
		assertEquals("2024", p.getValue("CLOB", "2024"));
	}

	static ParamSource params() {
		ParamSource s = new ParamSource();
		s.addParam("ID", "NUMBER", "5");
		s.addParam("NAME", "STRING", "Kim");
		return s;
	}

	/** parseSql: known names outside strings and comments become '?', in order; comments go. */
	@Test
	void parseSqlSkipsStringsCommentsAndUnknownNames() {
		SqlParamParser p = new SqlParamParser();
		assertTrue(p.parseSql("SELECT a FROM t WHERE id=:ID AND s = ':NAME' /* :ID */AND x=:OTHER -- :NAME\nAND (n=:NAME OR id<>:ID)", params()));
		assertEquals("SELECT a FROM t WHERE id=? AND s = ':NAME' AND x=:OTHER \nAND (n=? OR id<>?)", p.getSql());
		assertEquals(Arrays.asList("ID", "NAME", "ID"), p.getArguments());
		assertEquals(3, p.getArgumentCount());

		// A doubled quote stays inside the string.
		assertTrue(p.parseSql("SELECT 'it''s :ID' FROM t WHERE id = :ID", params()));
		assertEquals("SELECT 'it''s :ID' FROM t WHERE id = ?", p.getSql());
		assertEquals(Arrays.asList("ID"), p.getArguments());

		// An unclosed block comment: false, and no SQL.
		assertFalse(p.parseSql("SELECT :ID /* open", params()));
		assertEquals("", p.getSql());

		// stripComments keeps names and optimizer hints, drops other comments (also after a hint).
		assertEquals("SELECT /*+ INDEX(t) */ a FROM t WHERE id = :ID \n", p.stripComments("SELECT /*+ INDEX(t) */ a FROM t /* c */WHERE id = :ID -- c\n"));
		assertEquals("SELECT /*+ A */ x  /*+ B */ y", p.stripComments("SELECT /*+ A */ x /* c */ /*+ B */ y/* d */"));
		assertEquals("SELECT 1 /* open", p.stripComments("SELECT 1 /* open"));
	}

	/** bindNamed: the SQL with '?' and the TYPE#VALUE pairs of its parameters after a '#'. */
	@Test
	void bindNamedAppendsTypeValuePairs() {
		SqlParamParser p = new SqlParamParser();
		// Each name becomes "? ", so the blank before the next word doubles.
		assertEquals("SELECT a FROM t WHERE id=?  AND n=? #NUMBER#5#STRING#Kim#", p.bindNamed("SELECT a FROM t WHERE id=:ID AND n=:NAME", params()));
		assertEquals("SELECT a FROM t WHERE b = ? ,c#STRING#Kim#", p.bindNamed("SELECT a FROM t WHERE b = :NAME,c", params()));
		// Without parameters only the separator is added.
		assertEquals("SELECT 1#", p.bindNamed("SELECT 1", params()));
	}
}
