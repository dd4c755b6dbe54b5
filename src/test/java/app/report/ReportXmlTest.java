/*
 * Builds one report page with a picture, a QR barcode, a blank text and a chart. It writes the
 * page once to a JDOM tree and twice as text, then reads all three Page elements back with
 * ReportPage.fromXml. Items carry colour and font ids registered in the same context, so the
 * read-back uses that context too. A transparent colour then goes through the JDOM, text and
 * stream writers.
 */
package app.report;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A URF page and a colour written through the JDOM and the text writers, and read back. */
class ReportXmlTest {
	@TempDir
	Path dir;

	private static Element parse(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	@Test
	void pageAndColourWritersReadBack() throws Exception {
		ReportContext c = new ReportContext();
		c.basePath = dir + File.separator;
		ReportPage p = c.newPage(1);
		// registerColor and registerFont return ids, which the items store in place of the
		// objects.
		String black = c.registerColor(Color.black), font = c.registerFont("SansSerif", 8, 0);
		// a picture that is not a BufferedImage, a QR code, a blank text and a chart with a title and a category label
		int[] green = new int[16];
		Arrays.fill(green, 0xff00ff00);
		// MemoryImageSource yields an Image that is not a BufferedImage, so its pixels are not
		// directly at hand when written.
		Image pic = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(4, 4, green, 0, 4));
		p.addBarcodeItem(new BarcodeItem(c, "pic", 0, 0, 4, 4, black, "", false, false, pic, true, "", "", "", "", black, font, ""));
		p.addBarcodeItem(new BarcodeItem(c, "qr", 0, 10, 60, 60, black, "", false, false, true, "", "", "", 11, "", 0, "Q&1", black,
				font, 1, 1, false, "", 2.0, 1.0, 0, "M", 4, "A", "B", 1, "UTF-8", 4, 2));
		p.addTextItem(new TextItem2("", "t1", 0, 80, 100, 14, black, "", true, false, true, "", "", "", "  ", "  ", "String", "", font,
				0, 0, false, false, true, "", 0, 0, 0, 0, 0, null, false, 0, false, true, null, false, false));
		p.addChartComponent(ChartItem.fromXml(parse("<Chartcomponent id=\"c1\"><Title fontid=\"" + font + "\" fontcolorid=\"" + black
				+ "\"><Expression>Sales &amp; more</Expression></Title><Categorylabel fontid=\"" + font
				+ "\"><Expression>${NAME}</Expression></Categorylabel></Chartcomponent>"), c));

		// the JDOM tree, then the text twice
		Element doc = new Element("Doc");
		p.writeXml(doc);
		StringWriter w = new StringWriter();
		w.write("<Doc>");
		p.writeText(w);
		// Writing the text a second time must give a page that reads back the same as the first.
		p.writeText(w);
		w.write("</Doc>");
		// Raw lists are used because JDOM's getChildren returns an untyped List.
		List pages = new ArrayList(doc.getChildren("Page"));
		pages.addAll(parse(w.toString()).getChildren("Page"));
		// There is one page from the tree and two from the text.
		assertEquals(3, pages.size());
		for (Object o : pages) {
			Element page = (Element) o;
			ReportPage back = ReportPage.fromXml(page, c);
			assertNotNull(((BarcodeItem) back.getItems().get(0)).getImage());
			assertEquals(11, ((BarcodeItem) back.getItems().get(1)).getBarcodeType());
			// A value of two spaces comes back unchanged, not trimmed or dropped.
			assertEquals("  ", ((TextItem2) back.getItems().get(2)).getValue());
			// &amp; is unescaped once on reading. The category label is checked in the raw
			// element, where ${NAME} stays unevaluated.
			assertEquals("Sales & more", ((ChartItem) back.getChartComponents().get(0)).getTitleText());
			assertEquals("${NAME}", page.getChild("Chartcomponent").getChild("Categorylabel").getChildText("Expression"));
		}

		// a fully transparent colour keeps its RGB digits in all three writers
		ColorObject clear = c.getColorObject(c.registerColor(new Color(255, 255, 255, 0)));
		Element e = new Element("Doc");
		clear.writeXml(e);
		w = new StringWriter();
		clear.writeText(w);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		clear.writeToStream(b);
		// The stream output is decoded as UTF-8 before parsing. Color.equals compares the whole
		// ARGB value, so matching opaque white shows that the read colour has RGB 255,255,255 and
		// full alpha.
		for (Element co : new Element[] { e.getChild("Colorobj"), parse(w.toString()), parse(b.toString("UTF-8")) })
			assertEquals(Color.white, ((ColorObject) ColorObject.fromElement(co, c)).getColor());
	}
}
