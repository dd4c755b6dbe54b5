/*
 * Wraps the ResultSet produced by executing a PreparedQuery's statement; callers step through it
 * with next(), read columns by 1-based index, and then close().
 */
package app.query;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** Runs a PreparedQuery and reads its rows. */
public class QueryCursor {

	private final ResultSet rows;

	public QueryCursor(PreparedQuery query, String dbCharset, String osCharset) throws SQLException {
		// The query runs here in the constructor; the two charset arguments are not used.
		this.rows = query.statement.executeQuery();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rows.getMetaData();
	}

	public boolean next() throws SQLException {
		return rows.next();
	}

	public String getString(int column) throws SQLException {
		return rows.getString(column);
	}

	public InputStream getBinaryStream(int column) throws SQLException {
		return rows.getBinaryStream(column);
	}

	public Blob getBlob(int column) throws SQLException {
		return rows.getBlob(column);
	}

	public Clob getClob(int column) throws SQLException {
		return rows.getClob(column);
	}

	public void close() throws SQLException {
		// Closes only the result set; the statement is closed separately through
		// PreparedQuery.close().
		rows.close();
	}
}
