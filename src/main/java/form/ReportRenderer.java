package form;

import element.ReportElement;
import model.ElementList;
import model.RowBand;

import java.awt.Graphics2D;
import java.util.Vector;

/**
 * The layout part of a form and its page renderer: the bands with their elements, laid out over
 * the data rows into pages, and a page drawn onto any Graphics2D at a scale.
 *
 * One renderer belongs to one ExportContext (getRenderer()); the page state it works on (current
 * page, page breaks, finished, overflow, caches) is kept in the context, so one clone of the
 * context is one independent run.
 */
public class ReportRenderer implements Cloneable {

	private Vector bands = new Vector();
	private int pageLimit = 0;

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

	/** Upper limit of rows laid out on one page (0 = as the page height allows). */
	public void setPageLimit(int limit) {
		this.pageLimit = limit;
	}

	public int getPageLimit() {
		return pageLimit;
	}

	/** The element of that name anywhere in the bands (sub-bands included), or null. */
	public ReportElement getItem(String name) {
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

	/** Adds the names of the field groups and SQL fields the form needs to the vector. */
	public void collectFields(Vector names) {
		throw new UnsupportedOperationException("ReportRenderer.collectFields: report engine not implemented yet");
	}

	/** Binds the fetched data to the elements after the data step. */
	public void applyFields(ExportContext context) {
		throw new UnsupportedOperationException("ReportRenderer.applyFields: report engine not implemented yet");
	}

	/** Rewinds the layout to page 1 (data cursors, groups, page state). */
	public void initPages(ExportContext context) {
		throw new UnsupportedOperationException("ReportRenderer.initPages: report engine not implemented yet");
	}

	/** Prepares a master form for drawing under a page of the body report. */
	public void prepare(ExportContext context) {
		throw new UnsupportedOperationException("ReportRenderer.prepare: report engine not implemented yet");
	}

	/**
	 * Lays out page context.currentPage and, when draw is true, draws it onto g at the scale,
	 * offset by (offsetX, offsetY). Sets context.pageOverflow, and context.finished after the
	 * last page.
	 */
	public void drawPage(ExportContext context, Graphics2D g, int mode, boolean draw, double scale, int offsetX, int offsetY) {
		throw new UnsupportedOperationException("ReportRenderer.drawPage: report engine not implemented yet");
	}

	/** The named element list of the form ("MP" = the main page list). */
	public ElementList getElementList(String name) {
		throw new UnsupportedOperationException("ReportRenderer.getElementList: report engine not implemented yet");
	}

	/** Column widths of page `page` (-1 = all pages) merged into `widths`, for spreadsheets. */
	public int[] getColumnWidths(ExportContext context, int page, int offset, int[] widths) {
		throw new UnsupportedOperationException("ReportRenderer.getColumnWidths: report engine not implemented yet");
	}

	/** Evaluates an expression of the form (field names, page variables, arguments) to text. */
	public String getValue(ExportContext context, String expr) {
		throw new UnsupportedOperationException("ReportRenderer.getValue: report engine not implemented yet");
	}

	/** Adds the sheet ids of the data-only export to the vector. */
	public void collectSheetIds(Vector ids) {
		throw new UnsupportedOperationException("ReportRenderer.collectSheetIds: report engine not implemented yet");
	}

	public Object clone() {
		try {
			ReportRenderer copy = (ReportRenderer) super.clone();
			copy.bands = new Vector();
			for (int i = 0; i < bands.size(); i++) {
				copy.bands.addElement(((RowBand) bands.elementAt(i)).clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
