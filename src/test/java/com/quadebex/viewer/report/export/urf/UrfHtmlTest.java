package com.quadebex.viewer.report.export.urf;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The form exported as HTML (a block per page), HTML_NO (one flow) and HTML_HANDY (pictures inline), with its text, rows, picture, line and rectangle. */
class UrfHtmlTest {
	@TempDir
	Path dir;

	private Document export(String type) throws Exception {
		File out = dir.resolve("html/" + type + ".html").toFile();
		assertEquals("", UrfFormFixture.run(dir, type, out.getPath()));
		return Jsoup.parse(out, "UTF-8");
	}

	/** The row's cells: the tr holding the text cell also holds the quantity. */
	private static String rowOf(Document d, String name) {
		Element cell = d.select("td:containsOwn(" + name + "), p:containsOwn(" + name + ")").first();
		assertNotNull(cell, name);
		return cell.closest("tr").text();
	}

	@Test
	void htmlHtmlNoAndHtmlHandyHoldTheFormsItems() throws Exception {
		UrfFormFixture.writeForm(dir);

		Document html = export("HTML");
		String text = html.text();
		assertTrue(text.contains("Stock p1/2") && text.contains("Stock p2/2") && text.contains("Total 22"), text);
		assertEquals("Pear 12", rowOf(html, "Pear").replace('\u00a0', ' ').trim());
		// two page blocks; the picture written beside the page and referred to by name
		assertEquals(2, html.select("body > div[style*=position: relative], html > div[style*=position: relative]").size());
		Element img = html.select("img").first();
		assertTrue(new File(dir.toFile(), "html/" + img.attr("src")).isFile(), img.toString());
		String css = html.select("style").html();
		// the red line as a bordered div, the blue rectangle as a cell of its colour class
		assertFalse(html.select("div[style*=border-top:solid #cc0000]").isEmpty());
		Element rect = html.select("td[class^=bcolor_]").first();
		assertTrue(css.contains("." + rect.className() + " { background-color: #3366cc; }"), css);
		// transparent text cells get no background
		assertTrue(html.select("td:containsOwn(Apple), td:has(p:containsOwn(Apple))").attr("bgcolor").isEmpty());

		Document flow = export("HTML_NO");
		String t2 = flow.text();
		assertTrue(t2.contains("Apple") && t2.contains("Stock p1/1") && t2.contains("Total 22"), t2);
		// one tall page: each text once
		assertEquals(1, t2.split("Plum", -1).length - 1, t2);
		assertEquals("Plum 7", rowOf(flow, "Plum").replace('\u00a0', ' ').trim());
		assertFalse(flow.html().contains("dir=\"rtl\""));
		assertFalse(flow.select("img").isEmpty());

		// HTML_HANDY stands alone: every picture embedded as a data URI
		Document handy = export("HTML_HANDY");
		assertTrue(handy.text().contains("Total 22"), handy.text());
		assertEquals(1, handy.text().split("Plum", -1).length - 1, handy.text());
		assertFalse(handy.select("img").isEmpty());
		for (Element i : handy.select("img")) {
			String src = i.attr("src");
			assertTrue(src.startsWith("data:") && src.contains(";base64,"), i.toString());
			assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(src.substring(src.indexOf(',') + 1)))), src);
		}
	}

	/** A loaded URF whose picture is 30% transparent (opacity (100-2*30)/100) and whose title has a bold run over "Stock". */
	@Test
	void transparentPictureAndStyledTextOfALoadedUrf() throws Exception {
		UrfFormFixture.writeForm(dir);
		File urf = dir.resolve("stock.urf").toFile();
		assertEquals("", UrfFormFixture.run(dir, "URF", urf.getPath()));
		String xml;
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(urf))) {
			xml = new String(in.readAllBytes(), UTF_8).replace("transparency=\"0\"", "transparency=\"30\"").replace(">Stock p1/2</Text>",
					"><ItemValue>Stock p1/2</ItemValue><TextStyle><Style startindex=\"0\" endindex=\"4\" fontstyle=\"1\"/></TextStyle></Text>");
		}
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(urf))) {
			out.write(xml.getBytes(UTF_8));
		}
		UbiViewer v = new UbiViewer(false, false);
		v.exectype = "TYPE6";
		v.jrfFileDir = "";
		v.setJrfFileName(urf.getPath());
		for (String type : new String[] { "HTML", "HTML_NO", "HTML_HANDY" }) {
			File out = dir.resolve(type + ".html").toFile();
			v.setExportParams(type, out.getPath());
			v.loadReport();
			assertEquals("", v.getLastError());
			Document d = Jsoup.parse(out, "UTF-8");
			assertTrue(d.select("img").attr("style").contains(" opacity:0.4;"), type + ": " + d.select("img").attr("style"));
			// the plain text after the run is kept whole
			assertEquals("Stock p1/2", d.select("font:containsOwn(Stock)").first().parent().text(), type);
		}
	}
}
