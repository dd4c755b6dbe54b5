package com.quadebex.common.util;

public final class NumberUtil {

	private NumberUtil() {
	}

	/** Rounds half up to the given number of decimals. */
	public static double round(double value, int decimals) {
		return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
	}
}
