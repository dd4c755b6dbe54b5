package element;

import model.ElementList;

import java.util.Vector;

/**
 * A multi-data cell ("MDC"): a container element that repeats its element lists over data rows.
 */
public class MultiDataCell extends ReportElement {

	private Vector lists = new Vector();

	public MultiDataCell() {
		setType("MDC");
	}

	public MultiDataCell(String name, int x, int y, int width, int height) {
		super("MDC", name, x, y, width, height);
	}

	/** Number of element lists in the cell. */
	public int count() {
		return lists.size();
	}

	public ElementList getList(int i) {
		return (ElementList) lists.elementAt(i);
	}

	public Object clone() {
		MultiDataCell copy = (MultiDataCell) super.clone();
		copy.lists = new Vector();
		for (int i = 0; i < lists.size(); i++) {
			copy.lists.addElement(((ElementList) lists.elementAt(i)).clone());
		}
		return copy;
	}
}
