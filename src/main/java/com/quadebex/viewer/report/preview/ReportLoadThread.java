package com.quadebex.viewer.report.preview;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

import html.layout.ReportLoader;
import sql.parse.ExportCallback;

/**
 * Feeds a stored URF document page by page into a UbiViewer (UbiViewer.startReportLoad with
 * boundThread), so the export can start on page 1 while later pages are still read.
 * <p>
 * Files: the .xml holds the page segments back to back; the .xmlinfo holds [int pageCount]
 * [int writeStatus], then at byte 8k a long with the end offset of page k (page 1 starts at 0,
 * page k at the end of page k-1). With urfType "gzip" each segment is one complete gzip member;
 * otherwise it is a bare UTF-8 XML fragment (only page 1 carries the declaration and &lt;Doc&gt;),
 * wrapped here the same way UbiViewer.readXmlSegment does.
 * <p>
 * The viewer's loader is marked ready once the page count is known, and each page is marked
 * loaded after viewer.setPageData(n, text). Errors go to the viewer's lastError; the loader is
 * then finished so no exporter waits forever.
 */
public class ReportLoadThread extends Thread {

	private final UbiViewer viewer;
	private final ExportCallback callback;
	private final String xmlPath;
	private final String infoPath;
	private final String urfType;

	public ReportLoadThread(UbiViewer viewer, ExportCallback callback, String xmlPath, String infoPath, String urfType) {
		super("ReportLoadThread");
		this.viewer = viewer;
		this.callback = callback;
		this.xmlPath = xmlPath;
		this.infoPath = infoPath;
		this.urfType = urfType;
	}

	public void run() {
		ReportLoader loader = viewer.loader;
		boolean gzip = "gzip".equalsIgnoreCase(urfType);
		RandomAccessFile info = null;
		RandomAccessFile xml = null;
		try {
			info = new RandomAccessFile(infoPath, "r");
			xml = new RandomAccessFile(xmlPath, "r");

			int pageCount = info.readInt();
			loader.setReady(pageCount);

			long start = 0;
			for (int page = 1; page <= pageCount; page++) {
				info.seek(8L * page);
				long end = info.readLong();
				long size = end - start;
				if (size < 0 || end > xml.length()) {
					throw new IOException("Invalid offsets for page " + page + ": " + start + "-" + end);
				}

				byte[] segment = new byte[(int) size];
				xml.seek(start);
				xml.readFully(segment);

				String text = gzip ? gunzip(segment) : wrap(segment, start);
				if (!viewer.setPageData(page, text)) {
					UbiViewer.setLastError(viewer, "ReportLoadThread : page " + page + " could not be loaded.");
				}
				loader.setPageLoaded(page);

				start = end;
			}
		} catch (Exception e) {
			UbiViewer.setLastError(viewer, "ReportLoadThread : " + e.getMessage());
			if (viewer.isDebug) {
				e.printStackTrace();
			}
		} finally {
			if (info != null) {
				try { info.close(); } catch (IOException e) {}
			}
			if (xml != null) {
				try { xml.close(); } catch (IOException e) {}
			}
			loader.finish();
		}
	}

	private static String gunzip(byte[] segment) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(segment))) {
			return new String(in.readAllBytes(), "UTF-8").trim();
		}
	}

	private static String wrap(byte[] segment, long start) throws IOException {
		StringBuffer sb = new StringBuffer();
		if (start != 0) {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Doc>");
		}
		sb.append(new String(segment, "UTF-8"));
		sb.append("</Doc>");
		return sb.toString().trim();
	}
}
