package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import java.io.IOException;

import javax.swing.JFrame;

/**
 * HTML export job for the formats HTML, HTML_NO and HTML_HANDY.
 */
public class HtmlExporter extends ExportJobBase {

	public HtmlExporter(UbiViewer viewer, JFrame frame, ExportContext context, int startPage, int endPage,
			double pageWidth, double pageHeight, double marginRight, double marginBottom, double marginLeft,
			double marginTop, double scale, String exportType) {
		super(viewer, frame, context, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom,
				marginLeft, marginTop, scale, exportType);
	}

	@Override
	public final void export() throws IOException, InterruptedException {
		// Builds on the URF document and the HTML writers of the urf package (later issue).
		throw new UnsupportedOperationException("HTML export (" + exportType + ") is not written yet");
	}
}
