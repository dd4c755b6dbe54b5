package app.report3;

import static com.quadebex.server.ServerFixture.b64;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.quadebex.server.ServerFixture;

/** DATA behind the licence on direct JDBC data sources (H2), decoded from its framed zlib stream. */
class DataHandlerTest {

	static final String DB1 = "jdbc:h2:mem:data1;DB_CLOSE_DELAY=-1", DB2 = "jdbc:h2:mem:data2;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;
	String dburl = "";
	boolean answered;

	@BeforeAll
	static void databases() throws Exception {
		try (Connection c = DriverManager.getConnection(DB1, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE emp(id INT, name VARCHAR(20), hired DATE, note VARCHAR(20), pic BLOB)");
			s.execute("INSERT INTO emp VALUES (1,'Kim','2020-01-02',NULL,NULL),(2,'Lee','2021-03-04','a#b',X'0102'),(3,'박','2022-05-06','x',NULL)");
		}
		try (Connection c = DriverManager.getConnection(DB2, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE t(v VARCHAR(5))");
			s.execute("INSERT INTO t VALUES ('two')");
		}
	}

	/** A JNDI tree: jdbc/ubi is H2 on DB2; under java:comp/env, jdbc/ubi is H2 on DB1. */
	public static class Jndi implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> env) {
			return context(DB2, context(DB1, null));
		}

		static Context context(String url, Context env) {
			JdbcDataSource ds = new JdbcDataSource();
			ds.setURL(url);
			ds.setUser("sa");
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class}, (ctx, m, args) -> {
				if (!m.getName().equals("lookup")) {
					return null;
				}
				if (args[0].equals("jdbc/ubi")) {
					return ds;
				}
				if (args[0].equals("java:comp/env") && env != null) {
					return env;
				}
				throw new NameNotFoundException(args[0].toString());
			});
		}
	}

	static String source(String id, String url) {
		return "<DataSource id=\"" + id + "\" type=\"direct\" vendor=\"h2\" driverClassName=\"org.h2.Driver\" url=\"" + url
				+ "\" username=\"sa\" passsword=\"\" charset=\"UTF-8\"/>";
	}

	/** Posts the queries (dbid, dataSource, sqlid, type, qry each) and returns the datasets, one string per frame. */
	List<String> run(String... queries) throws Exception {
		ServerConfig config = ServerFixture.load(dir, "<Resources>" + source("h2", DB1) + source("h2b", DB2)
				+ "<DataSource id=\"jl\" type=\"lookup\" dataSourceName=\"jdbc/ubi\" charset=\"UTF-8\"/>"
				+ "<DataSource id=\"jn\" type=\"nonlookup\" dataSourceName=\"jdbc/ubi\" charset=\"UTF-8\"/></Resources>\n");
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/UbiServer");
		for (int i = 0; i < queries.length; i += 5) {
			String[] names = {"dbid", "dataSource", "sqlid", "type", "qry"};
			for (int k = 0; k < 5; k++) {
				req.addParameter(b64(names[k]), b64(queries[i + k]));
			}
			req.addParameter(b64("dbCharset"), b64(""));
			req.addParameter(b64("dburl"), b64(dburl));
		}
		// no coldim parameter: the column separator defaults to ^t
		MockHttpServletResponse res = new MockHttpServletResponse();
		answered = new ReportDataHandler(config).responseData(req, res);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(ServerFixture.inflate(res.getContentAsByteArray(), 0)));
		List<String> frames = new ArrayList<>();
		int tag;
		while ((tag = in.read()) != -1) {
			if (tag == 0) {
				frames.add("end");
				continue;
			}
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			frames.add(tag == 2 ? "blob" + data.length : (char) tag + ":" + new String(data, StandardCharsets.UTF_8));
		}
		return frames;
	}

	@Test
	void streamsTheRowsOfEachQuery() throws Exception {
		List<String> frames = run("c1", "h2", "q1", "sql", "SELECT id,name,note,pic FROM emp WHERE id >= ? AND hired > ? ORDER BY id#NUMBER#2#DATE#2020-12-31",
				"c1", "h2", "q2", "sql", "SELECT COUNT(*) FROM emp WHERE name = ?#STRING#박");
		assertEquals(List.of("P:q1", "\u0001:2^tLee^ta\b\bb^tBLOB_0^t", "blob2", "\u0001:3^t박^tx^t^t", "end",
				"P:q2", "\u0001:1^t", "end"), frames);
		assertTrue(answered);
	}

	@Test
	void laterQueriesOnAnotherDataSourceAreRunToo() throws Exception {
		List<String> frames = run("c1", "h2", "q1", "sql", "SELECT id FROM emp WHERE id = 1",
				"c2", "h2b", "q2", "sql", "SELECT v FROM t",
				"c2", "h2b", "q3", "sql", "SELECT COUNT(*) FROM t");
		assertEquals(List.of("P:q1", "\u0001:1^t", "end", "P:q2", "\u0001:two^t", "end", "P:q3", "\u0001:1^t", "end"), frames);
	}

	@Test
	void prehandleRunsWithoutOutputAndEverythingIsRolledBack() throws Exception {
		List<String> frames = run("c1", "h2", "p", "prehandle", "DELETE FROM emp",
				"c1", "h2", "q", "sql", "SELECT COUNT(*) FROM emp",
				"c9", "nosuch", "x", "sql", "SELECT 1",
				"c3", "h2", "bad", "sql", "SELECT nosuchcolumn FROM emp");
		assertEquals(List.of("P:q", "\u0001:0^t", "end"), frames);
		assertFalse(answered, "a failed query is an error of the request");
		assertEquals(List.of("P:q", "\u0001:3^t", "end"), run("c1", "h2", "q", "sql", "SELECT COUNT(*) FROM emp"));
	}

	/** A data source URL goes to the UDS driver only: the URL of another database opens nothing. */
	@Test
	void dataSourceUrlsGoToTheUdsDriverOnly() throws Exception {
		dburl = DB1 + ";USER=sa";
		assertEquals(List.of(), run("c1", "h2", "q", "sql", "SELECT COUNT(*) FROM emp"));
	}

	/** lookup: the name under java:comp/env of the server's JNDI; nonlookup: the name as it is. */
	@Test
	void jndiDataSourcesAreLookedUp() throws Exception {
		String old = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
		try {
			assertEquals(List.of("P:q1", "\u0001:two^t", "end", "P:q2", "\u0001:3^t", "end"),
					run("c1", "jn", "q1", "sql", "SELECT v FROM t", "c2", "jl", "q2", "sql", "SELECT COUNT(*) FROM emp"));
		} finally {
			if (old == null) {
				System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			} else {
				System.setProperty(Context.INITIAL_CONTEXT_FACTORY, old);
			}
		}
	}
}
