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

	/** Name of the dbinfo that feeds this group; "" for globals and markers. */
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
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
			if (rows != null) {
				copy.rows = new String[rows.length][];
				for (int i = 0; i < rows.length; i++) {
					copy.rows[i] = rows[i] == null ? null : (String[]) rows[i].clone();
				}
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
