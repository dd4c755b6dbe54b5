package com.quadebex.common.util;

import java.io.IOException;

/**
 * The pluggable HTTP transport of the viewer (httpConnectionClassName). The data client
 * (local.FieldCollector) posts its DATA requests through it.
 */
public interface HttpConnectionImpl {

	/**
	 * Posts an application/x-www-form-urlencoded body to the URL and returns the whole response
	 * body. An HTTP status of 400 or more is an IOException.
	 */
	byte[] post(String url, String formBody) throws IOException;
}
