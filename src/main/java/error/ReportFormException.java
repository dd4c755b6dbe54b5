package error;

/**
 * A report form could not be obtained or built (licence error, cache directory failure, or a form
 * error record in the servletURL1 form protocol).
 */
public class ReportFormException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportFormException(String message) {
		super(message);
	}
}
