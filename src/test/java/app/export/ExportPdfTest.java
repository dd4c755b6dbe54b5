/*
 * Exports the fixture form as PDF and reads it back with the com.lowagie PdfReader. The tests
 * check the page count and A5 page sizes, the text extracted from each page, the operators in page
 * 2's raw content, and the encryption and permissions a password gives. Two more tests cover the
 * extension picked from the save dialog's filter and an export to a directory that does not exist.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.*;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PDF through ReportExportController: pages, text, line and rectangle; the password. */
class ExportPdfTest {
	@TempDir
	Path dir;

	@Test
	void pdfHasOnePagePerFormPageWithTheirTextLineAndRectangle() throws Exception {
		// no extension: the job appends ".pdf"
		ExportFixture.export(dir, "PDF", "stock", false, null);
		// The reader holds the file open, so it is closed in finally even when an assertion fails.
		PdfReader reader = new PdfReader(dir.resolve("stock.pdf").toString());
		try {
			assertFalse(reader.isEncrypted());
			assertEquals(2, reader.getNumberOfPages());
			// Allows one point of rounding on the A5 portrait size.
			assertEquals(420, reader.getPageSize(1).getWidth(), 1);
			assertEquals(595, reader.getPageSize(1).getHeight(), 1);
			PdfTextExtractor text = new PdfTextExtractor(reader);
			String page1 = text.getTextFromPage(1);
			String page2 = text.getTextFromPage(2);
			assertTrue(page1.contains("Stock p1/2") && page1.contains("Apple") && page1.contains("Pear") && page1.contains("12"), page1);
			// The summary's page break moves the total to page 2, and no detail row comes with it.
			assertTrue(page2.contains("Stock p2/2") && page2.contains("Total 15") && !page2.contains("Apple"), page2);
			// Hangul is written (in a fallback font where the mapped one lacks it) when a font has it
			if (hangulFont()) {
				assertTrue(page2.contains("합계"), page2);
			}
			// page 2: the rectangle's fill colour #3366CC (0.2 0.4 0.8) and stroked paths (line, outline)
			String content = new String(reader.getPageContent(2), StandardCharsets.ISO_8859_1);
			// (?s) lets .* run across line breaks; "rg" sets the fill colour, as RGB fractions 0
			// to 1.
			assertTrue(content.matches("(?s).*0\\.2 0\\.4 0\\.8 rg.*"), content);
			// \b makes S (stroke) and f (fill) match only as whole operators, not as letters
			// inside other tokens.
			assertTrue(content.matches("(?s).*\\bS\\b.*") && content.matches("(?s).*\\bf\\b.*"), content);
		} finally {
			reader.close();
		}
	}

	@Test
	void passwordEncryptsTheLandscapePdfAndAllowsPrinting() throws Exception {
		Path out = ExportFixture.export(dir, "PDF", "secret.pdf", true, v -> v.exportPassword = "pw1");
		// Opening without a password fails, so the file needs one to be read.
		assertThrows(BadPasswordException.class, () -> new PdfReader(out.toString()));
		PdfReader reader = new PdfReader(out.toString(), "pw1".getBytes());
		try {
			assertTrue(reader.isEncrypted());
			// The printing bit must be set and the copy bit clear.
			assertTrue((reader.getPermissions() & PdfWriter.ALLOW_PRINTING) == PdfWriter.ALLOW_PRINTING);
			assertEquals(0, reader.getPermissions() & PdfWriter.ALLOW_COPY);
			assertEquals(2, reader.getNumberOfPages());
			// In landscape the A5 width and height swap.
			assertEquals(595, reader.getPageSize(1).getWidth(), 1);
			assertEquals(420, reader.getPageSize(1).getHeight(), 1);
			assertTrue(new PdfTextExtractor(reader).getTextFromPage(2).contains("Total 15"));
		} finally {
			reader.close();
		}
		assertTrue(Files.size(out) > 0);
	}

	/**
	 * True when some installed font outside the Dialog family can show the Hangul character; when
	 * none can, the Hangul check above is skipped.
	 */
	private static boolean hangulFont() {
		for (java.awt.Font f : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
			if (!f.getFamily().equals("Dialog") && f.canDisplay('\uD569')) {
				return true;
			}
		}
		return false;
	}

	@Test
	void theAllFilesFilterOfTheSaveDialogGivesTheFormatsExtension() {
		// Only chosenExtension is used, so every other constructor argument is left empty or zero.
		ExportJobBase job = new ExportJobBase(null, null, null, 1, 1, 0, 0, 0, 0, 0, 0, 1, "PDF");
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new ui.ExtensionFileFilter(".jpg", "jpg"));
		// A filter for one format gives that format's extension rather than the default passed in.
		assertEquals(".jpg", job.chosenExtension(chooser, ".pdf"));
		chooser.setFileFilter(chooser.getAcceptAllFileFilter());
		// The accept-all filter has no extension of its own, so the default is returned.
		assertEquals(".pdf", job.chosenExtension(chooser, ".pdf"));
	}

	@Test
	void anUnwritablePathEndsTheExportWithTheError() {
		// missing/dir does not exist in the temp dir, so the write fails and the IOException
		// reaches the caller.
		assertThrows(IOException.class, () -> ExportFixture.export(dir, "PDF", "missing/dir/out.pdf", false, null));
	}
}
