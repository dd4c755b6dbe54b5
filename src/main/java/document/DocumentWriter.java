package document;

import com.quadebex.export.xls.util.LineProperty;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import sheet.SheetCanvas;

/**
 * Writes a spreadsheet (Apache POI) page by page: each page is a sheet (PageContent). Colours,
 * fonts, attribute sets, number formats, cell styles and strings are registered here and referred
 * to by id. Writer id 2007 writes .xlsx (XSSF); any other id writes .xls (HSSF, BIFF8).
 *
 * The second constructor is the sheet mode of the text exports (SpreadsheetExporter): the cells
 * drawn on a sheet.SheetCanvas between beginPage and endPage become rows of a tab-separated .txt,
 * a comma-separated .csv (every field quoted) or an .xls sheet.
 */
public class DocumentWriter {

	/** Writer id of the Office Open XML workbook (.xlsx). */
	public static final int XLSX = 2007;
	/** Writer id of the BIFF8 workbook (.xls). */
	public static final int XLS = 97;

	private final String path;
	private final Workbook workbook;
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

	// sheet mode (text / csv / xls of the text exports)
	private boolean sheetMode = false;
	private String extension = "";
	private String exportType = "";
	private OutputStream sheetOut;
	/** Rows of the text output (List of String[]), in order. */
	private final ArrayList textRows = new ArrayList();
	/** The row where the next page starts (xls: on the current sheet). */
	private int nextRow = 0;
	private Sheet textSheet;
	private int sheetPages = 0;

	/**
	 * @param writerId format id (2007: Office Open XML .xlsx; otherwise .xls)
	 * @param path the file written by finish
	 * @param sheetName name of the first sheet
	 */
	public DocumentWriter(int writerId, String path, String sheetName) {
		this.path = path;
		this.workbook = writerId == XLSX ? new XSSFWorkbook() : new HSSFWorkbook();
		colors.add(null);
		for (int i = 0; i < PdfUtil.STANDARD_COLORS.length; i++) colors.add(PdfUtil.STANDARD_COLORS[i]);
		attributes.add(null);
		numberFormats.add("General");
		pages.add(new PageContent(this, workbook.createSheet(safeName(sheetName, 0))));
	}

	/**
	 * The text, CSV and XLS writer of the sheet exports (SpreadsheetExporter): cells drawn on a
	 * SheetCanvas. The file is opened here, so a path that cannot be written fails at once.
	 *
	 * @param path the file written
	 * @param image not used: the SheetCanvas measures on a scratch image of its own
	 * @param type the export type (Text, TEXT_NO, EXCEL_DATA, TEXT_DATA, ...)
	 * @param ext ".txt", ".csv" or ".xls"
	 */
	public DocumentWriter(String path, Image image, String type, String ext) throws FileNotFoundException {
		this.path = path;
		this.sheetMode = true;
		this.extension = ext == null ? "" : ext.toLowerCase();
		this.exportType = type == null ? "" : type;
		this.workbook = ".xls".equals(extension) ? new HSSFWorkbook() : null;
		this.sheetOut = new FileOutputStream(new File(path));
	}

	/** The graphics the pages are drawn on (sheet mode). */
	public SheetCanvas createGraphics() {
		return new SheetCanvas();
	}

	/** Starts a page (sheet mode): the canvas is emptied. */
	public void beginPage(Graphics2D g) {
		if (g instanceof SheetCanvas) {
			((SheetCanvas) g).clearCells();
		}
	}

	/**
	 * Ends a page (sheet mode): the canvas's cells become rows below the previous page's. In the
	 * data modes each page is one data sheet: a sheet of its own in .xls, and in text output a
	 * block of rows after an empty row.
	 */
	public void endPage(Graphics2D g) {
		if (!(g instanceof SheetCanvas)) return;
		List cells = ((SheetCanvas) g).layoutCells();
		boolean dataMode = exportType.toUpperCase().endsWith("DATA");
		sheetPages++;
		if (workbook != null) {
			if (textSheet == null || dataMode) {
				textSheet = workbook.createSheet(safeName(dataMode && !cells.isEmpty() ? ((SheetCanvas.Cell) cells.get(0)).text : null,
						workbook.getNumberOfSheets()));
				nextRow = 0;
			}
			int last = -1;
			for (int i = 0; i < cells.size(); i++) {
				SheetCanvas.Cell c = (SheetCanvas.Cell) cells.get(i);
				int r = nextRow + c.row;
				Row row = textSheet.getRow(r);
				if (row == null) row = textSheet.createRow(r);
				Cell cell = row.createCell(c.column);
				cell.setCellValue(c.text == null ? "" : c.text);
				if (c.columnSpan > 1 || c.rowSpan > 1) {
					try {
						textSheet.addMergedRegion(new org.apache.poi.ss.util.CellRangeAddress(r, r + Math.max(1, c.rowSpan) - 1, c.column,
								c.column + Math.max(1, c.columnSpan) - 1));
					} catch (RuntimeException e) {
						// overlaps a range already merged
					}
				}
				last = Math.max(last, c.row + Math.max(1, c.rowSpan) - 1);
			}
			nextRow += last + 1;
		} else {
			if (dataMode && sheetPages > 1) {
				textRows.add(new String[0]);
			}
			int base = textRows.size();
			for (int i = 0; i < cells.size(); i++) {
				SheetCanvas.Cell c = (SheetCanvas.Cell) cells.get(i);
				while (textRows.size() <= base + c.row) textRows.add(new String[0]);
				String[] row = (String[]) textRows.get(base + c.row);
				if (row.length <= c.column) {
					String[] wider = new String[c.column + 1];
					System.arraycopy(row, 0, wider, 0, row.length);
					row = wider;
					textRows.set(base + c.row, row);
				}
				row[c.column] = c.text;
			}
		}
		((SheetCanvas) g).clearCells();
	}

	/** Writes the file (sheet mode). Write errors are reported, not thrown. */
	public void close(java.awt.Graphics g) {
		if (sheetOut == null) return;
		try {
			if (workbook != null) {
				if (workbook.getNumberOfSheets() == 0) workbook.createSheet("Sheet1");
				workbook.write(sheetOut);
				workbook.close();
			} else {
				boolean csv = ".csv".equals(extension);
				Writer w = new OutputStreamWriter(sheetOut, StandardCharsets.UTF_8);
				for (int i = 0; i < textRows.size(); i++) {
					String[] row = (String[]) textRows.get(i);
					StringBuilder line = new StringBuilder();
					for (int j = 0; j < row.length; j++) {
						if (j > 0) line.append(csv ? ',' : '\t');
						line.append(csv ? csvField(row[j]) : textField(row[j]));
					}
					line.append("\r\n");
					w.write(line.toString());
				}
				w.flush();
			}
		} catch (IOException e) {
			System.out.println("DocumentWriter.close : " + path + " : " + e.getMessage());
		} finally {
			try {
				sheetOut.close();
			} catch (IOException e) {
			}
			sheetOut = null;
		}
	}

	/** A CSV field: quoted, with quotes doubled. */
	static String csvField(String s) {
		return "\"" + (s == null ? "" : s.replace("\"", "\"\"")) + "\"";
	}

	/** A tab-separated field: tabs and line breaks become spaces. */
	static String textField(String s) {
		return s == null ? "" : s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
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

	Workbook getWorkbook() {
		return workbook;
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

	/** The nearest colour of the .xls palette. */
	private short paletteIndex(Color color) {
		HSSFPalette palette = ((HSSFWorkbook) workbook).getCustomPalette();
		HSSFColor c = palette.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue());
		return c == null ? HSSFColor.HSSFColorPredefined.BLACK.getIndex() : c.getIndex();
	}

	public int addFont(String name, int style, int size, boolean bold, boolean italic, Color color) {
		String key = name + "|" + style + "|" + size + "|" + bold + "|" + italic + "|" + (color == null ? "" : "" + color.getRGB());
		int id = fontKeys.indexOf(key);
		if (id >= 0) return id;
		Font font = workbook.createFont();
		if (name != null) font.setFontName(name);
		if (size > 0) font.setFontHeightInPoints((short) size);
		font.setBold(bold || (style & java.awt.Font.BOLD) != 0);
		font.setItalic(italic || (style & java.awt.Font.ITALIC) != 0);
		if (color != null) {
			if (font instanceof XSSFFont) {
				((XSSFFont) font).setColor(new XSSFColor(color, null));
			} else {
				((HSSFFont) font).setColor(paletteIndex(color));
			}
		}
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

	/**
	 * Id of a cell style made of the given parts. lineWidth/lineStyle (0 solid, 1 dotted, 2 dashed)
	 * draw all four borders; the LineProperty values of the attribute set, keyed by side (a key
	 * containing "top", "bottom", "left" or "right"), set single borders.
	 */
	public int addStyle(int attrId, int fillColorId, int fontId, int numFmtId, int lineWidth, int lineStyle) {
		String key = attrId + "|" + fillColorId + "|" + fontId + "|" + numFmtId + "|" + lineWidth + "|" + lineStyle;
		int id = styleKeys.indexOf(key);
		if (id >= 0) return id;
		CellStyle style = workbook.createCellStyle();
		if (fontId >= 0 && fontId < fonts.size()) style.setFont((Font) fonts.get(fontId));
		if (fillColorId > 0 && fillColorId < colors.size()) {
			Color fill = (Color) colors.get(fillColorId);
			if (style instanceof XSSFCellStyle) {
				((XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(fill, null));
			} else {
				style.setFillForegroundColor(paletteIndex(fill));
			}
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		if (numFmtId > 0 && numFmtId < numberFormats.size()) {
			style.setDataFormat(workbook.createDataFormat().getFormat((String) numberFormats.get(numFmtId)));
		}
		if (lineWidth > 0) {
			BorderStyle border = new LineProperty(lineStyle, lineWidth, null).getBorderStyle();
			style.setBorderTop(border);
			style.setBorderBottom(border);
			style.setBorderLeft(border);
			style.setBorderRight(border);
		}
		Hashtable attrs = attrId > 0 && attrId < attributes.size() ? (Hashtable) attributes.get(attrId) : null;
		if (attrs != null) {
			for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				Object v = attrs.get(k);
				if (!(v instanceof LineProperty)) continue;
				BorderStyle border = ((LineProperty) v).getBorderStyle();
				String side = k.toString().toLowerCase();
				if (side.indexOf("top") >= 0) style.setBorderTop(border);
				else if (side.indexOf("bottom") >= 0) style.setBorderBottom(border);
				else if (side.indexOf("left") >= 0) style.setBorderLeft(border);
				else if (side.indexOf("right") >= 0) style.setBorderRight(border);
			}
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

	CellStyle getCellStyle(int id) {
		return id >= 0 && id < styles.size() ? (CellStyle) styles.get(id) : null;
	}

	void renameSheet(Sheet sheet, String name) {
		int index = workbook.getSheetIndex(sheet);
		String safe = safeName(name, index);
		int other = sheetIndex(safe);
		if (other >= 0 && other != index) return;
		workbook.setSheetName(index, safe);
	}

	private void applySettings(Sheet sheet) {
		if (settings == null) return;
		PrintSetup print = sheet.getPrintSetup();
		print.setLandscape(settings.isLandscape());
		print.setPaperSize((short) settings.paperSize);
		if (settings.fitWidth > 0 || settings.fitHeight > 0) {
			sheet.setFitToPage(true);
			print.setFitWidth((short) Math.max(0, settings.fitWidth));
			print.setFitHeight((short) Math.max(0, settings.fitHeight));
		}
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.TOP, settings.topMargin);
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.BOTTOM, settings.bottomMargin);
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.LEFT, settings.leftMargin);
		sheet.setMargin(org.apache.poi.ss.usermodel.PageMargin.RIGHT, settings.rightMargin);
	}

	private String safeName(String name, int index) {
		String s = name == null ? "" : name.replaceAll("[\\\\/?*\\[\\]:]", "_").trim();
		if (s.length() > 31) s = s.substring(0, 31);
		if (s.length() == 0 || sheetIndex(s) >= 0 && (index >= workbook.getNumberOfSheets() || !s.equals(workbook.getSheetName(index)))) {
			s = "Sheet" + (index + 1);
			while (sheetIndex(s) >= 0) s = s + "_";
		}
		return s;
	}

	/** The index of the sheet of that name (case ignored, as Excel does), or -1. */
	private int sheetIndex(String name) {
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			if (workbook.getSheetName(i).equalsIgnoreCase(name)) return i;
		}
		return -1;
	}
}
