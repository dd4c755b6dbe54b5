package com.quadebex.common.util;

/** The same font-size units as FontSizes, under the names TextLayout2 calls. */
public final class SizeConverter {

	private SizeConverter() {
	}

	public static int toUnits(int points) {
		return FontSizes.toScaledSize(points);
	}

	public static double fromUnits(int units) {
		return FontSizes.fromScaledSize(units);
	}
}
