package app.export;

import app.report.ReportContext;
import com.quadebex.viewer.report.export.urf.HtmlPageWriter;
import com.quadebex.viewer.report.export.urf.HtmlReportWriter;
import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;
import ui.ExtensionFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * HTML export job for the formats HTML, HTML_NO and HTML_HANDY. The pages are recorded as a URF
 * document (UrfExportTask.makeDocument, in ALTERNATE_MODE; a loaded URF document is used as it
 * is) and written by the urf package's writers:
 * <ul>
 * <li>HTML: HtmlPageWriter, one block per page, items below the printable height dropped;</li>
 * <li>HTML_NO (one endless page) and HTML_HANDY: HtmlReportWriter, every item kept; HTML_HANDY
 * embeds the images as data URIs so the page stands alone.</li>
 * </ul>
 * Pictures are referred to by file (written beside the .html when recorded here). The writers'
 * right-to-left switch is set before writing ("Arabic" when the default locale is Arabic, else
 * ""), and viewer.isHtmlPageBreak sets the document's page-break flag.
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
		String path = viewer.outputPath;
		if (path == null) {
			JFileChooser fc = new JFileChooser();
			ExtensionFileFilter exf = new ExtensionFileFilter(".html", "Html files (*.html)");
			fc.addChoosableFileFilter(exf);
			fc.setFileFilter(exf);
			fc.setDialogTitle("Save Result Html");
			fc.setSelectedFile(new File(fc.getCurrentDirectory(), baseName(viewer.getJrfFileName()) + ".html"));
			if (fc.showSaveDialog(viewer.viewerFrame) != JFileChooser.APPROVE_OPTION || !confirmSelection(fc)) {
				return;
			}
			path = fc.getSelectedFile().getPath();
			if (!path.toLowerCase().endsWith(".html") && !path.toLowerCase().endsWith(".htm")) {
				path += ".html";
			}
		}
		File out = new File(path).getAbsoluteFile();
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}

		UbiDocument doc;
		int from;
		int to;
		if (viewer.isURF && viewer.document != null) {
			doc = viewer.document;
			from = Math.max(1, startPage);
			to = endPage <= 0 ? doc.getPageCount() : Math.min(endPage, doc.getPageCount());
		} else {
			UrfExportTask task = new UrfExportTask(viewer, frame, context, startPage, endPage, pageWidth, pageHeight,
					marginRight, marginBottom, marginLeft, marginTop, scale, exportType);
			task.alternateMode = true;
			doc = task.makeDocument(out.getPath());
			from = 1;
			to = doc.getPageCount();
		}
		if (to < from) {
			throw new IOException("HTML export: no page to write");
		}
		doc.pageBreaks = viewer.isHtmlPageBreak;

		ReportContext content = doc.getContent();
		boolean inline = "HTML_HANDY".equalsIgnoreCase(exportType);
		String dir = out.getParent() == null ? "" : out.getParent() + File.separator;
		if (inline || !dir.equals(content.basePath)) {
			// pictures kept elsewhere (or read for embedding) need their full path
			content.resolveImagePaths();
		}
		String direction = "ar".equals(Locale.getDefault().getLanguage()) ? "Arabic" : "";

		if ("HTML".equalsIgnoreCase(exportType)) {
			HtmlPageWriter w = new HtmlPageWriter(doc, content, out.getPath(), inline);
			w.setDirection(direction);
			w.writeHtml(from, to, false);
		} else {
			HtmlReportWriter w = new HtmlReportWriter(doc, content, out.getPath(), inline);
			w.setLanguage(direction);
			w.write(from, to, true);
		}
	}

	private static String baseName(String name) {
		if (name == null) {
			return "report";
		}
		name = new File(name).getName();
		return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}
}
