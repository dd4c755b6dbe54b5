/*
 * Writes the pages of an HmlView into one document file with a .hml or .hwp extension through
 * HmlDocumentWriter. The target is either a path given up front or, when that path is null, a file
 * picked in a save dialog. export() first settles a base path and extension, then builds the
 * writer from the view's page size and margins and points the view's graphics at the writer. It
 * then walks pages 1 to endPage: pages before startPage are only laid out on a scratch image, and
 * the rest are drawn between startPage and endPage calls. The document is finished while holding
 * HmlView.lock.
 */
package app.export;

import hml.HmlDocumentWriter;
import hml.HmlPageWriter;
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
 * HML 변환
 *
 */
class HmlExporter {

	/**
	 * Supplies page geometry, page range, render context and viewer settings; export() replaces
	 * its graphics with the writer's graphics.
	 */
	final HmlView view;
	/**
	 * When null, export() asks for the target in a save dialog; otherwise this path is used, with
	 * its extension adjusted.
	 */
	String filePath = null;
	
	public HmlExporter(HmlView view, String filePath) {
		this.view = view;
		this.filePath = filePath;
	}
	
	public final void run() throws IOException,InterruptedException {
		export();
	}
	
	@SuppressWarnings("unchecked")
	public final void export() throws IOException,InterruptedException {

		//------------------------------------------------------------------
		// 파일명을 설정한다
		//------------------------------------------------------------------
		String fileName = view.viewer.getJrfFileName();		
		// Drops the last extension of the report name for the suggested file name, e.g. a.b.c
		// becomes a.b.
		if(fileName.indexOf(".") != -1) {
		   	 fileName = fileName.substring(0, fileName.lastIndexOf("."));
		  }

		// Read only when filePath is null, because the test below checks filePath first.
		int fileChooserResult = 0;

		JFileChooser fileChooser = null;
		ExtensionFileFilter filter = null;

		if(filePath  == null) {
			fileChooser = new JFileChooser(); 
			
			fileChooser.resetChoosableFileFilters();
			filter = new ExtensionFileFilter(".hml", "HWPML Files(*.hml)");
			
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);
			fileChooser.setDialogTitle("Save Result hwpml");
			fileChooser.setApproveButtonText("Save");
			fileChooser.setApproveButtonToolTipText("Save hwpml");
			fileChooser.setApproveButtonMnemonic('s');
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			fileChooser.rescanCurrentDirectory();

			// The only filter is the .hml one, so the suggested file is the base name plus .hml in
			// the chooser's current directory.
			String ext = ((ExtensionFileFilter)fileChooser.getFileFilter()).getExtension();
			fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName + ext));
			fileChooserResult = fileChooser.showSaveDialog(view.viewer.viewerFrame);
		}

		// Continues for a given path or for a dialog closed with Save; any other dialog result
		// skips straight to the debug finish message.
		if( filePath  != null || (filePath  == null && fileChooserResult == JFileChooser.APPROVE_OPTION) ) {
			File selectedFile = null;
			String selectedExtension = null;

			if(filePath  == null) {
				 // Returning here also skips the debug finish message.
				 if (! view.confirmSelection(fileChooser)) {
					return;
				 }
				 selectedFile = fileChooser.getSelectedFile();
				 selectedExtension = view.chosenExtension(fileChooser, ".hml");
			}else {
				// With a given path the extension comes from htmlType: hwp in any case gives .hwp,
				// any other value gives .hml.
				selectedFile = new File(filePath);
				// 한글 또는 HWPML 형식
				if(view.viewer.htmlType.equalsIgnoreCase("hwp")) {
					selectedExtension = ".hwp";
				} else {
					selectedExtension = ".hml";
				}
			}

			// Becomes the base path without extension; the file written is oldFilePath +
			// selectedExtension.
			String oldFilePath = selectedFile.getPath();

			// A path already ending in the chosen extension loses it, so out.hml with .hml gives
			// base out and the file is written as out.hml.
			if (oldFilePath.lastIndexOf(".") != -1
					&& oldFilePath.substring(oldFilePath.lastIndexOf("."),
							oldFilePath.length()).equals(selectedExtension)) {
				oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
			}
			else if (view.viewer.htmlType.equalsIgnoreCase("hwp")) {
				// Reached only when the ending differs from selectedExtension; for htmlType hwp, a
				// .hwp ending is stripped and .hwp becomes the extension.
				if (oldFilePath.lastIndexOf(".") != -1
						&& oldFilePath.substring(oldFilePath.lastIndexOf("."),
								oldFilePath.length()).equals(".hwp")) {
					selectedExtension = ".hwp";
					oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
				}
			} else {
				if (oldFilePath.lastIndexOf(".") != -1
						&& oldFilePath.substring(oldFilePath.lastIndexOf("."),
								oldFilePath.length()).equals(".hml")) {
					selectedExtension = ".hml";
				} 
			}
			
			try {
				view.scale = 1;
				// Throwaway 10x10 target used when pages before startPage must be laid out but not
				// written.
				Image image = new BufferedImage(10,10, BufferedImage.TYPE_INT_RGB);

				if(view.viewer.isDebug) {					
					System.out.println("HWPML Exporting Start..");
				}
				
				// Bottom and right margins are derived, e.g. height 842, printable 760 and top 40
				// give a bottom margin of 42.
				HmlDocumentWriter dw = new HmlDocumentWriter(oldFilePath + selectedExtension,
						(int)view.pageWidth, (int)view.pageHeight,
						(int)view.marginTop, (int)view.marginLeft, (int)(view.pageHeight - view.printableHeight - view.marginTop), (int)(view.pageWidth - view.printableWidth - view.marginLeft));
				dw.setObjectSelectable(true);
				dw.setTableProtect(view.viewer.hml_TableProtect);
				
				// From here, drawing through HmlView.getGraphics goes into the document writer.
				HmlView.setGraphics(view, dw.getGraphics());

				if (view.viewer.isURF) {
					view.viewer.document.rewind();
				}

				// Used only in the debug progress line; startPage 3 and endPage 5 give 3.
				int pageCount = view.endPage - view.startPage + 1;

				// Starts at page 1 rather than startPage so that non-URF layout passes over every
				// earlier page.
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
							// Polls every 10 ms with no timeout until the loader reports the page
							// as loaded.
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

						// Each written page is bracketed by startPage on the writer and endPage on
						// the page writer behind the view's graphics.
						dw.startPage();

						if (view.viewer.isURF) {
							if ( view.viewer.document != null)
								view.viewer.document.renderPage(HmlView.getGraphics(view), view.scale, page);
						} else {
							view.drawMasterPage(HmlView.getGraphics(view), page);
						
							view.context.getRenderer().drawPage(view.context, HmlView.getGraphics(view), 0, true, view.scale, 0, 0);
						}

						((HmlPageWriter)HmlView.getGraphics(view)).endPage();

						// 처리한 페이지 해제
						if( view.viewer.loading ) {
							view.viewer.deleteDocumentPage(page);
							Thread.sleep(3);
						}
					}

					// 진행 페이지를 소켓으로 출력
					if(view.viewer.socketOutput  != null) {							
						// Progress is sent for every loop page, skipped ones included, as ^page#N
						// encoded in UTF-8.
						view.viewer.socketOutput.write(("^page#"+page).getBytes("UTF-8"));
						view.viewer.socketOutput.flush();
					}
				}
				
				// HmlDocumentWriter의 finish를 동기화 함.
				synchronized(HmlView.lock) {
					// Uses a static lock, so finish calls that synchronize on HmlView.lock never
					// run at the same time.
					dw.finish();
				}

			} catch(Exception e) {
				// Any failure is logged with its message and rethrown unchanged.
				Log.error("ExportHml : " + e.getMessage());
				throw e;
			}
		}
		if(view.viewer.isDebug)
			System.out.println( "HWPML Exporting finished..");
	}

}
