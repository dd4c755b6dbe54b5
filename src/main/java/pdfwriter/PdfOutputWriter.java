package pdfwriter;

import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

/**
 * Writes a pdf.PdfDocument to a stream (OpenPDF PdfWriter).
 */
public class PdfOutputWriter {
	private final PdfWriter writer;
	private final pdf.PdfDocument document;

	private PdfOutputWriter(PdfWriter writer, pdf.PdfDocument document) {
		this.writer = writer;
		this.document = document;
	}

	public static PdfOutputWriter create(pdf.PdfDocument document, OutputStream out) {
		return new PdfOutputWriter(PdfWriter.getInstance(document, out), document);
	}

	/**
	 * Encrypts the document: strong selects 128-bit, else 40-bit; permissions are PdfWriter's
	 * ALLOW_* bits. Needs BouncyCastle at run time.
	 */
	public void setEncryption(boolean strong, String userPassword, String ownerPassword, int permissions) {
		writer.setEncryption(userPassword == null ? null : userPassword.getBytes(),
				ownerPassword == null ? null : ownerPassword.getBytes(), permissions,
				strong ? PdfWriter.STANDARD_ENCRYPTION_128 : PdfWriter.STANDARD_ENCRYPTION_40);
	}

	/** The direct content of the current page. */
	public PdfContent getContent() {
		return new PdfContent(writer.getDirectContent(), document);
	}
}
