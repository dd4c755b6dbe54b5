/*
 * Holds the rows of the data-only spreadsheet export, keyed by sheet id; clone builds a new table
 * whose String[][] values go through FieldGroup.copyRows.
 */
package form;

import item.FieldGroup;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Data kept for the data-only spreadsheet export: sheet id to its rows (String[][]).
 */
public class DataStore implements Cloneable {

	public Hashtable sheetData = new Hashtable();

	public Object clone() {
		try {
			DataStore copy = (DataStore) super.clone();
			// A fresh table, so puts and removes on the copy leave this one's map unchanged;
			// values of any other type are shared as they are.
			copy.sheetData = new Hashtable();
			for (Enumeration e = sheetData.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				Object v = sheetData.get(k);
				if (v instanceof String[][])
					v = FieldGroup.copyRows((String[][]) v);
				copy.sheetData.put(k, v);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
