package app.common;

/**
 * The end of a gateway request on the socket: the gateway (ReportResponder) appends it, the
 * service (UbiService) reads up to it. It is made of control characters so that it never occurs
 * inside a URL-decoded parameter value, which may hold line breaks.
 */
public final class LineSeparators {

	public static final String TERMINATOR = "\u001f\n";

	private LineSeparators() {
	}
}
