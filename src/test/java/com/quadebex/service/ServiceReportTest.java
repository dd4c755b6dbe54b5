package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

/** REQTYPE 0 (the shipped example form to URF), then the requests that read that URF: 91, 1, 2, 3. */
class ServiceReportTest {

	/** REQTYPE type for sample.jrf, KEY key, EXPORTSEQ 1, plus more. */
	static String[] req(String type, String key, String... more) {
		String[] head = {"REQTYPE", type, "RESID", "RES1", "JRFFILE", "sample.jrf", "KEY", key, "EXPORTSEQ", "1"};
		String[] all = Arrays.copyOf(head, head.length + more.length);
		System.arraycopy(more, 0, all, head.length, more.length);
		return all;
	}

	private static String urf;

	/** sample.jrf run once to URF without streaming, under KEY "rep". */
	static synchronized String sampleUrf(ServiceFixture svc) throws Exception {
		if (urf == null) {
			urf = svc.text(req("0", "rep", "ISSTREAMING", "false", "ARG", "region#South"));
		}
		return urf;
	}

	static int[] info(Path file) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "r")) {
			return new int[] {f.readInt(), f.readInt()};
		}
	}

	static void parses(String xml) throws Exception {
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** The URF XML in the reply and in <result>/urf (.xml + finished .xmlinfo); a missing form, alone or in a list, is ER0201. */
	@Test
	void runsTheExampleFormToUrf() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		String text = sampleUrf(svc);
		assertTrue(text.startsWith("<?xml") && text.contains("<Doc") && text.endsWith("</Doc>"), text);
		assertTrue(text.replaceAll("<[^>]*>|\\s", "").contains("South"), text);
		parses(text);
		Path dir = svc.result("rep", "sample", "1").resolve("urf");
		assertEquals(text, new String(Files.readAllBytes(dir.resolve("sample.xml")), StandardCharsets.UTF_8).trim());
		int[] info = info(dir.resolve("sample.xmlinfo"));
		assertTrue(info[0] >= 1);
		assertEquals(0, info[1]);
		String missing = svc.text("REQTYPE", "0", "RESID", "RES1", "JRFFILE", "none.jrf", "KEY", "rep", "ISSTREAMING", "false");
		assertTrue(missing.startsWith("ER0201#") && missing.endsWith("/jrf/none.jrf not found."), missing);
		missing = svc.text("REQTYPE", "0", "RESID", "RES1", "JRFFILE", "sample.jrf,none.jrf", "KEY", "rep2", "ISSTREAMING", "false");
		assertTrue(missing.startsWith("ER0201#"), missing);
	}

	/** Streamed (the default): the run's reply ends when the files are written; 99 and 91 then read them (also gzip pages). */
	@Test
	void streamsTheExampleFormAndSendsItsPagesAsXmlAndSvg() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		svc.request(req("0", "str"));
		int[] info = info(svc.result("str", "sample", "1").resolve("urf/sample.xmlinfo"));
		assertEquals(0, info[1]);
		assertEquals("\0^" + info[0] + "#0", svc.text(req("99", "str")));

		String page = svc.text(req("91", "str", "PAGENUM", "1"));
		assertTrue(page.startsWith("<?xml") && page.endsWith("</Doc>"), page);
		parses(page);
		String svg = svc.text(req("91", "str", "PAGENUM", "1", "ISSVG", "true"));
		assertTrue(svg.contains("<svg") && svg.trim().endsWith("</svg>"), svg);
		parses(svg);

		// URFTYPE=gzip: each page is stored as one gzip member of a whole <Doc>, and 91 sends that member as it is
		svc.request(req("0", "gz", "URFTYPE", "gzip"));
		byte[] member = svc.request(req("91", "gz", "PAGENUM", "1", "URFTYPE", "gzip"));
		String gz = new String(new GZIPInputStream(new ByteArrayInputStream(member)).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(gz.contains("<Doc") && gz.trim().endsWith("</Doc>"), gz);
		assertEquals(page.replaceAll("<[^>]*>|\\s", ""), gz.replaceAll("<[^>]*>|\\s", ""));
		parses(gz.trim());
	}

	/** Streamed, [int pages] then per page [int n][int len][zlib of <Doc>page</Doc>]; else one zlib stream of the file. */
	@Test
	void sendsTheWholeUrfDeflated() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		String text = sampleUrf(svc);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(svc.request(req("1", "rep"))));
		int pages = in.readInt();
		assertTrue(pages >= 1);
		for (int i = 1; i <= pages; i++) {
			assertEquals(i, in.readInt());
			byte[] block = new byte[in.readInt()];
			in.readFully(block);
			String page = new String(new InflaterInputStream(new ByteArrayInputStream(block)).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.endsWith("</Doc>"), page);
			parses(page);
			if (i == 1) {
				assertEquals(svc.text(req("91", "rep", "PAGENUM", "1")), page);
			}
		}
		assertEquals(-1, in.read());
		byte[] whole = svc.request(req("1", "rep", "ISSTREAMING", "false"));
		assertEquals(text, new String(new InflaterInputStream(new ByteArrayInputStream(whole)).readAllBytes(), StandardCharsets.UTF_8).trim());
	}

	/** [int length] then a PDF that opens, one page per URF page, kept as <result>/pdf/<form>_<seq>.pdf. */
	@Test
	void rendersTheUrfToPdf() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		sampleUrf(svc);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(svc.request(req("2", "rep"))));
		byte[] pdf = new byte[in.readInt()];
		in.readFully(pdf);
		assertEquals(-1, in.read());
		PdfReader reader = new PdfReader(pdf);
		assertEquals(info(svc.result("rep", "sample", "1").resolve("urf/sample.xmlinfo"))[0], reader.getNumberOfPages());
		reader.close();
		assertArrayEquals(pdf, Files.readAllBytes(svc.result("rep", "sample", "1").resolve("pdf/sample_1.pdf")));
	}

	/** An image the URF run wrote beside the URF comes back as %IMAGE [int length] bytes; an unknown id gets nothing. */
	@Test
	void sendsAnImageWrittenBesideTheUrf() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		BufferedImage png = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		png.setRGB(2, 3, 0xff0000);
		ImageIO.write(png, "png", svc.dir.resolve("jrf/dot.png").toFile());
		String form = "<form name=\"pic\"><bands><band kind=\"detail\" height=\"40\">"
				+ "<image x=\"0\" y=\"0\" width=\"40\" height=\"30\" src=\"dot.png\"/></band></bands></form>";
		Deflater d = new Deflater();
		d.setInput(form.getBytes(StandardCharsets.UTF_8));
		d.finish();
		byte[] buf = new byte[4096];
		Files.write(svc.dir.resolve("jrf/pic.jrf"), Arrays.copyOf(buf, d.deflate(buf)));
		String[] pic = {"RESID", "RES1", "JRFFILE", "pic.jrf", "KEY", "img", "EXPORTSEQ", "1"};
		String text = svc.text(concat(pic, "REQTYPE", "0", "ISSTREAMING", "false"));
		assertTrue(text.endsWith("</Doc>"), text);
		Path urfDir = svc.result("img", "pic", "1").resolve("urf");
		Path image;
		try (java.util.stream.Stream<Path> files = Files.list(urfDir)) {
			image = files.filter(f -> !f.toString().endsWith(".xml") && !f.toString().endsWith(".xmlinfo")).findFirst()
					.orElseThrow(() -> new AssertionError("no image beside the URF: " + text));
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				svc.request(concat(pic, "REQTYPE", "3", "IMAGEID", image.getFileName().toString()))));
		byte[] head = new byte[6];
		in.readFully(head);
		assertEquals("%IMAGE", new String(head, StandardCharsets.US_ASCII));
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		assertArrayEquals(Files.readAllBytes(image), data);
		assertEquals(0, svc.request(concat(pic, "REQTYPE", "3", "IMAGEID", "none.png")).length);
	}

	static String[] concat(String[] a, String... b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
