/*
 * Writes the pages of an HwpReportView into a single .hwp file through HwpDocumentWriter, at a
 * given path or at one picked in a save dialog. export() settles the base path and extension and
 * builds the writer from the view's page, printable and margin sizes. It then walks pages 1 to
 * endPage, lays out pages before startPage on a scratch image, and writes the rest. Progress can
 * be reported to a socket, and the document is finished under HwpReportView.lock.
 */
package app.export;

import hwp.HwpDocumentWriter;
import hwp.HwpPageWriter;
import ui.ExtensionFileFilter;
import sql.parse.Log;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * HWP 변환
 *
 */
class HwpExporter {

	/**
	 * The view's graphics are replaced with the writer's graphics for the duration of the export.
	 */
	final HwpReportView view;
	/**
	 * Null means the target is chosen in a save dialog.
	 */
	String filePath = null;
	
	public HwpExporter(HwpReportView view, String filePath) {
		this.view = view;
		this.filePath = filePath;
	}
	
	public final void run() throws IOException,InterruptedException {
		export();
	}
	
	public final void export() throws IOException,InterruptedException {

		String fileName = view.viewer.getJrfFileName();		
		if(fileName.indexOf(".") != -1) {
		   	 fileName = fileName.substring(0, fileName.lastIndexOf("."));
		  }

		int fileChooserResult = 0;
		
		JFileChooser fileChooser = null;
		ExtensionFileFilter filter = null;

		if(filePath  == null) {
			fileChooser = new JFileChooser(); 
			fileChooser.resetChoosableFileFilters();
			filter = new ExtensionFileFilter(".hwp", "Hwp Files(*.hwp)");
					
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);
			fileChooser.setDialogTitle("Save Result HWP");
			fileChooser.setApproveButtonText("Save");
			fileChooser.setApproveButtonToolTipText("Save HWP");
			fileChooser.setApproveButtonMnemonic('s');
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			fileChooser.rescanCurrentDirectory();

			String ext = ((ExtensionFileFilter)fileChooser.getFileFilter()).getExtension();
			// Suggests the report name without its last extension plus .hwp.
			fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName + ext));
			fileChooserResult = fileChooser.showSaveDialog(view.viewer.viewerFrame);
		}

		if(filePath  != null || (filePath  == null && fileChooserResult == JFileChooser.APPROVE_OPTION) ) {
			File selectedFile = null;
			String selectedExtension = null;

			if(filePath  == null) {
				 if (! view.confirmSelection(fileChooser)) {
					return;
				 }
				 selectedFile = fileChooser.getSelectedFile();
				 // Passes .hwp to chosenExtension as the fallback.
				 selectedExtension = view.chosenExtension(fileChooser, ".hwp");
			}else {
				selectedFile = new File(filePath);
				// A given path is always written with .hwp.
				selectedExtension = ".hwp";
			}

			String oldFilePath = selectedFile.getPath();

			// Strips a matching ending, so report.hwp gives base report and is written back as
			// report.hwp.
			if (oldFilePath.lastIndexOf(".") != -1
					&& oldFilePath.substring(oldFilePath.lastIndexOf("."),
							oldFilePath.length()).equals(selectedExtension)) {
				oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
			} 
			else if (oldFilePath.lastIndexOf(".") != -1
					&& oldFilePath.substring(oldFilePath.lastIndexOf("."),
							oldFilePath.length()).equals(".hwp")) {
				selectedExtension = ".hwp";
			}

			
			try {
				view.scale = 1;
				Image image = new BufferedImage(10,10, BufferedImage.TYPE_INT_RGB);

				if(view.viewer.isDebug) {					
					System.out.println("HWP Exporting Start..");
				}
				
				// Receives printable width and height plus left and top margins as they are, cast
				// to int.
				HwpDocumentWriter dw = new HwpDocumentWriter(oldFilePath + selectedExtension,
						(int)view.pageWidth, (int)view.pageHeight, (int)view.printableWidth,  (int)view.printableHeight, (int)view.marginLeft,(int)view.marginTop);
				
				dw.setObjectSelectable(true);

				
				// Later drawing through HwpReportView.getGraphics goes into the writer.
				HwpReportView.setGraphics(view, dw.getGraphics());

				if (view.viewer.isURF) {
					view.viewer.document.rewind();
				}

				int pageCount = view.endPage - view.startPage + 1;

				// Starts at page 1 so non-URF layout also passes over pages before startPage,
				// drawing them with the output flag off.
				for (int page = 1; page <= view.endPage; page++) {
					if (! view.viewer.isURF) {
						view.context.pageCache = new Hashtable();
						view.context.currentPage = page;
					}

					if (page < view.startPage) {
						if (! view.viewer.isURF)
							view.context.getRenderer().drawPage(view.context, (Graphics2D)image.getGraphics(), 0, false, view.scale, 0, 0);
					} else {
						// 페이지가 준비될 때까지 대기
						if( view.viewer.loading ) {
							// Waits in 10 ms steps, with no timeout, for the loader to deliver the
							// page.
							while (true) {
								if (! view.viewer.loader.isPageLoaded(page)) {
									Thread.sleep(10);
								} else {
									break;
								}
							}
						}

						if(view.viewer.isDebug)
							System.out.println( "Exporting  : Page " + page + " / " + pageCount);

						dw.startPage();

						if (view.viewer.isURF) {
							if ( view.viewer.document != null)
								view.viewer.document.renderPage(HwpReportView.getGraphics(view), view.scale, page);
						} else {
							view.drawMasterPage(HwpReportView.getGraphics(view), page);
						
							view.context.getRenderer().drawPage(view.context, HwpReportView.getGraphics(view), 0, true, view.scale, 0, 0);
						}

						((HwpPageWriter)HwpReportView.getGraphics(view)).endPage();

						// 처리한 페이지 해제
						if( view.viewer.loading ) {
							// Releases the written page from the viewer while loading is on.
							view.viewer.deleteDocumentPage(page);
							Thread.sleep(3);
						}
					}

					// 진행 페이지를 소켓으로 출력
					if(view.viewer.socketOutput  != null) {							
						// Sends ^page#N for every loop page, including pages that were skipped.
						view.viewer.socketOutput.write(("^page#"+page).getBytes("UTF-8"));
						view.viewer.socketOutput.flush();
					}
				}
				
				// HwpDocumentWriter의 finish를 동기화 함.
				synchronized(HwpReportView.lock) {
					// HwpReportView.lock is static, so it is shared by every instance.
					dw.finish();
				}

			} catch(Exception e) {
				// Logs the message and rethrows the same exception.
				Log.error("ExportHwp : " + e.getMessage());
				throw e;
			}
		}
		if(view.viewer.isDebug)
			System.out.println( "HWP Exporting finished..");
	}
}
