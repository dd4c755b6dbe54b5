package app.report2;

/** The line break of the server's log and message texts, under the names its classes read. */
public interface ConfigProvider {

	String LINE_BREAK = System.lineSeparator();
	String NEW_LINE = LINE_BREAK;
	String lineSeparator = LINE_BREAK;
}
