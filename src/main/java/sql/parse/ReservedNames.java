package sql.parse;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Process-wide font registry. fontList holds the upper-case names of the fonts that have real
 * bold faces.
 */
public final class ReservedNames {

	public static Hashtable fontTable = new Hashtable();
	public static final Vector fontList = new Vector();
	public static String fontPath = null;
	/** The PDF font mapper, made on first use by the PDF export. */
	public static pdfwriter.FontMapper fontMapper = null;

	private ReservedNames() {
	}
}
