package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * Word (docx) export job. It holds the graphics of the document being drawn and a lock shared by
 * all instances for saving.
 */
public class DocxExporter extends ExportJobBase {

	/** Static, so every instance serialises its save on one object. */
	static Object lock = new Object();
	private Graphics2D graphics;

	public DocxExporter(UbiViewer viewer, JFrame frame, ExportContext context, int startPage, int endPage,
			double pageWidth, double pageHeight, double marginRight, double marginBottom, double marginLeft,
			double marginTop, double scale, String exportType) {
		super(viewer, frame, context, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom,
				marginLeft, marginTop, scale, exportType);
	}

	/** A null viewer.outputPath makes the task show a save dialog. */
	@Override
	public final void export() throws IOException, InterruptedException {
		new WordSaveTask(this, this.viewer.outputPath).run();
	}

	static final Graphics2D setGraphics(DocxExporter exporter, Graphics2D graphics) {
		return exporter.graphics = graphics;
	}

	static final Graphics2D getGraphics(DocxExporter exporter) {
		return exporter.graphics;
	}
}
