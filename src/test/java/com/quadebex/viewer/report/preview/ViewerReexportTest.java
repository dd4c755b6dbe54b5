package com.quadebex.viewer.report.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** A loaded form re-exported with new arguments (exportReport, exportReportResizing), and pdfMerge. */
class ViewerReexportTest {

	@TempDir
	Path dir;

	/** The example form, loaded from a local path and exported to first.pdf as UbiService runs it. */
	UbiViewer loadSample() throws Exception {
		Files.copy(Paths.get("service/jrf/sample.jrf"), dir.resolve("sample.jrf"));
		UbiViewer v = EngineViewerTest.localViewer(dir, "sample.jrf");
		v.arg = "region#East";
		v.setExportParams("PDF", dir.resolve("first.pdf").toString());
		assertTrue(v.loadReport(), v.getLastError());
		return v;
	}

	static String[] pages(Path pdf) throws Exception {
		PdfReader reader = new PdfReader(Files.readAllBytes(pdf));
		try {
			String[] pages = new String[reader.getNumberOfPages()];
			for (int i = 0; i < pages.length; i++)
				pages[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
			return pages;
		} finally {
			reader.close();
		}
	}

	static Rectangle pageSize(Path pdf) throws Exception {
		PdfReader reader = new PdfReader(Files.readAllBytes(pdf));
		try {
			return reader.getPageSize(1);
		} finally {
			reader.close();
		}
	}

	@Test
	void reexportWithNewArgumentsAndAResizedPage() throws Exception {
		UbiViewer v = loadSample();
		assertTrue(pages(dir.resolve("first.pdf"))[0].contains("Sample Company: sales East"));

		// exportReport(arg, type): a clone of the loaded form with the new argument, to the export path.
		Path second = dir.resolve("second.pdf");
		v.setExportParams("PDF", second.toString());
		v.exportReport("region#West", "PDF");
		String p1 = pages(second)[0];
		assertTrue(p1.contains("Sample Company: sales West") && p1.contains("Plum 12 350") && !p1.contains("East"), p1);
		// The loaded form itself keeps its arguments: exportReport(type) gives East again.
		Path third = dir.resolve("third.pdf");
		v.setExportParams("PDF", third.toString());
		v.exportReport("PDF");
		assertTrue(pages(third)[0].contains("sales East"));

		// exportReportResizing: the page settings changed on the loaded form (A5 landscape here),
		// the file goes to the path given, not to the export path set before.
		v.context.getPrintSettings().setPaperWidth(595);
		v.context.getPrintSettings().setPaperHeight(420);
		Path resized = dir.resolve("resized.pdf");
		Files.delete(third);
		v.exportReportResizing("region#South", "PDF", resized.toString());
		assertFalse(Files.exists(third), "written to the previous export path");
		Rectangle size = pageSize(resized);
		assertEquals(595, size.getWidth(), 1);
		assertEquals(420, size.getHeight(), 1);
		assertEquals(842, pageSize(second).getHeight(), 1);
		assertTrue(pages(resized)[0].contains("sales South"));
		assertEquals("", v.getLastError());
	}

	@Test
	void pdfMergeConcatenatesThePagesOfEveryFile() throws Exception {
		UbiViewer v = loadSample();
		Path small = dir.resolve("small.pdf");
		v.context.getPrintSettings().setPaperWidth(300);
		v.context.getPrintSettings().setPaperHeight(200);
		v.exportReportResizing("region#Small", "PDF", small.toString());
		String[] first = pages(dir.resolve("first.pdf")), second = pages(small);
		assertTrue(second.length > 1, "the small page breaks the form into several pages");

		Path merged = dir.resolve("merged.pdf");
		assertTrue(v.pdfMerge(merged.toString(), new String[] { dir.resolve("first.pdf").toString(), small.toString() }));
		String[] all = pages(merged);
		assertEquals(first.length + second.length, all.length);
		assertTrue(all[0].contains("sales East") && all[first.length].contains("sales Small"), all[first.length]);
		PdfReader reader = new PdfReader(Files.readAllBytes(merged));
		assertEquals(842, reader.getPageSize(1).getHeight(), 1);
		assertEquals(200, reader.getPageSize(first.length + 1).getHeight(), 1);
		reader.close();

		// No target, no sources, or a source that cannot be read: false.
		assertFalse(v.pdfMerge(null, new String[] { small.toString() }));
		assertFalse(v.pdfMerge(merged.toString(), new String[0]));
		assertFalse(v.pdfMerge(dir.resolve("x.pdf").toString(), new String[] { dir.resolve("missing.pdf").toString() }));
	}
}
