package form;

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
			copy.sheetData = new Hashtable();
			for (Enumeration e = sheetData.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				Object v = sheetData.get(k);
				if (v instanceof String[][]) {
					String[][] rows = (String[][]) v;
					String[][] c = new String[rows.length][];
					for (int i = 0; i < rows.length; i++)
						c[i] = rows[i] == null ? null : (String[]) rows[i].clone();
					v = c;
				}
				copy.sheetData.put(k, v);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
