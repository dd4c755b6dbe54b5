package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * Excel (.xls) export job for the formats Excel, EXCEL_NO, Excel_NO_FOR, EXCEL_NO_OMIT and
 * EXCEL_NO_OMIT_FOR. adjustPage comes from the viewer's adjustpage option.
 */
public class ExcelExporter extends ExportJobBase {

	/** Static, so every instance serialises its save on one object. */
	static Object lock = new Object();
	private Graphics2D graphics;
	boolean adjustPage;

	public ExcelExporter(UbiViewer viewer, JFrame frame, ExportContext context, int startPage, int endPage,
			double pageWidth, double pageHeight, double marginRight, double marginBottom, double marginLeft,
			double marginTop, double scale, String exportType, boolean adjustPage) {
		super(viewer, frame, context, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom,
				marginLeft, marginTop, scale, exportType);
		this.adjustPage = adjustPage;
	}

	@Override
	public final void export() throws IOException, InterruptedException {
		// The .xls writer comes with the office exports (issue [F]).
		throw new UnsupportedOperationException("XLS export (" + exportType + ") is not written yet");
	}

	static final Graphics2D setGraphics(ExcelExporter exporter, Graphics2D graphics) {
		return exporter.graphics = graphics;
	}

	static final Graphics2D getGraphics(ExcelExporter exporter) {
		return exporter.graphics;
	}
}
