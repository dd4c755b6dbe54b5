/*
 * Writes report pages into one .xls workbook. It first picks the target path, from the save dialog
 * or viewer.outputPath, and builds PageSettings from the context's print settings. It then walks
 * pages 1..endPage: pages before startPage are only laid out on a scratch image, and the others
 * are recorded through a PageRecorder into a RecordingGraphics that places each page below the
 * rows already used. After each page a progress marker goes to the viewer's socket output, and at
 * the end the workbook is finished under the class-wide lock.
 */
package app.export;

import com.quadebex.common.util.ListUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import document.DocumentWriter;
import document.PageSettings;
import document.PdfUtil;

import form.ExportContext;

import imaging.PageRecorder;
import imaging.RecordingGraphics;

import sql.parse.Log;
import ui.ExtensionFileFilter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.poi.ss.usermodel.PrintSetup;

/**
 * Excel (.xls) export job for the formats Excel, EXCEL_NO, Excel_NO_FOR, EXCEL_NO_OMIT and
 * EXCEL_NO_OMIT_FOR. The pages are drawn one below the other on one sheet of a BIFF8 workbook
 * (POI HSSF): texts become cells on a grid made of the edges of what is drawn, rectangles and
 * lines become shapes, images pictures. adjustPage (the viewer's adjustpage option) fits the
 * printed sheet to the paper width.
 */
public class ExcelExporter extends ExportJobBase {

	/** Static, so every instance serialises its save on one object. */
	static Object lock = new Object();
	/**
	 * Set once by the constructor and read only in export(), where true asks PageSettings to fit
	 * one page wide and any number of pages tall.
	 */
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
		String filePath = viewer.outputPath;
		// Drops the last extension only, so "sales.v2.jrf" gives "sales.v2", which is used for the
		// dialog's default name and as the fallback sheet name.
		String baseName = viewer.getJrfFileName();
		if (baseName.indexOf(".") != -1) {
			baseName = baseName.substring(0, baseName.lastIndexOf("."));
		}
		File selected;
		if (filePath == null) {
			JFileChooser chooser = new JFileChooser();
			ExtensionFileFilter filter = new ExtensionFileFilter(".xls", "Microsoft Excel Files(*.xls)");
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
			chooser.setDialogTitle("Save Result xls");
			chooser.setApproveButtonText("Save");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), baseName + ".xls"));
			// A cancelled dialog, or a refused overwrite, returns quietly: no file is written and
			// no exception is thrown.
			if (chooser.showSaveDialog(viewer.viewerFrame) != JFileChooser.APPROVE_OPTION || !confirmSelection(chooser)) {
				return;
			}
			selected = chooser.getSelectedFile();
		} else {
			selected = new File(filePath);
		}
		// "out.xls" and "out" are written as "out.xls"
		String path = selected.getPath();
		// The check ignores case, so "OUT.XLS" is cut to "OUT" and written as "OUT.xls".
		if (path.toLowerCase().endsWith(".xls")) {
			path = path.substring(0, path.length() - 4);
		}
		path = path + ".xls";

		try {
			// Overrides the scale given to the constructor, so every page is recorded at 1:1.
			scale = 1.0;
			// The 10x10 image only supplies a Graphics2D for pages that are laid out but not
			// exported, and a base image for the recording graphics.
			BufferedImage scratch = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
			String sheetName = viewer.sheetName == null || viewer.sheetName.equals("") ? baseName : viewer.sheetName;
			DocumentWriter writer = new DocumentWriter(DocumentWriter.XLS, path, sheetName);
			PageSettings settings = new PageSettings();
			String orientation = context.getPrintSettings().getOrientation();
			if (orientation != null && orientation.equalsIgnoreCase("Landscape")) {
				settings.setOrientation("landscape");
			}
			String paper = context.getPrintSettings().getPaperName();
			if ("A5".equalsIgnoreCase(paper)) {
				settings.setPaperSize(PrintSetup.A5_PAPERSIZE);
			} else if ("A3".equalsIgnoreCase(paper)) {
				settings.setPaperSize(PrintSetup.A3_PAPERSIZE);
			} else if ("Letter".equalsIgnoreCase(paper)) {
				settings.setPaperSize(PrintSetup.LETTER_PAPERSIZE);
			} else if ("Legal".equalsIgnoreCase(paper)) {
				settings.setPaperSize(PrintSetup.LEGAL_PAPERSIZE);
			}
			settings.setTopMargin(PdfUtil.convertMargin(marginTop));
			settings.setBottomMargin(PdfUtil.convertMargin(marginBottom));
			settings.setLeftMargin(PdfUtil.convertMargin(marginLeft));
			settings.setRightMargin(PdfUtil.convertMargin(marginRight));
			if (adjustPage) {
				settings.setFitToPage(1, 0);
			}
			writer.setPageSettings(settings);

			int[] columnWidths = new int[0];
			// URF documents draw themselves, so the renderer is not asked for widths and the list
			// stays empty.
			if (!viewer.isURF) {
				columnWidths = context.getRenderer().getColumnWidths(context, -1, 0, columnWidths);
			}
			ArrayList columns = ListUtil.toList(columnWidths == null ? new int[0] : columnWidths);
			RecordingGraphics sheet = new RecordingGraphics(writer, scratch, (int) printableWidth, (int) printableHeight, columns);
			PageRecorder recorder = new PageRecorder(sheet, columns);
			int rows = 0;
			int total = endPage - startPage + 1;
			// Starts at 1, not startPage, so that pages before the range still pass through the
			// renderer, with the draw flag false, before the exported ones.
			for (int page = 1; page <= endPage; page++) {
				if (!viewer.isURF) {
					context.pageCache = new Hashtable();
					context.currentPage = page;
				}
				if (page < startPage) {
					if (!viewer.isURF) {
						context.getRenderer().drawPage(context, (Graphics2D) scratch.getGraphics(), 0, false, scale, 0, 0);
					}
				} else {
					// While the viewer is still loading, this polls every 10 ms with no time
					// limit, so a page that never loads blocks the export here.
					if (viewer.loading) {
						while (!viewer.loader.isPageLoaded(page)) {
							Thread.sleep(10L);
						}
					}
					if (viewer.isDebug) {
						System.out.println("Exporting  : Page " + page + " / " + total);
					}
					// each page goes below the rows of the pages before it
					sheet.setOffset(rows);
					if (viewer.isURF) {
						if (viewer.document != null) {
							viewer.document.renderPage(recorder, scale, page);
						}
					} else {
						drawMasterPage(recorder, page);
						context.getRenderer().drawPage(context, recorder, 0, true, scale, 0, 0);
					}
					PageRecorder.flush(recorder).drawPage();
					// The value getPageCount() returns after this page becomes the row offset of
					// the next page.
					rows = sheet.getPageCount();
					if (viewer.loading) {
						viewer.deleteDocumentPage(page);
						Thread.sleep(3L);
					}
				}
				if (viewer.socketOutput != null) {
					// Sent for every page in the loop, including skipped ones: with startPage 3
					// the markers "^page#1" and "^page#2" are still written.
					viewer.socketOutput.write(("^page#" + page).getBytes("UTF-8"));
					viewer.socketOutput.flush();
				}
			}
			// The lock is static, so two Excel jobs never finish their workbooks at the same time.
			synchronized (lock) {
				writer.finish();
			}
		} catch (IOException | InterruptedException | RuntimeException e) {
			// Logged with the "ExportXls" prefix and rethrown unchanged; the debug message below
			// is printed only after success.
			Log.error("ExportXls : " + e.getMessage());
			throw e;
		}
		if (viewer.isDebug) {
			System.out.println("Excel Exporting finished..");
		}
	}
}
