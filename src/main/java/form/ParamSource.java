package form;

import java.util.Vector;

/**
 * The report arguments of a form ("arginfos"): names, values and data types, index for index.
 *
 * The viewer clears the values and refills them in the order of the names. SQL binding
 * (SqlParamParser) asks for the type and value of a named argument and sends them as
 * "TYPE#VALUE" pairs.
 */
public class ParamSource implements Cloneable {

	private Vector names = new Vector();
	private Vector values = new Vector();
	private Vector types = new Vector();

	public ParamSource() {
	}

	/** Adds an argument; the type defaults to "STRING" when null or empty. */
	public void addParam(String name, String type, String value) {
		names.addElement(name);
		types.addElement(type == null || type.equals("") ? "STRING" : type);
		values.addElement(value == null ? "" : value);
	}

	/** The argument names, in form order. */
	public Vector getNames() {
		return names;
	}

	/** The argument values, index for index with getNames(). */
	public Vector getValues() {
		return values;
	}

	/** The argument types, index for index with getNames(). */
	public Vector getTypes() {
		return types;
	}

	private int indexOf(String name) {
		if (name == null)
			return -1;
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase(names.elementAt(i).toString()))
				return i;
		}
		return -1;
	}

	/**
	 * The data type of the named argument (the TYPE of a bound "TYPE#VALUE" pair), "STRING" when
	 * the form gives none, or null for an unknown name.
	 */
	public String getType(String name) {
		int i = indexOf(name);
		if (i < 0)
			return null;
		return i < types.size() ? types.elementAt(i).toString() : "STRING";
	}

	/** The value of the named argument, "" when it has none, or null for an unknown name. */
	public String getValue(String name) {
		int i = indexOf(name);
		if (i < 0)
			return null;
		return i < values.size() && values.elementAt(i) != null ? values.elementAt(i).toString() : "";
	}

	public Object clone() {
		try {
			ParamSource copy = (ParamSource) super.clone();
			copy.names = (Vector) names.clone();
			copy.values = (Vector) values.clone();
			copy.types = (Vector) types.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
