// Stand-in for the obfuscated outside class O.S_2: a PDF document (OpenPDF com.lowagie.text.Document)
// as UbiViewer.pdfMerge uses it: created with the page size of the first source page, open(), and Z()
// to close it.
package O;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;

public class S_2 extends Document {

	public S_2(Rectangle pageSize) {
		super(pageSize);
	}

	/** Closes the document (Document.close()). */
	public void Z() {
		close();
	}
}
