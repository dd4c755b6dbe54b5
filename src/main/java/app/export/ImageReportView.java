/*
 * Export job that runs ImageExporter on itself to render report pages as image files. It holds the
 * current page image and that image's graphics, which ImageExporter replaces for every written
 * page.
 */
package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;
import sql.parse.ExportCallback;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class ImageReportView extends ExportJobBase implements ExportCallback {
		
	/**
	 * Replaced for each written page, so after an export it holds the last image created.
	 */
	private BufferedImage image;
	/**
	 * Graphics of the current image, with the origin shifted by the margins; it is null until the
	 * first page image is created.
	 */
	private  Graphics2D graphics = null;
		
	public ImageReportView(UbiViewer viewer, JFrame frame, ExportContext context
			, int startPage, int endPage, double pageWidth,
			double pageHeight, double marginRight, double marginBottom, double marginLeft, double marginTop,
			double scale, String exportType) {
		super(viewer, frame, context, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom, marginLeft, marginTop, scale, exportType);
	}

	@Override
	public final void export() {
		// Runs synchronously. A null viewer.outputPath makes the exporter ask through a save dialog.
		new ImageExporter(this, this.viewer.outputPath).run();
	}
	
	/**
	 * Static accessors give ImageExporter access to the private fields; the setters return the
	 * value they store.
	 */
	static final Graphics2D getGraphics(ImageReportView view) {
		return view.graphics;
	}
	static final BufferedImage setImage(ImageReportView view, BufferedImage image) {
		return view.image = image;
	}
	static final BufferedImage getImage(ImageReportView view) {
		return view.image;
	}
	static final Graphics2D setGraphics(ImageReportView view, Graphics2D graphics) {
		return view.graphics = graphics;
	}
}
