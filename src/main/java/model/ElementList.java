package model;

import dom.HtmlElement;
import element.ReportElement;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A list of elements: the HTML DOM elements of a parsed text (get), or the elements of a form's
 * page area (getElement) with the row bands that follow them (getBand).
 */
public class ElementList extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	private Vector bands = new Vector();

	public ElementList() {
		super();
	}

	public HtmlElement get(int i) {
		return (HtmlElement) super.get(i);
	}

	public ReportElement getElement(int i) {
		return (ReportElement) super.get(i);
	}

	public int bandCount() {
		return bands.size();
	}

	public RowBand getBand(int i) {
		return (RowBand) bands.elementAt(i);
	}

	public void addBand(RowBand band) {
		bands.addElement(band);
	}

	public Object clone() {
		ElementList copy = (ElementList) super.clone();
		copy.bands = (Vector) bands.clone();
		return copy;
	}
}
