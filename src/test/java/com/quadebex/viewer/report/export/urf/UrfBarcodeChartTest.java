package com.quadebex.viewer.report.export.urf;

import static org.junit.jupiter.api.Assertions.*;

import app.report.BarcodeItem;
import app.report.ChartItem;
import app.report.ReportContext;
import app.report.ReportPage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quadebex.viewer.report.barcode.BarcodeSymbol;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Barcodes and a bar chart of a URF page, written, loaded back and exported as an image and as HTML. */
class UrfBarcodeChartTest {
	@TempDir
	Path dir;

	private static BarcodeItem barcode(ReportContext c, String id, int x, int y, int w, int h, int type, String subtype, String text) {
		String black = c.registerColor(Color.black);
		String font = c.registerFont("SansSerif", 8, 0);
		return new BarcodeItem(c, id, x, y, w, h, black, "", true, false, true, "", "", "", type, subtype, 0, text, black,
				font, 1, 1, false, "", 2.0, 1.0, 0, "M", 4, "A", "B", 1, "UTF-8", 4, 2);
	}

	private static String decode(BufferedImage img) throws Exception {
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		LuminanceSource src = new RGBLuminanceSource(img.getWidth(), img.getHeight(), px);
		Hashtable hints = new Hashtable();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(src)), hints).getText();
	}

	@Test
	void barcodesDecodeAndChartBarsFollowTheRows() throws Exception {
		String urf = dir.resolve("codes.urf").toString();
		UbiDocument doc = new UbiDocument(urf);
		ReportContext c = doc.getContent();
		c.setPageSize(600, 420);
		c.setMargins(0, 0, 0, 0);
		ReportPage p = c.newPage(1);
		p.addBarcodeItem(barcode(c, "qr", 20, 20, 120, 120, BarcodeSymbol.TYPE_QRCODE, "", "QR-urf-1"));
		p.addBarcodeItem(barcode(c, "dm", 180, 20, 120, 120, BarcodeSymbol.TYPE_DATAMATRIX, "square", "DM-urf-2"));
		p.addBarcodeItem(barcode(c, "pdf", 20, 180, 260, 120, 0, "PDF417", "PDF417-urf-3"));
		p.addBarcodeItem(barcode(c, "bar", 20, 330, 260, 60, 0, "CODE128", "C128-urf-4"));
		ChartItem chart = new ChartItem(c, "c1", "sales", 320, 20, 260, 380, ChartItem.BAR, false);
		chart.setRows(new String[][] { { "north", "10" }, { "south", "20" }, { "east", "40" } }, 0, new int[] { 1 }, new String[] { "sales" });
		p.addChartComponent(chart);
		doc.noInfoTable = true;
		doc.writeUrf();

		UbiViewer v = new UbiViewer(false, false);
		v.exectype = "TYPE6";
		v.jrfFileDir = "";
		v.setJrfFileName(urf);
		v.setImageScale(200);
		String png = dir.resolve("codes.png").toString();
		v.setExportParams("IMAGE", png);
		v.loadReport();
		assertEquals("", v.getLastError());
		BufferedImage page = ImageIO.read(new File(png));
		assertNotNull(page);
		assertEquals("QR-urf-1", decode(page.getSubimage(0, 0, 300, 300)));
		assertEquals("DM-urf-2", decode(page.getSubimage(320, 0, 300, 300)));
		assertEquals("PDF417-urf-3", decode(page.getSubimage(0, 330, 600, 300)));
		assertEquals("C128-urf-4", decode(page.getSubimage(0, 630, 600, 180)));

		// the chart's bars: height of the series colour in the column through each bar's middle
		BufferedImage ch = page.getSubimage(640, 40, 520, 760);
		int barColor = 0;
		int[] heights = new int[ch.getWidth()];
		for (int x = 0; x < ch.getWidth(); x++)
			for (int y = 0; y < ch.getHeight(); y++) {
				int rgb = ch.getRGB(x, y) & 0xffffff;
				Color col = new Color(rgb);
				if (col.getRed() > 200 && col.getGreen() < 120 && col.getBlue() < 120) {
					heights[x]++;
					barColor = rgb;
				}
			}
		assertNotEquals(0, barColor, "no bar drawn");
		// one height per run of bar columns (the tallest column of the run)
		java.util.List<Integer> bars = new java.util.ArrayList<Integer>();
		for (int x = 0, run = 0; x <= heights.length; x++) {
			int hh = x < heights.length ? heights[x] : 0;
			if (hh > 5) run = Math.max(run, hh);
			else if (run > 0) { bars.add(run); run = 0; }
		}
		assertEquals(3, bars.size(), bars.toString());
		assertEquals(2.0, (double) bars.get(1) / bars.get(0), 0.1);
		assertEquals(4.0, (double) bars.get(2) / bars.get(0), 0.15);

		// HTML and HTML_NO: the chart's picture in the page's .files folder, linked where a browser finds it
		for (String type : new String[] { "HTML", "HTML_NO" }) {
			v = new UbiViewer(false, false);
			v.exectype = "TYPE6";
			v.jrfFileDir = "";
			v.setJrfFileName(urf);
			File html = dir.resolve(type + "/codes.html").toFile();
			v.setExportParams(type, html.getPath());
			v.loadReport();
			String src = Jsoup.parse(html, "UTF-8").select("img[src*=.files]").attr("src");
			assertEquals(1, new File(html.getParentFile(), "codes.files").list().length, src);
			assertNotNull(ImageIO.read(new File(html.getParentFile().toURI().resolve(src))), src);
		}
	}
}
