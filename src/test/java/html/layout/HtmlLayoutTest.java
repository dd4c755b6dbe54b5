package html.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import builder.FormBuilder;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;

/** HTML text items, drawn by the renderer through HtmlLayout, recorded on an SVG canvas. */
class HtmlLayoutTest {

	/** One drawString of the canvas: where, what, and the font attributes in force. */
	static final class Glyphs {
		final double x, y;
		final String text, weight, style, family;
		final float size;

		Glyphs(Element e) {
			x = Double.parseDouble(e.getAttribute("x"));
			y = Double.parseDouble(e.getAttribute("y"));
			text = e.getTextContent();
			weight = inherited(e, "font-weight");
			style = inherited(e, "font-style");
			family = inherited(e, "font-family");
			size = Float.parseFloat(inherited(e, "font-size").replaceAll("[^0-9.]", ""));
		}

		static String inherited(Node n, String attr) {
			for (; n instanceof Element; n = n.getParentNode())
				if (((Element) n).hasAttribute(attr))
					return ((Element) n).getAttribute(attr);
			return "";
		}
	}

	/** A form with one html text item at (10, 10) of the given width, drawn by the renderer at scale 1. */
	static List<Glyphs> draw(UbiViewer v, String html, int width) throws Exception {
		return glyphs(canvas(v, html, width));
	}

	static SVGGraphics2D svg() {
		return new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null));
	}

	/** The drawing of the item, as the root of its SVG. */
	static Element canvas(UbiViewer v, String html, int width) throws Exception {
		ExportContext c = new FormBuilder(v).buildFromString("<form><bands><band kind=\"title\" height=\"200\">"
				+ "<text x=\"10\" y=\"10\" width=\"" + width + "\" height=\"20\" html=\"true\"><![CDATA[" + html + "]]></text></band></bands></form>");
		SVGGraphics2D g = svg();
		c.getRenderer().initPages(c);
		c.currentPage = 1;
		c.getRenderer().drawPage(c, g, 0, true, 1.0, 0, 0);
		return g.getRoot();
	}

	static List<Glyphs> glyphs(Element svg) {
		List<Glyphs> out = new ArrayList<>();
		NodeList texts = svg.getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++)
			out.add(new Glyphs((Element) texts.item(i)));
		return out;
	}

	/** The given attribute of each element of the tag, as the canvas inherits it. */
	static List<String> attributes(Element svg, String tag, String attr) {
		List<String> out = new ArrayList<>();
		NodeList nodes = svg.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			out.add(Glyphs.inherited(nodes.item(i), attr));
		return out;
	}

	static Glyphs first(List<Glyphs> glyphs, String start) {
		return glyphs.stream().filter(g -> g.text.startsWith(start)).findFirst().orElseThrow(() -> new AssertionError(start + " not drawn: " + lines(glyphs)));
	}

	/** The text of each baseline, top to bottom. */
	static List<String> lines(List<Glyphs> glyphs) {
		TreeMap<Double, StringBuilder> byY = new TreeMap<>();
		for (Glyphs g : glyphs)
			byY.computeIfAbsent(g.y, k -> new StringBuilder()).append(g.text);
		List<String> lines = new ArrayList<>();
		byY.values().forEach(b -> lines.add(b.toString()));
		return lines;
	}

	static String styleOf(List<Glyphs> glyphs, char c, boolean weight) {
		for (Glyphs g : glyphs)
			if (g.text.indexOf(c) >= 0)
				return weight ? g.weight : g.style;
		return null;
	}

	@Test
	void inlineRunsOfAParagraphShareOneLine() throws Exception {
		// The example form's summary text: "End" bold, then the rest plain, left to right on one baseline.
		List<Glyphs> glyphs = draw(new UbiViewer(false, false), "<b>End</b> of the list", 500);
		assertEquals(List.of("End of the list"), lines(glyphs));
		for (int i = 1; i < glyphs.size(); i++)
			assertTrue(glyphs.get(i).x > glyphs.get(i - 1).x, "drawn over the previous text at " + glyphs.get(i).x);
		assertEquals(10, glyphs.get(0).x, 0.5);
		assertEquals("bold", styleOf(glyphs, 'E', true));
		assertEquals("normal", styleOf(glyphs, 'l', true));
		// The space after the bold run keeps its width: "End" ends (at its bold width) a space before "of".
		Glyphs end = glyphs.get(0), of = glyphs.stream().filter(g -> g.text.startsWith("o")).findFirst().get();
		FontRenderContext frc = new FontRenderContext(null, true, true);
		String family = end.family.replace("'", "");
		double endRight = end.x + new Font(family, Font.BOLD, 1).deriveFont(end.size).getStringBounds("End", frc).getWidth();
		double space = new Font(family, Font.PLAIN, 1).deriveFont(of.size).getStringBounds(" ", frc).getWidth();
		assertTrue(of.x - endRight >= space - 0.5, "\"End\" ends at " + endRight + ", \"of\" starts at " + of.x + ": less than a space (" + space + ") between");

		// Text first, an inline tag inside: one line too, the tag's run in its own style.
		glyphs = draw(new UbiViewer(false, false), "Start <i>mid</i> then", 500);
		assertEquals(List.of("Start mid then"), lines(glyphs));
		assertEquals("italic", styleOf(glyphs, 'm', false));
		assertTrue(!"italic".equals(styleOf(glyphs, 'S', false)));
	}

	@Test
	void runsWrapInsideTheItemWidth() throws Exception {
		String words = "of the list and some more words to wrap";
		for (String html : new String[] { "<b>End</b> " + words, "<p><b>End</b> " + words + "</p>" }) {
			List<Glyphs> glyphs = draw(new UbiViewer(false, false), html, 120);
			List<String> lines = lines(glyphs);
			assertTrue(lines.size() >= 3, lines.toString());
			assertEquals("End " + words, String.join("", lines).replaceAll("\\s+", " ").trim());
			assertTrue(lines.get(0).startsWith("End of"), lines.toString());
			for (Glyphs g : glyphs)
				assertTrue(g.x >= 10 && g.x < 10 + 120, g.text + " outside the item at " + g.x);
			double[] ys = glyphs.stream().mapToDouble(g -> g.y).distinct().sorted().toArray();
			for (int i = 1; i < ys.length; i++)
				assertTrue(ys[i] - ys[i - 1] >= 12, "lines overlap: " + ys[i - 1] + ", " + ys[i]);
		}
	}

	/** In HTML text: characters of a language's added Unicode range get the language's font. */
	@Test
	void languageRangeInHtmlText() throws Exception {
		UbiViewer v = new UbiViewer(false, false);
		v.setMultiLanguageSupport(true);
		v.addLanguageFontName(" xx ", "Serif");
		v.addLanguageUnicodeRange("XX", 'Z', 'X');
		List<Glyphs> glyphs = draw(v, "<b>ab</b>XYZc", 300);
		assertEquals(List.of("abXYZc"), lines(glyphs));
		for (Glyphs g : glyphs)
			assertEquals(g.text.matches("[XYZ]+"), g.family.toLowerCase().contains("serif") && !g.family.toLowerCase().contains("sans"), g.text + " in " + g.family);

		// Bold runs broken by the language's characters, after plain text: all of them stay bold.
		glyphs = draw(v, "p<b>Yq</b><b>rZs tt</b>", 300);
		assertEquals(List.of("pYqrZs tt"), lines(glyphs));
		for (Glyphs g : glyphs)
			assertEquals(g.text.equals("p") ? "normal" : "bold", g.weight, g.text);
	}

	@Test
	void spansKeepTheirSpacesAndBackgrounds() throws Exception {
		Element svg = canvas(new UbiViewer(false, false), "<p><span style=\"color:gray\">gray</span> <span style=\"color:navy\">navy</span>"
				+ " <span style=\"color:teal;background-color:yellow\">teal</span></p>", 400);
		assertEquals(List.of("gray navy teal"), lines(glyphs(svg)));
		assertTrue(attributes(svg, "rect", "fill").contains("yellow"), "no yellow background: " + attributes(svg, "rect", "fill"));
	}

	@Test
	void tablesInHtmlText() throws Exception {
		UbiViewer v = new UbiViewer(false, false);
		// A table with no rows of its own (only a thead) takes no space; the text after it is drawn.
		assertEquals(List.of("After"), lines(draw(v, "<table><thead><tr><td>Head</td></tr></thead></table><p>After</p>", 400)));

		// Text before a table in the same box is drawn above the table.
		List<Glyphs> glyphs = draw(v, "<div>Intro text <table border=\"1\"><tr><td>Cell A</td><td>Cell B</td></tr></table></div>", 400);
		assertTrue(first(glyphs, "I").y < first(glyphs, "C").y, lines(glyphs).toString());

		// Without a table width, an auto column takes what the fixed one leaves of the item's width,
		glyphs = draw(v, "<table border=\"1\"><tr><td width=\"100\">Fixed</td><td>Auto column</td></tr></table>", 400);
		assertEquals(List.of("FixedAuto column"), lines(glyphs));
		assertEquals(10 + 100, first(glyphs, "A").x, 2);
		// ... and the row is as high as its one line of text.
		assertTrue(first(glyphs, "F").y < 10 + 20, "row text at " + first(glyphs, "F").y);

		// border-color as rgb(...) written without spaces colours the cell's border.
		Element svg = canvas(v, "<table><tr><td style=\"border:3px solid black; border-color:rgb(255,0,0)\">Red</td></tr></table>", 400);
		assertEquals(List.of("red", "red", "red", "red"), attributes(svg, "line", "stroke"));
	}

	/** HTML drawn area after area, as a multi-page caller does, until nothing is left: the glyphs of each area. */
	static List<List<Glyphs>> areas(String html, int width, int... heights) {
		HtmlLayout layout = new HtmlLayout(new UbiViewer(false, false));
		layout.parseHtml(html, width, heights[0]);
		List<List<Glyphs>> areas = new ArrayList<>();
		for (int h : heights) {
			SVGGraphics2D g = svg();
			if (layout.measureHeight(g) == 0)
				break;
			layout.drawBlocks(g, 0, 0, width, h, 1.0, true);
			Element svg = g.getRoot();
			for (String tag : new String[] { "line", "rect" })
				for (String y : attributes(svg, tag, tag.equals("line") ? "y1" : "y"))
					assertTrue(Double.parseDouble(y) <= h, tag + " at " + y + " below the area of " + h);
			areas.add(glyphs(svg));
		}
		assertEquals(0, layout.measureHeight(svg()), "not finished after " + areas.size() + " areas");
		return areas;
	}

	@Test
	void contentGoesOnInTheNextArea() throws Exception {
		// The picture fits the first area, the text after it on the same line only the second.
		List<List<Glyphs>> areas = areas("<p><img src=\"none.png\" width=\"10\" height=\"10\">Text</p>", 300, 12, 100, 100, 100);
		assertEquals(2, areas.size());
		assertEquals(List.of("Text"), lines(areas.get(1)));

		// A rule that does not fit below the first paragraph is drawn in the next area.
		areas = areas("<p>One</p><hr><p>Two</p>", 300, 15, 100, 100);
		assertEquals(List.of(List.of("One"), List.of("Two")), areas.stream().map(HtmlLayoutTest::lines).toList());
	}
}
