/*
 * Sends a form file to an HTTP response in a framed binary layout: one marker byte, a four-byte
 * length, then the file bytes. If the request names an existing common file, a four-byte
 * compressed length and that file's deflated bytes follow. The result is reported through the
 * boolean return and two messages: an error message means the transfer failed, while a warning
 * only means the common-file section was left out.
 */
package app.report3;

import com.quadebex.common.util.ByteUtils;
import com.quadebex.common.util.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import app.report2.ConfigProvider;
import codec.Base64Encoder;

public class FormFileSender implements ConfigSource, ConfigProvider {

	private String filePath;
	/**
	 * Chunk size for copying the form file; a 20000-byte file goes out as 8192, 8192 and 3616
	 * bytes.
	 */
	private final int bufferSize = 8192;
	private String commonFileName;
	private String errorMessage = "";
	private String warningMessage = "";
	private ServerConfig config;
	/**
	 * Read once in the constructor, so later changes to the log setting do not affect this
	 * instance.
	 */
	private boolean logEnabled = false;


	/**
	 * config must supply paths and log info; a null anywhere in that chain throws
	 * NullPointerException here.
	 */
	public FormFileSender(ServerConfig config, String filePath) {
		this.config = config;
		this.filePath = filePath;
		this.logEnabled = this.config.getPaths().getLogInfo().getUseLog();
		this.errorMessage = "";
	}

	public final boolean responseData(HttpServletRequest request, HttpServletResponse response) {
		if (ByteUtils.isEmpty(filePath)) {
			errorMessage = "ER0301#File name is empty.";
			return false;
		}

		BufferedOutputStream buf = null;
		BufferedInputStream fin = null;
		ServletOutputStream out = null;

		File saveFile = null;
		long fileSize = 0L;

		// Both early failures return before the response stream is opened, so nothing is written
		// to the client.
		if (!(saveFile = new File(filePath)).exists()) {
			errorMessage = "ER0302#" + filePath + " not found.";
			return false;
		}

		if(logEnabled) {
			String logBuffer = "";
			logBuffer += "FORM" + '\t';
			logBuffer += ServerLog.formatTimestamp(System.currentTimeMillis()) + '\t';
			logBuffer += "[REQUEST FILE]" + lineSeparator;
			logBuffer += "- Report : " + PathUtils.replace(filePath, "\\", "/") + lineSeparator;
			logBuffer += ByteUtils.isNull(filePath) || new File(filePath).exists() ? "" : " [Not found]";

			ServerLog.logDebug(logBuffer);
		}

		String savePath = PathUtils.replace(filePath, "\\", "/");
		String tmpFileName = "";

		if (savePath.indexOf("/") != -1) {
			tmpFileName = savePath.substring(savePath.lastIndexOf("/") + 1);
		}

		try {
			// An IOException here is not turned into errorMessage; it propagates to the caller as
			// an unchecked throw.
			out = response.getOutputStream();
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}

		try {
			int dataLength = 0;
			byte[] data = null;

			fileSize = saveFile.length();

			fin = new BufferedInputStream(new FileInputStream(saveFile));
			buf = new BufferedOutputStream(out);

			// marker byte and 4-byte length, followed by the file content
			buf.write(new byte[]{0x01}, 0, 1);
			// The receiver uses this length to find where the file body ends and the optional
			// common-file section begins.
			buf.write(ByteUtils.toBytes(fileSize), 0, 4);

			data = new byte[bufferSize];

			while ((dataLength = fin.read(data, 0, bufferSize)) != -1) {
				buf.write(data, 0, dataLength);
			}

			// Nulling fin stops the finally block from closing it a second time.
			fin.close();
			fin = null;

			// The parameter's name is the Base64 encoding of "commonFileName"; if the parameter is
			// missing, the name is "", and only a non-empty value is decoded.
			commonFileName = ByteUtils.nvl(request.getParameter(new Base64Encoder().encode("commonFileName".getBytes())), "");

			if(!commonFileName.equals("")) {

				commonFileName = ByteUtils.decodeParam(commonFileName);

			}

			// A missing or unknown common file is only a warning, and the response ends after the
			// form file.
			if (ByteUtils.isEmpty(commonFileName)) {
				warningMessage = "Common file name is empty.";
				commonFileName = null;
			} else {
				saveFile = null;
				if(!(saveFile = new File(commonFileName)).exists()) {
					warningMessage = "file(" + commonFileName + ") not found.";
					commonFileName = null;
				}
			}

			if (!ByteUtils.isEmpty(commonFileName)) {
				RandomAccessFile randomAccessFile = null;
				byte originalContent[] = null;
				ByteArrayOutputStream baos = null;
				DeflaterOutputStream dos = null;
				int compressedLen = 0;
				try {
					// The whole common file is read into one array, and its length is taken as an
					// int.
					randomAccessFile = new RandomAccessFile(commonFileName, "r");
					dataLength = new Long(randomAccessFile.length()).intValue();

					// A zero-length common file writes nothing, not even a length header.
					if (dataLength > 0) {
						originalContent = new byte[dataLength];
						baos = new ByteArrayOutputStream();
						dos = new DeflaterOutputStream(baos, new Deflater(Deflater.BEST_COMPRESSION));
						randomAccessFile.read(originalContent);
						randomAccessFile.close();
						dos.write(originalContent,0,dataLength);
						// Closing the deflater stream finishes the compressed data, so baos.size()
						// then counts every compressed byte.
						dos.close();
						baos.close();

						compressedLen = baos.size();
						buf.write(ByteUtils.toBytes(compressedLen), 0, 4);

						if (compressedLen > 0) {
							buf.write(baos.toByteArray(), 0, compressedLen);
						}
					}

				} catch (Exception ex) {
					// A failure here keeps the form file already written, and the method still
					// returns true.
					warningMessage = "WARN#" + ex.getMessage();
				}
			}
		} catch (Exception e) {
			// Any failure in the main copy makes the method return false; closing buf in finally
			// also closes the servlet stream it wraps.
			errorMessage = "ER0399#" + e.getMessage();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception ignore) {}
			}

			if (buf != null) {
				try {
					buf.close();
				} catch (Exception ignore) {}
			}
		}

		if (ByteUtils.isEmpty(errorMessage)) {
			try {
				out.close();
			} catch (Exception ignore) {}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empty on success; otherwise a code such as ER0301, ER0302 or ER0399, followed by '#' and a
	 * message.
	 */
	public final String getErrorMessage() {
		return errorMessage;
	}

	public final String getWarningMessage() {
		return warningMessage;
	}

	// rethrows a checked exception without a throws clause
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original checked exception is thrown unchanged; at
		// the call site T becomes unchecked, and the method never returns normally.
		throw (T) thrown;
	}
}
