package document;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes a spreadsheet (.xlsx, Apache POI) page by page: each page is a sheet
 * (PageContent). Colours, fonts, attribute sets, number formats, cell styles and strings are
 * registered here and referred to by id.
 */
public class DocumentWriter {

	private final int writerId;
	private final String path;
	private final XSSFWorkbook workbook = new XSSFWorkbook();
	private final ArrayList pages = new ArrayList();
	private int current = 0;
	private PageSettings settings = null;

	/** index 0 = no colour */
	private final ArrayList colors = new ArrayList();
	private final ArrayList fontKeys = new ArrayList();
	private final ArrayList fonts = new ArrayList();
	private final ArrayList attributes = new ArrayList();
	private final ArrayList numberFormats = new ArrayList();
	private final ArrayList styleKeys = new ArrayList();
	private final ArrayList styles = new ArrayList();
	private final ArrayList strings = new ArrayList();
	private final LinkedList pendingPictures = new LinkedList();

	/**
	 * @param writerId format id (2007: Office Open XML)
	 * @param path the file written by finish
	 * @param sheetName name of the first sheet
	 */
	public DocumentWriter(int writerId, String path, String sheetName) {
		this.writerId = writerId;
		this.path = path;
		colors.add(null);
		for (int i = 0; i < PdfUtil.STANDARD_COLORS.length; i++) colors.add(PdfUtil.STANDARD_COLORS[i]);
		attributes.add(null);
		numberFormats.add("General");
		pages.add(new PageContent(this, workbook.createSheet(safeName(sheetName, 0))));
	}

	/** The text, CSV and data writer of the sheet exports (SpreadsheetExporter): cells drawn on a SheetCanvas. */
	public DocumentWriter(String path, Image image, String type, String ext) throws java.io.FileNotFoundException {
		this(0, path, type);
		throw new UnsupportedOperationException("sheet export: issue [F]");
	}

	public sheet.SheetCanvas createGraphics() {
		return new sheet.SheetCanvas(null);
	}

	public void beginPage(Graphics2D g) {
		throw new UnsupportedOperationException("sheet export: issue [F]");
	}

	public void endPage(Graphics2D g) {
		throw new UnsupportedOperationException("sheet export: issue [F]");
	}

	public void close(java.awt.Graphics g) {
		throw new UnsupportedOperationException("sheet export: issue [F]");
	}

	public void setPageSettings(PageSettings settings) {
		this.settings = settings;
	}

	/** The page (sheet) being written. */
	public PageContent getPageContent() {
		return (PageContent) pages.get(current);
	}

	/** Makes page index the current one, adding sheets up to it when needed. */
	public void selectPage(int index) {
		while (pages.size() <= index) {
			pages.add(new PageContent(this, workbook.createSheet(safeName(null, pages.size()))));
		}
		current = Math.max(0, index);
	}

	public void selectNamedPage(int index, String name) {
		selectPage(index);
		getPageContent().setName(name);
	}

	/** Draws the pages' shapes, applies the print setup and writes the file. */
	public void finish() {
		for (int i = 0; i < pages.size(); i++) {
			PageContent page = (PageContent) pages.get(i);
			page.drawShapes();
			applySettings(page.getSheet());
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			workbook.write(out);
		} catch (IOException e) {
			throw new RuntimeException("cannot write " + path + ": " + e.getMessage(), e);
		} finally {
			try {
				if (out != null) out.close();
				workbook.close();
			} catch (IOException e) {
			}
		}
	}

	public void registerColor(Color color) {
		if (color != null && findColor(color) < 0) colors.add(color);
	}

	/** Id of a registered colour, 0 for null, -1 when unknown. */
	public int findColor(Color color) {
		if (color == null) return 0;
		int rgb = color.getRGB() & 0xFFFFFF;
		for (int i = 1; i < colors.size(); i++) {
			if ((((Color) colors.get(i)).getRGB() & 0xFFFFFF) == rgb) return i;
		}
		return -1;
	}

	public int addFont(String name, int style, int size, boolean bold, boolean italic, Color color) {
		String key = name + "|" + style + "|" + size + "|" + bold + "|" + italic + "|" + (color == null ? "" : "" + color.getRGB());
		int id = fontKeys.indexOf(key);
		if (id >= 0) return id;
		XSSFFont font = workbook.createFont();
		if (name != null) font.setFontName(name);
		if (size > 0) font.setFontHeightInPoints((short) size);
		font.setBold(bold || (style & java.awt.Font.BOLD) != 0);
		font.setItalic(italic || (style & java.awt.Font.ITALIC) != 0);
		if (color != null) font.setColor(new XSSFColor(color, null));
		fontKeys.add(key);
		fonts.add(font);
		return fonts.size() - 1;
	}

	/** Id of an attribute set (0 for none). */
	public int addAttributes(Hashtable attrs) {
		if (attrs == null || attrs.isEmpty()) return 0;
		int id = attributes.indexOf(attrs);
		if (id >= 0) return id;
		attributes.add(attrs.clone());
		return attributes.size() - 1;
	}

	/** Id of a number format (0 = General). */
	public int addNumberFormat(String pattern) {
		if (pattern == null || "".equals(pattern)) return 0;
		int id = numberFormats.indexOf(pattern);
		if (id >= 0) return id;
		numberFormats.add(pattern);
		return numberFormats.size() - 1;
	}

	/** Id of a cell style made of the given parts (line style: 0 solid, 1 dotted, 2 dashed). */
	public int addStyle(int attrId, int fillColorId, int fontId, int numFmtId, int lineWidth, int lineStyle) {
		String key = attrId + "|" + fillColorId + "|" + fontId + "|" + numFmtId + "|" + lineWidth + "|" + lineStyle;
		int id = styleKeys.indexOf(key);
		if (id >= 0) return id;
		XSSFCellStyle style = workbook.createCellStyle();
		if (fontId >= 0 && fontId < fonts.size()) style.setFont((XSSFFont) fonts.get(fontId));
		if (fillColorId > 0 && fillColorId < colors.size()) {
			style.setFillForegroundColor(new XSSFColor((Color) colors.get(fillColorId), null));
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		if (numFmtId > 0 && numFmtId < numberFormats.size()) {
			style.setDataFormat(workbook.createDataFormat().getFormat((String) numberFormats.get(numFmtId)));
		}
		if (lineWidth > 0) {
			BorderStyle border = lineStyle == 1 ? BorderStyle.DOTTED : lineStyle == 2 ? BorderStyle.DASHED
					: lineWidth >= 3 ? BorderStyle.THICK : lineWidth == 2 ? BorderStyle.MEDIUM : BorderStyle.THIN;
			style.setBorderTop(border);
			style.setBorderBottom(border);
			style.setBorderLeft(border);
			style.setBorderRight(border);
		}
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		style.setWrapText(true);
		styleKeys.add(key);
		styles.add(style);
		return styles.size() - 1;
	}

	/** Id of a shared string. */
	public int addString(String value) {
		strings.add(value);
		return strings.size() - 1;
	}

	/** Adds an image to the workbook; the next PageContent.placeImage places it. */
	public void addImage(Image image, boolean fixedSize) {
		BufferedImage buffered;
		if (image instanceof BufferedImage) {
			buffered = (BufferedImage) image;
		} else {
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			if (w <= 0 || h <= 0) return;
			buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = buffered.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(buffered, "PNG", bytes);
		} catch (IOException e) {
			return;
		}
		pendingPictures.add(Integer.valueOf(workbook.addPicture(bytes.toByteArray(), Workbook.PICTURE_TYPE_PNG)));
	}

	int nextPicture() {
		return pendingPictures.isEmpty() ? -1 : ((Integer) pendingPictures.removeFirst()).intValue();
	}

	String getString(int id) {
		return id >= 0 && id < strings.size() ? (String) strings.get(id) : null;
	}

	XSSFCellStyle getCellStyle(int id) {
		return id >= 0 && id < styles.size() ? (XSSFCellStyle) styles.get(id) : null;
	}

	void renameSheet(XSSFSheet sheet, String name) {
		int index = workbook.getSheetIndex(sheet);
		String safe = safeName(name, index);
		int other = workbook.getSheetIndex(safe);
		if (other >= 0 && other != index) return;
		workbook.setSheetName(index, safe);
	}

	private void applySettings(XSSFSheet sheet) {
		if (settings == null) return;
		PrintSetup print = sheet.getPrintSetup();
		print.setLandscape(settings.isLandscape());
		print.setPaperSize((short) settings.paperSize);
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.TOP, settings.topMargin);
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.BOTTOM, settings.bottomMargin);
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.LEFT, settings.leftMargin);
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.RIGHT, settings.rightMargin);
	}

	private String safeName(String name, int index) {
		String s = name == null ? "" : name.replaceAll("[\\\\/?*\\[\\]:]", "_").trim();
		if (s.length() > 31) s = s.substring(0, 31);
		if (s.length() == 0 || workbook.getSheetIndex(s) >= 0 && (index >= workbook.getNumberOfSheets() || !s.equals(workbook.getSheetName(index)))) {
			s = "Sheet" + (index + 1);
			while (workbook.getSheetIndex(s) >= 0) s = s + "_";
		}
		return s;
	}
}
