package transfer;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Codec of the servletURL1 form protocol (UbiViewer.requestReportForm).
 * <ul>
 * <li>request: the form-encoded parameter text, written as UTF-8 bytes ({@link #writeString});</li>
 * <li>response: a status byte, then (status 1) one skipped byte, a 4-byte big-endian size and the
 * zlib-deflated body to end of stream; (status 0/2) optionally a 1 and a string;</li>
 * <li>inflated body: records of [1-byte type][4-byte big-endian length][bytes]; strings are UTF-8.</li>
 * </ul>
 * Every method throws only IOException.
 */
public final class StreamCodec {

	private StreamCodec() {
	}

	/** Writes the text as UTF-8 bytes and flushes; the stream stays open. */
	public static void writeString(OutputStream os, String text) throws IOException {
		if (text != null) {
			os.write(text.getBytes("UTF-8"));
		}
		os.flush();
	}

	/** Reads one byte (0-255), or -1 at end of stream. */
	public static int read(InputStream is) throws IOException {
		return is.read();
	}

	/** Reads a 4-byte big-endian int. */
	public static int readSize(InputStream is) throws IOException {
		byte[] b = readFully(is, 4);
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** Reads a length-prefixed (4-byte big-endian) UTF-8 string. */
	public static String readString(InputStream is) throws IOException {
		int len = readSize(is);
		if (len < 0) {
			throw new IOException("Invalid string length: " + len);
		}
		return new String(readFully(is, len), "UTF-8");
	}

	/** Inflates the zlib-deflated file src into destPath. */
	public static void decompress(File src, String destPath) throws IOException {
		try (InputStream in = new InflaterInputStream(new FileInputStream(src));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(destPath))) {
			in.transferTo(out);
		}
	}

	/** Reads a length-prefixed (4-byte big-endian) block and writes its bytes to path. */
	public static void saveToFile(InputStream is, String path) throws IOException {
		int len = readSize(is);
		if (len < 0) {
			throw new IOException("Invalid block length: " + len);
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
		try {
			byte[] buf = new byte[8192];
			int left = len;
			while (left > 0) {
				int n = is.read(buf, 0, Math.min(buf.length, left));
				if (n == -1) {
					throw new EOFException("Block ended after " + (len - left) + " of " + len + " bytes");
				}
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			out.close();
		}
	}

	private static byte[] readFully(InputStream is, int len) throws IOException {
		byte[] b = is.readNBytes(len);
		if (b.length < len) {
			throw new EOFException();
		}
		return b;
	}
}
