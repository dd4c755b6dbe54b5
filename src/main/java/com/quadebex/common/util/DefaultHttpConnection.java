/*
 * Posts a URL-encoded form body over a plain HttpURLConnection and returns the whole response
 * body, raising an IOException for any status of 400 or more.
 */
package com.quadebex.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The default transport: plain java.net connections. */
public class DefaultHttpConnection implements HttpConnectionImpl {

	public byte[] post(String url, String formBody) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				// Written as US-ASCII, so formBody must already be URL-encoded; any non-ASCII
				// character would be sent as '?'.
				out.write(formBody.getBytes(StandardCharsets.US_ASCII));
			}
			int status = con.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			try (InputStream in = con.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			// Runs on every path, including the status error.
			con.disconnect();
		}
	}
}
