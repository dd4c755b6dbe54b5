package local;

import com.quadebex.common.util.ByteUtils;
import com.quadebex.common.util.DefaultHttpConnection;
import com.quadebex.common.util.HttpConnectionImpl;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;
import form.ParamSource;
import item.DbInfo;
import item.FieldGroup;
import item.ServletInfo;
import sql.parse.SqlParamParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * The data step of a run: fetches the rows of each dbinfo of a form and fills its field groups,
 * globals and markers. Sources, in this order for each dbinfo:
 * <ol>
 * <li>data already set on its groups (local data files applied by the viewer);</li>
 * <li>an in-memory dataset under the dbinfo's sql id or name: setDataset (STREAM text, or FILE
 * naming a local data file), "array"/"vector" rows (String[][] / Vector of String[]), nexacro
 * LOCALDATASET data, or a dataset info entry;</li>
 * <li>a servlet data source ("Servlet" type with a URL): the body of a POST to it;</li>
 * <li>the JDBC connection set on the viewer (viewer.connection);</li>
 * <li>else one DATA request to UbiServer (viewer.ubiServerURL) for all remaining dbinfos.</li>
 * </ol>
 * Data is kept as text in the viewer's row/column form: every value followed by coldim, rows
 * separated by rowdim ("^t"/"^n" by default), as the DATA reply carries it. A query that fails
 * is reported in viewer.lastError ("FieldCollector: sqlid: message") and leaves its groups empty.
 */
public class FieldCollector {

	/** Prefix of nexacro local data kept in localDataMap under "nexacro_localdata". */
	private static final String LOCALDATASET = "LOCALDATASET:" + (char) 30;

	private FieldCollector() {
	}

	/**
	 * Reads a local data file. Returns data source name to its data text (rows separated by the
	 * viewer's rowdim, values by coldim). LDfile: names are data source ids (database data);
	 * LRfile: the same text, names matched the same way.
	 */
	public static Hashtable loadLocalFile(UbiViewer viewer, String path, boolean isLocalDB) {
		try {
			return parseLocalData(viewer, readText(path));
		} catch (IOException e) {
			report(viewer, path, e.toString());
			return new Hashtable();
		}
	}

	/**
	 * Reads the local data named by spec (an http(s)/file URL or a file path) or, when it is
	 * neither, the spec itself as local data text. Returns dbinfo, global or marker name to its
	 * data text.
	 */
	public static Hashtable loadLocalData(UbiViewer viewer, String spec) {
		if (spec == null || spec.equals(""))
			return new Hashtable();
		String text = spec;
		try {
			if (isUrl(spec) || (spec.length() < 1024 && spec.indexOf('\n') < 0 && new File(spec).isFile()))
				text = readText(spec);
		} catch (IOException e) {
			report(viewer, spec, e.toString());
			return new Hashtable();
		}
		return parseLocalData(viewer, text);
	}

	/**
	 * Local data text, two forms:
	 * <ul>
	 * <li>sections: a line "[name]" starts the data of that name; each following line is one row,
	 * its values separated by a tab character (empty lines are skipped);</li>
	 * <li>records (as a client streams them): "name" char 30 "data", records separated by char 31,
	 * the data already in rowdim/coldim form.</li>
	 * </ul>
	 */
	static Hashtable parseLocalData(UbiViewer viewer, String text) {
		Hashtable result = new Hashtable();
		if (text == null)
			return result;
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		String rowdim = rowdim(viewer), coldim = coldim(viewer);
		if (!text.trim().startsWith("[") && text.indexOf((char) 30) >= 0) {
			String[] records = text.split("" + (char) 31);
			for (int i = 0; i < records.length; i++) {
				int at = records[i].indexOf((char) 30);
				if (at > 0)
					result.put(records[i].substring(0, at).trim(), records[i].substring(at + 1));
			}
			return result;
		}
		String name = null;
		StringBuffer data = null;
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String t = line.trim();
			if (t.startsWith("[") && t.endsWith("]") && t.length() > 2) {
				if (name != null)
					result.put(name, data.toString());
				name = t.substring(1, t.length() - 1).trim();
				data = new StringBuffer();
				continue;
			}
			if (name == null || t.equals(""))
				continue;
			if (data.length() > 0)
				data.append(rowdim);
			String[] values = line.split("\t", -1);
			for (int k = 0; k < values.length; k++)
				data.append(values[k]).append(coldim);
		}
		if (name != null)
			result.put(name, data.toString());
		return result;
	}

	/**
	 * Fetches the data of the form's dbinfos and of the named globals and markers, and sets it on
	 * the field groups of the context (FieldGroup.setData). names are the field group and marker
	 * names the form needs (collected by the renderer); dbinfos are fetched whatever the names.
	 */
	public static void applyDatasets(ExportContext context, Vector names) {
		UbiViewer viewer = context.viewer;
		ArrayList pending = new ArrayList();
		ArrayList infos = new ArrayList();
		addInfos(infos, context.getDbTable());
		addInfos(infos, context.getServletTable());

		for (int i = 0; i < infos.size(); i++) {
			DbInfo info = (DbInfo) infos.get(i);
			Vector groups = groupsOf(context, info.getName());
			if (!groups.isEmpty() && allFilled(groups))
				continue;
			String data = localDataset(viewer, info.getSqlId());
			if (data == null)
				data = localDataset(viewer, info.getName());
			if (data == null && info instanceof ServletInfo && "Servlet".equals(info.getType()) && info.getUrl() != null && !info.getUrl().equals("")) {
				data = fetchServlet(viewer, (ServletInfo) info);
				if (data == null)
					continue;
			}
			if (data != null) {
				fill(groups, data);
				continue;
			}
			if (info.getSql() == null || info.getSql().trim().equals(""))
				continue;
			pending.add(info);
		}

		if (!pending.isEmpty()) {
			if (viewer != null && viewer.connection != null) {
				for (int i = 0; i < pending.size(); i++) {
					DbInfo info = (DbInfo) pending.get(i);
					try {
						fill(groupsOf(context, info.getName()), queryJdbc(viewer, context, info));
					} catch (Exception e) {
						report(viewer, sqlIdOf(info), e.getMessage());
					}
				}
			} else if (viewer != null && viewer.ubiServerURL != null && !viewer.ubiServerURL.equals("")) {
				Hashtable results = requestData(viewer, context, pending);
				for (int i = 0; i < pending.size(); i++) {
					DbInfo info = (DbInfo) pending.get(i);
					String data = (String) results.get(sqlIdOf(info));
					if (data != null)
						fill(groupsOf(context, info.getName()), data);
				}
			} else {
				// nothing to ask: the groups stay empty (not an error of a query)
				for (int i = 0; i < pending.size(); i++)
					System.out.println("FieldCollector: " + sqlIdOf((DbInfo) pending.get(i)) + ": no data source (no connection, no server URL, no local data)");
			}
		}

		// globals and markers: filled from in-memory datasets of their name
		if (names != null) {
			for (int i = 0; i < names.size(); i++) {
				String name = String.valueOf(names.elementAt(i));
				fillNamed(viewer, context.getMarkerTable(), name);
				fillNamed(viewer, context.getGlobalTable(), name);
			}
		}
	}

	private static void fillNamed(UbiViewer viewer, Hashtable table, String name) {
		FieldGroup g = (FieldGroup) table.get(name);
		if (g == null || g.getData() != null)
			return;
		String data = localDataset(viewer, name);
		if (data != null)
			g.setData(data);
	}

	private static void addInfos(ArrayList infos, Hashtable table) {
		if (table == null)
			return;
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof DbInfo && !infos.contains(o))
				infos.add(o);
		}
	}

	/** The field and group entries of a dbinfo. */
	private static Vector groupsOf(ExportContext context, String dbName) {
		Vector groups = new Vector();
		for (Enumeration e = context.getFieldTable(dbName).elements(); e.hasMoreElements();)
			groups.addElement(e.nextElement());
		for (Enumeration e = context.getGroupTable(dbName).elements(); e.hasMoreElements();)
			groups.addElement(e.nextElement());
		return groups;
	}

	private static boolean allFilled(Vector groups) {
		for (int i = 0; i < groups.size(); i++) {
			FieldGroup g = (FieldGroup) groups.elementAt(i);
			if (g.getData() == null && g.getRows() == null)
				return false;
		}
		return true;
	}

	private static void fill(Vector groups, String data) {
		for (int i = 0; i < groups.size(); i++)
			((FieldGroup) groups.elementAt(i)).setData(data);
	}

	private static String sqlIdOf(DbInfo info) {
		return info.getSqlId() == null || info.getSqlId().equals("") ? info.getName() : info.getSqlId();
	}

	private static String rowdim(UbiViewer viewer) {
		return viewer == null ? "^n" : ByteUtils.orDefault(viewer.rowdim, "^n");
	}

	private static String coldim(UbiViewer viewer) {
		return viewer == null ? "^t" : ByteUtils.orDefault(viewer.coldim, "^t");
	}

	/** Records a failure in the viewer's lastError (the first failure of a run is kept first). */
	static void report(UbiViewer viewer, String what, String message) {
		String text = "FieldCollector: " + what + ": " + message;
		System.out.println(text);
		if (viewer == null)
			return;
		if (viewer.lastError == null || viewer.lastError.equals(""))
			viewer.lastError = text;
		else if (viewer.lastError.indexOf(text) < 0)
			viewer.lastError = viewer.lastError + "\n" + text;
	}

	// ------------------------------------------------------------------ in-memory datasets

	/**
	 * The in-memory data under a name, as data text, or null: localDataMap (setDataset's
	 * char30 TYPE char30 data, String[][] rows of "array"/"vector", Vector of String[]), nexacro
	 * LOCALDATASET data, then the dataset infos (4 fields: name, type, columns, data).
	 */
	static String localDataset(UbiViewer viewer, String name) {
		if (viewer == null || name == null || name.equals(""))
			return null;
		Hashtable map = viewer.localDataMap;
		if (map != null) {
			Object v = map.get(name);
			if (v instanceof String[][])
				return toText(viewer, (String[][]) v);
			if (v instanceof Vector)
				return toText(viewer, (String[][]) ((Vector) v).toArray(new String[0][]));
			if (v instanceof String)
				return typedText(viewer, name, (String) v);
			Object nx = map.get("nexacro_localdata");
			if (nx instanceof String) {
				String s = (String) nx;
				int at = s.indexOf(LOCALDATASET);
				if (at >= 0) {
					String[] parts = s.substring(at + LOCALDATASET.length()).split("" + (char) 30, -1);
					for (int i = 0; i + 1 < parts.length; i += 2) {
						if (parts[i].equals(name))
							return parts[i + 1];
					}
				}
			}
		}
		java.util.List list = viewer.datasetList;
		if (list == null && viewer.datasetInfos != null && !viewer.datasetInfos.equals("")) {
			// a runtime run does not split datasetInfos (loadReport does it for forms only)
			list = new ArrayList();
			String[] entries = viewer.datasetInfos.split("" + (char) 28);
			for (int i = 0; i < entries.length; i++) {
				String[] ds = entries[i].split("" + (char) 29, -1);
				if (ds.length == 4)
					list.add(ds);
			}
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String[] ds = (String[]) list.get(i);
				if (ds.length == 4 && name.equals(ds[0]))
					return typedText(viewer, name, (char) 30 + ds[1] + (char) 30 + ds[3]);
			}
		}
		return null;
	}

	/** setDataset text: char30 TYPE char30 data. FILE names a local data file (its data of the same name, or its only data). */
	private static String typedText(UbiViewer viewer, String name, String v) {
		String type = "STREAM";
		String data = v;
		if (v.length() > 0 && v.charAt(0) == (char) 30) {
			int end = v.indexOf((char) 30, 1);
			if (end > 0) {
				type = v.substring(1, end);
				data = v.substring(end + 1);
			}
		}
		if (type.equalsIgnoreCase("FILE")) {
			Hashtable t = loadLocalFile(viewer, data.trim(), false);
			if (t.get(name) != null)
				return (String) t.get(name);
			if (t.size() == 1)
				return (String) t.elements().nextElement();
			return null;
		}
		return data;
	}

	private static String toText(UbiViewer viewer, String[][] rows) {
		String rowdim = rowdim(viewer), coldim = coldim(viewer);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			if (i > 0)
				buf.append(rowdim);
			if (rows[i] == null)
				continue;
			for (int k = 0; k < rows[i].length; k++)
				buf.append(ByteUtils.nullToEmpty(rows[i][k])).append(coldim);
		}
		return buf.toString();
	}

	// ------------------------------------------------------------------ JDBC

	/**
	 * The query of a dbinfo with its parameters as the DATA protocol carries it:
	 * "SQL#TYPE#VALUE#TYPE#VALUE...". Each #name# of the form's SQL whose name is a report
	 * argument becomes '?' and adds the argument's type and value, in order; any other '#'
	 * stays in the SQL as two backspaces.
	 */
	static String boundQuery(ExportContext context, DbInfo info) {
		ParamSource params = context.getParamSource();
		String sql = info.getSql();
		StringBuffer out = new StringBuffer();
		StringBuffer binds = new StringBuffer();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '#') {
				int end = sql.indexOf('#', i + 1);
				String name = end < 0 ? "" : sql.substring(i + 1, end);
				if (end > 0 && name.matches("[\\w.]+") && params != null && params.getValue(name) != null) {
					String type = params.getType(name);
					out.append('?');
					binds.append(type == null || type.equals("") ? "STRING" : type).append('#').append(params.getValue(name).replace("#", "\b\b")).append('#');
					i = end + 1;
					continue;
				}
				out.append("\b\b");
			} else {
				out.append(c);
			}
			i++;
		}
		return out.append('#').append(binds).toString();
	}

	private static String queryJdbc(UbiViewer viewer, ExportContext context, DbInfo info) throws SQLException {
		String[] parts = boundQuery(context, info).split("#", -1);
		String sql = parts[0].replace("\b\b", "#");
		Connection con = viewer.connection;
		SqlParamParser conv = new SqlParamParser();
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int n = 1;
			for (int i = 1; i + 1 < parts.length; i += 2) {
				String type = parts[i];
				ps.setObject(n++, conv.getValue(type, parts[i + 1].replace("\b\b", "#")));
			}
			ArrayList rows = new ArrayList();
			try (ResultSet rs = ps.executeQuery()) {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[cols];
					for (int c = 1; c <= cols; c++)
						row[c - 1] = rs.getString(c);
					rows.add(row);
				}
			}
			return toText(viewer, (String[][]) rows.toArray(new String[0][]));
		}
	}

	// ------------------------------------------------------------------ servlet data sources

	private static String fetchServlet(UbiViewer viewer, ServletInfo info) {
		try {
			byte[] body = transport(viewer).post(info.getUrl(), "value=" + URLEncoder.encode(ByteUtils.nullToEmpty(info.getValue()), "UTF-8"));
			return new String(body, StandardCharsets.UTF_8);
		} catch (IOException e) {
			report(viewer, sqlIdOf(info), e.toString());
			return null;
		}
	}

	private static HttpConnectionImpl transport(UbiViewer viewer) {
		return viewer.httpConnection != null ? viewer.httpConnection : new DefaultHttpConnection();
	}

	// ------------------------------------------------------------------ DATA protocol

	/**
	 * One DATA request to UbiServer for the dbinfos; returns sql id to data text. Parameter
	 * names are Base64 of the name, values Base64 of UTF-8 (procid stays plain). Each query sends
	 * dbid (= the data source, the server's connection group), dataSource, sqlid, type "sql",
	 * qry, dbCharset and dburl; once: coldim, rowdim and userHeader. The reply is one zlib
	 * stream of frames ('P' sqlid, 1 row, 2 blob, 0 end of dataset); an error reply is 0x00 and
	 * zlib text. A requested sql id missing from the reply is a failed query. The blobs of a row
	 * follow it, numbered through the dataset; each is written to a temporary file whose absolute
	 * path takes the place of its BLOB_n column (so a data-bound image item shows it).
	 */
	static Hashtable requestData(UbiViewer viewer, ExportContext context, ArrayList infos) {
		Hashtable results = new Hashtable();
		try {
			StringBuffer body = new StringBuffer("cHJvY2lk=DATA");
			param(body, "filename", viewer.jrfFileName);
			for (int i = 0; i < infos.size(); i++) {
				DbInfo info = (DbInfo) infos.get(i);
				param(body, "dbid", info.getDataSource());
				param(body, "dataSource", info.getDataSource());
				param(body, "sqlid", sqlIdOf(info));
				param(body, "type", "sql");
				param(body, "qry", boundQuery(context, info));
				param(body, "dbCharset", info.getDbCharset());
				param(body, "dburl", info.getUrl());
			}
			param(body, "coldim", coldim(viewer));
			param(body, "rowdim", rowdim(viewer));
			param(body, "userHeader", viewer.userHeader);

			byte[] reply = transport(viewer).post(viewer.ubiServerURL, body.toString());
			if (reply.length > 0 && reply[0] == 0) {
				report(viewer, "DATA", new String(inflate(reply, 1), StandardCharsets.UTF_8));
				return results;
			}
			readFrames(viewer, inflate(reply, 0), results);
		} catch (IOException e) {
			report(viewer, "DATA", e.toString());
			return results;
		}
		for (int i = 0; i < infos.size(); i++) {
			String id = sqlIdOf((DbInfo) infos.get(i));
			if (results.get(id) == null)
				report(viewer, id, "the query failed on the server (no dataset returned)");
		}
		return results;
	}

	private static void param(StringBuffer body, String name, String value) throws IOException {
		body.append('&').append(URLEncoder.encode(ByteUtils.encode(name), "UTF-8"));
		body.append('=').append(URLEncoder.encode(ByteUtils.encode(ByteUtils.nullToEmpty(value)), "UTF-8"));
	}

	private static void readFrames(UbiViewer viewer, byte[] data, Hashtable results) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		String rowdim = rowdim(viewer), coldim = coldim(viewer);
		String sqlid = null;
		StringBuffer rows = null;
		// The last row read, kept until its blobs have come.
		String row = null;
		int blobs = 0;
		int tag;
		do {
			tag = in.read();
			if (tag != 2 && row != null) {
				if (rows.length() > 0)
					rows.append(rowdim);
				rows.append(row);
				row = null;
			}
			// 0 ends a dataset; one still open at the end of the reply (-1) is dropped: its query
			// failed on the server midway
			if (tag <= 0) {
				if (sqlid != null && tag == 0)
					results.put(sqlid, rows.toString());
				sqlid = null;
				continue;
			}
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame);
			if (tag == 'P') {
				sqlid = new String(frame, StandardCharsets.UTF_8);
				rows = new StringBuffer();
				blobs = 0;
			} else if (tag == 1 && rows != null) {
				row = new String(frame, StandardCharsets.UTF_8).replace("\b\b", "#");
			} else if (tag == 2 && row != null) {
				File file = File.createTempFile("blob", ".dat");
				file.deleteOnExit();
				Files.write(file.toPath(), frame);
				String cells = coldim + row, name = "BLOB_" + blobs++;
				int at = cells.indexOf(coldim + name + coldim);
				if (at >= 0)
					row = cells.substring(coldim.length(), at + coldim.length()) + file.getAbsolutePath()
							+ cells.substring(at + coldim.length() + name.length());
			}
		} while (tag != -1);
	}

	private static byte[] inflate(byte[] data, int from) throws IOException {
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data, from, data.length - from))) {
			return in.readAllBytes();
		}
	}

	// ------------------------------------------------------------------ files

	private static boolean isUrl(String s) {
		String l = s.toLowerCase();
		return l.startsWith("http://") || l.startsWith("https://") || l.startsWith("file:");
	}

	private static String readText(String path) throws IOException {
		if (isUrl(path)) {
			try (InputStream in = new URL(path).openStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
