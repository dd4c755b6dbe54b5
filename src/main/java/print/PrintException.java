package print;

/**
 * The checked exception of printing and exporting. It is a DocumentException (UbiViewer's throws clauses),
 * and pdf.PrintException is one of it.
 */
public class PrintException extends com.lowagie.text.DocumentException {
	private static final long serialVersionUID = 1L;

	public PrintException() {
		super();
	}

	public PrintException(String message) {
		super(message);
	}
}
