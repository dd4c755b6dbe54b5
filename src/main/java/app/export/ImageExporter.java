/*
 * Renders the pages of an ImageReportView into raster images and saves them as JPEG, GIF, PNG, BMP
 * or TIFF, optionally zipping the results. export() picks the target through a dialog or a given
 * path. It then sets scale, page size and margins on the view according to format and compression.
 * For pages 1 to endPage it draws each chosen page onto a fresh white BufferedImage stored on the
 * view. Non-TIFF pages become one file each, while TIFF pages are saved either page by page or
 * together as one multi-page file after the loop. Every file written is collected for
 * view.zipFiles when zip export is on.
 */
package app.export;

import Acme.JPM.Encoders.GifEncoder;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import lombok.SneakyThrows;
import tiff.TiffEncoder;
import ui.ExtensionFileFilter;
import sql.parse.Log;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.swing.JFileChooser;

/**
 * 이미지 변환 
 *
 */
class ImageExporter {

	/**
	 * Its page size, margins, scale, image and graphics are overwritten during export.
	 */
	final ImageReportView view;
	/**
	 * Null means the target is chosen in a save dialog.
	 */
	String filePath = null;
	
	public ImageExporter(ImageReportView view, String filePath) {
		this.view = view;
		this.filePath = filePath;
	}
	
	public final void run() {
		export();
	}
	
	/**
	 * Lombok's SneakyThrows lets the IOException and InterruptedException thrown inside escape
	 * without a throws clause.
	 */
	@SneakyThrows
	@SuppressWarnings("unchecked")
	private void export() {
	 
		String fileName = view.viewer.getJrfFileName();		
		if(fileName.indexOf(".") != -1) {
		   	 fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		
		int fileChooserResult = 0;
		
		JFileChooser fileChooser = null;
		ExtensionFileFilter filter = null;
		
		if(filePath == null) {
			fileChooser = new JFileChooser(); 
			
			fileChooser.resetChoosableFileFilters();

			filter = new ExtensionFileFilter(".jpg", "jpg image files (*.jpg)");			
			fileChooser.addChoosableFileFilter(filter);
			
			filter = new ExtensionFileFilter(".gif", "gif image files (*.gif)");
			fileChooser.addChoosableFileFilter(filter);
			
			fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".tif", "tiff image files (*.tif)"));
			
			// filter now refers to the GIF filter, so GIF is preselected and the suggested name
			// ends in .gif.
			fileChooser.setFileFilter(filter);
			fileChooser.setDialogTitle("Save Result Images");
			fileChooser.setApproveButtonText("Save");
			fileChooser.setApproveButtonToolTipText("Save Images");
			fileChooser.setApproveButtonMnemonic('s');
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			fileChooser.rescanCurrentDirectory();
			
			String ext = ((ExtensionFileFilter)fileChooser.getFileFilter()).getExtension();
			fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName + ext));
			fileChooserResult = fileChooser.showSaveDialog(view.viewer.viewerFrame);
		}

		if( filePath  != null || (filePath  == null && fileChooserResult == JFileChooser.APPROVE_OPTION) ) {
			File selectedFile = null;
			String selectedExtension = null;
		
			if(filePath == null) {
				if (! view.confirmSelection(fileChooser)) {
					return;
				}
				selectedFile = fileChooser.getSelectedFile();
				// The fallback is the GIF filter's extension.
				selectedExtension = view.chosenExtension(fileChooser, filter.getExtension());
			} else {
				selectedFile = new File(filePath);
				// With a given path, the extension is everything from the last dot, lowercased, so
				// Out.TIF gives .tif.
				selectedExtension = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();
			}	
			String oldFilePath = selectedFile.getPath();

			// A matching extension, or a .jpg, .gif or .tif ending, is stripped and becomes the
			// extension, e.g. scan.tif chosen as .gif gives base scan and extension .tif.
			if (oldFilePath.lastIndexOf(".") != -1 
					&& oldFilePath.substring(oldFilePath.lastIndexOf("."), oldFilePath.length()).equals(selectedExtension)) {
				oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
			}
			else if (oldFilePath.lastIndexOf(".") != -1 
					&& oldFilePath.substring(oldFilePath.lastIndexOf("."), oldFilePath.length()).equals(".jpg")) {
				selectedExtension = ".jpg";
				oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
			} else if (oldFilePath.lastIndexOf(".") != -1 
					&& oldFilePath.substring(oldFilePath.lastIndexOf("."), oldFilePath.length()).equals(".gif")) {
				selectedExtension = ".gif";
				oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
			} else if (oldFilePath.lastIndexOf(".") != -1 
					&& oldFilePath.substring(oldFilePath.lastIndexOf("."), oldFilePath.length()).equals(".tif")) {
				selectedExtension = ".tif";
				oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
			}
			
			if(view.viewer.isDebug) {
				System.out.println("Image Exporting Start..");
			}
			
			int pageCount = view.endPage - view.startPage + 1;
			
			// TIFF with GROUP3_2D uses a fixed raster of 1728 by 2296 pixels at scale 2.72, with
			// width and height swapped when the orientation is exactly Landscape.
			if (selectedExtension.equalsIgnoreCase(".tif") 
					&& view.viewer.imageCompression.equalsIgnoreCase("GROUP3_2D")) {
				view.scale = 2.72;
				
			  	String pageOrientation = view.context.getPrintSettings().getOrientation();   
			 
			  	if(pageOrientation.equals("Landscape")) {
			  		view.pageWidth = 2296;
			  		view.pageHeight = 1728;
			  	}else {
		  			view.pageWidth = 1728;
		  			view.pageHeight = 2296;
			  	}
				
				// The margins are scaled so that they are in raster pixels like the page.
				view.marginLeft *= view.scale;
				view.marginTop *= view.scale;
				
			} 
			else {
				// The view's fields are changed in place, e.g. a 595 x 842 page at imageScale 2.0
				// becomes a 1190 x 1684 image.
				view.scale = view.viewer.imageScale;
			  	view.pageWidth *= view.scale;
			  	view.pageHeight *= view.scale;
			  				  	
			  	view.marginLeft *= view.scale;
			  	view.marginTop *= view.scale;
		  	}    
			
			// Stays null unless zip export is on, and every later use checks the same flag.
			Vector<String> zipFileList = null;
			if (view.viewer.isZipExportFile) {
				zipFileList = new Vector<String>();
			}
			
			// Created only for exactly .tif; the TIFF branches below rely on that.
			Vector<BufferedImage> tiffImageList = null;
			if (selectedExtension.equals(".tif")) {
				tiffImageList = new Vector<BufferedImage>();
			}
			
			for(int page = 1; page <= view.endPage; page++) {
				// The page cache and current page are reset for every page, including URF pages.
				view.context.pageCache = new Hashtable();
				view.context.currentPage = page;
			
			    if (page < view.startPage) {
				  // Skipped non-URF pages are laid out with the output flag off onto whatever
				  // graphics the view holds at that moment.
				  if (! view.viewer.isURF)
					view.context.getRenderer().drawPage(view.context, ImageReportView.getGraphics(view), 0, false, view.scale, 0, 0);
				} else {
					// 페이지가 준비될 때까지 대기
					if( view.viewer.loading ) {
						// Waits in 10 ms steps, with no timeout, until the loader reports the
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
						System.out.println("Exporting  : Page " + page + " / " + pageCount);
				  
					// The GROUP4 and GROUP3_2D TIFF compressions use RGB images, GIF uses an
					// indexed-colour image, and every other case uses RGB.
					if (selectedExtension.equals(".tif") 
							&& ( view.viewer.imageCompression.equalsIgnoreCase("GROUP4") || view.viewer.imageCompression.equalsIgnoreCase("GROUP3_2D") )) {
						
						ImageReportView.setImage(view, new BufferedImage((int)view.pageWidth, (int)view.pageHeight, BufferedImage.TYPE_INT_RGB));
					} 
					else if (selectedExtension.equals(".gif") ) {
						
						ImageReportView.setImage(view, new BufferedImage((int)view.pageWidth, (int)view.pageHeight, BufferedImage.TYPE_BYTE_INDEXED));
					} else {
						
						ImageReportView.setImage(view, new BufferedImage((int)view.pageWidth, (int)view.pageHeight, BufferedImage.TYPE_INT_RGB));
					}

					// The image is filled white first, because a new RGB raster starts out black.
					Graphics g = ImageReportView.getImage(view).getGraphics();
					g.setColor(Color.white); 
					g.fillRect(0, 0, (int)view.pageWidth, (int)view.pageHeight);
					ImageReportView.setGraphics(view, (Graphics2D)g);
				
					// Moves the origin by the scaled left and top margins so page content starts
					// inside them.
					ImageReportView.getGraphics(view).translate(view.marginLeft, view.marginTop);
										
					if (view.viewer.isURF) {
						if ( view.viewer.document != null)
							view.viewer.document.renderPage(ImageReportView.getGraphics(view), view.scale, page);
					} else {
						view.drawMasterPage(ImageReportView.getGraphics(view), page);
					
						view.context.getRenderer().drawPage(view.context, ImageReportView.getGraphics(view), 0, true, view.scale, 0, 0);
					}
					
					if (selectedExtension.equals(".tif")){
						tiffImageList.add(ImageReportView.getImage(view));
						
						// In per-page mode the list holds only the current page, because it is
						// cleared after each save.
						if (view.viewer.isTiffPerPage) {
							
							try {
								String newFilePath = "";

								// A single-page range writes base plus extension; otherwise the
								// suffix counts from startPage, so startPage 3 and page 4 give
								// out_2.tif.
								if(view.startPage == view.endPage) {
									newFilePath = oldFilePath + selectedExtension;
								} else{
									newFilePath = oldFilePath + "_"+(page-view.startPage+1) + selectedExtension;
								}
								
								FileOutputStream fos = new FileOutputStream(newFilePath);								
								
								// The compression name is matched without regard to case, and
								// unknown names fall back to PackBits.
								if(view.viewer.imageCompression.equalsIgnoreCase("GROUP4")) {
									TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_CCITT_T_6, 200);
								}
								else if(view.viewer.imageCompression.equalsIgnoreCase("GROUP3_2D")) {
									TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_CCITT_T_4, 200); 
								}
								else if(view.viewer.imageCompression.equalsIgnoreCase("PACKBITS")) {								
									TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_PACKBITS, 200);
								}
								else if(view.viewer.imageCompression.equalsIgnoreCase("JPEG_TTN2")) {								
									TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_JPEG, 200);
								}
								else if(view.viewer.imageCompression.equalsIgnoreCase("NONE")) {								
									TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_NONE, 200);
								}
								else {
									// Default
									TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_PACKBITS, 200);
								}
								
								fos.close();

								tiffImageList.clear();
								
								if (view.viewer.isZipExportFile) {
									zipFileList.add(newFilePath);
								}
								
							} catch (Exception e) {
								// TIFF save failures are only logged, and the loop continues with
								// the next page.
								Log.error("ExportImage : " + e.getMessage());
							}
						}
					} else {
						try {
							String newFilePath = "";

							if(view.startPage == view.endPage) {
								newFilePath = oldFilePath + selectedExtension;
							} else{
								newFilePath = oldFilePath + "_"+(page-view.startPage+1) + selectedExtension;
							}
							
							FileOutputStream fos = new FileOutputStream(newFilePath);

							if (selectedExtension.equals(".gif") ) {
								
								try {	
									// If GIF encoding fails, the partial file is closed and
									// deleted, a hint to use JPG is printed, and break ends the
									// loop, so later pages are not exported.
									GifEncoder enc = new GifEncoder(ImageReportView.getImage(view), fos);
									enc.encode();
								} catch(Exception e) {
									fos.close();
									
									// 만들어진 파일 삭제
									File file = new File(newFilePath);
									if(file.exists()) {
										file.delete();
									}
									
									System.out.println("Too Many Colors for a GIF format. Change to JPG format please.");
									break;
								}
							}
							else if(selectedExtension.equals(".jpg")) {

								// Encodes with the com.sun JPEG codec at quality 1.0, and the true
								// flag forces baseline output.
								JPEGImageEncoder jpegImgEnc = JPEGCodec.createJPEGEncoder(fos);
								JPEGEncodeParam jpegEnc = JPEGCodec.getDefaultJPEGEncodeParam(ImageReportView.getImage(view));
								jpegEnc.setQuality(1.0f, true);
	
								jpegImgEnc.encode(ImageReportView.getImage(view), jpegEnc);

							} 
							else if (selectedExtension.equals(".png") ) {
								ImageIO.write(ImageReportView.getImage(view), "png", fos);

							}else if (selectedExtension.equals(".bmp") ) {
								ImageIO.write(ImageReportView.getImage(view), "bmp", fos);
							}
							
							fos.close();
							
							if (view.viewer.isZipExportFile) {
								zipFileList.add(newFilePath);
							}
						} catch (Exception e) {
							Log.error("ExportImage : " + e.getMessage());
							// Other write failures are logged and rethrown, which ends the export.
							throw e;
						}
					}
					
					// 처리한 페이지 해제
					if( view.viewer.loading ) {
						// Frees the finished page from the viewer while loading is on, then pauses
						// 3 ms.
						view.viewer.deleteDocumentPage(page);
						Thread.sleep(3);
					}
				}
			}
			
			// When TIFF is not saved per page, all collected pages go into one file at base +
			// .tif; an empty list writes nothing.
			if (!view.viewer.isTiffPerPage) {
				if (selectedExtension.equals(".tif")) {
					if (tiffImageList.size() > 0) {
						
						try {
							String newFilePath = "";
								newFilePath = oldFilePath + selectedExtension;

							FileOutputStream fos = new FileOutputStream(newFilePath);
							
							if(view.viewer.imageCompression.equalsIgnoreCase("GROUP4")) {
								TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_CCITT_T_6, 200);
							}
							else if(view.viewer.imageCompression.equalsIgnoreCase("GROUP3_2D")) {
								TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_CCITT_T_4, 200); 
							}
							else if(view.viewer.imageCompression.equalsIgnoreCase("PACKBITS")) {								
								TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_PACKBITS, 200);
							}
							else if(view.viewer.imageCompression.equalsIgnoreCase("JPEG_TTN2")) {								
								TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_JPEG, 200);
							}
							else if(view.viewer.imageCompression.equalsIgnoreCase("NONE")) {								
								TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_NONE, 200);
							}
							else {
								// Default
								TiffEncoder.save(tiffImageList, fos, BaselineTIFFTagSet.COMPRESSION_PACKBITS, 200);
							}
							fos.close();
							
							tiffImageList.clear();
							
							if (view.viewer.isZipExportFile) {
								zipFileList.add(newFilePath);
							}
						} catch (Exception e) {
							Log.error("ExportImage : " + e.getMessage());
						}
					}
				}
			}
			
			
			if(view.viewer.isZipExportFile) 
			{
				if (zipFileList.size() > 0) 
				{
					// The list is cleared only when zipFiles reports success.
					if (view.zipFiles(oldFilePath , zipFileList) ) 
					{
						zipFileList.clear();
					}
				}
			}
			// 이미지의 경우 Clip 설정 
			ImageReportView.getGraphics(view).setClip(0, 0, (int)view.printableWidth, (int)view.printableHeight);
			if(view.viewer.isDebug)
				System.out.println("Image Exporting finished..");
			
		}
	}
	
}
