package item;

import java.util.Vector;

/**
 * One data source of a form ("dbinfo"): the query text, the id the server knows it by, the data
 * source it runs on and the names of the SQL parameters it binds.
 *
 * The viewer sets the data source from its dataSource argument ("dbinfoName#dataSourceId#...");
 * FieldCollector fetches the rows and fills the field groups of this dbinfo.
 */
public class DbInfo implements Cloneable {

	private String name = "";
	private String type = "DB";
	private String dataSource = "";
	private String sqlId = "";
	private String sql = "";
	private String dbCharset = "";
	private String url = "";
	private Vector paramNames = new Vector();

	public DbInfo() {
	}

	public DbInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** "DB" for a dbinfo, "Servlet" for a servlet data source. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getDbCharset() {
		return dbCharset;
	}

	public void setDbCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Names of the report arguments bound into the query, in order. */
	public Vector getParamNames() {
		return paramNames;
	}

	public Object clone() {
		try {
			DbInfo copy = (DbInfo) super.clone();
			copy.paramNames = (Vector) paramNames.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
