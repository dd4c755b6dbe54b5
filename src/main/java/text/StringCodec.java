package text;

import com.quadebex.common.util.UnicodeUtils;

/** Decodes the \\uXXXX escapes of a stored text; plain text comes back unchanged. */
public final class StringCodec {

	private StringCodec() {
	}

	public static String decode(String s) {
		return UnicodeUtils.decode(s);
	}
}
