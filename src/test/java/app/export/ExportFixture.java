package app.export;

import builder.FormBuilder;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;

import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * The form of the Export*Test classes and the export run the way UbiViewer.exportReport runs it
 * (ReportExportController.exportFormat on the form's context, the output path on the viewer).
 * The form has two A5 pages: page 1 a header (text and a line) over two detail rows, page 2 (a
 * page break) the header over a summary with a filled, outlined rectangle and a text.
 */
final class ExportFixture {
	private ExportFixture() {
	}

	static String form(String orientation) {
		return "<form name=\"stock\"><page paper=\"A5\" orientation=\"" + orientation + "\" marginLeft=\"20\""
				+ " marginTop=\"20\" marginRight=\"20\" marginBottom=\"20\"/>"
				+ "<dbinfos><dbinfo name=\"d\"><field name=\"NAME\"/><field name=\"QTY\" type=\"NUMBER\"/>"
				+ "<row><v>Apple</v><v>3</v></row><row><v>Pear</v><v>12</v></row></dbinfo></dbinfos><bands>"
				+ "<band kind=\"header\" height=\"30\"><text x=\"0\" y=\"0\" width=\"200\" height=\"16\""
				+ " value=\"Stock p${page}/${pages}\" bold=\"true\"/>"
				+ "<line x=\"0\" y=\"22\" width=\"300\" height=\"0\" lineWidth=\"2\"/></band>"
				+ "<band kind=\"detail\" data=\"d\" height=\"16\"><text x=\"0\" y=\"1\" width=\"150\" height=\"14\" value=\"${NAME}\"/>"
				+ "<text x=\"160\" y=\"1\" width=\"80\" height=\"14\" value=\"${QTY}\" align=\"right\"/></band>"
				+ "<band kind=\"summary\" height=\"60\" pageBreak=\"true\">"
				+ "<rect x=\"0\" y=\"4\" width=\"300\" height=\"30\" lineWidth=\"1\" background=\"#3366CC\"/>"
				+ "<text x=\"10\" y=\"40\" width=\"200\" height=\"14\" value=\"Total 15 합계\"/></band></bands></form>";
	}

	/** Exports the form (portrait unless landscape) as type to dir/name; setup adjusts the viewer first. */
	static Path export(Path dir, String type, String name, boolean landscape, Consumer<UbiViewer> setup) throws Exception {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.jrfFileName = "stock.jrf";
		if (setup != null) {
			setup.accept(viewer);
		}
		ExportContext ctx = new FormBuilder(viewer).buildFromString(form(landscape ? "Landscape" : "Portrait"));
		viewer.context = ctx;
		viewer.outputPath = dir.resolve(name).toString();
		new ReportExportController(viewer, null).exportFormat(ctx, ctx.layoutPageCount, type);
		return dir.resolve(name);
	}

	/** A viewer holding the portrait form as its context and dir/name as its output path, for a job started on a page range. */
	static UbiViewer viewer(Path dir, String name) throws Exception {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.jrfFileName = "stock.jrf";
		viewer.context = new FormBuilder(viewer).buildFromString(form("Portrait"));
		viewer.outputPath = dir.resolve(name).toString();
		return viewer;
	}
}
