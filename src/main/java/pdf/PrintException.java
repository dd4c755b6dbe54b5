package pdf;

/**
 * The PDF export's name for print.PrintException.
 */
public class PrintException extends print.PrintException {
	private static final long serialVersionUID = 1L;

	public PrintException() {
		super();
	}

	public PrintException(String message) {
		super(message);
	}
}
