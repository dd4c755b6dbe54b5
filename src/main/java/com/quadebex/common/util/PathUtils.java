package com.quadebex.common.util;

import java.io.File;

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

	/** Whether path lies inside folder, with "." and ".." resolved in both before they are compared. */
	public static boolean isInsideFolder(String folder, String path) {
		return new File(path).toPath().toAbsolutePath().normalize().startsWith(
				new File(folder).toPath().toAbsolutePath().normalize());
	}
}
