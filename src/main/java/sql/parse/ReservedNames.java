package sql.parse;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Process-wide font registry. NAMES, names and fontList are one list: the upper-case names of
 * the fonts that have real bold faces.
 */
public final class ReservedNames {

	public static Hashtable fontTable = new Hashtable();
	public static final Vector fontList = new Vector();
	public static final Vector NAMES = fontList;
	public static final Vector names = fontList;
	public static String fontPath = null;
	/** The PDF font mapper (pdfwriter.FontMapper); typed Object until that class is in the build. */
	public static pdfwriter.FontMapper fontMapper = null;

	private ReservedNames() {
	}
}
