/*
 * Builds a two-page A4 form from an XML string and exports it through
 * ReportExportController.exportFormat, as the viewer would. It reads the DOCX, PPTX, RTF, HWP and
 * HML files back with POI, hwplib, JDOM or plain string checks. The static helpers flatten an HWP
 * or HML body into text, per-page drawing lists or control lists, so positions can be compared in
 * each format's units: points, twips (points × 20) or HWPUNIT (points × 100). The oval tests drive
 * the HWP and HML writers directly, calling startPage, drawing, endPage and finish in that order.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.*;

import builder.FormBuilder;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;

import hml.HmlDocumentWriter;
import hml.HmlPageWriter;
import hwp.HwpDocumentWriter;
import hwp.HwpPageWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.control.Control;
import kr.dogfoot.hwplib.object.bodytext.control.ControlSectionDefine;
import kr.dogfoot.hwplib.object.bodytext.control.sectiondefine.PageDef;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.CtrlHeaderGso;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlEllipse;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlLine;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlPicture;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlRectangle;
import kr.dogfoot.hwplib.object.bodytext.control.gso.GsoControl;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.ShapeComponentNormal;
import kr.dogfoot.hwplib.object.bodytext.control.sectiondefine.PaperDirection;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.reader.HWPReader;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

/**
 * Office exports (DOCX, PPTX, RTF, HWP, HML) started the way UbiViewer starts them, through
 * ReportExportController.exportFormat, on a two-page form with text (Hangul too), a line and a
 * filled, outlined rectangle; the files are read back.
 */
class OfficeExportTest {
	/**
	 * JUnit gives each test a fresh directory, so the picture and outputs of one test never meet
	 * another's.
	 */
	@TempDir
	Path dir;

	/** Page 1: header text + line, title band with a rectangle, text and a picture; page 2 (page break): header + text. */
	static String form(String orientation, Path picture) {
		// The 40pt header band comes first, so title items sit 40pt below their own y. With the
		// 30pt top margin, the rectangle's y of 5 lands at 75pt on the paper. ${page} and ${pages}
		// are filled per page, giving p1/2 and p2/2.
		return "<form name=\"office\"><page paper=\"A4\" orientation=\"" + orientation + "\" marginLeft=\"30\""
				+ " marginTop=\"30\" marginRight=\"30\" marginBottom=\"30\"/><bands>"
				+ "<band kind=\"header\" height=\"40\"><text x=\"0\" y=\"0\" width=\"300\" height=\"20\""
				+ " value=\"Report 보고서 p${page}/${pages}\" size=\"14\" bold=\"true\"/>"
				+ "<line x=\"0\" y=\"30\" width=\"700\" height=\"0\" lineWidth=\"2\" color=\"#FF0000\"/></band>"
				+ "<band kind=\"title\" height=\"60\"><rect x=\"0\" y=\"5\" width=\"200\" height=\"40\" background=\"#EEEEEE\"/>"
				+ "<text x=\"10\" y=\"10\" width=\"180\" height=\"20\" value=\"First body\"/>"
				+ "<image x=\"300\" y=\"5\" width=\"40\" height=\"40\" src=\"" + picture + "\"/></band>"
				+ "<band kind=\"summary\" height=\"40\" pageBreak=\"true\">"
				+ "<text x=\"0\" y=\"0\" width=\"300\" height=\"20\" value=\"Second body\"/></band></bands></form>";
	}

	/** Runs the export as UbiViewer.exportReport does and returns the file written. */
	Path export(String type, String orientation, String outputName, String htmlType) throws Exception {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.jrfFileName = "office.jrf";
		// The viewer's own htmlType is replaced only when a test passes one, which the HML-as-HWP
		// test relies on.
		if (htmlType != null) {
			viewer.htmlType = htmlType;
		}
		Path picture = dir.resolve("picture.png");
		// A 4×4 pixel image is placed in a 40×40pt box on the form. The exports therefore keep the
		// box size, not the pixel size.
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xff0000);
		// The file must exist before the form is built, because the image element refers to it by
		// path.
		ImageIO.write(image, "png", picture.toFile());
		ExportContext ctx = new FormBuilder(viewer).buildFromString(form(orientation, picture));
		// exportFormat writes to outputPath, so it is set before the call. The name may lack an
		// extension, as the RTF and HML-as-HWP tests show.
		viewer.outputPath = dir.resolve(outputName).toString();
		// ctx.layoutPageCount is the page count that FormBuilder laid out, here 2.
		new ReportExportController(viewer, null).exportFormat(ctx, ctx.layoutPageCount, type);
		// The requested name is returned as given, so tests whose exporter adds an extension
		// resolve the real file themselves.
		return dir.resolve(outputName);
	}

	@Test
	void docxHasOneLandscapeSectionPerPageWithTextLineAndRectangle() throws Exception {
		Path out = export("Docx", "Landscape", "office.docx", null);
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out.toFile()))) {
			String text = new XWPFWordExtractor(doc).getText();
			assertTrue(text.contains("Report 보고서 p1/2") && text.contains("First body"), text);
			assertTrue(text.contains("Report 보고서 p2/2") && text.contains("Second body"), text);
			// Each page becomes one paragraph that holds all its drawings, so two pages give
			// exactly two paragraphs.
			List<XWPFParagraph> pages = doc.getParagraphs();
			assertEquals(2, pages.size());
			// The first page's section break sits in its paragraph properties. The last page's
			// section properties live on the body, which is read next.
			assertTrue(pages.get(0).getCTP().getPPr().isSetSectPr(), "page 1 ends its section");
			CTPageSz size = doc.getDocument().getBody().getSectPr().getPgSz();
			assertEquals(STPageOrientation.LANDSCAPE, size.getOrient());
			// Sizes are in twips: A4 landscape is 842×595pt, and × 20 gives 16840×11900.
			assertEquals("16840x11900", size.getW() + "x" + size.getH());
			String page1 = pages.get(0).getCTP().xmlText();
			// Text sits at the margin (30pt) + the item's padding (2pt); the line at 30 + 30.
			assertTrue(page1.contains("margin-left:32.00pt"), page1);
			// The line starts at x 0 + 30pt margin and y 30 + 30pt margin. Its 700pt width ends it
			// at 730pt.
			assertTrue(page1.contains("from=\"30.00pt,60.00pt\" to=\"730.00pt,60.00pt\""), page1);
			// The colour keeps its #RRGGBB form, and lineWidth 2 becomes a 2pt stroke weight.
			assertTrue(page1.contains("strokecolor=\"#FF0000\" strokeweight=\"2.00pt\""), page1);
			assertTrue(page1.contains("fillcolor=\"#EEEEEE\""), page1);
			// One picture part shows the image was embedded once.
			assertEquals(1, doc.getAllPictures().size());
			// x is the 30pt margin + 300. y is the 30pt margin + the 40pt header band + 5.
			assertTrue(page1.contains("margin-left:330.00pt;margin-top:75.00pt;width:40.00pt;height:40.00pt") && page1.contains("<v:imagedata"), page1);
		}
	}

	@Test
	void pptxHasOneLandscapeSlidePerPage() throws Exception {
		// PPTX slide size is read in points, so landscape A4 is 842 wide and 595 tall.
		Path out = export("Pptx", "Landscape", "office.pptx", null);
		try (XMLSlideShow show = new XMLSlideShow(new FileInputStream(out.toFile()))) {
			assertEquals(842, show.getPageSize().width);
			assertEquals(595, show.getPageSize().height);
			List<XSLFSlide> slides = show.getSlides();
			assertEquals(2, slides.size());
			List<String> texts = new ArrayList<String>();
			List<String> shapes = new ArrayList<String>();
			// Shapes are sorted into text boxes, pictures and other auto shapes, each list keeping
			// the slide's shape order.
			for (XSLFShape s : slides.get(0).getShapes()) {
				if (s instanceof XSLFPictureShape) {
					shapes.add("PICTURE@" + s.getAnchor().getBounds());
				} else if (s instanceof XSLFTextBox) {
					texts.add(((XSLFTextBox) s).getText() + "@" + Math.round(s.getAnchor().getX()));
				} else if (s instanceof XSLFAutoShape) {
					shapes.add(((XSLFAutoShape) s).getShapeType() + "");
				}
			}
			// The header's x is the 30pt margin + 2pt padding = 32. The title text's x is 30 + 10
			// + 2 = 42.
			assertEquals(List.of("Report 보고서 p1/2@32", "First body@42"), texts);
			// The filled, outlined rectangle appears as two RECT shapes, as it does in the HWP and
			// HML checks.
			assertEquals(List.of("LINE", "RECT", "RECT", "PICTURE@java.awt.Rectangle[x=330,y=75,width=40,height=40]"), shapes);
			assertTrue(((XSLFTextBox) slides.get(1).getShapes().get(2)).getText().equals("Second body"));
		}
	}

	@Test
	void rtfHasLandscapePaperPageBreaksAndShapes() throws Exception {
		// The output name "office" has no extension.
		export("Rtf", "Landscape", "office", null);
		// A path without the extension gets it.
		String rtf = new String(Files.readAllBytes(dir.resolve("office.rtf")), StandardCharsets.US_ASCII);
		// RTF is read as ASCII because non-ASCII characters are written as escapes.
		assertTrue(rtf.startsWith("{\\rtf1"));
		// paperw and paperh are twips, the same 16840×11900 as the DOCX.
		assertTrue(rtf.contains("\\paperw16840\\paperh11900"), rtf);
		assertTrue(rtf.contains("\\landscape") && rtf.contains("\\lndscpsxn"));
		// With limit -1, split keeps trailing empty pieces, so the piece count minus one is
		// exactly the number of breaks, even one at the very end.
		assertEquals(1, rtf.split("\\\\page\\\\par", -1).length - 1, "one break between two pages");
		// 보고서 as RTF Unicode escapes.
		assertTrue(rtf.contains("Report \\u-17164?\\u-21280?\\u-16100? p1/2"), rtf);
		assertTrue(rtf.contains("First body") && rtf.contains("Second body"));
		assertTrue(rtf.contains("{\\sn shapeType}{\\sv 20}") && rtf.contains("{\\sn shapeType}{\\sv 1}"), "line and rectangle");
		// The colour is stored with blue in the high byte and red in the low byte, so pure red is
		// 255.
		assertTrue(rtf.contains("{\\sn lineColor}{\\sv 255}"), "red line (BGR)");
		// picw and pich give the 4×4 pixel size. picwgoal and pichgoal give the drawn size in
		// twips: 40pt × 20 = 800.
		assertTrue(rtf.contains("{\\pict\\pngblip\\picw4\\pich4\\picwgoal800\\pichgoal800"), "picture");
		assertTrue(rtf.endsWith("}\n"));
	}

	/**
	 * Joins the trimmed text of each paragraph in the first section with a '|' after each one, and
	 * adds to breaks the index of every paragraph that starts a new page. Empty paragraphs leave
	 * bare '|' marks, which the callers' \|+ patterns absorb.
	 */
	static String hwpText(HWPFile hwp, List<Integer> breaks) throws Exception {
		StringBuilder text = new StringBuilder();
		Paragraph[] paragraphs = hwp.getBodyText().getSectionList().get(0).getParagraphs();
		for (int i = 0; i < paragraphs.length; i++) {
			if (paragraphs[i].getHeader().getDivideSort().isDividePage()) {
				breaks.add(i);
			}
			text.append(paragraphs[i].getNormalString().trim()).append('|');
		}
		return text.toString();
	}

	/**
	 * Returns the page definition from the section-define control in the first paragraph of the
	 * first section, or null when that paragraph has none.
	 */
	static PageDef pageDef(HWPFile hwp) {
		for (Control c : hwp.getBodyText().getSectionList().get(0).getParagraph(0).getControlList()) {
			if (c instanceof ControlSectionDefine) {
				return ((ControlSectionDefine) c).getPageDef();
			}
		}
		return null;
	}

	/** The drawing objects of each page (a page starts at a page break): type@x,y wxh colour, in HWPUNIT on the paper. */
	static List<List<String>> hwpDrawings(HWPFile hwp) {
		// Page 1's list exists before the loop, since the first paragraph has no break. Each break
		// opens the next list.
		List<List<String>> pages = new ArrayList<List<String>>();
		pages.add(new ArrayList<String>());
		for (Paragraph p : hwp.getBodyText().getSectionList().get(0).getParagraphs()) {
			if (p.getHeader().getDivideSort().isDividePage()) {
				pages.add(new ArrayList<String>());
			}
			// A paragraph without controls has a null list, which is treated as empty.
			for (Control c : p.getControlList() == null ? new ArrayList<Control>() : p.getControlList()) {
				if (c instanceof ControlLine || c instanceof ControlRectangle) {
					CtrlHeaderGso h = ((GsoControl) c).getHeader();
					ShapeComponentNormal sc = (ShapeComponentNormal) ((GsoControl) c).getShapeComponent();
					// A shape with a pattern fill is reported by its fill colour alone, and any
					// other by line colour and thickness. Colours print in hex, so red, stored as
					// 0x0000FF, shows as "ff".
					String paint = sc.getFillInfo().getType().hasPatternFill()
							? "fill " + Long.toHexString(sc.getFillInfo().getPatternFill().getBackColor().getValue())
							: "line " + Long.toHexString(sc.getLineInfo().getColor().getValue()) + "/" + sc.getLineInfo().getThickness();
					// Only lines and rectangles are listed; pictures and other controls are left
					// out.
					pages.get(pages.size() - 1).add((c instanceof ControlLine ? "Line" : "Rect") + "@" + h.getxOffset() + ","
							+ h.getyOffset() + " " + h.getWidth() + "x" + h.getHeight() + " " + paint);
				}
			}
		}
		return pages;
	}

	@Test
	void hwpHasTheTextOfEachPageAfterAPageBreak() throws Exception {
		Path out = export("Hwp", "Landscape", "office.hwp", null);
		HWPFile hwp = HWPReader.fromFile(out.toString());
		List<Integer> breaks = new ArrayList<Integer>();
		String text = hwpText(hwp, breaks);
		// The pattern fixes the order of the four texts and allows empty paragraphs between them.
		assertTrue(text.matches("\\|+Report 보고서 p1/2\\|+First body\\|+Report 보고서 p2/2\\|+Second body\\|"), text);
		assertEquals(1, breaks.size());
		// The break falls on page 2's header paragraph, so the break comes before that page's
		// text.
		assertEquals("Report 보고서 p2/2", hwp.getBodyText().getSectionList().get(0).getParagraph(breaks.get(0)).getNormalString());
		PageDef page = pageDef(hwp);
		assertEquals(PaperDirection.Landscape, page.getProperty().getPaperDirection());
		// HWP keeps the portrait size and sets a landscape direction: 595pt × 100 = 59500 wide and
		// 842pt × 100 = 84200 tall, in HWPUNIT.
		assertEquals(59500, page.getPaperWidth());
		assertEquals(84200, page.getPaperHeight());
		assertEquals(3000, page.getLeftMargin());
		// The header's red 2pt line on each page at (30, 60)pt; the title's filled and outlined rectangle on page 1.
		String line = "Line@3000,6000 70000x0 line ff/200";
		assertEquals(List.of(List.of(line, "Rect@3000,7500 20000x4000 fill eeeeee", "Rect@3000,7500 20000x4000 line 0/100"),
				List.of(line)), hwpDrawings(hwp));
	}

	@Test
	void hwpEmbedsThePictureAndDrawsOvals() throws Exception {
		HWPFile hwp = HWPReader.fromFile(export("Hwp", "Landscape", "office.hwp", null).toString());
		// The picture is stored once, both in the DocInfo's bin data list and in the embedded
		// data.
		assertEquals(1, hwp.getDocInfo().getBinDataList().size());
		assertEquals(1, hwp.getBinData().getEmbeddedBinaryDataList().size());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(hwp.getBinData().getEmbeddedBinaryDataList().get(0).getData())));
		// The picture control refers to that data by its item ID, 1.
		assertEquals(List.of(1), controls(hwp, ControlPicture.class).stream()
				.map(c -> ((ControlPicture) c).getShapeComponentPicture().getPictureInfo().getBinItemID()).toList());
		// A form has no ovals: one drawn on the writer's page.
		HwpDocumentWriter writer = new HwpDocumentWriter(dir.resolve("oval.hwp").toString(), 595, 842, 535, 782, 30, 30);
		writer.startPage();
		writer.getGraphics().drawOval(100, 100, 50, 30);
		((HwpPageWriter) writer.getGraphics()).endPage();
		writer.finish();
		assertEquals(1, controls(HWPReader.fromFile(dir.resolve("oval.hwp").toString()), ControlEllipse.class).size());
	}

	/**
	 * Flattens the control lists of every paragraph in the first section, skipping paragraphs
	 * whose list is null, and keeps those of the given class.
	 */
	static List<Control> controls(HWPFile hwp, Class<?> type) {
		return Arrays.stream(hwp.getBodyText().getSectionList().get(0).getParagraphs()).filter(p -> p.getControlList() != null)
				.flatMap(p -> p.getControlList().stream()).filter(type::isInstance).toList();
	}

	@Test
	void hmlIsHwpmlWithPageDefinitionAndPageBreaks() throws Exception {
		Path out = export("Hml", "Landscape", "office.hml", null);
		Document xml = new SAXBuilder().build(new StringReader(new String(Files.readAllBytes(out), StandardCharsets.UTF_8)));
		Element root = xml.getRootElement();
		assertEquals("HWPML", root.getName());
		Element section = root.getChild("BODY").getChild("SECTION");
		// The page definition sits in the first paragraph's SECDEF, as in HWP's first-paragraph
		// section define.
		Element pageDef = ((Element) section.getChildren("P").get(0)).getChild("TEXT").getChild("SECDEF").getChild("PAGEDEF");
		// Landscape is the flag "1", while Width and Height keep the portrait A4 size in HWPUNIT,
		// as in HWP.
		assertEquals("1", pageDef.getAttributeValue("Landscape"));
		assertEquals("59500", pageDef.getAttributeValue("Width"));
		assertEquals("84200", pageDef.getAttributeValue("Height"));
		StringBuilder text = new StringBuilder();
		int breaks = 0;
		List<List<String>> drawings = new ArrayList<List<String>>();
		// Page 1's drawing list exists before the loop. Each PageBreak paragraph opens the next
		// list and puts '#' into the text.
		drawings.add(new ArrayList<String>());
		for (Object o : section.getChildren("P")) {
			Element p = (Element) o;
			if ("true".equals(p.getAttributeValue("PageBreak"))) {
				breaks++;
				text.append("#");
				drawings.add(new ArrayList<String>());
			}
			for (Object d : p.getChild("TEXT").getChildren()) {
				Element e = (Element) d;
				if (e.getName().equals("LINE") || e.getName().equals("RECTANGLE")) {
					Element pos = e.getChild("SHAPEOBJECT").getChild("POSITION"), size = e.getChild("SHAPEOBJECT").getChild("SIZE");
					// A FILLBRUSH child marks the fill shape. Without it, the shape is reported by
					// its LINESHAPE colour and width.
					Element line = e.getChild("DRAWINGOBJECT").getChild("LINESHAPE"), fill = e.getChild("DRAWINGOBJECT").getChild("FILLBRUSH");
					drawings.get(drawings.size() - 1).add(e.getName() + "@" + pos.getAttributeValue("HorzOffset") + "," + pos.getAttributeValue("VertOffset")
							+ " " + size.getAttributeValue("Width") + "x" + size.getAttributeValue("Height") + " " + (fill != null
							? "fill " + fill.getChild("WINDOWBRUSH").getAttributeValue("FaceColor")
							: "line " + line.getAttributeValue("Color") + "/" + line.getAttributeValue("Width")));
				}
			}
			// A paragraph without a CHAR child adds just '|'.
			text.append(p.getChild("TEXT").getChildText("CHAR") == null ? "" : p.getChild("TEXT").getChildText("CHAR").trim()).append('|');
		}
		assertEquals(1, breaks);
		// As in HWP: the red 2pt line on each page, the title's filled and outlined rectangle on page 1 (BGR colours).
		String line = "LINE@3000,6000 70000x0 line 255/200";
		assertEquals(List.of(List.of(line, "RECTANGLE@3000,7500 20000x4000 fill 15658734", "RECTANGLE@3000,7500 20000x4000 line 0/100"),
				List.of(line)), drawings);
		// The '#' directly before page 2's header shows that the PageBreak is on that header
		// paragraph.
		assertTrue(text.toString().matches("\\|+Report 보고서 p1/2\\|+First body\\|#Report 보고서 p2/2\\|+Second body\\|"), text.toString());
		// The second CHARSHAPE is the header's bold 14pt text, with a height of 14 × 100 = 1400.
		Element bold = (Element) root.getChild("HEAD").getChild("MAPPINGTABLE").getChild("CHARSHAPELIST").getChildren("CHARSHAPE").get(1);
		assertEquals("1400", bold.getAttributeValue("Height"));
		assertNotNull(bold.getChild("BOLD"));
	}

	@Test
	void hmlHasThePictureWithItsBinDataAndEllipses() throws Exception {
		Element root = new SAXBuilder().build(export("Hml", "Landscape", "office.hml", null).toFile()).getRootElement();
		List<Element> pictures = hmlObjects(root, "PICTURE");
		assertEquals(1, pictures.size());
		Element data = root.getChild("TAIL").getChild("BINDATASTORAGE").getChild("BINDATA");
		// The picture's IMAGE BinItem must equal the BINDATA Id, which ties the shape to its
		// stored data.
		assertEquals(pictures.get(0).getChild("IMAGE").getAttributeValue("BinItem"), data.getAttributeValue("Id"));
		// BINDATA holds Base64 text that must decode to a readable image.
		assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data.getText()))));
		assertEquals("Embedding", root.getChild("HEAD").getChild("MAPPINGTABLE").getChild("BINDATALIST").getChild("BINITEM").getAttributeValue("Type"));
		// A form has no ovals: one drawn on the writer's page.
		HmlDocumentWriter writer = new HmlDocumentWriter(dir.resolve("oval.hml").toString(), 595, 842, 30, 30, 30, 30);
		writer.startPage();
		// A single drawOval call must give exactly one ELLIPSE when the file is read back.
		writer.getGraphics().drawOval(100, 100, 50, 30);
		((HmlPageWriter) writer.getGraphics()).endPage();
		writer.finish();
		assertEquals(1, hmlObjects(new SAXBuilder().build(dir.resolve("oval.hml").toFile()).getRootElement(), "ELLIPSE").size());
	}

	/**
	 * Collects the children with the given tag from each paragraph's TEXT element across the body
	 * section, in document order.
	 */
	static List<Element> hmlObjects(Element root, String tag) {
		List<Element> found = new ArrayList<Element>();
		for (Object p : root.getChild("BODY").getChild("SECTION").getChildren("P")) {
			found.addAll(((Element) p).getChild("TEXT").getChildren(tag));
		}
		return found;
	}

	@Test
	void hmlWithHtmlTypeHwpWritesHwp() throws Exception {
		// With htmlType "hwp", the Hml request writes HWP, and the extensionless name gets ".hwp".
		export("Hml", "Portrait", "office", "hwp");
		assertFalse(Files.exists(dir.resolve("office.hml")));
		HWPFile hwp = HWPReader.fromFile(dir.resolve("office.hwp").toString());
		List<Integer> breaks = new ArrayList<Integer>();
		assertTrue(hwpText(hwp, breaks).contains("Second body"));
		// Portrait is used here, so the orientation is checked on this path too.
		assertEquals(PaperDirection.Portrait, pageDef(hwp).getProperty().getPaperDirection());
		assertEquals(1, breaks.size());
	}
}
