/*
 * Builds forms from XML strings with FormBuilder and drives their renderer the way the exporters
 * do: initPages, then drawPage for each page until the context's finished flag is set. Results are
 * checked either as the text of each page, taken from the text elements of an SVG graphics, or as
 * pixel colours of a raster page. setRows fills a dbinfo before the pages are laid out.
 * applyFields is called first only where collectFields is also checked.
 */
package form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import builder.FormBuilder;
import com.quadebex.viewer.report.preview.UbiViewer;
import item.FieldGroup;

/** Forms built by FormBuilder, laid out and drawn by the renderer as the exporters call it. */
class EngineRenderTest {

	@TempDir
	Path dir;

	/**
	 * A single viewer shared by every build in the class; each FormBuilder is made over it.
	 */
	static final UbiViewer VIEWER = new UbiViewer(false, false);

	static ExportContext build(String xml) throws IOException {
		return new FormBuilder(VIEWER).buildFromString(xml);
	}

	/** The exporters' loop: initPages, then drawPage for page 1, 2 ... until finished; the text of each page. */
	static List<String> pageTexts(ExportContext c) {
		List<String> pages = new ArrayList<>();
		c.getRenderer().initPages(c);
		// Reset so the loop runs again on a context already paged once, as at the page-limit check
		// below; the loop ends only when drawPage sets finished.
		c.finished = false;
		for (int i = 1; !c.finished; i++) {
			// A new SVG document for each page, so the text elements read below belong to that
			// page alone.
			SVGGraphics2D g = new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null));
			c.currentPage = i;
			c.getRenderer().drawPage(c, g, 0, true, 1.0, 0, 0);
			StringBuilder text = new StringBuilder();
			NodeList texts = g.getRoot().getElementsByTagName("text");
			// Texts are joined with no separator, which is why expected pages read like
			// "H[r1m][r2m]...p1/3".
			for (int k = 0; k < texts.getLength(); k++)
				text.append(((Element) texts.item(k)).getTextContent());
			pages.add(text.toString());
		}
		return pages;
	}

	/**
	 * bandAttrs goes into the detail band's tag and extraBands sits between detail and footer. The
	 * param and the global are both named "who" so that lookup order can be tested.
	 */
	static String rowsForm(String bandAttrs, String extraBands) {
		return "<form><page width=\"300\" height=\"240\" marginLeft=\"10\" marginTop=\"10\" marginRight=\"10\" marginBottom=\"10\"/>"
				+ "<params><param name=\"who\" default=\"param\"/></params>"
				+ "<dbinfos><dbinfo name=\"d\" dataSource=\"ds\"><field name=\"N\"/><field name=\"M\"/></dbinfo></dbinfos>"
				+ "<globals><global name=\"who\" value=\"global\"/><global name=\"g\" value=\"G1\"/></globals>"
				+ "<bands><band kind=\"header\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"18\" value=\"H\"/></band>"
				+ "<band kind=\"detail\" data=\"d\" height=\"20\"" + bandAttrs + "><text x=\"0\" y=\"0\" width=\"200\" height=\"18\" value=\"[${N}${M}]\"/></band>"
				+ extraBands
				+ "<band kind=\"footer\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"18\" value=\"p${page}/${pages}\"/></band></bands></form>";
	}

	/** Rows of dbinfo d as the viewer applies local data: the same text on every group of d. */
	static void setRows(ExportContext c, int n) {
		// Each row is 'r', its number, "^t", 'm', "^t^n". For n = 2 that gives
		// "r1^tm^t^nr2^tm^t^n", so ${N}${M} prints "[r1m]".
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= n; i++)
			data.append('r').append(i).append("^t").append('m').append("^t^n");
		// Both the group table and the field table of d get the same text.
		for (Object g : c.getGroupTable("d").values())
			((FieldGroup) g).setData(data.toString());
		for (Object g : c.getFieldTable("d").values())
			((FieldGroup) g).setData(data.toString());
	}

	@Test
	void rowsBreakIntoPagesByHeightLimitAndPageBreak() throws Exception {
		// Body 220pt less header and footer: 180pt, 9 rows of 20pt to a page.
		ExportContext c = build(rowsForm("", "<band kind=\"summary\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"18\" value=\"S\"/></band>"));
		Vector names = new Vector();
		c.getRenderer().collectFields(names);
		// Before any data is set, the only dbinfo, d, is reported as needing a fetch.
		assertEquals("[d]", names.toString());
		setRows(c, 20);
		names.clear();
		c.getRenderer().collectFields(names);
		assertEquals("[]", names.toString(), "a dbinfo holding data is not fetched again");
		c.getRenderer().applyFields(c);
		List<String> pages = pageTexts(c);
		// 20 rows at 9 to a page make 9 + 9 + 2, so the summary "S" follows the last two rows on
		// page 3.
		assertEquals(3, pages.size());
		assertEquals("H[r1m][r2m][r3m][r4m][r5m][r6m][r7m][r8m][r9m]p1/3", pages.get(0));
		assertEquals("H[r19m][r20m]Sp3/3", pages.get(2));

		// A page limit replaces the body height: 100pt less header and footer, 3 rows to a page.
		c.getRenderer().setPageLimit(100);
		pages = pageTexts(c);
		// 20 rows at 3 to a page need 7 pages: 6 full pages hold 18 rows and 2 rows are left for
		// the seventh.
		assertEquals(7, pages.size());
		assertEquals("H[r19m][r20m]Sp7/7", pages.get(6));

		// With pageBreak on the detail band, the title stands alone on page 1 and the rows start
		// on page 2.
		c = build(rowsForm(" pageBreak=\"true\"", "<band kind=\"title\" height=\"20\"><text x=\"0\" y=\"0\" width=\"200\" height=\"18\" value=\"T\"/></band>"));
		setRows(c, 2);
		assertEquals(List.of("HTp1/2", "H[r1m][r2m]p2/2"), pageTexts(c));

		// No rows: the detail band is left out, header and footer still make one page.
		c = build(rowsForm("", ""));
		assertEquals(List.of("Hp1/1"), pageTexts(c));
	}

	@Test
	void expressionsAndClones() throws Exception {
		ExportContext c = build(rowsForm("", ""));
		setRows(c, 2);
		ReportRenderer r = c.getRenderer();
		// The first row of a dbinfo, then a param before a global; unknown names give "".
		assertEquals("r1/param/G1/", r.getValue(c, "${N}/${who}/${g}/${nosuch}"));
		// Replacing the first param value overrides the "param" default read above.
		c.getParamSource().getValues().set(0, "arg");
		assertEquals("arg", r.getValue(c, "${who}"));

		// A clone (a repeated form) is filled on its own.
		ExportContext copy = (ExportContext) c.clone();
		((FieldGroup) copy.getGroupTable("d").get("d")).setData("x^ty^t");
		((FieldGroup) copy.getFieldTable("d").get("N")).setData("x^ty^t");
		assertEquals("x", copy.getRenderer().getValue(copy, "${N}"));
		// The original still reads r1, so the clone's tables were refilled without touching c's.
		assertEquals("r1", c.getRenderer().getValue(c, "${N}"));
	}

	@Test
	void formsThatCannotBeBuilt() {
		// An empty string builds to null rather than throwing.
		assertEquals(null, assertDoesNotThrowBuild(""));
		// The root is not form, the band kind is unknown, the dbinfo has no name, or the XML is
		// unclosed: each is refused with an IOException.
		assertThrows(IOException.class, () -> build("<report/>"));
		assertThrows(IOException.class, () -> build("<form><bands><band kind=\"middle\"/></bands></form>"));
		assertThrows(IOException.class, () -> build("<form><dbinfos><dbinfo/></dbinfos></form>"));
		assertThrows(IOException.class, () -> build("<form>"));
	}

	/**
	 * Turns an IOException into an AssertionError so that a failed build still fails the test.
	 */
	static ExportContext assertDoesNotThrowBuild(String xml) {
		try {
			return build(xml);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Text, image, line and rectangle land where the form puts them, at the scale and offset given. */
	@Test
	void itemsAreDrawnWhereTheFormPutsThem() throws Exception {
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D rg = red.createGraphics();
		rg.setColor(Color.red);
		rg.fillRect(0, 0, 10, 10);
		// The image item refers to this file by its absolute path.
		ImageIO.write(red, "png", dir.resolve("red.png").toFile());
		ExportContext c = build("<form><page width=\"200\" height=\"200\" marginLeft=\"0\" marginTop=\"0\" marginRight=\"0\" marginBottom=\"0\"/><bands>"
				+ "<band kind=\"title\" height=\"200\">"
				+ "<rect x=\"10\" y=\"10\" width=\"40\" height=\"20\" background=\"#0000FF\" lineWidth=\"0\"/>"
				+ "<line x=\"0\" y=\"100\" width=\"200\" height=\"0\" lineWidth=\"2\" color=\"#00FF00\"/>"
				+ "<image x=\"60\" y=\"10\" width=\"20\" height=\"20\" src=\"" + dir.resolve("red.png") + "\"/>"
				+ "<text x=\"100\" y=\"150\" width=\"90\" height=\"30\" value=\"WWW\" size=\"20\"/>"
				+ "</band></bands></form>");
		BufferedImage page = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.white);
		// A white background, so any pixel left untouched reads 0xFFFFFF.
		g.fillRect(0, 0, 500, 500);
		c.getRenderer().initPages(c);
		c.currentPage = 1;
		// Scale 2, offset (50, 50): a point (x, y) of the form lands at (50 + 2x, 50 + 2y).
		c.getRenderer().drawPage(c, g, 0, true, 2.0, 50, 50);
		// Form point (30, 20) lies inside the rect's 10..50 by 10..30 and maps to pixel (110, 90).
		assertEquals(0x0000FF, page.getRGB(50 + 2 * 30, 50 + 2 * 20) & 0xFFFFFF, "rect");
		// x = 55 falls between the rect's right edge at 50 and the image's left edge at 60.
		assertEquals(0xFFFFFF, page.getRGB(50 + 2 * 55, 50 + 2 * 20) & 0xFFFFFF, "beside the rect");
		assertEquals(0xFF0000, page.getRGB(50 + 2 * 70, 50 + 2 * 20) & 0xFFFFFF, "image");
		// The line lies at form y = 100, which is pixel row 250. Form y = 104 (row 258) is checked
		// as clear below it.
		assertEquals(0x00FF00, page.getRGB(50 + 2 * 100, 50 + 2 * 100) & 0xFFFFFF, "line");
		assertEquals(0xFFFFFF, page.getRGB(50 + 2 * 100, 50 + 2 * 104) & 0xFFFFFF, "below the line");
		// Dark pixels are counted from form y = 120 downward, below the rect, image and line. The
		// text box, 100..190 by 150..180, maps to pixels 250..430 by 350..410.
		int inText = 0, outside = 0;
		for (int x = 0; x < 500; x++)
			for (int y = 50 + 2 * 120; y < 500; y++)
				if ((page.getRGB(x, y) & 0xFF) < 128) {
					if (x >= 250 && x < 430 && y >= 350 && y < 410)
						inText++;
					else
						outside++;
				}
		assertTrue(inText > 100 && outside == 0, inText + " dark pixels in the text box, " + outside + " outside");
	}

	/** Z-order: a band's rectangle is its background, drawn under an HTML text written before it. */
	@Test
	void rectangleIsDrawnUnderTheTextOfItsBand() throws Exception {
		// The text is written before the rect in the band, yet it must still show on top of the
		// fill.
		ExportContext c = build("<form><page width=\"200\" height=\"100\" marginLeft=\"0\" marginTop=\"0\" marginRight=\"0\" marginBottom=\"0\"/>"
				+ "<bands><band kind=\"title\" height=\"100\">"
				+ "<text x=\"0\" y=\"0\" width=\"200\" height=\"60\" html=\"true\"><![CDATA[<span style=\"font-size:30pt\"><b>WWWW</b></span>]]></text>"
				+ "<rect x=\"0\" y=\"0\" width=\"200\" height=\"60\" background=\"#3366CC\" lineWidth=\"0\"/></band></bands></form>");
		BufferedImage page = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		c.getRenderer().initPages(c);
		c.currentPage = 1;
		c.getRenderer().drawPage(c, page.createGraphics(), 0, true, 1.0, 0, 0);
		int text = 0, fill = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 60; y++) {
				// Exact fill colour counts as fill; any other pixel with blue under 100 counts as
				// text.
				int rgb = page.getRGB(x, y) & 0xFFFFFF;
				if (rgb == 0x3366CC)
					fill++;
				else if ((rgb & 0xFF) < 100)
					text++;
			}
		// The box holds 200 × 60 = 12000 pixels, so more than half must be fill and more than 200
		// pixels text.
		assertTrue(text > 200 && fill > 6000, text + " text pixels on " + fill + " fill pixels");
	}
}
