/*
 * Holds one side of a border as three mutable fields. getThickness and getLineType read back the
 * values that setWidth and setStyle stored, and clone gives an independent copy that a style can
 * change without touching the original.
 */
package style;

import java.awt.Color;

/**
 * One side of an item's border: line width (0 = not drawn), line type (-1 none, 0 solid,
 * 1 dotted, 2 dashed) and colour.
 */
public class BorderSide implements Cloneable {

	private int width = 0;
	private int style = 0;
	private Color color = Color.black;

	public BorderSide() {
	}

	public BorderSide(int width, int style, Color color) {
		this.width = width;
		this.style = style;
		this.color = color;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getThickness() {
		return width;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getLineType() {
		return style;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * The copy comes from Object.clone and shares the same Color object; Color is immutable, so a
	 * copy's colour changes only through its own setColor.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new BorderSide(width, style, color);
		}
	}

	@Override
	public String toString() {
		return "BorderSide[width=" + width + ",style=" + style + ",color=" + color + "]";
	}
}
