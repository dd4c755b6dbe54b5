package com.quadebex.common.util;

/**
 * Font sizes in twentieths of a point, so that a scaled size is rounded to a whole unit before a
 * font is derived.
 */
public final class FontSizes {

	public static final int UNITS_PER_POINT = 20;

	private FontSizes() {
	}

	public static int toScaledSize(int points) {
		return points * UNITS_PER_POINT;
	}

	public static double fromScaledSize(int units) {
		return units / (double) UNITS_PER_POINT;
	}
}
