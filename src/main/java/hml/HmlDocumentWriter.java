/*
 * Builds an HWPML document in memory page by page and writes it to the path on finish, or hands
 * each call to an HwpDocumentWriter when the path ends in ".hwp". Drawing goes through the
 * Graphics2D from getGraphics, and startPage begins recording each page. writePage turns a page's
 * items into paragraphs and drawing objects appended to the body. Fonts, character shapes and PNG
 * images are gathered into lists whose positions become the ids the body refers to. finish builds
 * the header from those lists, so it must come after the last page, then writes header,
 * section-definition paragraph, page paragraphs and base64 image storage as UTF-8.
 */
package hml;

import com.quadebex.export.PageGraphics2D.Item;

import hwp.HwpDocumentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import text.StringUtil;

/**
 * Writes an HWPML (.hml) document: page size and the top, left, bottom, right margins in points.
 * Each page's text becomes paragraphs laid out as HwpDocumentWriter.layoutLines does, every page
 * after the first starting with a page break. Lines, rectangles and ovals become drawing objects
 * (LINE / RECTANGLE / ELLIPSE) and images pictures (PICTURE, the PNG data in the document's bin data
 * storage, base64), placed on the paper where they were drawn, behind the text, anchored in the
 * page's first paragraph, as HwpDocumentWriter places them. A path ending in ".hwp" writes a binary
 * HWP file through HwpDocumentWriter instead.
 */
public class HmlDocumentWriter {
	/** HWPUNIT per point (1/7200 inch). */
	static final int UNIT = HwpDocumentWriter.UNIT;
	/**
	 * Language slots of HWPML; each font face list and each per-language attribute set is repeated
	 * or spread over all seven, in this order.
	 */
	static final String[] LANGS = { "Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User" };

	/**
	 * Output file; its ".hwp" ending, checked case-insensitively, picks the binary writer.
	 */
	final String path;
	/**
	 * Page size and margins in points; they are multiplied by UNIT wherever they reach the XML.
	 */
	final int pageWidth, pageHeight, marginTop, marginLeft, marginBottom, marginRight;
	/**
	 * Written into every drawing object as Protect="!objectSelectable", so false makes shapes
	 * protected.
	 */
	boolean objectSelectable;
	boolean tableProtect;
	/**
	 * The Graphics2D the caller draws on; it is built with this writer, so the fields above must
	 * already be set.
	 */
	private final HmlPageWriter pageWriter;
	/** The HWP writer when the path asks for .hwp, else null. */
	private final HwpDocumentWriter hwp;

	/**
	 * XML of every page paragraph so far, in order; finish places the section-definition paragraph
	 * before it.
	 */
	private final StringBuilder body = new StringBuilder();
	/**
	 * Font names; a name's index is the FONTID its character shapes use, and the same list is
	 * written for every language.
	 */
	private final List<String> fonts = new ArrayList<String>();
	/** Character shapes as "size/bold/italic/colour/font". Shape 0 is 10pt black. */
	private final List<String> charShapes = new ArrayList<String>();
	/** The PNG data of the pictures; BinData id n is the n-th. */
	private final List<byte[]> images = new ArrayList<byte[]>();
	/**
	 * Pages written so far; 1 selects the first page's lower text start and the missing page
	 * break.
	 */
	private int pages;

	public HmlDocumentWriter(String path, int pageWidth, int pageHeight, int marginTop, int marginLeft,
			int marginBottom, int marginRight) {
		this.path = path;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.marginTop = marginTop;
		this.marginLeft = marginLeft;
		this.marginBottom = marginBottom;
		this.marginRight = marginRight;
		this.pageWriter = new HmlPageWriter(this);
		// The binary writer receives the text area size (page minus both margins) and the left and
		// top margin as its origin.
		this.hwp = path.toLowerCase().endsWith(".hwp") ? new HwpDocumentWriter(path, pageWidth, pageHeight,
				pageWidth - marginLeft - marginRight, pageHeight - marginTop - marginBottom, marginLeft, marginTop) : null;
		// Font 0 and character shape 0 exist before any page, so unstyled paragraphs and the
		// section-definition paragraph always have a shape to use.
		fonts.add("Arial");
		charShapes.add("1000/false/false/0/0");
	}

	/**
	 * Also passed to the binary writer so both formats honour the same setting.
	 */
	public void setObjectSelectable(boolean selectable) {
		this.objectSelectable = selectable;
		if (hwp != null) {
			hwp.setObjectSelectable(selectable);
		}
	}

	/**
	 * Only stored here; nothing shown in this writer reads it.
	 */
	public void setTableProtect(boolean protect) {
		this.tableProtect = protect;
	}

	/** The page writer all pages are drawn with. */
	public Graphics2D getGraphics() {
		return pageWriter;
	}

	/**
	 * Starts recording a new page on the shared page writer, with the left and top margins as its
	 * offset.
	 */
	public void startPage() {
		pageWriter.beginRecording(marginLeft, marginTop);
	}

	/**
	 * Turns one recorded page into paragraphs; with a binary writer the items go to it and nothing
	 * is appended here.
	 */
	void writePage(List<Item> items) {
		if (hwp != null) {
			hwp.writePage(items);
			return;
		}
		pages++;
		List<String> texts = new ArrayList<String>();
		List<Item> styles = new ArrayList<Item>();
		// On the first page the empty paragraph holding the section definition comes first.
		HwpDocumentWriter.layoutLines(items, marginLeft, pages == 1 ? marginTop + 10 * HwpDocumentWriter.LINE_STEP : marginTop,
				pageWidth - marginLeft - marginRight, texts, styles);
		// A page without text still gets one empty paragraph, so its drawings have an anchor and
		// its page break is written.
		if (texts.isEmpty()) {
			texts.add("");
			styles.add(null);
		}
		// All drawings of the page go into its first paragraph only (i == 0 below); later
		// paragraphs get null and hold just text.
		List<Item> shapes = HwpDocumentWriter.drawings(items);
		for (int i = 0; i < texts.size(); i++) {
			// Only the first paragraph of the second and later pages breaks the page; the first
			// page needs none because it opens the section.
			paragraph(texts.get(i), styles.get(i), i == 0 && pages > 1, false, i == 0 ? shapes : null);
		}
	}

	/**
	 * One paragraph; the first of the document carries the section and column definitions. It holds
	 * the drawing objects of the items in shapes (may be null).
	 */
	private void paragraph(String text, Item style, boolean pageBreak, boolean first, List<Item> shapes) {
		// Unstyled text uses shape 0; otherwise charShape finds or adds the matching shape id.
		int shape = style == null ? 0 : charShape(style);
		body.append("<P ColumnBreak=\"false\" PageBreak=\"").append(pageBreak).append("\" ParaShape=\"0\" Style=\"0\">");
		body.append("<TEXT CharShape=\"").append(shape).append("\">");
		// The section definition must sit inside the TEXT of the very first paragraph, ahead of
		// any text or drawing.
		if (first) {
			sectionDefinition();
		}
		for (int i = 0; shapes != null && i < shapes.size(); i++) {
			drawing(shapes.get(i), i);
		}
		// An empty text writes no CHAR element, leaving the paragraph as a bare TEXT run.
		if (text.length() > 0) {
			body.append("<CHAR>").append(xml(text)).append("</CHAR>");
		}
		body.append("</TEXT></P>\n");
	}

	private void sectionDefinition() {
		// PAGEDEF always gets the shorter side as Width and the longer as Height, with Landscape
		// telling the orientation: 842 by 595 points gives Width 595*UNIT, Height 842*UNIT,
		// Landscape 1.
		boolean wide = pageWidth > pageHeight;
		body.append("<SECDEF CharGrid=\"0\" FirstBorder=\"false\" FirstFill=\"false\" LineGrid=\"0\" OutlineShape=\"1\"")
				.append(" SpaceColumns=\"1134\" TabStop=\"8000\" TextDirection=\"0\" TextVerticalWidthHead=\"0\">")
				.append("<STARTNUMBER Equation=\"0\" Figure=\"0\" Page=\"0\" PageStartsOn=\"Both\" Table=\"0\"/>")
				.append("<HIDE Border=\"false\" EmptyLine=\"false\" Fill=\"false\" Footer=\"false\" Header=\"false\"")
				.append(" MasterPage=\"false\" PageNumPos=\"false\"/>")
				.append("<PAGEDEF GutterType=\"LeftOnly\" Height=\"").append(Math.max(pageWidth, pageHeight) * UNIT)
				.append("\" Landscape=\"").append(wide ? 1 : 0).append("\" Width=\"").append(Math.min(pageWidth, pageHeight) * UNIT)
				.append("\"><PAGEMARGIN Bottom=\"").append(marginBottom * UNIT).append("\" Footer=\"0\" Gutter=\"0\" Header=\"0\" Left=\"")
				.append(marginLeft * UNIT).append("\" Right=\"").append(marginRight * UNIT).append("\" Top=\"").append(marginTop * UNIT)
				.append("\"/></PAGEDEF>");
		// Footnote and endnote shapes share every setting except placement: footnotes go under
		// each column, endnotes at the end of the document.
		for (String tag : new String[] { "FOOTNOTESHAPE", "ENDNOTESHAPE" }) {
			body.append('<').append(tag).append("><AUTONUMFORMAT SuffixChar=\")\" Superscript=\"false\" Type=\"Digit\"/>")
					.append("<NOTELINE Length=\"5cm\" Type=\"Solid\" Width=\"0.12mm\"/>")
					.append("<NOTESPACING AboveLine=\"850\" BelowLine=\"567\" BetweenNotes=\"283\"/>")
					.append("<NOTENUMBERING NewNumber=\"1\" Type=\"Continuous\"/>")
					.append("<NOTEPLACEMENT BeneathText=\"false\" Place=\"").append(tag.startsWith("FOOT") ? "EachColumn" : "EndOfDocument")
					.append("\"/></").append(tag).append('>');
		}
		// The same page border fill is written for both, even and odd pages.
		for (String type : new String[] { "Both", "Even", "Odd" }) {
			body.append("<PAGEBORDERFILL FillArea=\"Paper\" FooterInside=\"false\" HeaderInside=\"false\" TextBorder=\"true\" Type=\"")
					.append(type).append("\"><PAGEOFFSET Bottom=\"1417\" Left=\"1417\" Right=\"1417\" Top=\"1417\"/></PAGEBORDERFILL>");
		}
		// Closes the section definition and declares a single-column layout for the section.
		body.append("</SECDEF><COLDEF Count=\"1\" Layout=\"Left\" SameGap=\"0\" SameSize=\"true\" Type=\"Newspaper\"/>");
	}

	/**
	 * A LINE, RECTANGLE, ELLIPSE or PICTURE for the item: placed on the paper at the item's place
	 * (points to HWPUNIT), behind the text, in drawing order; its line colour, width and dash; a
	 * filled rectangle or ellipse has a brush of its colour and no outline; a picture shows the
	 * item's image (PNG), without border.
	 */
	private void drawing(Item it, int z) {
		// Lines keep their own start and end points; every other kind is described by the width
		// and height of its bounding box.
		boolean line = it.kind == Item.LINE;
		Rectangle2D box = it.bounds();
		double x = box.getX(), y = box.getY();
		// Size in HWPUNIT, rounded; the same w and h serve SIZE, SHAPECOMPONENT and the geometry
		// of each kind.
		long w = Math.round(box.getWidth() * UNIT);
		long h = Math.round(box.getHeight() * UNIT);
		// Line ends are written relative to the box corner (x, y); IsReverseHV is true when the
		// start lies right of or below the end, e.g. from (50, 20) to (10, 40).
		if (line) {
			// Start and end inside the object's box; a line drawn from right to left or bottom to top starts there.
			body.append("<LINE EndX=\"").append(Math.round((it.x2 - x) * UNIT)).append("\" EndY=\"").append(Math.round((it.y2 - y) * UNIT))
					.append("\" IsReverseHV=\"").append(it.x > it.x2 || it.y > it.y2).append("\" StartX=\"").append(Math.round((it.x - x) * UNIT))
					.append("\" StartY=\"").append(Math.round((it.y - y) * UNIT)).append("\">");
		} else if (it.kind == Item.RECT) {
			// Rectangle corners clockwise from the top left: (0,0), (w,0), (w,h), (0,h).
			body.append("<RECTANGLE Ratio=\"0\" X0=\"0\" X1=\"").append(w).append("\" X2=\"").append(w).append("\" X3=\"0\" Y0=\"0\" Y1=\"0\" Y2=\"")
					.append(h).append("\" Y3=\"").append(h).append("\">");
		} else if (it.kind == Item.OVAL) {
			// Ellipse inscribed in the box: centre (w/2, h/2), first axis end at the right edge
			// middle, second at the top middle; long division truncates, so w = 201 gives 100.
			body.append("<ELLIPSE Axis1X=\"").append(w).append("\" Axis1Y=\"").append(h / 2).append("\" Axis2X=\"").append(w / 2)
					.append("\" Axis2Y=\"0\" CenterX=\"").append(w / 2).append("\" CenterY=\"").append(h / 2).append("\">");
		} else {
			body.append("<PICTURE Reverse=\"false\">");
		}
		// Position is absolute from the paper's top left in HWPUNIT, not from the margin, and
		// ZOrder is the shape's index on its page, so later drawings lie above earlier ones.
		body.append("<SHAPEOBJECT Lock=\"false\" NumberingType=\"Figure\" TextFlow=\"BothSides\" TextWrap=\"BehindText\" ZOrder=\"")
				.append(z).append("\"><SIZE Height=\"").append(h).append("\" HeightRelTo=\"Absolute\" Protect=\"").append(!objectSelectable)
				.append("\" Width=\"").append(w).append("\" WidthRelTo=\"Absolute\"/>")
				.append("<POSITION AffectLSpacing=\"false\" AllowOverlap=\"true\" FlowWithText=\"false\" HoldAnchorAndSO=\"false\"")
				.append(" HorzAlign=\"Left\" HorzOffset=\"").append(Math.round(x * UNIT)).append("\" HorzRelTo=\"Paper\" TreatAsChar=\"false\"")
				.append(" VertAlign=\"Top\" VertOffset=\"").append(Math.round(y * UNIT)).append("\" VertRelTo=\"Paper\"/>")
				.append("<OUTSIDEMARGIN Bottom=\"0\" Left=\"0\" Right=\"0\" Top=\"0\"/></SHAPEOBJECT>");
		body.append("<SHAPECOMPONENT CurHeight=\"").append(h).append("\" CurWidth=\"").append(w)
				.append("\" GroupLevel=\"0\" HorzFlip=\"false\" OriHeight=\"").append(h).append("\" OriWidth=\"").append(w)
				.append("\" VertFlip=\"false\" XPos=\"0\" YPos=\"0\"><ROTATIONINFO Angle=\"0\" CenterX=\"").append(w / 2)
				.append("\" CenterY=\"").append(h / 2).append("\"/><RENDERINGINFO>");
		// All three rendering matrices are the identity, so the shape is drawn unscaled and
		// unrotated at its offset.
		for (String m : new String[] { "TRANSMATRIX", "SCAMATRIX", "ROTMATRIX" }) {
			body.append('<').append(m).append(" E1=\"1\" E2=\"0\" E3=\"0\" E4=\"0\" E5=\"1\" E6=\"0\"/>");
		}
		body.append("</RENDERINGINFO></SHAPECOMPONENT>");
		// Pictures carry LINESHAPE directly; the other kinds wrap it and their fill and shadow in
		// DRAWINGOBJECT. No colour means Style None and width 0; otherwise width is at least 1, so
		// a hairline that rounds to 0 HWPUNIT still shows.
		body.append(it.kind == Item.IMAGE ? "" : "<DRAWINGOBJECT>").append("<LINESHAPE Alpha=\"0\" Color=\"").append(HwpDocumentWriter.bgr(it.color))
				.append("\" EndCap=\"Flat\" HeadSize=\"MediumMedium\" HeadStyle=\"Normal\" OutlineStyle=\"Normal\" Style=\"")
				.append(it.color == null ? "None" : it.dashed ? "Dash" : "Solid")
				.append("\" TailSize=\"MediumMedium\" TailStyle=\"Normal\" Width=\"")
				.append(it.color == null ? 0 : Math.max(1, Math.round(it.lineWidth * UNIT))).append("\"/>");
		// The image's PNG is stored now and its 1-based id, images.size() after the add, becomes
		// BinItem, matching BINITEM and BINDATA ids written later.
		if (it.kind == Item.IMAGE) {
			images.add(it.png());
			body.append("<IMAGERECT X0=\"0\" X1=\"").append(w).append("\" X2=\"").append(w).append("\" X3=\"0\" Y0=\"0\" Y1=\"0\" Y2=\"")
					.append(h).append("\" Y3=\"").append(h).append("\"/><IMAGECLIP Bottom=\"").append(h).append("\" Left=\"0\" Right=\"")
					.append(w).append("\" Top=\"0\"/><INSIDEMARGIN Bottom=\"0\" Left=\"0\" Right=\"0\" Top=\"0\"/><IMAGE Alpha=\"0\" BinItem=\"")
					.append(images.size()).append("\" Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\"/></PICTURE>");
			// Pictures end here; no fill, shadow or DRAWINGOBJECT close applies to them.
			return;
		}
		// Only rectangles and ellipses can be filled; a fill colour becomes a window brush in BGR
		// order.
		if (!line && it.fill != null) {
			body.append("<FILLBRUSH><WINDOWBRUSH Alpha=\"0\" FaceColor=\"").append(HwpDocumentWriter.bgr(it.fill)).append("\" HatchColor=\"0\"/></FILLBRUSH>");
		}
		body.append("<SHADOW Alpha=\"0\" Color=\"12895428\" OffsetX=\"283\" OffsetY=\"283\" Type=\"None\"/></DRAWINGOBJECT>");
		body.append(line ? "</LINE>" : it.kind == Item.RECT ? "</RECTANGLE>" : "</ELLIPSE>");
	}

	/**
	 * Returns the id of the character shape for a text item, adding the font and the shape when
	 * they are new.
	 */
	private int charShape(Item it) {
		// Text without a colour is black.
		Color c = it.color == null ? Color.black : it.color;
		int font = fonts.indexOf(it.family());
		if (font < 0) {
			fonts.add(it.family());
			font = fonts.size() - 1;
		}
		// Key parts in the order head splits them: height in HWPUNIT (at least 100), bold, italic,
		// BGR colour, font index. Equal keys share one shape id.
		String key = Math.max(100, Math.round(it.fontSize * UNIT)) + "/" + it.bold + "/" + it.italic + "/"
				+ HwpDocumentWriter.bgr(c) + "/" + font;
		int i = charShapes.indexOf(key);
		if (i < 0) {
			charShapes.add(key);
			i = charShapes.size() - 1;
		}
		return i;
	}

	/**
	 * Escapes text for XML element content through StringUtil.xmlText with false.
	 */
	static String xml(String s) {
		return StringUtil.xmlText(s, false);
	}

	/**
	 * Builds the HEAD from the fonts, character shapes and images gathered so far, so it only has
	 * full lists once every page is written.
	 */
	private String head() {
		StringBuilder h = new StringBuilder();
		h.append("<HEAD SecCnt=\"1\"><DOCSUMMARY><TITLE></TITLE></DOCSUMMARY>")
				.append("<DOCSETTING><BEGINNUMBER Endnote=\"1\" Equation=\"1\" Footnote=\"1\" Page=\"1\" Picture=\"1\" Table=\"1\"/>")
				.append("<CARETPOS List=\"0\" Para=\"0\" Pos=\"0\"/></DOCSETTING>\n<MAPPINGTABLE>");
		// The bin data list is left out entirely when there are no pictures; ids run 1 to
		// images.size().
		if (!images.isEmpty()) {
			h.append("<BINDATALIST Count=\"").append(images.size()).append("\">");
			for (int i = 1; i <= images.size(); i++) {
				h.append("<BINITEM BinData=\"").append(i).append("\" Format=\"png\" Type=\"Embedding\"/>");
			}
			h.append("</BINDATALIST>");
		}
		h.append("<FACENAMELIST>");
		// Every language lists the same fonts in the same order, so one FONTID value is valid in
		// all seven slots.
		for (String lang : LANGS) {
			h.append("<FONTFACE Count=\"").append(fonts.size()).append("\" Lang=\"").append(lang).append("\">");
			for (int i = 0; i < fonts.size(); i++) {
				h.append("<FONT Id=\"").append(i).append("\" Name=\"").append(xml(fonts.get(i))).append("\" Type=\"ttf\"/>");
			}
			h.append("</FONTFACE>");
		}
		// The one border fill has id 1, which the paragraph shape's PARABORDER refers to.
		h.append("</FACENAMELIST>\n<BORDERFILLLIST Count=\"1\"><BORDERFILL BackSlash=\"0\" BorderFill3D=\"false\"")
				.append(" BreakCellSeparateLine=\"0\" CenterLine=\"0\" CrookedSlash=\"0\" Id=\"1\" Shadow=\"false\" Slash=\"0\">");
		for (String side : new String[] { "LEFTBORDER", "RIGHTBORDER", "TOPBORDER", "BOTTOMBORDER" }) {
			h.append('<').append(side).append(" Color=\"0\" Type=\"None\" Width=\"0.1mm\"/>");
		}
		h.append("<DIAGONAL Color=\"0\" Type=\"Solid\" Width=\"0.1mm\"/></BORDERFILL></BORDERFILLLIST>\n");
		h.append("<CHARSHAPELIST Count=\"").append(charShapes.size()).append("\">");
		for (int i = 0; i < charShapes.size(); i++) {
			// Fields: 0 height, 1 bold, 2 italic, 3 text colour, 4 font id; the font id is the
			// index in fonts, so font names never enter this split.
			String[] k = charShapes.get(i).split("/");
			h.append("<CHARSHAPE BorderFillId=\"0\" Height=\"").append(k[0]).append("\" Id=\"").append(i)
					.append("\" ShadeColor=\"4294967295\" SymMark=\"0\" TextColor=\"").append(k[3])
					.append("\" UseFontSpace=\"false\" UseKerning=\"false\">");
			// The font id applies to every language; ratio, spacing, relative size and offset keep
			// neutral values.
			h.append(langs("FONTID", k[4])).append(langs("RATIO", "100")).append(langs("CHARSPACING", "0"))
					.append(langs("RELSIZE", "100")).append(langs("CHAROFFSET", "0"));
			if (k[2].equals("true")) {
				h.append("<ITALIC/>");
			}
			if (k[1].equals("true")) {
				h.append("<BOLD/>");
			}
			h.append("</CHARSHAPE>");
		}
		// A single tab definition, paragraph shape 0 (left aligned, 160 percent line spacing) and
		// style 0 serve every paragraph the body writes.
		h.append("</CHARSHAPELIST>\n<TABDEFLIST Count=\"1\"><TABDEF AutoTabLeft=\"false\" AutoTabRight=\"false\" Id=\"0\"/></TABDEFLIST>")
				.append("<PARASHAPELIST Count=\"1\"><PARASHAPE Align=\"Left\" AutoSpaceEAsianEng=\"false\" AutoSpaceEAsianNum=\"false\"")
				.append(" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" FontLineHeight=\"false\" HeadingType=\"None\"")
				.append(" Id=\"0\" KeepLines=\"false\" KeepWithNext=\"false\" Level=\"0\" LineWrap=\"Break\" PageBreakBefore=\"false\"")
				.append(" SnapToGrid=\"true\" TabDef=\"0\" VerAlign=\"Baseline\" WidowOrphan=\"false\">")
				.append("<PARAMARGIN Indent=\"0\" Left=\"0\" LineSpacing=\"160\" LineSpacingType=\"Percent\" Next=\"0\" Prev=\"0\" Right=\"0\"/>")
				.append("<PARABORDER BorderFill=\"1\" Connect=\"false\" IgnoreMargin=\"false\"/></PARASHAPE></PARASHAPELIST>\n")
				.append("<STYLELIST Count=\"1\"><STYLE CharShape=\"0\" EngName=\"Normal\" Id=\"0\" LangId=\"1042\" LockForm=\"0\"")
				.append(" Name=\"바탕글\" NextStyle=\"0\" ParaShape=\"0\" Type=\"Para\"/></STYLELIST></MAPPINGTABLE></HEAD>\n");
		return h.toString();
	}

	/**
	 * One empty element with the same value for every language, e.g. langs("RATIO", "100") gives
	 * RATIO with Hangul="100" through User="100".
	 */
	private static String langs(String tag, String value) {
		StringBuilder b = new StringBuilder("<").append(tag);
		for (String lang : LANGS) {
			b.append(' ').append(lang).append("=\"").append(value).append('"');
		}
		return b.append("/>").toString();
	}

	/**
	 * Writes the document; it must be called once, after the last page, since head and the section
	 * paragraph depend on everything collected before.
	 */
	public void finish() throws IOException {
		if (hwp != null) {
			hwp.finish();
			return;
		}
		// The section definition goes into the document's first paragraph.
		StringBuilder first = body;
		String rest = first.toString();
		first.setLength(0);
		paragraph("", null, false, true, null);
		String def = body.toString();
		body.setLength(0);
		// The writer is closed by try-with-resources even when a write fails, with the IOException
		// passed to the caller.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n");
			out.write("<HWPML Style=\"embed\" SubVersion=\"8.0.0.0\" Version=\"2.8\">\n");
			out.write(head());
			out.write("<BODY><SECTION Id=\"0\">\n");
			// def must come before rest so the section definition stays in the document's first
			// paragraph.
			out.write(def);
			out.write(rest);
			out.write("</SECTION></BODY><TAIL>");
			// Each image is written as base64 text; Size is the PNG's byte count before encoding
			// and Id is its 1-based position, matching BinItem in the pictures.
			if (!images.isEmpty()) {
				out.write("<BINDATASTORAGE>");
				for (int i = 0; i < images.size(); i++) {
					out.write("<BINDATA Compress=\"false\" Encoding=\"Base64\" Id=\"" + (i + 1) + "\" Size=\"" + images.get(i).length + "\">"
							+ Base64.getEncoder().encodeToString(images.get(i)) + "</BINDATA>");
				}
				out.write("</BINDATASTORAGE>");
			}
			out.write("</TAIL></HWPML>\n");
		}
	}
}
