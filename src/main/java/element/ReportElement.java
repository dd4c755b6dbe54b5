package element;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One element of a form page: a text, field, image, line or rectangle item, or a container
 * ("MDC", "CROSSTAB"). Its type names the kind; position and size are in points relative to the
 * band or list that holds it. The other properties of the form (value, field name, font,
 * colours, border, alignment ...) are kept as attributes, name to String.
 *
 * Elements that repeat over data rows keep a row index (setIndex(0) rewinds them).
 */
public class ReportElement implements Cloneable {

	private String type = "";
	private String name = "";
	private int x;
	private int y;
	private int width;
	private int height;
	private int index = 0;
	private Hashtable attributes = new Hashtable();

	public ReportElement() {
	}

	public ReportElement(String type, String name, int x, int y, int width, int height) {
		this.type = type;
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The kind of element: "TEXT", "FIELD", "IMAGE", "LINE", "RECT", "MDC", "CROSSTAB" ... */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The current data row of a repeating element. */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Hashtable getAttributes() {
		return attributes;
	}

	/** The named attribute, or "" when the form does not give it. */
	public String getAttribute(String key) {
		Object v = attributes.get(key);
		return v == null ? "" : v.toString();
	}

	public void setAttribute(String key, String value) {
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, value);
	}

	public Object clone() {
		try {
			ReportElement copy = (ReportElement) super.clone();
			copy.attributes = new Hashtable();
			for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				copy.attributes.put(k, attributes.get(k));
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
