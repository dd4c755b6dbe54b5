package com.quadebex.viewer.report.export.urf;

import static org.junit.jupiter.api.Assertions.*;

import app.report.ReportContext;
import app.report.ReportPage;
import app.report.TextItem2;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A form run to URF (URFIGA, URFIA), loaded back and exported to PDF, streamed, and a page sent as SVG. */
class UrfDocumentTest {
	@TempDir
	Path dir;

	private int[] info(File f) throws Exception {
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			return new int[] { in.readInt(), in.readInt() };
		}
	}

	@Test
	void gzipDocumentLoadsBackExportsToPdfAndStreams() throws Exception {
		UrfFormFixture.writeForm(dir);
		assertEquals("", UrfFormFixture.run(dir, "URFIGA", dir.resolve("urf/stock.urf").toString()));
		File xml = dir.resolve("urf/stock.xml").toFile(), xmlinfo = dir.resolve("urf/stock.xmlinfo").toFile();
		assertArrayEquals(new int[] { 2, 0 }, info(xmlinfo));

		UbiViewer v = new UbiViewer(false, false);
		v.exectype = "TYPE6";
		v.jrfFileDir = "";
		v.setJrfFileName(xml.getPath());
		String pdf = dir.resolve("rep.pdf").toString();
		v.setExportParams("PDF", pdf);
		assertTrue(v.RetrieveGZipUrf(xml.getPath(), xmlinfo.getPath(), true), v.getLastError());
		PdfReader r = new PdfReader(pdf);
		assertEquals(2, r.getNumberOfPages());
		String p1 = new PdfTextExtractor(r).getTextFromPage(1), p2 = new PdfTextExtractor(r).getTextFromPage(2);
		assertTrue(p1.contains("Stock p1/2") && p1.contains("Pear") && p1.contains("12") && !p1.contains("Total"), p1);
		assertTrue(p2.contains("Stock p2/2") && p2.contains("Total 22") && !p2.contains("Pear"), p2);

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		assertTrue(new UbiViewer(false, false).sendGzipUrf(os, xml.getPath(), xmlinfo.getPath(), true));
		Document d = new SAXBuilder().build(new StringReader(os.toString("UTF-8")));
		assertEquals("Doc", d.getRootElement().getName());
		assertEquals("2", d.getRootElement().getAttributeValue("pagecount").trim());
		assertEquals(2, d.getRootElement().getChildren("Page").size());

		// a page of the gzip document as SVG, its picture embedded as a PNG
		os = new ByteArrayOutputStream();
		UbiViewer sv = new UbiViewer(false, false);
		assertTrue(sv.sendSvgPage(os, xml.getPath(), xmlinfo.getPath(), 1));
		assertEquals("", sv.getLastError());
		String svg = os.toString("UTF-8");
		assertTrue(svg.contains(">A</text>"));	// Apple
		assertTrue(svg.matches("(?s).*<image [^>]*data:image/png;base64,.*"), svg);
	}

	@Test
	void plainDocumentSendsOnePageAsSvgAndLoadsAsStreamed() throws Exception {
		UrfFormFixture.writeForm(dir);
		assertEquals("", UrfFormFixture.run(dir, "URFIA", dir.resolve("stock.urf").toString()));
		String base = dir.resolve("stock").toString();
		assertArrayEquals(new int[] { 2, 0 }, info(new File(base + ".xmlinfo")));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		UbiViewer v = new UbiViewer(false, false);
		assertTrue(v.sendSvgPage(os, base + ".xml", base + ".xmlinfo", 2));
		assertEquals("", v.getLastError());
		String svg = os.toString("UTF-8");
		assertTrue(svg.contains("<svg"), svg);
		assertTrue(svg.contains(">T</text>") && svg.contains(">2</text>"), svg);	// Total 22
		assertFalse(svg.contains(">P</text>"));	// Pear is on page 1

		// streamed loading (ReportLoadThread feeding setPageData) exported to PDF as the pages arrive
		UbiViewer s = new UbiViewer(false, false);
		s.exectype = "TYPE6";
		s.jrfFileDir = "";
		s.setJrfFileName(base + ".xml");
		String pdf = dir.resolve("streamed.pdf").toString();
		s.setExportParams("PDF", pdf);
		s.startReportLoad(base + ".xml", base + ".xmlinfo", true, "normal");
		assertEquals("", s.getLastError());
		PdfReader r = new PdfReader(pdf);
		assertEquals(2, r.getNumberOfPages());
		assertTrue(new PdfTextExtractor(r).getTextFromPage(2).contains("Total 22"));
	}

	/** Without I the document is one gzip .urf that loads back; URFMARKANY packs one file per page as [n]([len][bytes])*. */
	@Test
	void optionLettersChooseTheFiles() throws Exception {
		UrfFormFixture.writeForm(dir);
		assertEquals("", UrfFormFixture.run(dir, "URF", dir.resolve("whole.urf").toString()));
		assertFalse(dir.resolve("whole.xml").toFile().exists());
		UbiViewer v = new UbiViewer(false, false);
		v.exectype = "TYPE6";
		v.jrfFileDir = "";
		v.setJrfFileName(dir.resolve("whole.urf").toString());
		v.setExportParams("PDF", dir.resolve("whole.pdf").toString());
		v.loadReport();
		assertEquals("", v.getLastError());
		assertEquals(2, new PdfReader(dir.resolve("whole.pdf").toString()).getNumberOfPages());
		// the loaded document re-drawn into a new URF
		v.setExportParams("URFIA", dir.resolve("again.urf").toString());
		v.loadReport();
		assertEquals("", v.getLastError());
		String again = new String(java.nio.file.Files.readAllBytes(dir.resolve("again.xml")), "UTF-8");
		// each text drawn again (glyph by glyph) comes back as one text item
		assertTrue(again.contains(">Total 22</Text>") && again.contains(">Stock p1/2</Text>"), again);

		assertEquals("", UrfFormFixture.run(dir, "URFMARKANY", dir.resolve("ma.urf").toString()));
		try (DataInputStream in = new DataInputStream(new FileInputStream(dir.resolve("ma.urf").toFile()))) {
			assertEquals(2, in.readInt());
			for (int page = 1; page <= 2; page++) {
				byte[] part = new byte[in.readInt()];
				in.readFully(part);
				String text = new String(new GZIPInputStream(new ByteArrayInputStream(part)).readAllBytes(), "UTF-8");
				Document d = new SAXBuilder().build(new StringReader(text));
				assertEquals(1, d.getRootElement().getChildren("Page").size());
				assertEquals(page == 1, text.contains("Pear"));
			}
			assertEquals(-1, in.read());
		}
		assertFalse(dir.resolve("ma_1.urf").toFile().exists());
	}

	/** Two forms merged into one URF: the second form's ids are renamed, the empty sides of its borders stay empty. */
	@Test
	void mergedFormsKeepEmptyBorderSides() throws Exception {
		UrfFormFixture.writeForm(dir);
		assertEquals("", UrfFormFixture.run(dir, "stock.jrf,stock.jrf", "URFIA", dir.resolve("two.urf").toString()));
		assertArrayEquals(new int[] { 4, 0 }, info(dir.resolve("two.xmlinfo").toFile()));
		String xml = new String(java.nio.file.Files.readAllBytes(dir.resolve("two.xml")), "UTF-8");
		assertTrue(xml.contains("<Borderobj id=\"1_"), xml);
		assertFalse(xml.matches("(?s).*<Borderobj [^>]*=\"\\d+_\".*"), xml);
	}

	/** With P each page is written twice (the .urf, then its own file); both read back the same values. */
	@Test
	void pageFilesKeepBlankTextTransparentColourAndFormText() throws Exception {
		UbiDocument doc = new UbiDocument(dir.resolve("items.urf").toString());
		ReportContext c = doc.getContent();
		c.setPageSize(300, 200);
		String font = c.registerFont("SansSerif", 10, 0), clear = c.registerColor(new Color(255, 255, 255, 0));
		TextItem2 blank = new TextItem2("", "t1", 0, 0, 100, 14, clear, "", true, false, true, "", "", "", "   ", "   ", "String", "",
				font, 0, 0, false, false, true, "", 0, 0, 0, 0, 0, null, false, 0, false, true, null, false, false);
		blank.setFormData("f1", 1, "say \"hi\" & go", false, true, "<guide>", "ds", "code", "data");
		c.newPage(1).addTextItem(blank);
		doc.noInfoTable = true;
		doc.physicalPage = true;
		doc.writeUrf();
		for (String f : new String[] { "items.urf", "items_1.urf" }) {
			Document d = new SAXBuilder().build(new GZIPInputStream(new FileInputStream(dir.resolve(f).toFile())));
			ReportContext back = ReportContext.fromXml(d.getRootElement());
			TextItem2 t = (TextItem2) back.getPage(1).getItems().get(0);
			assertEquals("   ", t.getValue(), f);
			assertEquals(Color.white, back.getColorObject(t.getForeColorId()).getColor(), f);
			Element form = d.getRootElement().getChild("Page").getChild("Item").getChild("EForm");
			assertEquals("say \"hi\" & go", form.getAttributeValue("description"));
			assertEquals("<guide>", form.getAttributeValue("guidestring"));
		}
		assertEquals("   ", blank.getValue());
	}
}
