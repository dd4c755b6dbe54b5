package com.quadebex.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return ByteUtils.isEmpty(s);
	}

	public static String nullToEmpty(String s) {
		return ByteUtils.nullToEmpty(s);
	}

	public static String defaultIfEmpty(String s, String def) {
		return ByteUtils.orDefault(s, def);
	}

	/** null gives the default, anything else its text. */
	public static String nvl(Object o, String def) {
		return o == null ? def : o.toString();
	}

	/** Pads with spaces on the right to the width; longer text is kept whole. */
	public static String rpad(String s, int width) {
		StringBuilder sb = new StringBuilder(nullToEmpty(s));
		while (sb.length() < width) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** Escapes & < > " ' for attribute and text use; null gives "". */
	public static String escapeXml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The stored form of the admin password (UTF-8 Base64); decode is its inverse. */
	public static String escape(String s) {
		return ByteUtils.encode(nullToEmpty(s));
	}

	public static String decode(String s) {
		return ByteUtils.decode(s);
	}

	public static String decodeBase64(String s) {
		return ByteUtils.decode(s);
	}

	/** The client's ISENCRYPT scheme is not in this code base, so an encrypted value is refused. */
	public static String decrypt(String s) {
		throw new UnsupportedOperationException("ISENCRYPT values cannot be decrypted: the scheme is not available");
	}

	/** zlib of the UTF-8 text, as Base64 text (URL-encodable). */
	public static String compress(String s) {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(nullToEmpty(s).getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** Inflates zlib bytes to UTF-8 text. */
	public static String decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException("not zlib data: " + e.getMessage(), e);
		} finally {
			inflater.end();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
