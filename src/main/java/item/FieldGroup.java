package item;

import field.FieldItem;

import java.util.Vector;

/**
 * A group of fields filled from one query (a dbinfo's field or group entry) or a single named
 * value (a global or a marker).
 *
 * The data arrives as raw text in the viewer's row/column form (rows separated by rowdim,
 * values by coldim; "^n"/"^t" by default), set with setData; FieldCollector splits it into
 * rows with setRows.
 */
public class FieldGroup implements Cloneable {

	private String name = "";
	private String dbName = "";
	private Vector fields = new Vector();
	private String data = null;
	private String[][] rows = null;

	public FieldGroup() {
	}

	public FieldGroup(String name, String dbName) {
		this.name = name;
		this.dbName = dbName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The fields of the group (FieldItem), in column order. */
	public Vector getFields() {
		return fields;
	}

	public void addField(FieldItem field) {
		fields.addElement(field);
	}

	/** The raw data text last set, or null. */
	public String getData() {
		return data;
	}

	/** Sets the raw data text; the split rows are cleared until they are set again. */
	public void setData(String data) {
		this.data = data;
		this.rows = null;
	}

	public String[][] getRows() {
		return rows;
	}

	/**
	 * The rows of the group: the rows set with setRows, or else the data text split into rows at
	 * rowdim and into values at coldim (both literal text, e.g. the viewer's "^n" and "^t"). A
	 * final empty row and one coldim closing a row are dropped. Null when no data was set.
	 */
	public String[][] getRows(String rowdim, String coldim) {
		if (rows == null && data != null)
			rows = split(data, rowdim, coldim);
		return rows;
	}

	/** Splits data text into rows and values (see getRows(String, String)). */
	public static String[][] split(String text, String rowdim, String coldim) {
		if (rowdim == null || rowdim.equals(""))
			rowdim = "^n";
		if (coldim == null || coldim.equals(""))
			coldim = "^t";
		Vector lines = cut(text, rowdim);
		if (lines.size() > 0 && lines.lastElement().toString().equals(""))
			lines.removeElementAt(lines.size() - 1);
		String[][] result = new String[lines.size()][];
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.elementAt(i).toString();
			if (line.endsWith(coldim))
				line = line.substring(0, line.length() - coldim.length());
			Vector values = cut(line, coldim);
			result[i] = new String[values.size()];
			values.copyInto(result[i]);
		}
		return result;
	}

	private static Vector cut(String text, String dim) {
		Vector parts = new Vector();
		int from = 0;
		int at;
		while ((at = text.indexOf(dim, from)) != -1) {
			parts.addElement(text.substring(from, at));
			from = at + dim.length();
		}
		parts.addElement(text.substring(from));
		return parts;
	}

	public void setRows(String[][] rows) {
		this.rows = rows;
	}

	public Object clone() {
		try {
			FieldGroup copy = (FieldGroup) super.clone();
			copy.fields = new Vector();
			for (int i = 0; i < fields.size(); i++) {
				copy.fields.addElement(((FieldItem) fields.elementAt(i)).clone());
			}
			copy.rows = copyRows(rows);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** A copy of the rows, each row copied too; null for null. */
	public static String[][] copyRows(String[][] rows) {
		if (rows == null)
			return null;
		String[][] copy = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
			copy[i] = rows[i] == null ? null : (String[]) rows[i].clone();
		return copy;
	}
}
