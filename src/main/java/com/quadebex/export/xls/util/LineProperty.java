package com.quadebex.export.xls.util;

import java.awt.Color;

/**
 * One border line of a spreadsheet cell: line type (style.BorderSide codes: -1 none, 0 solid, ...),
 * thickness and colour.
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
