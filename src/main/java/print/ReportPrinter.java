package print;

import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;

import javax.swing.JFrame;

/**
 * Prints the pages of a form through the Java print API (the viewer's printEnabled decides
 * whether the job is sent).
 */
public class ReportPrinter {

	private UbiViewer viewer;
	private JFrame frame;

	public ReportPrinter(UbiViewer viewer, JFrame frame) {
		this.viewer = viewer;
		this.frame = frame;
	}

	public void print(ExportContext context, int pageCount) {
		throw new UnsupportedOperationException("ReportPrinter: printing not implemented yet");
	}
}
