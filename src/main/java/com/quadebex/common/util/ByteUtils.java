package com.quadebex.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Base64;

/**
 * Null-safe string helpers of the server, the Base64 text codec of its request values, and the
 * big-endian length bytes of its wire formats.
 */
public final class ByteUtils {

	private ByteUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNull(String s) {
		return s == null;
	}

	/** null gives the default; an empty string stays empty. */
	public static String nvl(String s, String def) {
		return s == null ? def : s;
	}

	public static String defaultString(String s, String def) {
		return nvl(s, def);
	}

	public static String nullToEmpty(String s) {
		return nvl(s, "");
	}

	public static String toText(String s) {
		return nvl(s, "");
	}

	/** null gives "", otherwise the trimmed text. */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/** null or "" gives the default. */
	public static String orDefault(String s, String def) {
		return isEmpty(s) ? def : s;
	}

	public static String defaultIfEmpty(String s, String def) {
		return orDefault(s, def);
	}

	/** Backslashes become slashes and trailing slashes go. */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replace('\\', '/');
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/** Base64 (line breaks allowed) of UTF-8 text back to the text; null gives "". */
	public static String decode(String s) {
		if (s == null) {
			return "";
		}
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	public static String decodeName(String s) {
		return decode(s);
	}

	public static String decodeParam(String s) {
		return decode(s);
	}

	/** Text to UTF-8 Base64 without line breaks: the inverse of decode. */
	public static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The JDBC value of a typed query parameter: STRING as is, NUMBER a Double, DATE
	 * (yyyy-mm-dd) a java.sql.Date, DATETIME (yyyy-mm-dd hh:mm:ss[.f]) a Timestamp. A value that
	 * does not parse gives 0 or 1900-01-01; an unknown type gives the text.
	 */
	public static Object getValue(String type, String value) {
		String t = nullToEmpty(type).toUpperCase();
		boolean number = t.equals("NUMBER"), date = t.equals("DATE"), dateTime = t.equals("DATETIME");
		try {
			if (number) return Double.valueOf(value.trim());
			if (date) return Date.valueOf(value.trim());
			if (dateTime) return Timestamp.valueOf(value.trim());
		} catch (RuntimeException e) {
			if (number) return Double.valueOf(0);
			if (date) return Date.valueOf("1900-01-01");
			return Timestamp.valueOf("1900-01-01 00:00:00");
		}
		return value;
	}

	/** The low 32 bits, big-endian. */
	public static byte[] toBytes(long value) {
		return ByteConverter.intToBytes((int) value);
	}

	/** A stable id for a service address (ip + port), safe to send back as a parameter. */
	public static String toKey(String s) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(nullToEmpty(s).getBytes(StandardCharsets.UTF_8));
	}

	/** Undoes URL escaping (%xx, and %uXXXX of JavaScript's escape()); text that fails stays. */
	public static String unescape(String s) {
		if (s == null) {
			return null;
		}
		String text = UnicodeUtils.decode(s.replace("%u", "\\u"));
		try {
			return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return text;
		}
	}
}
