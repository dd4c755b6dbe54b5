package hwp;

import com.quadebex.export.PageGraphics2D;
import com.quadebex.export.PageGraphics2D.Item;

import java.awt.Color;
import java.awt.Graphics2D;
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
import kr.dogfoot.hwplib.object.bodytext.control.sectiondefine.PageDef;
import kr.dogfoot.hwplib.object.bodytext.control.sectiondefine.PaperDirection;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.object.bodytext.paragraph.header.ParaHeader;
import kr.dogfoot.hwplib.object.bodytext.paragraph.lineseg.LineSegItem;
import kr.dogfoot.hwplib.object.docinfo.CharShape;
import kr.dogfoot.hwplib.tool.blankfilemaker.BlankFileMaker;
import kr.dogfoot.hwplib.writer.HWPWriter;

/**
 * Writes an HWP file over hwplib: page size, printable size and left/top margin in points. Each
 * page's text becomes paragraphs, one per line of text as drawn (top to bottom, left to right),
 * indented and spaced from the page's top-left so the page keeps its shape; every page after the
 * first starts with a page break. Lines, rectangles and images are not carried into HWP.
 */
public class HwpDocumentWriter {
	/** HWPUNIT per point (1/7200 inch). */
	static final int UNIT = 100;
	/** The line step of the blank file's paragraph shape, in font sizes (160%). */
	static final double LINE_STEP = 1.6;

	final String path;
	final int pageWidth, pageHeight, printableWidth, printableHeight, marginLeft, marginTop;
	boolean objectSelectable;
	private final HwpPageWriter pageWriter;

	private final HWPFile file;
	private final Section section;
	private final Map<String, Integer> charShapes = new HashMap<String, Integer>();
	private int pages;
	private boolean pageStart;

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
		pageStart = pages > 1;
		List<String> texts = new ArrayList<String>();
		List<Item> styles = new ArrayList<Item>();
		// On the first page the empty paragraph holding the section definition comes first.
		layoutLines(items, marginLeft, pages == 1 ? marginTop + 10 * LINE_STEP : marginTop, printableWidth, texts, styles);
		for (int i = 0; i < texts.size(); i++) {
			paragraph(texts.get(i), styles.get(i));
		}
		if (pageStart) {
			// A page with no text still takes its page.
			paragraph("", null);
		}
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

	private void paragraph(String text, Item style) {
		Paragraph p = section.addNewParagraph();
		ParaHeader first = section.getParagraph(0).getHeader();
		ParaHeader h = p.getHeader();
		h.setLastInList(false);
		h.setParaShapeId(first.getParaShapeId());
		h.setStyleId(first.getStyleId());
		h.getDivideSort().setDividePage(pageStart);
		pageStart = false;
		h.getControlMask().setValue(0);
		h.setCharacterCount(text.length() + 1);
		h.setCharShapeCount(1);
		h.setRangeTagCount(0);
		h.setLineAlignCount(1);
		h.setInstanceID(0);
		h.setIsMergedByTrack(0);
		p.createText();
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
			shape.getCharColor().setValue(c.getRed() | c.getGreen() << 8 | (long) c.getBlue() << 16);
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
