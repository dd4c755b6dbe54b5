package com.quadebex.common.util;

/** \\uXXXX escapes of text; decode leaves text without escapes unchanged. */
public final class UnicodeUtils {

	private UnicodeUtils() {
	}

	/** Escapes as \\uXXXX the characters above 0x7F and the backslash, or every character when nonAsciiOnly is false. */
	public static String encode(String s, boolean nonAsciiOnly) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7F || !nonAsciiOnly || c == '\\') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String decode(String s) {
		if (s == null || s.indexOf("\\u") < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2)) {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from) {
		if (from + 4 > s.length()) {
			return false;
		}
		for (int i = from; i < from + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
