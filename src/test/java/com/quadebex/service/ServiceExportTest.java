/*
 * Uses the shared service fixture and its sample URF to run REQTYPE 93 for each REQSUBTYPE, then
 * opens each written file with a library for its format to check that it is well formed. export
 * returns the file name taken from the reply, and the file is read from the export folder under
 * the sample's result folder. The second test sends REQTYPE 94 with that name and compares the
 * returned bytes with the file on disk.
 */
package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

import kr.dogfoot.hwplib.reader.HWPReader;

/** REQTYPE 93 for every REQSUBTYPE (10..19), the file written under <result>/export; 94 returns it. */
class ServiceExportTest {

	/** 0x00, ^page#n progress (none for images), then ^filename#name; returns name. */
	static String export(ServiceFixture svc, String subType, boolean pages) throws Exception {
		// REQIMAGETYPE png is sent for every subtype; subtype 10 fails without it, as the last
		// check below shows.
		String reply = svc.text(ServiceReportTest.req("93", "rep", "REQSUBTYPE", subType, "REQIMAGETYPE", "png"));
		// [^^]+ means one or more characters other than ^, so the name runs to the end of the
		// reply with no marker after it.
		assertTrue(reply.matches(pages ? "\0(\\^page#\\d+)+\\^filename#[^^]+" : "\0\\^filename#[^^]+"), subType + ": " + reply);
		// "^filename#" is 10 characters long, so the substring starts at the name.
		return reply.substring(reply.indexOf("^filename#") + 10);
	}

	@Test
	void exportsEverySubtypeFromTheUrf() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		ServiceReportTest.sampleUrf(svc);
		Path dir = svc.result("rep", "sample", "1").resolve("export");

		assertEquals("sample.pdf", export(svc, "11", true));
		PdfReader pdf = new PdfReader(dir.resolve("sample.pdf").toString());
		assertTrue(pdf.getNumberOfPages() >= 1);
		pdf.close();
		// Subtypes 12 and 13 both write sample.xlsx, so each file is opened right after its own
		// export.
		for (String sub : new String[] {"12", "13"}) {
			assertEquals("sample.xlsx", export(svc, sub, true));
			try (Workbook wb = new XSSFWorkbook(dir.resolve("sample.xlsx").toFile())) {
				assertTrue(wb.getNumberOfSheets() >= 1, sub);
			}
		}
		assertEquals("sample.xls", export(svc, "19", true));
		try (Workbook wb = new HSSFWorkbook(Files.newInputStream(dir.resolve("sample.xls")))) {
			assertTrue(wb.getNumberOfSheets() >= 1);
		}
		assertEquals("sample.rtf", export(svc, "14", true));
		// ISO-8859-1 maps each byte to one char, so the RTF header can be matched whatever charset
		// the file uses.
		assertTrue(new String(Files.readAllBytes(dir.resolve("sample.rtf")), StandardCharsets.ISO_8859_1).startsWith("{\\rtf1"));
		assertEquals("sample.hwp", export(svc, "15", true));
		assertNotNull(HWPReader.fromFile(dir.resolve("sample.hwp").toString()).getBodyText());
		assertEquals("sample.hml", export(svc, "17", true));
		assertEquals("HWPML", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("sample.hml").toFile())
				.getDocumentElement().getTagName());
		assertEquals("sample.pptx", export(svc, "16", true));
		try (XMLSlideShow ppt = new XMLSlideShow(Files.newInputStream(dir.resolve("sample.pptx")))) {
			assertTrue(ppt.getSlides().size() >= 1);
		}
		assertEquals("sample.docx", export(svc, "18", true));
		try (XWPFDocument doc = new XWPFDocument(Files.newInputStream(dir.resolve("sample.docx")))) {
			assertTrue(doc.getBodyElements().size() >= 1);
		}
		// Subtype 10 produces a zip of images with no page progress, so pages is false.
		assertEquals("sample.zip", export(svc, "10", false));
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(dir.resolve("sample.zip")))) {
			ZipEntry e = zip.getNextEntry();
			// Only the first entry is checked: its name ends in .png and ImageIO can decode it.
			assertTrue(e.getName().endsWith(".png"), e.getName());
			assertNotNull(ImageIO.read(zip));
		}
		assertEquals("ER0001#Invalid Parameter\n[imagetype] is empty!", svc.text(ServiceReportTest.req("93", "rep", "REQSUBTYPE", "10")));
	}

	/** The file an export wrote, downloaded by its name; an unknown name is ER0201. */
	@Test
	void downloadsTheExportedFile() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		ServiceReportTest.sampleUrf(svc);
		// Subtype 18 produces sample.docx, which the download must return byte for byte.
		String name = export(svc, "18", true);
		byte[] got = svc.request(ServiceReportTest.req("94", "rep", "EXPORTFILENAME", name));
		assertArrayEquals(Files.readAllBytes(svc.result("rep", "sample", "1").resolve("export").resolve(name)), got);
		try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(got))) {
			assertTrue(doc.getBodyElements().size() >= 1);
		}
		// ER0201 names the requested file in its message.
		assertEquals("ER0201#File not found(sample.none)!", svc.text(ServiceReportTest.req("94", "rep", "EXPORTFILENAME", "sample.none")));
	}
}
