// Stand-in for the obfuscated outside class P.AC: a PDF reader (OpenPDF com.lowagie.text.pdf.PdfReader)
// as UbiViewer.pdfMerge uses it: Z() = page count, I(n) = size of page n with its rotation,
// B() = the AcroForm, or null when the file has none.
package P;

import java.io.IOException;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfReader;

public class AC extends PdfReader {

	public AC(byte[] pdf) throws IOException {
		super(pdf);
	}

	/** Number of pages. */
	public int Z() {
		return getNumberOfPages();
	}

	/** Page size of page (1-based), rotation applied. */
	public Rectangle I(int page) {
		return getPageSizeWithRotation(page);
	}

	/** The interactive form of the file, or null. */
	public PRAcroForm B() {
		return getAcroForm();
	}
}
