// Stand-in for the obfuscated outside class P.QI_2: the page-copy writer (OpenPDF
// com.lowagie.text.pdf.PdfCopy) as UbiViewer.pdfMerge uses it: I(reader, n) imports page n,
// I(page) adds an imported page, I(reader) copies the reader's form fields.
package P;

import java.io.IOException;
import java.io.OutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;

public class QI_2 extends PdfCopy {

	public QI_2(Document document, OutputStream os) {
		super(document, os);
	}

	/** Imports page (1-based) of the reader. */
	public PdfImportedPage I(PdfReader reader, int page) {
		return getImportedPage(reader, page);
	}

	/** Adds an imported page to the output. */
	public void I(PdfImportedPage page) throws IOException {
		addPage(page);
	}

	/** Copies the AcroForm of the reader to the output. */
	public void I(PdfReader reader) throws IOException {
		copyAcroForm(reader);
	}
}
