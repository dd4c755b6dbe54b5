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

/** E12: HTML text items, drawn by the renderer through HtmlLayout, recorded on an SVG canvas. */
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
		ExportContext c = new FormBuilder(v).buildFromString("<form><bands><band kind=\"title\" height=\"200\">"
				+ "<text x=\"10\" y=\"10\" width=\"" + width + "\" height=\"20\" html=\"true\"><![CDATA[" + html + "]]></text></band></bands></form>");
		SVGGraphics2D g = new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null));
		c.getRenderer().initPages(c);
		c.currentPage = 1;
		c.getRenderer().drawPage(c, g, 0, true, 1.0, 0, 0);
		List<Glyphs> out = new ArrayList<>();
		NodeList texts = g.getRoot().getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++)
			out.add(new Glyphs((Element) texts.item(i)));
		return out;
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

	/** E11 in HTML text: characters of a language's added Unicode range get the language's font. */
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
	}
}
