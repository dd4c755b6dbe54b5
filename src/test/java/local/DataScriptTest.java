/*
 * Tests the form script language two ways. End to end, the sqlPre script changes the minId query
 * argument before the query runs and sqlPost fills a summary marker from the fetched rows before
 * export. Directly, source is parsed and executed by ScriptParser against a hand-built
 * ExportContext, checking assignments to parameters, globals, markers and data sources, and which
 * faulty sources throw IllegalArgumentException.
 */
package local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;
import item.DbInfo;
import item.FieldGroup;
import script.ScriptParser;

/** The sqlPre/sqlPost scripts of a form change what the report shows; the rules of the script language. */
class DataScriptTest {

	@TempDir
	Path dir;

	@Test
	void sqlPreChangesTheQueryArgumentAndSqlPostTheMarkerShown() throws Exception {
		// sqlPre sets minId to 2 over the viewer's minId#0, so only Lee and Park are fetched;
		// sqlPost then gets rows('emp') = 2 and value('emp', 1, 1) = Lee, the first row's first
		// column.
		String scripts = "<markers><marker name=\"total\"/></markers><scripts>"
				+ "<script name=\"sqlPre\">/* only the last two rows */ minId = 1 + 1</script>"
				+ "<script name=\"sqlPost\">marker.total = 'Rows: ' + rows('emp') + ' first ' + value('emp', 1, 1)</script></scripts>";
		String summary = "<band kind=\"summary\" height=\"18\"><text x=\"0\" y=\"0\" width=\"400\" height=\"14\" value=\"${total}\"/></band>";
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm(scripts, summary));
		// A private in-memory H2 database that lives only while this connection is open, which is
		// why the table is built and the report exported inside the try block.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:script", "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE emp(id INT, name VARCHAR(20), qty INT)");
			s.execute("INSERT INTO emp VALUES (1,'Kim',10),(2,'Lee',20),(3,'Park',30)");
			UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "minId#0");
			v.connection = c;
			assertTrue(v.loadReport(), v.getLastError());
			String text = DataFixture.pdfText(dir.resolve("out.pdf"));
			assertTrue(text.contains("Lee:20") && !text.contains("Kim"), text);
			assertTrue(text.contains("Rows: 2 first Lee"), text);
		}
	}

	/**
	 * Declares everything the direct tests assign to: parameter n (NUMBER, 4), global g and dbinfo
	 * x, because assigning to an undeclared name throws, as errors() shows with nosuch.
	 */
	static ExportContext context() {
		ExportContext ctx = new ExportContext(new UbiViewer(false, false));
		ctx.getParamSource().addParam("n", "NUMBER", "4");
		ctx.getGlobalTable().put("g", new FieldGroup("g", ""));
		ctx.getDbTable().put("x", new DbInfo("x"));
		return ctx;
	}

	static void run(ExportContext ctx, String src) {
		// Parsing with CompilationUnit must come before execute runs the parsed statements; each
		// source gets a trailing newline and empty block comment.
		ScriptParser p = new ScriptParser(ctx, src + "\n/**/");
		p.CompilationUnit();
		p.execute();
	}

	@Test
	void statementsExpressionsAndFunctions() {
		ExportContext ctx = context();
		// Worked through: n = (4 + 2) * 3 / 4 = 4.5, so g joins 'a', 4.5 and "b" into a4.5b and
		// eq(n, 4.5) makes marker m yes; statements may be split by ';', a newline or nothing at
		// all, and strings take either quote.
		run(ctx, "// arithmetic before joining\n n = (n + 2) * 3 / 4; g = 'a' + n + \"b\"\n"
				+ "marker.m = if(eq(n, 4.5), 'yes', 'no') datasource.x = 'y'");
		// Parameters hold their values as text, so the result comes back as the string 4.5.
		assertEquals("4.5", ctx.getParamSource().getValue("n"));
		// Globals and markers are read back through getRows with the ^n and ^t separators that
		// setDataset strings also use; [0][0] is the single value.
		assertEquals("a4.5b", ((FieldGroup) ctx.getGlobalTable().get("g")).getRows("^n", "^t")[0][0]);
		assertEquals("yes", ((FieldGroup) ctx.getMarkerTable().get("m")).getRows("^n", "^t")[0][0]);
		assertEquals("y", ((DbInfo) ctx.getDbTable().get("x")).getDataSource());
	}

	@Test
	void errors() {
		ExportContext ctx = context();
		// The first two fail while parsing (an expression cut short, an unclosed block comment);
		// the last three parse and fail on execute: an undeclared name, division by zero and an
		// sql. target with no dbinfo named nodb.
		assertThrows(IllegalArgumentException.class, () -> new ScriptParser(ctx, "n = 1 +").CompilationUnit());
		assertThrows(IllegalArgumentException.class, () -> new ScriptParser(ctx, "/* open").CompilationUnit());
		assertThrows(IllegalArgumentException.class, () -> run(ctx, "nosuch = 1"));
		assertThrows(IllegalArgumentException.class, () -> run(ctx, "n = 1 / 0"));
		assertThrows(IllegalArgumentException.class, () -> run(ctx, "sql.nodb = 'x'"));
	}
}
