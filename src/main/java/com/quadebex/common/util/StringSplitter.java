package com.quadebex.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits on a delimiter of one or more characters and, unlike StringTokenizer, keeps empty
 * tokens ("a##b" on "#" gives a, "", b). Null or empty text gives no token.
 */
public class StringSplitter {

	private final List<String> tokens = new ArrayList<String>();
	private int next = 0;

	public StringSplitter(String text, String delim) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (delim == null || delim.length() == 0) {
			tokens.add(text);
			return;
		}
		int start = 0, at;
		while ((at = text.indexOf(delim, start)) >= 0) {
			tokens.add(text.substring(start, at));
			start = at + delim.length();
		}
		tokens.add(text.substring(start));
	}

	/** Tokens not yet taken. */
	public int countTokens() {
		return tokens.size() - next;
	}

	public boolean hasMoreTokens() {
		return next < tokens.size();
	}

	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new java.util.NoSuchElementException();
		}
		return tokens.get(next++);
	}
}
