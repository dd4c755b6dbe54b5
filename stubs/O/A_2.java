// Stand-in for the obfuscated outside class O.A_2: the document exception of the PDF library the
// product was built with. Here it is OpenPDF's com.lowagie.text.DocumentException. print.PrintException
// (and pdf.PrintException below it) extend this class, so UbiViewer's "throws A_2" covers the
// exception ReportExportController's exports throw.
package O;

import com.lowagie.text.DocumentException;

public class A_2 extends DocumentException {

	private static final long serialVersionUID = 1L;

	public A_2() {
		super();
	}

	public A_2(String message) {
		super(message);
	}

	public A_2(Exception cause) {
		super(cause);
	}
}
