package com.quadebex.viewer.report.export.urf;

import com.quadebex.viewer.report.preview.EngineViewerTest;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
 * The form of the Urf*Test classes, run the way UbiService runs a form (exectype TYPE6, the
 * export type and path set by setExportParams, loadReport): two A5 pages, page 1 a header (text,
 * a line and a picture) over three detail rows, page 2 (a page break) a summary with a filled,
 * outlined rectangle and a text.
 */
final class UrfFormFixture {
	private UrfFormFixture() {
	}

	static final String FORM = "<form name=\"stock\"><page paper=\"A5\" marginLeft=\"20\" marginTop=\"20\" marginRight=\"20\" marginBottom=\"20\"/>"
			+ "<dbinfos><dbinfo name=\"d\"><field name=\"NAME\"/><field name=\"QTY\" type=\"NUMBER\"/>"
			+ "<row><v>Apple</v><v>3</v></row><row><v>Pear</v><v>12</v></row><row><v>Plum</v><v>7</v></row></dbinfo></dbinfos><bands>"
			+ "<band kind=\"header\" height=\"40\"><text x=\"0\" y=\"0\" width=\"200\" height=\"16\" value=\"Stock p${page}/${pages}\" font=\"Serif\" size=\"11\" bold=\"true\"/>"
			+ "<line x=\"0\" y=\"22\" width=\"300\" height=\"0\" lineWidth=\"2\" color=\"#CC0000\"/>"
			+ "<image x=\"320\" y=\"0\" width=\"30\" height=\"30\" src=\"logo.png\"/></band>"
			+ "<band kind=\"detail\" data=\"d\" height=\"16\"><text x=\"0\" y=\"1\" width=\"150\" height=\"14\" value=\"${NAME}\"/>"
			+ "<text x=\"160\" y=\"1\" width=\"80\" height=\"14\" value=\"${QTY}\" align=\"right\"/></band>"
			+ "<band kind=\"summary\" height=\"60\" pageBreak=\"true\">"
			+ "<rect x=\"0\" y=\"4\" width=\"300\" height=\"30\" lineWidth=\"1\" background=\"#3366CC\"/>"
			+ "<text x=\"10\" y=\"40\" width=\"200\" height=\"14\" value=\"Total 22\"/></band></bands></form>";

	/** Writes dir/stock.jrf (deflated) and its picture dir/logo.png (green). */
	static void writeForm(Path dir) throws Exception {
		try (OutputStream out = new DeflaterOutputStream(Files.newOutputStream(dir.resolve("stock.jrf")))) {
			out.write(FORM.getBytes(StandardCharsets.UTF_8));
		}
		BufferedImage logo = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				logo.setRGB(x, y, Color.green.getRGB());
		ImageIO.write(logo, "png", dir.resolve("logo.png").toFile());
	}

	/** Runs dir/stock.jrf to type at out; returns the viewer's last error ("" when fine). */
	static String run(Path dir, String type, String out) {
		return run(dir, "stock.jrf", type, out);
	}

	/** Runs the forms of dir named by forms ("a.jrf,b.jrf" merges them) to type at out. */
	static String run(Path dir, String forms, String type, String out) {
		UbiViewer v = EngineViewerTest.localViewer(dir, forms);
		v.setExportParams(type, out);
		v.loadReport();
		return v.getLastError();
	}
}
