package app.export;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.export.urf.UrfGraphics;
import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * URF export job (URF, URFI, URFP, URFIP, URFA, URFIA, URFPA, URFIPA, URFIGA, URFIPGA, URFDRM,
 * URFMARKANY). The worker is UrfExporter. The letters after "URF" set the document's mode
 * (UbiDocument.MODE_*): I info table (.xml + .xmlinfo), P physical pages, A auto mode, G gzip page
 * segments. URFMARKANY is A with physical pages forced, as in UbiViewer's URF writer; URFDRM and
 * URFMARKANY record in ALTERNATE_MODE and ask for encryption (an outside product, not applied).
 */
public class UrfExportTask extends ExportJobBase {

	/** Monitor around the close of every URF document. */
	static Object exportLock = new Object();
	private Graphics2D graphics;

	int documentMode = 0;
	int documentOption = 0;
	boolean encrypt = false;
	boolean extendedMode = false;
	boolean alternateMode = false;

	public UrfExportTask(UbiViewer viewer, JFrame frame, ExportContext context, int startPage, int endPage,
			double pageWidth, double pageHeight, double marginRight, double marginBottom, double marginLeft,
			double marginTop, double scale, String exportType) {
		super(viewer, frame, context, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom,
				marginLeft, marginTop, scale, exportType);
		String upper = exportType == null ? "" : exportType.toUpperCase();
		String letters = upper.startsWith("URF") ? upper.substring(3) : "";
		if (letters.indexOf('I') >= 0) documentMode |= UbiDocument.MODE_INFO;
		if (letters.indexOf('P') >= 0 || upper.equals("URFMARKANY")) documentMode |= UbiDocument.MODE_PAGES;
		if (letters.indexOf('A') >= 0) documentMode |= UbiDocument.MODE_AUTO;
		if (letters.indexOf('G') >= 0) documentMode |= UbiDocument.MODE_GZIP;
		encrypt = upper.equals("URFDRM") || upper.equals("URFMARKANY");
	}

	/** A null viewer.outputPath makes the exporter show a save dialog. */
	@Override
	public final void export() throws IOException {
		new UrfExporter(this, this.viewer.outputPath).export();
	}

	/**
	 * The pages as an in-memory URF document (no file), for merging several forms.
	 */
	public final UbiDocument makeDocument() {
		return makeDocument(this.viewer.outputPath);
	}

	/**
	 * Records pages startPage..endPage as a document (pages before startPage are laid out but not
	 * recorded). Images drawn on the pages are written beside path.
	 */
	final UbiDocument makeDocument(String path) {
		if (path == null || path.length() == 0) {
			path = new java.io.File(System.getProperty("java.io.tmpdir"), "urf" + System.nanoTime() + ".urf").getPath();
		}
		Image image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		UbiDocument dw;
		try {
			dw = new UbiDocument(image, path, (int) pageWidth, (int) pageHeight, (int) marginRight, (int) marginBottom,
					(int) marginLeft, (int) marginTop, context.getPrintSettings().getPaperSize(),
					context.getPrintSettings().getOrientation(), context.getPrintSettings().getPrintOptions());
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		dw.setFontRevision(viewer.fontRevision);
		dw.setServiceId(viewer.serviceId);
		dw.encrypt = encrypt;
		dw.attributes = ReportExportController.getAttributes(context);
		scale = 1;
		for (int i = 1; i <= endPage; i++) {
			context.pageCache = new Hashtable<Object, Object>();
			context.currentPage = i;
			if (i < startPage) {
				context.getRenderer().drawPage(context, (Graphics2D) image.getGraphics(), 0, false, scale, 0, 0);
				continue;
			}
			dw.beginPage(false, "");
			setGraphics(this, dw.getGraphics());
			if (alternateMode || encrypt) {
				((UrfGraphics) graphics).setRenderMode(UrfGraphics.ALTERNATE_MODE);
			}
			drawMasterPage(graphics, i);
			context.getRenderer().drawPage(context, graphics, 0, true, scale, 0, 0);
			try {
				dw.endPage();
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);	// not reached: nothing is written page by page here
			}
		}
		dw.setTotalPages(dw.getPageCount());
		// set after recording: a document made here is written by its caller, not page by page
		dw.documentMode = Integer.valueOf(documentMode);
		return dw;
	}

	/**
	 * Streams the pages of form formIndex (of formCount) into the viewer's URF output; its pages are
	 * numbered after prevPages.
	 */
	public final void exportPageRange(ExportContext vc, int formIndex, int formCount, int prevPages) {
		// The pages of this form are appended to <output>.xml / .xmlinfo (written afresh for the
		// first form); the info status turns 0 with the last form.
		this.context = vc;
		UbiDocument doc = makeDocument();
		doc.gzip = (documentMode & UbiDocument.MODE_GZIP) != 0;
		try {
			synchronized (exportLock) {
				doc.appendSegments(viewer.outputPath, formIndex == 0 ? 0 : prevPages, formIndex >= formCount - 1);
			}
		} catch (IOException e) {
			throw new IllegalStateException("URF pages not written: " + e.getMessage(), e);
		}
	}

	static final Graphics2D setGraphics(UrfExportTask task, Graphics2D graphics) {
		return task.graphics = graphics;
	}

	static final Graphics2D getGraphics(UrfExportTask task) {
		return task.graphics;
	}

	/** The value as 4 bytes, big-endian. */
	static final byte[] encodeInt(UrfExportTask task, int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
