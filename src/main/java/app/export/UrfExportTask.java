package app.export;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * URF export job (URF, URFI, URFP, URFIP, URFA, URFIA, URFPA, URFIPA, URFIGA, URFIPGA, URFDRM,
 * URFMARKANY). The worker is UrfExporter.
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
		throw new UnsupportedOperationException("in-memory URF document is not written yet");
	}

	/**
	 * Streams the pages of form formIndex (of formCount) into the viewer's URF output; its pages are
	 * numbered after prevPages.
	 */
	public final void exportPageRange(ExportContext vc, int formIndex, int formCount, int prevPages) {
		throw new UnsupportedOperationException("streamed URF export is not written yet");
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
