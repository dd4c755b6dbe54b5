/*
 * Export job that hands itself to HwpExporter to write report pages into an HWP file, and holds
 * the graphics that HwpExporter points at the document writer.
 */
package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

public class HwpReportView extends ExportJobBase {
	
	/**
	 * Static, so one lock serves every instance; HwpExporter holds it while finishing a document.
	 */
	static Object lock = new Object();
	/**
	 * Null until HwpExporter installs the writer's graphics.
	 */
	private  Graphics2D graphics = null;
		
	public HwpReportView(UbiViewer viewer, JFrame frame, ExportContext context
			, int startPage, int endPage, double pageWidth,
			double pageHeight, double marginRight, double marginBottom, double marginLeft, double marginTop,
			double scale, String exportType) {
		super(viewer, frame, context, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom, marginLeft, marginTop, scale, exportType);
	}

	@Override
	public final void export() throws IOException,InterruptedException {
		// Runs synchronously. A null viewer.outputPath makes the exporter ask through a save dialog.
		new HwpExporter(this, this.viewer.outputPath).run();
	}

	/**
	 * Static accessors give HwpExporter in the same package access to the private field; the
	 * setter returns the value it stores.
	 */
	static final Graphics2D setGraphics(HwpReportView view, Graphics2D graphics) {
		return view.graphics = graphics;
	}

	static final Graphics2D getGraphics(HwpReportView view) {
		return view.graphics;
	}
	
}
