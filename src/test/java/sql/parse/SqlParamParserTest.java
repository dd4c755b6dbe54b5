package sql.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import form.ParamSource;

/** L2: SQL parameters bound by name, with typed values. */
class SqlParamParserTest {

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

		// Names separated by a single delimiter, as in a list.
		assertTrue(p.parseSql("SELECT a FROM t WHERE (id, n) IN ((:ID,:NAME))", params()));
		assertEquals("SELECT a FROM t WHERE (id, n) IN ((?,?))", p.getSql());
		assertEquals(Arrays.asList("ID", "NAME"), p.getArguments());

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
