package com.quadebex.export.xls.util;

import java.awt.Color;

import org.apache.poi.ss.usermodel.BorderStyle;

/**
 * One border line of a spreadsheet cell: line type (style.BorderSide codes: -1 none, 0 solid,
 * 1 dotted, 2 dashed), thickness and colour.
 */
public class LineProperty {
	private final int lineType;
	private final int thickness;
	private final Color color;

	public LineProperty(int lineType, int thickness, Color color) {
		this.lineType = lineType;
		this.thickness = thickness;
		this.color = color;
	}

	public int getLineType() {
		return lineType;
	}

	public int getThickness() {
		return thickness;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * The cell border (xls and xlsx) drawing this line: none for type -1 or thickness 0, dotted
	 * for 1, dashed for 2 (medium dashed from thickness 2), else solid thin / medium (2) / thick (3+).
	 */
	public BorderStyle getBorderStyle() {
		if (lineType < 0 || thickness <= 0) {
			return BorderStyle.NONE;
		}
		if (lineType == 1) {
			return BorderStyle.DOTTED;
		}
		if (lineType == 2) {
			return thickness >= 2 ? BorderStyle.MEDIUM_DASHED : BorderStyle.DASHED;
		}
		return thickness >= 3 ? BorderStyle.THICK : thickness == 2 ? BorderStyle.MEDIUM : BorderStyle.THIN;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LineProperty)) {
			return false;
		}
		LineProperty p = (LineProperty) o;
		return lineType == p.lineType && thickness == p.thickness
				&& (color == null ? p.color == null : color.equals(p.color));
	}

	@Override
	public int hashCode() {
		return lineType * 31 * 31 + thickness * 31 + (color == null ? 0 : color.hashCode());
	}
}
