package form;

import canvas.FloatGraphics;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.TextItem;
import element.ReportElement;
import field.FieldItem;
import html.layout.HtmlLayout;
import item.FieldGroup;
import item.PrintSettings;
import layout.TextBlock;
import model.ElementList;
import model.RowBand;
import pdfwriter.MeasuredGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The layout part of a form and its page renderer: the bands with their elements, laid out over
 * the data rows into pages, and a page drawn onto any Graphics2D at a scale.
 *
 * One renderer belongs to one ExportContext (getRenderer()); a clone of the context clones the
 * renderer, so one clone of the context is one independent run.
 *
 * Layout (initPages): between the page header (band 0) and the page footer, the title bands,
 * then the detail bands (band 1, the main band, first), then the summary bands flow down the
 * page; a detail band with a data name is placed once per row of that dbinfo. A page ends when
 * the next band does not fit (in the page body, or the page limit) or when a band asks for a page
 * break. drawPage draws page context.currentPage of that layout.
 */
public class ReportRenderer implements Cloneable {

	private Vector bands = new Vector();
	private int pageLimit = 0;
	/** The page itself as an element ("MP"); it holds the row index of the master form. */
	private ReportElement pageElement = new ReportElement("PAGE", "MP", 0, 0, 0, 0);
	/** Laid-out pages (Vector of Placement[]), null until initPages. */
	private Vector pages = null;
	private Hashtable images = new Hashtable();
	/** True when the pages were laid out for a single-tall-page format (see isTallFormat). */
	private boolean tallLayout = false;
	/** Bottom of the last band of the last page, in the page body (the footer's top when tall). */
	private double flowEnd = 0;

	/** One band placed on a page: the band, its data row (-1 = none) and its top in the body. */
	private static final class Placement {
		final RowBand band;
		final int row;
		final double y;

		Placement(RowBand band, int row, double y) {
			this.band = band;
			this.row = row;
			this.y = y;
		}
	}

	public ReportRenderer() {
	}

	/** Adds a band; bands are numbered in the order they are added (0 = page header). */
	public void addBand(RowBand band) {
		bands.addElement(band);
	}

	public int bandCount() {
		return bands.size();
	}

	/** Band i of the form; band 1 is the main band, whose type tells the group a page starts in. */
	public RowBand getBand(int i) {
		return (RowBand) bands.elementAt(i);
	}

	/**
	 * Height in points of the page body the bands are laid out in, replacing the paper's (0 = the
	 * paper less its margins). A very large limit lays the whole report out as one page (HTML_NO).
	 */
	public void setPageLimit(int limit) {
		this.pageLimit = limit;
	}

	/** The element of that name anywhere in the bands (sub-bands included), or null; "MP" is the page. */
	public ReportElement getItem(String name) {
		if ("MP".equals(name))
			return pageElement;
		for (int i = 0; i < bands.size(); i++) {
			ReportElement e = findIn((RowBand) bands.elementAt(i), name);
			if (e != null)
				return e;
		}
		return null;
	}

	private static ReportElement findIn(RowBand band, String name) {
		for (int i = 0; i < band.size(); i++) {
			if (name.equals(band.getElement(i).getName()))
				return band.getElement(i);
		}
		for (int i = 0; i < band.subBandCount(); i++) {
			ReportElement e = findIn(band.getSubBand(i), name);
			if (e != null)
				return e;
		}
		return null;
	}

	// ---------------------------------------------------------------- data

	/**
	 * Adds the names the data step must fetch: every dbinfo and servletinfo of the form whose
	 * field groups hold no data yet (inline rows and local data already set are kept).
	 */
	public void collectFields(Vector names) {
		if (owner == null)
			return;
		Vector db = dbNames(owner);
		for (int i = 0; i < db.size(); i++) {
			String n = db.elementAt(i).toString();
			FieldGroup g = groupOf(owner, n);
			boolean filled = g != null && (g.getRows() != null || g.getData() != null);
			if (!filled && !names.contains(n))
				names.addElement(n);
		}
	}

	/** The context this renderer belongs to (set by ExportContext.getRenderer()). */
	ExportContext owner;

	/** The dbinfo and servletinfo names of the form, sorted. */
	private static Vector dbNames(ExportContext context) {
		TreeSet set = new TreeSet(context.getDbTable().keySet());
		set.addAll(context.getServletTable().keySet());
		return new Vector(set);
	}

	/**
	 * Binds the fetched data after the data step: the rows of each dbinfo become the sheets of
	 * the data-only export (sheet groups and dataStore), and the layout is dropped so the next
	 * initPages lays out the new rows.
	 */
	public void applyFields(ExportContext context) {
		Vector db = dbNames(context);
		for (int i = 0; i < db.size(); i++) {
			String n = db.elementAt(i).toString();
			FieldGroup g = groupOf(context, n);
			if (g == null)
				continue;
			context.getSheetGroups().put(n, g);
			String[][] rows = rowsOf(context, g);
			context.dataStore.sheetData.put(n, rows == null ? new String[0][] : rows);
		}
		pages = null;
	}

	/** Adds the sheet ids of the data-only export (the dbinfo names) to the vector. */
	public void collectSheetIds(Vector ids) {
		if (owner == null)
			return;
		Vector db = dbNames(owner);
		for (int i = 0; i < db.size(); i++) {
			if (!ids.contains(db.elementAt(i)))
				ids.addElement(db.elementAt(i));
		}
	}

	/** The group holding all fields of a dbinfo (group table first, then any field entry). */
	static FieldGroup groupOf(ExportContext context, String dbName) {
		Hashtable t = context.getGroupTable(dbName);
		FieldGroup g = (FieldGroup) t.get(dbName);
		if (g == null && !t.isEmpty())
			g = (FieldGroup) t.elements().nextElement();
		if (g == null) {
			t = context.getFieldTable(dbName);
			if (!t.isEmpty())
				g = (FieldGroup) t.elements().nextElement();
		}
		return g;
	}

	private static String[][] rowsOf(ExportContext context, FieldGroup g) {
		UbiViewer v = context.viewer;
		return g.getRows(v == null ? "^n" : v.rowdim, v == null ? "^t" : v.coldim);
	}

	// ---------------------------------------------------------------- layout

	/**
	 * The single-tall-page export formats (ReportExportController's codes of EXCEL_NO*, TEXT_NO,
	 * EXCEL_TEXT_NO*, TEXT_NO_OMIT, HTML_NO/HTML_HANDY, Excel_xml_no*): the whole report is one
	 * page, without page breaks, the footer right after the last band.
	 */
	static boolean isTallFormat(int formatCode) {
		switch (formatCode) {
		case 5: case 6: case 10: case 11: case 8: case 13: case 14: case 16: case 21: case 27: case 28:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Lays out the pages when there is no layout yet, or when the format code (which the
	 * controller sets after its page count pass) asks for the other kind of layout; keeps the page
	 * being drawn.
	 */
	private void ensureLayout(ExportContext context) {
		if (pages == null || tallLayout != isTallFormat(context.formatCode))
			relayout(context);
	}

	/** Lays out the pages again, keeping the page being drawn. */
	private void relayout(ExportContext context) {
		int page = context.currentPage;
		initPages(context);
		context.currentPage = page;
	}

	/** Lays out the pages and rewinds to page 1 (page state, master page names). */
	public void initPages(ExportContext context) {
		PrintSettings ps = context.getPrintSettings();
		tallLayout = isTallFormat(context.formatCode);
		double avail = (pageLimit > 0 ? pageLimit : bodyHeight(ps)) - kindHeight(RowBand.HEADER) - kindHeight(RowBand.FOOTER);
		if (tallLayout)
			avail = Double.MAX_VALUE;
		pages = new Vector();
		Vector page = new Vector();
		double y = 0;
		String[] flow = { RowBand.TITLE, RowBand.DETAIL, RowBand.SUMMARY };
		for (int k = 0; k < flow.length; k++) {
			for (int b = 0; b < bands.size(); b++) {
				RowBand band = (RowBand) bands.elementAt(b);
				if (!flow[k].equals(band.getKind()))
					continue;
				int count = 1;
				boolean repeat = band.getKind().equals(RowBand.DETAIL) && !band.getDataName().equals("");
				if (repeat) {
					FieldGroup g = groupOf(context, band.getDataName());
					String[][] r = g == null ? null : rowsOf(context, g);
					count = r == null ? 0 : r.length;
				}
				for (int row = 0; row < count; row++) {
					double h = band.getHeight();
					boolean full = !tallLayout && ((band.isPageBreak() && row == 0) || y + h > avail);
					if (full && !page.isEmpty()) {
						pages.addElement(page);
						page = new Vector();
						y = 0;
					}
					page.addElement(new Placement(band, repeat ? row : -1, y));
					y += h;
				}
			}
		}
		pages.addElement(page);
		flowEnd = y;
		context.layoutPageCount = pages.size();
		context.pageInfo = pages.size();
		context.currentPage = 0;
		context.finished = false;
		context.pageOverflow = false;
		context.masterPageStarts = new java.util.ArrayList();
		context.masterPageStarts.add(Integer.valueOf(1));
		context.masterPageNames = new java.util.ArrayList();
		context.masterPageNames.add(ps.getTitle());
		pageElement.setIndex(0);
	}

	/** Number of laid-out pages (0 before initPages). */
	public int getPageCount() {
		return pages == null ? 0 : pages.size();
	}

	/** Prepares a master form for drawing under a page of the body report: lays it out once. */
	public void prepare(ExportContext context) {
		if (pages == null) {
			int info = context.pageInfo;
			relayout(context);
			if (info > 0)
				context.pageInfo = info;
		}
	}

	/**
	 * Draws page `page` of this master form (master is its context) under a page of the body
	 * report, whose page count is bodyPageInfo: the master is prepared, moved to the page and
	 * given the body's page count, and its page element goes back to row 0 for the next page.
	 */
	public void drawMasterPage(ExportContext master, Graphics2D g, int page, int bodyPageInfo, double scale) {
		prepare(master);
		master.currentPage = page;
		master.pageInfo = bodyPageInfo;
		drawPage(master, g, 0, true, scale, 0, 0);
		pageElement.setIndex(0);
	}

	private static double bodyHeight(PrintSettings ps) {
		return ps.getPaperHeight() - ps.getMarginTop() - ps.getMarginBottom();
	}

	private RowBand bandOfKind(String kind) {
		for (int i = 0; i < bands.size(); i++) {
			if (kind.equals(((RowBand) bands.elementAt(i)).getKind()))
				return (RowBand) bands.elementAt(i);
		}
		return null;
	}

	private double kindHeight(String kind) {
		RowBand b = bandOfKind(kind);
		return b == null ? 0 : b.getHeight();
	}

	/**
	 * Lays out page context.currentPage and, when draw is true, draws it onto g at the scale,
	 * offset by (offsetX, offsetY); the origin is the top left of the printable area. Sets
	 * context.pageOverflow (false: pages never overflow sideways), and context.finished after the
	 * last page. A master form (more body pages than its own) draws its last page again.
	 */
	public void drawPage(ExportContext context, Graphics2D g, int mode, boolean draw, double scale, int offsetX, int offsetY) {
		ensureLayout(context);
		int page = Math.max(1, context.currentPage);
		context.pageOverflow = false;
		context.finished = page >= pages.size();
		if (!draw)
			return;
		Vector placements = (Vector) pages.elementAt(Math.min(page, pages.size()) - 1);
		PrintSettings ps = context.getPrintSettings();
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		Stroke oldStroke = g.getStroke();
		Shape oldClip = g.getClip();
		try {
			RowBand header = bandOfKind(RowBand.HEADER);
			RowBand footer = bandOfKind(RowBand.FOOTER);
			double top = header == null ? 0 : header.getHeight();
			if (header != null)
				drawBand(context, g, header, -1, 0, scale, offsetX, offsetY);
			for (int i = 0; i < placements.size(); i++) {
				Placement p = (Placement) placements.elementAt(i);
				drawBand(context, g, p.band, p.row, top + p.y, scale, offsetX, offsetY);
			}
			if (footer != null)
				drawBand(context, g, footer, -1, tallLayout ? top + flowEnd : bodyHeight(ps) - footer.getHeight(), scale, offsetX, offsetY);
		} finally {
			g.setColor(oldColor);
			g.setFont(oldFont);
			g.setStroke(oldStroke);
			g.setClip(oldClip);
		}
	}

	/** Draws the items of a band: its rectangles (backgrounds) first, then the others in form order. */
	private void drawBand(ExportContext context, Graphics2D g, RowBand band, int row, double top, double scale, int ox, int oy) {
		for (int i = 0; i < 2 * band.size(); i++) {
			ReportElement e = band.getElement(i % band.size());
			if (e.getType().equals("RECT") != i < band.size())
				continue;
			double x = ox + e.getX() * scale;
			double y = oy + (top + e.getY()) * scale;
			double w = e.getWidth() * scale;
			double h = e.getHeight() * scale;
			String type = e.getType();
			try {
				if (type.equals("TEXT"))
					drawText(context, g, e, band, row, x, y, w, h, scale);
				else if (type.equals("IMAGE"))
					drawImage(context, g, e, band, row, x, y, w, h);
				else if (type.equals("LINE"))
					drawLine(g, e, x, y, w, h, scale);
				else if (type.equals("RECT"))
					drawRect(g, e, x, y, w, h, scale);
			} catch (RuntimeException ex) {
				if (context.viewer != null && context.viewer.isDebug)
					ex.printStackTrace();
			}
		}
	}

	private void drawText(ExportContext context, Graphics2D g, ReportElement e, RowBand band, int row, double x, double y, double w, double h, double scale) {
		Color bg = color(e.getAttribute("background"), null);
		if (bg != null) {
			g.setColor(bg);
			g.fill(new Rectangle2D.Double(x, y, w, h));
		}
		String value = format(evaluate(context, e.getAttribute("value"), band, row), e.getAttribute("format"));
		Color fg = color(e.getAttribute("color"), Color.black);
		if (value.length() > 0) {
			boolean htmlText = "true".equalsIgnoreCase(e.getAttribute("html"));
			if (htmlText && context.viewer == null) {
				// The HTML layout needs a viewer; without one the text is drawn without its tags.
				value = value.replaceAll("<[^>]*>", "");
			}
			if (htmlText && context.viewer != null) {
				HtmlLayout html = new HtmlLayout(context.viewer);
				html.parseHtml(value, e.getWidth(), e.getHeight());
				g.setColor(fg);
				// The blocks are drawn whole (a text block that does not fit the area is left out),
				// so the area is at least as high as the text; the last flag is the render flag.
				html.drawBlocks(g, x, y, w, Math.max(h, html.measureHeight(g) * scale), scale, true);
			} else {
				int style = ("true".equalsIgnoreCase(e.getAttribute("bold")) ? Font.BOLD : 0) | ("true".equalsIgnoreCase(e.getAttribute("italic")) ? Font.ITALIC : 0);
				String fontName = e.getAttribute("font").equals("") ? "SansSerif" : e.getAttribute("font");
				int size = (int) Math.round(number(e.getAttribute("size"), 10));
				boolean ul = "true".equalsIgnoreCase(e.getAttribute("underline"));
				int hAlign = align(e.getAttribute("align"), "left", "center", "right");
				int vAlign = align(e.getAttribute("valign"), "top", "middle", "bottom");
				if (g instanceof MeasuredGraphics || g instanceof FloatGraphics) {
					// Canvases that place text at float positions (PDF, ...) get the text layout's
					// runs, with the multi-language font fallback.
					TextBlock block = new TextBlock(value);
					// Multi-language support: characters of a registered language range (or
					// missing from the font) are drawn in the language's font.
					if (context.viewer != null && context.viewer.multiLanguage && context.viewer.fontResolver != null)
						block.setFallbackResolver(context.viewer.fontResolver);
					block.setUnderline(ul);
					block.applyFont(g, fontName, style, size);
					g.setFont(new Font(fontName, style, size));
					g.setColor(fg);
					int pad = (int) Math.round(2 * scale);
					Rectangle r = new Rectangle((int) Math.round(x) + pad, (int) Math.round(y), Math.max(0, (int) Math.round(w) - 2 * pad), (int) Math.round(h));
					block.drawInRect(g, r, hAlign, vAlign, ul, false, scale, false, false);
				} else {
					// Other canvases (images, recording canvases of the office writers) get each
					// line as one string, through the viewer's text item.
					TextItem item = new TextItem("TEXT", e.getName(), new Point(0, 0), new Point(e.getWidth(), e.getHeight()), fg, new Hashtable(), false, null, true, value,
							new Font(fontName, style, size), hAlign, vAlign, ul, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), 0);
					item.setUbiViewer(context.viewer);
					item.drawAtPrint(g, (int) Math.round(x), (int) Math.round(y), scale);
				}
			}
		}
		double border = number(e.getAttribute("border"), 0);
		if (border > 0) {
			g.setColor(color(e.getAttribute("borderColor"), Color.black));
			g.setStroke(new BasicStroke((float) (border * scale)));
			g.draw(new Rectangle2D.Double(x, y, w, h));
		}
	}

	private static int align(String v, String a0, String a1, String a2) {
		if (v.equalsIgnoreCase(a1))
			return 1;
		if (v.equalsIgnoreCase(a2))
			return 2;
		return 0;
	}

	private void drawImage(ExportContext context, Graphics2D g, ReportElement e, RowBand band, int row, double x, double y, double w, double h) {
		String src = evaluate(context, e.getAttribute("src"), band, row).trim();
		Image img = image(context, src);
		if (img == null)
			return;
		double dw = w, dh = h;
		int iw = img.getWidth(null), ih = img.getHeight(null);
		if ("true".equalsIgnoreCase(e.getAttribute("keepRatio")) && iw > 0 && ih > 0) {
			double f = Math.min(w / iw, h / ih);
			dw = iw * f;
			dh = ih * f;
		}
		g.drawImage(img, (int) Math.round(x), (int) Math.round(y), (int) Math.round(dw), (int) Math.round(dh), null);
	}

	/** Loads (once) the image at src: an http(s) URL, an absolute path, or a path under the viewer's form directory. */
	private Image image(ExportContext context, String src) {
		if (src.equals(""))
			return null;
		Object cached = images.get(src);
		if (cached != null)
			return cached instanceof Image ? (Image) cached : null;
		Image img = null;
		try {
			if (src.regionMatches(true, 0, "http://", 0, 7) || src.regionMatches(true, 0, "https://", 0, 8)) {
				img = ImageIO.read(new URL(src));
			} else {
				File f = new File(src);
				if (!f.isAbsolute() && context.viewer != null && context.viewer.jrfFileDir != null)
					f = new File(context.viewer.jrfFileDir + src);
				if (f.isFile())
					img = ImageIO.read(f);
			}
		} catch (Exception ex) {
			img = null;
		}
		images.put(src, img == null ? (Object) Boolean.FALSE : img);
		return img;
	}

	private static void drawLine(Graphics2D g, ReportElement e, double x, double y, double w, double h, double scale) {
		g.setColor(color(e.getAttribute("color"), Color.black));
		g.setStroke(new BasicStroke((float) (number(e.getAttribute("lineWidth"), 1) * scale)));
		g.draw(new Line2D.Double(x, y, x + w, y + h));
	}

	private static void drawRect(Graphics2D g, ReportElement e, double x, double y, double w, double h, double scale) {
		Color bg = color(e.getAttribute("background"), null);
		Rectangle2D r = new Rectangle2D.Double(x, y, w, h);
		if (bg != null) {
			g.setColor(bg);
			g.fill(r);
		}
		double lw = number(e.getAttribute("lineWidth"), 1);
		if (lw > 0) {
			g.setColor(color(e.getAttribute("color"), Color.black));
			g.setStroke(new BasicStroke((float) (lw * scale)));
			g.draw(r);
		}
	}

	/** "#RRGGBB" (or "RRGGBB") to a colour; dflt when empty or unreadable. */
	static Color color(String v, Color dflt) {
		if (v == null || v.trim().equals(""))
			return dflt;
		String s = v.trim();
		if (s.startsWith("#"))
			s = s.substring(1);
		try {
			return new Color(Integer.parseInt(s, 16));
		} catch (NumberFormatException ex) {
			return dflt;
		}
	}

	/** The number v holds, dflt when it is empty or no number. */
	public static double number(String v, double dflt) {
		if (v == null || v.trim().equals(""))
			return dflt;
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException ex) {
			return dflt;
		}
	}

	private static String format(String value, String pattern) {
		if (pattern == null || pattern.equals("") || value.trim().equals(""))
			return value;
		try {
			return new DecimalFormat(pattern).format(Double.parseDouble(value.trim()));
		} catch (RuntimeException ex) {
			return value;
		}
	}

	// ---------------------------------------------------------------- expressions

	/** Evaluates an expression of the form (field names, page variables, arguments) to text. */
	public String getValue(ExportContext context, String expr) {
		return evaluate(context, expr, null, -1);
	}

	/**
	 * Replaces each ${name} by: page, pages, date; a field of the band's current row; a field of
	 * any dbinfo (first row); a param; a global; a marker. Unknown names give "".
	 */
	String evaluate(ExportContext context, String expr, RowBand band, int row) {
		if (expr == null)
			return "";
		StringBuffer out = new StringBuffer();
		int from = 0;
		while (true) {
			int a = expr.indexOf("${", from);
			int b = a < 0 ? -1 : expr.indexOf('}', a + 2);
			if (a < 0 || b < 0) {
				out.append(expr.substring(from));
				return out.toString();
			}
			out.append(expr.substring(from, a));
			out.append(lookup(context, expr.substring(a + 2, b).trim(), band, row));
			from = b + 1;
		}
	}

	private String lookup(ExportContext context, String name, RowBand band, int row) {
		if (name.equals("page"))
			return String.valueOf(Math.max(1, context.currentPage));
		if (name.equals("pages"))
			return String.valueOf(context.pageInfo > 0 ? context.pageInfo : context.totalPages > 0 ? context.totalPages : getPageCount());
		if (name.equals("date"))
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (band != null && !band.getDataName().equals("")) {
			String v = fieldValue(context, band.getDataName(), name, Math.max(row, 0));
			if (v != null)
				return v;
		}
		Vector db = dbNames(context);
		for (int i = 0; i < db.size(); i++) {
			String v = fieldValue(context, db.elementAt(i).toString(), name, 0);
			if (v != null)
				return v;
		}
		String v = context.getParamSource().getValue(name);
		if (v != null)
			return v;
		v = single(context, (FieldGroup) context.getGlobalTable().get(name));
		if (v != null)
			return v;
		v = single(context, (FieldGroup) context.getMarkerTable().get(name));
		return v == null ? "" : v;
	}

	/** The named field's value in row `row` of the dbinfo, "" past the rows, null when the dbinfo has no such field. */
	private static String fieldValue(ExportContext context, String dbName, String field, int row) {
		FieldGroup g = groupOf(context, dbName);
		if (g == null)
			return null;
		Vector fields = g.getFields();
		int col = -1;
		for (int i = 0; i < fields.size(); i++) {
			FieldItem f = (FieldItem) fields.elementAt(i);
			if (f.getName().equalsIgnoreCase(field)) {
				col = f.getColumn() >= 0 ? f.getColumn() : i;
				break;
			}
		}
		if (col < 0)
			return null;
		String[][] rows = rowsOf(context, g);
		if (rows == null || row >= rows.length || rows[row] == null || col >= rows[row].length)
			return "";
		return rows[row][col] == null ? "" : rows[row][col];
	}

	private static String single(ExportContext context, FieldGroup g) {
		if (g == null)
			return null;
		String[][] rows = rowsOf(context, g);
		if (rows != null && rows.length > 0 && rows[0] != null && rows[0].length > 0)
			return rows[0][0];
		return "";
	}

	// ---------------------------------------------------------------- element lists

	/**
	 * The named element list of the form: "MP" = the page area's own list, otherwise null. The
	 * controller counts one tall page for the list plus one per band of it (and stretches a lone
	 * item to the tall page); in this form every item lives in a band of the renderer (getBand),
	 * which all flow into the one page, so the page area holds no items and no bands of its own.
	 */
	public ElementList getElementList(String name) {
		if (!"MP".equals(name))
			return null;
		return new ElementList();
	}

	/**
	 * Column boundaries (sorted x positions, in points) of page `page` (-1 = all pages) merged
	 * into `boundaries`, for spreadsheets: the left and right edges of the elements drawn there,
	 * shifted by offset.
	 */
	public int[] getColumnWidths(ExportContext context, int page, int offset, int[] boundaries) {
		TreeSet set = new TreeSet();
		if (boundaries != null) {
			for (int i = 0; i < boundaries.length; i++)
				set.add(Integer.valueOf(boundaries[i]));
		}
		ensureLayout(context);
		Vector used = new Vector();
		for (int i = 0; i < bands.size(); i++) {
			RowBand b = (RowBand) bands.elementAt(i);
			if (page < 0 || b.getKind().equals(RowBand.HEADER) || b.getKind().equals(RowBand.FOOTER))
				used.addElement(b);
		}
		if (page > 0 && page <= pages.size()) {
			Vector placements = (Vector) pages.elementAt(page - 1);
			for (int i = 0; i < placements.size(); i++) {
				RowBand b = ((Placement) placements.elementAt(i)).band;
				if (!used.contains(b))
					used.addElement(b);
			}
		}
		for (int i = 0; i < used.size(); i++) {
			RowBand b = (RowBand) used.elementAt(i);
			for (int j = 0; j < b.size(); j++) {
				ReportElement e = b.getElement(j);
				set.add(Integer.valueOf(offset + e.getX()));
				set.add(Integer.valueOf(offset + e.getX() + e.getWidth()));
			}
		}
		int[] result = new int[set.size()];
		int k = 0;
		for (java.util.Iterator it = set.iterator(); it.hasNext();)
			result[k++] = ((Integer) it.next()).intValue();
		return result;
	}

	public Object clone() {
		try {
			ReportRenderer copy = (ReportRenderer) super.clone();
			copy.bands = new Vector();
			for (int i = 0; i < bands.size(); i++) {
				copy.bands.addElement(((RowBand) bands.elementAt(i)).clone());
			}
			copy.pageElement = (ReportElement) pageElement.clone();
			copy.pages = null;
			copy.owner = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
