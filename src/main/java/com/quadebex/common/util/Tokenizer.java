package com.quadebex.common.util;

/** The viewer's splitter of "a,b" file lists and "name#value#..." pairs: a StringSplitter. */
public class Tokenizer extends StringSplitter {

	public Tokenizer(String text, String delim) {
		super(text, delim);
	}

	public Object nextElement() {
		return nextToken();
	}
}
