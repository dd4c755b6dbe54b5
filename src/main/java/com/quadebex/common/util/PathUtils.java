package com.quadebex.common.util;

public final class PathUtils {

	private PathUtils() {
	}

	/** Replaces every occurrence of from (taken literally); null text gives null, empty from changes nothing. */
	public static String replace(String text, String from, String to) {
		if (text == null || from == null || from.length() == 0) {
			return text;
		}
		return text.replace(from, to == null ? "" : to);
	}
}
