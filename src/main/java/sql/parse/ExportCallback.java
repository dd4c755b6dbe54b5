package sql.parse;

/** Constants shared by the viewer, the exporters and the SQL parameter parser. */
public interface ExportCallback {

	/** Logical font names entered in ReservedNames.fontTable at start-up. */
	String[] FONT_NAMES = {"Dialog", "DialogInput", "Serif", "SansSerif", "Monospaced"};

	/** The data types of a dataset given to the viewer; STREAM is the default. */
	String[] DATA_TYPES = {"STREAM", "ARRAY", "VECTOR", "FILE"};

	/** The characters that end a :NAME parameter in SQL. */
	String[] DELIMITERS = {" ", "\t", "\r", "\n", ",", "(", ")", "=", "<", ">", "!", "+", "-", "*", "/", "|", ";", "'", "\""};
}
