package app.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement of the DATA handler. The two charsets name the database's and the
 * server's text encodings; JDBC 4 drivers hand out Unicode text, so strings pass unchanged.
 */
public class PreparedQuery {

	final PreparedStatement statement;

	public PreparedQuery(Connection conn, String sql, String dbCharset, String osCharset) throws SQLException {
		this.statement = conn.prepareStatement(sql);
	}

	/** Plain SQL has no reserved placeholder, so there is nothing to skip. */
	public ParamIterator getParamIterator() {
		return null;
	}

	public void setParameter(int index, Object value) throws SQLException {
		statement.setObject(index, value);
	}

	public boolean execute() throws SQLException {
		return statement.execute();
	}

	public void close() throws SQLException {
		statement.close();
	}
}
