package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import ui.ExtensionFileFilter;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Base of every export job that ReportExportController starts. It holds the job's inputs in the
 * order the controller passes them, and the helpers the workers share.
 */
public class ExportJobBase {
	UbiViewer viewer;
	JFrame frame;
	ExportContext context;
	int startPage;
	int endPage;
	double pageWidth;
	double pageHeight;
	double marginRight;
	double marginBottom;
	double marginLeft;
	double marginTop;
	/** The paper minus the left and right margins. */
	double printableWidth;
	/** The paper minus the top and bottom margins. */
	double printableHeight;
	/** Workers set it (1.0, the image scale, ...) before they draw. */
	double scale;
	/** The format string the job was started with. */
	String exportType;

	protected ExportJobBase(UbiViewer viewer, JFrame frame, ExportContext context, int startPage, int endPage,
			double pageWidth, double pageHeight, double marginRight, double marginBottom, double marginLeft,
			double marginTop, double scale, String exportType) {
		this.viewer = viewer;
		this.frame = frame;
		this.context = context;
		this.startPage = startPage;
		this.endPage = endPage;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.printableWidth = pageWidth - marginLeft - marginRight;
		this.printableHeight = pageHeight - marginTop - marginBottom;
		this.scale = scale;
		this.exportType = exportType;
	}

	/**
	 * Runs the job. Jobs override this, or override runExport() and keep this one.
	 */
	public void export() throws print.PrintException, IOException, InterruptedException {
		runExport();
	}

	/** The hook export() runs. It does nothing here. */
	public void runExport() throws IOException, InterruptedException {
	}

	/**
	 * Draws the master report's page on g, when there is a master, for the body to be drawn over
	 * it: the master is prepared, moved to page and given the body's page info, and its "MP" item
	 * goes back to index 0 for the next page.
	 */
	void drawMasterPage(Graphics2D g, int page) {
		ExportContext master = viewer.masterContext;
		if (master == null) {
			return;
		}
		master.getRenderer().drawMasterPage(master, g, page, context.pageInfo, scale);
	}

	/**
	 * Called after the save dialog was approved: false when nothing is selected; for an existing
	 * file the user is asked whether to overwrite it.
	 */
	boolean confirmSelection(JFileChooser chooser) {
		if (chooser == null) {
			return false;
		}
		File file = chooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			int answer = JOptionPane.showConfirmDialog(chooser, file.getName() + " already exists. Overwrite it?",
					"Save", JOptionPane.YES_NO_OPTION);
			return answer == JOptionPane.YES_OPTION;
		}
		return true;
	}

	/**
	 * The extension of the filter chosen in the approved save dialog, or dflt when the user chose
	 * the dialog's own all-files filter, which has no extension.
	 */
	String chosenExtension(JFileChooser chooser, String dflt) {
		FileFilter filter = chooser.getFileFilter();
		return filter instanceof ExtensionFileFilter ? ((ExtensionFileFilter) filter).getExtension() : dflt;
	}

	/**
	 * Writes basePath + ".zip" holding the listed files, each under its own file name, and deletes
	 * the listed files once they are in. Returns false when the archive could not be written.
	 */
	boolean zipFiles(String basePath, Vector<String> files) {
		File zipFile = new File(basePath + ".zip");
		byte[] buf = new byte[8192];
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (int i = 0; i < files.size(); i++) {
				File f = new File(files.elementAt(i));
				zos.putNextEntry(new ZipEntry(f.getName()));
				try (FileInputStream in = new FileInputStream(f)) {
					int n;
					while ((n = in.read(buf)) != -1) {
						zos.write(buf, 0, n);
					}
				}
				zos.closeEntry();
			}
		} catch (IOException e) {
			System.out.println("zipFiles : " + e.getMessage());
			zipFile.delete();
			return false;
		}
		for (int i = 0; i < files.size(); i++) {
			new File(files.elementAt(i)).delete();
		}
		return true;
	}
}
