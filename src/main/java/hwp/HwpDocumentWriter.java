package hwp;

import com.quadebex.export.PageGraphics2D;
import com.quadebex.export.PageGraphics2D.Item;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.object.bodytext.control.Control;
import kr.dogfoot.hwplib.object.bodytext.control.ControlSectionDefine;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.CtrlHeaderGso;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.GsoHeaderProperty;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.HeightCriterion;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.HorzRelTo;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.ObjectNumberSort;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.RelativeArrange;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.TextFlowMethod;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.TextHorzArrange;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.VertRelTo;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.WidthCriterion;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlEllipse;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlLine;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlPicture;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlRectangle;
import kr.dogfoot.hwplib.object.bodytext.control.gso.GsoControl;
import kr.dogfoot.hwplib.object.bodytext.control.gso.GsoControlType;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.ShapeComponentNormal;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineArrowShape;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineArrowSize;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineEndShape;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineInfo;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineType;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.OutlineStyle;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.shadowinfo.ShadowType;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponenteach.ShapeComponentEllipse;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponenteach.ShapeComponentLine;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponenteach.ShapeComponentPicture;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponenteach.ShapeComponentRectangle;
import kr.dogfoot.hwplib.object.bodytext.control.sectiondefine.PageDef;
import kr.dogfoot.hwplib.object.bodytext.control.sectiondefine.PaperDirection;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.object.bodytext.paragraph.header.ParaHeader;
import kr.dogfoot.hwplib.object.bodytext.paragraph.lineseg.LineSegItem;
import kr.dogfoot.hwplib.object.docinfo.BinData;
import kr.dogfoot.hwplib.object.docinfo.CharShape;
import kr.dogfoot.hwplib.object.docinfo.bindata.BinDataCompress;
import kr.dogfoot.hwplib.object.docinfo.bindata.BinDataState;
import kr.dogfoot.hwplib.object.docinfo.bindata.BinDataType;
import kr.dogfoot.hwplib.object.docinfo.borderfill.fillinfo.PatternFill;
import kr.dogfoot.hwplib.object.docinfo.borderfill.fillinfo.PatternType;
import kr.dogfoot.hwplib.tool.blankfilemaker.BlankFileMaker;
import kr.dogfoot.hwplib.writer.HWPWriter;

/**
 * Writes an HWP file over hwplib: page size, printable size and left/top margin in points. Each
 * page's text becomes paragraphs, one per line of text as drawn (top to bottom, left to right),
 * indented and spaced from the page's top-left so the page keeps its shape; every page after the
 * first starts with a page break. Lines, rectangles and ovals become drawing objects (line /
 * rectangle / ellipse controls) and images pictures (picture controls of PNG data embedded in the
 * file), placed on the paper where they were drawn, behind the text, anchored in the page's first
 * paragraph.
 */
public class HwpDocumentWriter {
	/** HWPUNIT per point (1/7200 inch). */
	public static final int UNIT = 100;
	/** The line step of the blank file's paragraph shape, in font sizes (160%). */
	public static final double LINE_STEP = 1.6;

	final String path;
	final int pageWidth, pageHeight, printableWidth, printableHeight, marginLeft, marginTop;
	boolean objectSelectable;
	private final HwpPageWriter pageWriter;

	private final HWPFile file;
	private final Section section;
	private final Map<String, Integer> charShapes = new HashMap<String, Integer>();
	private int pages;

	public HwpDocumentWriter(String path, int pageWidth, int pageHeight, int printableWidth, int printableHeight,
			int marginLeft, int marginTop) {
		this.path = path;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.printableWidth = printableWidth;
		this.printableHeight = printableHeight;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.pageWriter = new HwpPageWriter(this);
		this.file = BlankFileMaker.make();
		this.section = file.getBodyText().getSectionList().get(0);
		setPage();
	}

	/** Paper (portrait sizes + direction, as HWP keeps them) and margins of the section. */
	private void setPage() {
		for (Control c : section.getParagraph(0).getControlList()) {
			if (c instanceof ControlSectionDefine) {
				PageDef page = ((ControlSectionDefine) c).getPageDef();
				page.setPaperWidth((long) Math.min(pageWidth, pageHeight) * UNIT);
				page.setPaperHeight((long) Math.max(pageWidth, pageHeight) * UNIT);
				page.getProperty().setPaperDirection(pageWidth > pageHeight ? PaperDirection.Landscape : PaperDirection.Portrait);
				int right = Math.max(0, pageWidth - printableWidth - marginLeft);
				int bottom = Math.max(0, pageHeight - printableHeight - marginTop);
				page.setLeftMargin((long) marginLeft * UNIT);
				page.setTopMargin((long) marginTop * UNIT);
				page.setRightMargin((long) right * UNIT);
				page.setBottomMargin((long) bottom * UNIT);
				page.setHeaderMargin(0);
				page.setFooterMargin(0);
				page.setGutterMargin(0);
			}
		}
	}

	public void setObjectSelectable(boolean selectable) {
		this.objectSelectable = selectable;
	}

	/** The page writer all pages are drawn with. */
	public Graphics2D getGraphics() {
		return pageWriter;
	}

	public void startPage() {
		pageWriter.beginRecording(marginLeft, marginTop);
	}

	/** Writes one page's items (what HwpPageWriter, or an HWPML page writer, recorded). */
	public void writePage(List<Item> items) {
		pages++;
		List<String> texts = new ArrayList<String>();
		List<Item> styles = new ArrayList<Item>();
		// On the first page the empty paragraph holding the section definition comes first.
		layoutLines(items, marginLeft, pages == 1 ? marginTop + 10 * LINE_STEP : marginTop, printableWidth, texts, styles);
		List<Item> shapes = drawings(items);
		if (texts.isEmpty() && (pages > 1 || !shapes.isEmpty())) {
			// A page with no text still takes its page (and holds its drawings).
			texts.add("");
			styles.add(null);
		}
		for (int i = 0; i < texts.size(); i++) {
			paragraph(texts.get(i), styles.get(i), i == 0 && pages > 1, i == 0 ? shapes : null);
		}
	}

	/** The items of a page that become drawing objects: its lines, rectangles, ovals and images, in drawing order. */
	public static List<Item> drawings(List<Item> items) {
		List<Item> shapes = new ArrayList<Item>();
		for (Item it : items) {
			if (it.kind != Item.TEXT) {
				shapes.add(it);
			}
		}
		return shapes;
	}

	/**
	 * Lays a page's text out as paragraphs: one per line of text as drawn (top to bottom, left to
	 * right), blank paragraphs (10pt) for the space above a line, spaces for the space before each
	 * text, counted from (left, top) of the page. The spaces are a third of the font size wide, fewer
	 * where a line would not fit the printable width with half-em spaces. Adds each paragraph's text
	 * to texts and the item whose font it takes to styles (null for a blank one).
	 */
	public static void layoutLines(List<Item> items, double left, double top, double width, List<String> texts, List<Item> styles) {
		double step = 10 * LINE_STEP;
		double y = top;
		for (List<Item> line : PageGraphics2D.Recording.textLines(items)) {
			double size = 0;
			for (Item it : line) {
				size = Math.max(size, it.fontSize);
			}
			double lineTop = line.get(0).baseline - size;
			while (lineTop - y >= step) {
				texts.add("");
				styles.add(null);
				y += step;
			}
			double space = Math.max(1, size / 3);
			int[] gaps = new int[line.size()];
			double x = left, textWidth = 0;
			int spaces = 0;
			for (int k = 0; k < line.size(); k++) {
				Item it = line.get(k);
				gaps[k] = Math.max(k > 0 ? 1 : 0, (int) Math.round((it.x - x) / space));
				spaces += gaps[k];
				textWidth += it.w * 1.1;
				x = Math.max(x, it.x + it.w);
			}
			double fit = spaces == 0 ? 1 : Math.min(1, (width - textWidth) / (spaces * size / 2));
			StringBuilder text = new StringBuilder();
			for (int k = 0; k < line.size(); k++) {
				int n = Math.max(k > 0 ? 1 : 0, (int) Math.floor(gaps[k] * Math.max(0, fit)));
				for (int i = 0; i < n; i++) {
					text.append(' ');
				}
				text.append(line.get(k).text);
			}
			texts.add(text.toString());
			styles.add(line.get(0));
			y = Math.max(y, lineTop) + size * LINE_STEP;
		}
	}

	/**
	 * A paragraph of the text, starting a new page when pageBreak is set, holding the drawing
	 * objects of the items in shapes (may be null).
	 */
	private void paragraph(String text, Item style, boolean pageBreak, List<Item> shapes) {
		int objects = shapes == null ? 0 : shapes.size();
		Paragraph p = section.addNewParagraph();
		ParaHeader first = section.getParagraph(0).getHeader();
		ParaHeader h = p.getHeader();
		h.setLastInList(false);
		h.setParaShapeId(first.getParaShapeId());
		h.setStyleId(first.getStyleId());
		h.getDivideSort().setDividePage(pageBreak);
		h.getControlMask().setValue(0);
		h.getControlMask().setHasGsoTable(objects > 0);
		// A drawing object takes 8 characters of the text (its extended control character).
		h.setCharacterCount(8 * objects + text.length() + 1);
		h.setCharShapeCount(1);
		h.setRangeTagCount(0);
		h.setLineAlignCount(1);
		h.setInstanceID(0);
		h.setIsMergedByTrack(0);
		p.createText();
		for (int i = 0; i < objects; i++) {
			p.getText().addExtendCharForGSO();
			drawing(p, shapes.get(i), i);
		}
		try {
			p.getText().addString(text);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		int shape = style == null ? 0 : charShape(style);
		int size = file.getDocInfo().getCharShapeList().get(shape).getBaseSize();
		p.createCharShape();
		p.getCharShape().addParaCharShape(0, shape);
		p.createLineSeg();
		LineSegItem seg = p.getLineSeg().addNewLineSegItem();
		seg.setTextStartPosition(0);
		seg.setLineVerticalPosition(0);
		seg.setLineHeight(size);
		seg.setTextPartHeight(size);
		seg.setDistanceBaseLineToLineVerticalPosition(size * 85 / 100);
		seg.setLineSpace(size * 60 / 100);
		seg.setStartPositionFromColumn(0);
		seg.setSegmentWidth(printableWidth * UNIT);
		seg.getTag().setFirstSegmentAtLine(true);
		seg.getTag().setLastSegmentAtLine(true);
	}

	/**
	 * Adds a line, rectangle, ellipse or picture control for the item: placed on the paper at the
	 * item's place (points to HWPUNIT), behind the text, in drawing order; its line colour, width and
	 * dash; a filled rectangle or ellipse has a pattern fill of its colour and no outline; a picture
	 * shows the item's image, embedded as PNG.
	 */
	private void drawing(Paragraph p, Item it, int z) {
		boolean line = it.kind == Item.LINE;
		GsoControl gso = p.addNewGsoControl(line ? GsoControlType.Line : it.kind == Item.RECT ? GsoControlType.Rectangle
				: it.kind == Item.OVAL ? GsoControlType.Ellipse : GsoControlType.Picture);
		Rectangle2D box = it.bounds();
		double x = box.getX(), y = box.getY();
		int w = (int) Math.round(box.getWidth() * UNIT);
		int hgt = (int) Math.round(box.getHeight() * UNIT);
		CtrlHeaderGso head = gso.getHeader();
		GsoHeaderProperty prop = head.getProperty();
		prop.setLikeWord(false);
		prop.setApplyLineSpace(false);
		prop.setVertRelTo(VertRelTo.Paper);
		prop.setVertRelativeArrange(RelativeArrange.TopOrLeft);
		prop.setHorzRelTo(HorzRelTo.Paper);
		prop.setHorzRelativeArrange(RelativeArrange.TopOrLeft);
		prop.setVertRelToParaLimit(false);
		prop.setAllowOverlap(true);
		prop.setWidthCriterion(WidthCriterion.Absolute);
		prop.setHeightCriterion(HeightCriterion.Absolute);
		prop.setProtectSize(!objectSelectable);
		prop.setTextFlowMethod(TextFlowMethod.BehindText);
		prop.setTextHorzArrange(TextHorzArrange.BothSides);
		prop.setObjectNumberSort(ObjectNumberSort.Figure);
		prop.setHasCaption(false);
		head.setxOffset(Math.round(x * UNIT));
		head.setyOffset(Math.round(y * UNIT));
		head.setWidth(w);
		head.setHeight(hgt);
		head.setzOrder(z);
		head.setOutterMarginLeft(0);
		head.setOutterMarginRight(0);
		head.setOutterMarginTop(0);
		head.setOutterMarginBottom(0);
		head.setPreventPageDivide(false);
		head.getExplanation().setBytes(null);

		ShapeComponentNormal sc = (ShapeComponentNormal) gso.getShapeComponent();
		sc.setOffsetX(0);
		sc.setOffsetY(0);
		sc.setGroupingCount(0);
		sc.setLocalFileVersion(1);
		sc.setWidthAtCreate(w);
		sc.setHeightAtCreate(hgt);
		sc.setWidthAtCurrent(w);
		sc.setHeightAtCurrent(hgt);
		sc.setRotateAngle(0);
		sc.setRotateXCenter(w / 2);
		sc.setRotateYCenter(hgt / 2);
		sc.setMatrixsNormal();
		if (it.kind == Item.IMAGE) {
			picture(((ControlPicture) gso).getShapeComponentPicture(), it, w, hgt);
			return;
		}
		sc.createLineInfo();
		LineInfo li = sc.getLineInfo();
		li.getProperty().setLineType(it.color == null ? LineType.None : it.dashed ? LineType.Dash : LineType.Solid);
		li.getProperty().setLineEndShape(LineEndShape.Flat);
		li.getProperty().setStartArrowShape(LineArrowShape.None);
		li.getProperty().setStartArrowSize(LineArrowSize.MiddleMiddle);
		li.getProperty().setEndArrowShape(LineArrowShape.None);
		li.getProperty().setEndArrowSize(LineArrowSize.MiddleMiddle);
		li.setOutlineStyle(OutlineStyle.Normal);
		li.setThickness(it.color == null ? 0 : (int) Math.max(1, Math.round(it.lineWidth * UNIT)));
		li.getColor().setValue(bgr(it.color));
		sc.createFillInfo();
		if (!line && it.fill != null) {
			sc.getFillInfo().getType().setPatternFill(true);
			sc.getFillInfo().createPatternFill();
			PatternFill fill = sc.getFillInfo().getPatternFill();
			fill.setPatternType(PatternType.None);
			fill.getBackColor().setValue(bgr(it.fill));
			fill.getPatternColor().setValue(0);
		}
		sc.createShadowInfo();
		sc.getShadowInfo().setType(ShadowType.None);
		sc.getShadowInfo().getColor().setValue(0xc4c4c4);
		sc.getShadowInfo().setOffsetX(283);
		sc.getShadowInfo().setOffsetY(283);
		sc.getShadowInfo().setTransparent((short) 0);

		if (line) {
			ShapeComponentLine l = ((ControlLine) gso).getShapeComponentLine();
			// Start and end inside the object's box; a line drawn from right to left or bottom to top starts there.
			l.setStartX((int) Math.round((it.x - x) * UNIT));
			l.setStartY((int) Math.round((it.y - y) * UNIT));
			l.setEndX((int) Math.round((it.x2 - x) * UNIT));
			l.setEndY((int) Math.round((it.y2 - y) * UNIT));
			l.setStartedRightOrBottom(it.x > it.x2 || it.y > it.y2);
		} else if (it.kind == Item.OVAL) {
			ShapeComponentEllipse e = ((ControlEllipse) gso).getShapeComponentEllipse();
			e.setCenterX(w / 2);
			e.setCenterY(hgt / 2);
			e.setAxis1X(w);
			e.setAxis1Y(hgt / 2);
			e.setAxis2X(w / 2);
			e.setAxis2Y(0);
		} else {
			ShapeComponentRectangle r = ((ControlRectangle) gso).getShapeComponentRectangle();
			r.setRoundRate((byte) 0);
			r.setX1(0);
			r.setY1(0);
			r.setX2(w);
			r.setY2(0);
			r.setX3(w);
			r.setY3(hgt);
			r.setX4(0);
			r.setY4(hgt);
		}
	}

	/**
	 * A picture of the item's image over the whole w x hgt box (HWPUNIT), without border: the image
	 * as PNG in a BinData entry of the document (stream BINxxxx.png).
	 */
	private void picture(ShapeComponentPicture pic, Item it, int w, int hgt) {
		BinData bin = file.getDocInfo().addNewBinData();
		int id = file.getDocInfo().getBinDataList().size();
		bin.getProperty().setType(BinDataType.Embedding);
		bin.getProperty().setCompress(BinDataCompress.ByStorageDefault);
		bin.getProperty().setState(BinDataState.NotAccess);
		bin.setBinDataID(id);
		bin.setExtensionForEmbedding("png");
		file.getBinData().addNewEmbeddedBinaryData(String.format("BIN%04X.png", id), it.png(), BinDataCompress.ByStorageDefault);
		pic.getRightTop().setX(w);
		pic.getRightBottom().setX(w);
		pic.getRightBottom().setY(hgt);
		pic.getLeftBottom().setY(hgt);
		pic.setRightAfterCutting(w);
		pic.setBottomAfterCutting(hgt);
		pic.getPictureInfo().setBinItemID(id);
		pic.setImageWidth(w);
		pic.setImageHeight(hgt);
	}

	/** HWP's colour value (0x00BBGGRR); null is black. */
	public static long bgr(Color c) {
		return c == null ? 0 : c.getRed() | c.getGreen() << 8 | (long) c.getBlue() << 16;
	}

	/** The id of a character shape of the item's size, weight, slant and colour (made from shape 0). */
	private int charShape(Item it) {
		Color c = it.color == null ? Color.black : it.color;
		int size = (int) Math.max(100, Math.round(it.fontSize * UNIT));
		String key = size + "/" + it.bold + "/" + it.italic + "/" + (c.getRGB() & 0xffffff);
		Integer id = charShapes.get(key);
		if (id == null) {
			List<CharShape> list = file.getDocInfo().getCharShapeList();
			CharShape shape = list.get(0).clone();
			shape.setBaseSize(size);
			shape.getProperty().setBold(it.bold);
			shape.getProperty().setItalic(it.italic);
			shape.getCharColor().setValue(bgr(c));
			list.add(shape);
			id = list.size() - 1;
			charShapes.put(key, id);
		}
		return id;
	}

	public void finish() throws IOException {
		section.getLastParagraph().getHeader().setLastInList(true);
		try {
			HWPWriter.toFile(file, path);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("HWP write failed: " + e.getMessage(), e);
		}
	}
}
