package print;

/**
 * The checked exception of printing and exporting. It is an O.A_2 (UbiViewer's throws clauses),
 * and pdf.PrintException is one of it.
 */
public class PrintException extends O.A_2 {
	private static final long serialVersionUID = 1L;

	public PrintException() {
		super();
	}

	public PrintException(String message) {
		super(message);
	}
}
