package model;

import element.ReportElement;

import java.util.Vector;

/**
 * A band of a form: a horizontal strip of elements drawn once (page header/footer) or once per
 * data row or group (detail, group header/footer). Group bands are kept as sub-bands.
 *
 * The type tells the renderer where the band is in the page flow: 1 for the main (detail) band,
 * n + 2 when the page starts in sub-band n.
 */
public class RowBand implements Cloneable {

	/** Band kinds of the form: page header and footer on every page, title once at the start,
	 *  detail once per data row (or once without data), summary once after the last detail. */
	public static final String HEADER = "header";
	public static final String TITLE = "title";
	public static final String DETAIL = "detail";
	public static final String SUMMARY = "summary";
	public static final String FOOTER = "footer";

	private String name = "";
	private String kind = DETAIL;
	private boolean pageBreak = false;
	private int type = 0;
	private int height = 0;
	private String dataName = "";
	private Vector elements = new Vector();
	private Vector subBands = new Vector();

	public RowBand() {
	}

	public RowBand(String name, int type, int height) {
		this.name = name;
		this.type = type;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** One of HEADER, TITLE, DETAIL, SUMMARY, FOOTER. */
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	/** True when the band starts on a new page. */
	public boolean isPageBreak() {
		return pageBreak;
	}

	public void setPageBreak(boolean pageBreak) {
		this.pageBreak = pageBreak;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Name of the field group whose rows this band repeats over ("" = drawn once). */
	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	/** Number of elements in the band. */
	public int size() {
		return elements.size();
	}

	public ReportElement getElement(int i) {
		return (ReportElement) elements.elementAt(i);
	}

	public void addElement(ReportElement e) {
		elements.addElement(e);
	}

	public int subBandCount() {
		return subBands.size();
	}

	public RowBand getSubBand(int i) {
		return (RowBand) subBands.elementAt(i);
	}

	public Object clone() {
		try {
			RowBand copy = (RowBand) super.clone();
			copy.elements = new Vector();
			for (int i = 0; i < elements.size(); i++) {
				copy.elements.addElement(((ReportElement) elements.elementAt(i)).clone());
			}
			copy.subBands = new Vector();
			for (int i = 0; i < subBands.size(); i++) {
				copy.subBands.addElement(((RowBand) subBands.elementAt(i)).clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
