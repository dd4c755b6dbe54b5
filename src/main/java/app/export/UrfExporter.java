/*
 * Writes report pages into a URF document through UbiDocument, either to the path given at
 * construction or to one chosen in a save dialog. Pages from 1 to endPage are rendered in order,
 * but only those from startPage on are drawn onto the document's graphics, and a new named sheet
 * may open where each master page starts. After the document closes, one export type rewrites the
 * target file: first a page count, then each numbered page file's length followed by its bytes,
 * and each page file is deleted after copying. A failure deletes the target file and rethrows.
 * When the viewer reports a destination, the local file is deleted at the end.
 */
package app.export;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.export.urf.UrfGraphics;

import ui.ExtensionFileFilter;
import text.StringCodec;
import text.StringUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * UrfExportTask 클래스에 의해 호출되며, 실제 Urf 변환을 수행하는 클래스<br>
 * @see #export()
 */
class UrfExporter {
    /**
     * When null, exportUrf asks for a location with a save dialog.
     */
    String filePath = null;

    /**
     * Supplies the viewer, context, page range, geometry and document options. It also holds the
     * graphics of the page being drawn.
     */
    final UrfExportTask owner;
    
/**
 * 생성자.<br>
 * @param task Urf 변환을 수행하게될 UrfExportTask 객체
 * @param path 생성될 Urf 파일의 완전한 이름
 * @see #UrfExporter(UrfExportTask,String)
 */
    public UrfExporter(UrfExportTask task, String path) {
        owner = task;
        filePath = path;
    }
    
/**
 * Urf 변환 메소드.<br>
 * @throws java.io.IOException Urf 변환중 오류가 발생하면 예외를 발생시킨다.
 * @see #export()
 */
    public final void export() throws IOException { exportUrf(); }
    
    private void exportUrf() throws IOException {

        // The report name without its last extension seeds the suggested file name: "sales.jrf"
        // gives "sales.urf".
        String fileName = owner.viewer.getJrfFileName();
        if (fileName.indexOf(".")!= -1)
            fileName = fileName.substring(0,fileName.lastIndexOf("."));

        JFileChooser fc = null;
        int returnVal = 0;       // 0:Apply 1:Cancel
        File file = null;

        String exextension = "";

        if(filePath == null) {
            fc = new JFileChooser();
            fc.resetChoosableFileFilters();
            ExtensionFileFilter exf = new ExtensionFileFilter(".urf","Urf files (*.urf)");
            fc.addChoosableFileFilter(exf);

            fc.setFileFilter(exf);
            fc.setDialogTitle("Save Result Urf");
            fc.setApproveButtonText("Save");
            fc.setApproveButtonToolTipText("Save Urf");
            fc.setApproveButtonMnemonic('s');
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.rescanCurrentDirectory();

            exextension = ((ExtensionFileFilter)fc.getFileFilter()).getExtension();
            fc.setSelectedFile(new File(fc.getCurrentDirectory(),fileName + exextension));
            returnVal = fc.showSaveDialog(owner.viewer.viewerFrame);
        }

        // Cancelling the dialog returns without creating a file.
        if(filePath == null && returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        if(filePath == null) {
            boolean fe = owner.confirmSelection(fc);
            if (fe == true) {
                file = fc.getSelectedFile();
                exextension = owner.chosenExtension(fc, ".urf");
            } else
                return;
        } else {
            file = new File(filePath);
            // A given path is always written as .urf, whatever suffix it has.
            exextension = ".urf";
        }

        String filepath = file.getPath();

        // A matching suffix is stripped because exextension is appended again when the document is
        // created, so "out.urf" stays "out.urf".
        if (filepath.lastIndexOf(".") != -1 && filepath.substring(filepath.lastIndexOf("."), filepath.length()).equals(exextension))
            filepath = filepath.substring(0,filepath.lastIndexOf("."));
        else if (filepath.lastIndexOf(".") != -1 && filepath.substring(filepath.lastIndexOf("."), filepath.length()).equals(".urf"))
            exextension = ".urf";

        try {
            if(owner.viewer.isDebug )
                System.out.println("Urf Exporting Start..");

            // The document is always drawn at scale 1, and this change stays on the owner.
            owner.scale = 1 ;
            Image image = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
            UbiDocument dw = null;

            // The int casts truncate page size and margins to whole units, so 595.7 becomes 595.
            dw = new UbiDocument(image,filepath + exextension,(int)owner.pageWidth,(int)owner.pageHeight,(int)owner.marginRight,(int)owner.marginBottom,(int)owner.marginLeft,(int)owner.marginTop
                                  ,owner.context.getPrintSettings().getPaperSize()
                                  ,owner.context.getPrintSettings().getOrientation()
                                  ,owner.context.getPrintSettings().getPrintOptions());
            dw.setFontRevision(owner.viewer.fontRevision);
            dw.setServiceId(owner.viewer.serviceId);
            dw.documentMode = owner.documentMode;

            // This export type always sets encryption; every other type takes the owner's encrypt
            // flag.
            if (owner.viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0)
                dw.encrypt = true; 
            else
                dw.encrypt = owner.encrypt; 

            dw.extendedMode = owner.extendedMode; 
            dw.documentOption = owner.documentOption; 

            dw.attributes = ReportExportController.getAttributes(owner.context);

           // In extended mode, charts are prepared unless the viewer exports charts as images.
           // Both the viewer's context and the owner's context switch to export mode 18 for the
           // rest of the export.
           if(owner.extendedMode == true) {
              if (owner.viewer.isExportChartImage == false)
                 dw.prepareCharts(owner.viewer);
              owner.viewer.context.exportMode = 18;
              owner.context.exportMode = 18;
           }

           int tempCount =  0 ;
           int index = 0;
           int childCount = 0;
           int nextSheetPage = 0;

            // When this flag is set, masterPageStarts holds each master page's first page number
            // as text, and masterPageNames holds the matching sheet name at the same index.
            boolean sheetPerMasterPage = owner.viewer.excelSheetPerMasterPage;

            if(sheetPerMasterPage) {
               childCount = owner.context.masterPageStarts.size();
               // Only the first start is read here; the loop moves index forward as each start is
               // reached.
               nextSheetPage = Integer.parseInt(owner.context.masterPageStarts.get(index).toString());
            }

            // The default sheet name is the print title, decoded and then evaluated against the
            // context and its renderer.
            dw.setDefaultSheetName(StringUtil.evaluate(owner.context,owner.context.getRenderer(),StringCodec.decode( owner.context.getPrintSettings().getTitle())));

            // Pages before startPage are rendered onto the throwaway image, unless the viewer
            // holds a loaded URF document. Only pages from startPage on reach the document.
            for(int i = 1 ; i <= owner.endPage ; i++) {
                owner.context.pageCache = new Hashtable<Object, Object>();
                owner.context.currentPage = i;
                if(i < owner.startPage) {
                    if (!owner.viewer.isURF)
                        owner.context.getRenderer().drawPage(owner.context,(Graphics2D)image.getGraphics(),0,false,owner.scale,0,0);
                } else {
                    tempCount =  owner.endPage - owner.startPage + 1;
                    if(owner.viewer.isDebug )
                        System.out.println("Exporting  : Page "+i + " / " + tempCount);


                   boolean newSheet = false;
                   String sheetName="";


                   if(sheetPerMasterPage ) {
                      // With starts "1" and "4" and startPage 1, pages 1 and 4 each open a new
                      // sheet, named from masterPageNames entries 0 and 1.
                      if(i==nextSheetPage) {
                         newSheet = true;
                         //sheetname
                         sheetName = StringUtil.evaluate(owner.context,owner.context.getRenderer(),StringCodec.decode( owner.context.masterPageNames.get(index).toString()));
                         // After the last start, nextSheetPage keeps a page already passed, so no
                         // further sheets open.
                         if(++index < childCount) {
                            nextSheetPage  = Integer.parseInt(owner.context.masterPageStarts.get(index).toString());
                         }
                      }
                   }

                       // newSheet is false and sheetName is empty on every written page that is
                       // not a master page start.
                       dw.beginPage(newSheet, sheetName);
                       // The graphics is fetched after beginPage and stored on the owner;
                       // drawMasterPage and the drawing calls below read it back from there.
                       UrfExportTask.setGraphics(owner,dw.getGraphics());
                       // HTML types, the owner's alternateMode flag and the two protected URF
                       // types each switch this page's graphics to alternate render mode.
                       if (owner.viewer.exportType.equals("HTML") || owner.viewer.exportType.equals("HTML_NO") )
                           ((UrfGraphics)UrfExportTask.getGraphics(owner)).setRenderMode(UrfGraphics.ALTERNATE_MODE);

                       if(owner.alternateMode)
                           ((UrfGraphics)UrfExportTask.getGraphics(owner)).setRenderMode(UrfGraphics.ALTERNATE_MODE);

                       if (owner.viewer.exportType.compareToIgnoreCase("URFDRM") == 0 || owner.viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0 )
                           ((UrfGraphics)UrfExportTask.getGraphics(owner)).setRenderMode(UrfGraphics.ALTERNATE_MODE);

                       // The master page is drawn first, so the page content drawn next lands on
                       // top of it.
                       owner.drawMasterPage(UrfExportTask.getGraphics(owner), i);


                       // A loaded URF document is drawn page by page instead of the (blank) form.
                       if (owner.viewer.isURF && owner.viewer.document != null)
                           owner.viewer.document.renderPage(UrfExportTask.getGraphics(owner), owner.scale, i);
                       else
                           owner.context.getRenderer().drawPage(owner.context,UrfExportTask.getGraphics(owner),0,true,owner.scale,0,0);

                      dw.endPage();
                }
                try {
                    // Pauses 20 ms after every page, written or skipped; an interruption is
                    // ignored.
                    Thread.currentThread().sleep(20);
                } catch (Exception ig) {
                }
            }
            // close runs while holding the lock shared through UrfExportTask, so it never overlaps
            // another block that holds the same lock.
            synchronized(UrfExportTask.exportLock) {
               dw.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
            // On failure, the target file is deleted before the exception is rethrown.
            file.delete();
            throw e;
        }
        

        if (owner.viewer.exportType.compareToIgnoreCase("URFMARKANY") == 0 ) {
            if(owner.viewer.isDebug) {
                System.out.println("Make Makrany Urf..");
            }
            FileOutputStream fout = null;
            try {
                
                // There is one page file per written page, for example 3 for pages 3 to 5.
                int allPageCount = owner.endPage - owner.startPage + 1;
                // Opening the target for writing replaces the contents of the document file just
                // closed.
                fout = new FileOutputStream(file);
                //header
                fout.write(UrfExportTask.encodeInt(owner, allPageCount));

                int pageBufSize = 0;
                byte[] pageBuf = null;
                
                int byteSize = -1;

                for(int i = 1 ; i <= allPageCount ; i++) {
                    
                    // The page files are numbered from 1 at startPage, so filepath "out" and the
                    // second exported page give "out_2.urf". Each page file is deleted once copied.
                    String pageFileName = filepath + "_" + i + exextension;

                    File pageFile = new File(pageFileName);
                    // The length is cast to int and written, through encodeInt, just before that
                    // page's bytes.
                    pageBufSize = (int)pageFile.length();

                    fout.write(UrfExportTask.encodeInt(owner, pageBufSize));

                    FileInputStream fileIn = new FileInputStream(pageFile);
                    
                    byte[] buf = null;
                    // Copies 10 KB at a time, with a new buffer for each read, until read returns
                    // -1.
                    while( (byteSize = fileIn.read((buf = new byte[10*1024]),0,buf.length)) != -1) {
                        fout.write(buf, 0, byteSize);
                    }
                    fileIn.close();
                    pageFile.delete();
                    
                }

            } catch (Exception ex) {
                // The partly rewritten target is deleted; page files not yet copied stay on disk.
                file.delete();
                throw ex;
            } finally {
                if (fout != null) {
                    try {
                        // Errors while closing the stream are ignored, so they cannot replace an
                        // exception already thrown.
                        fout.close();
                    } catch (Exception er) {

                    }
                }
            }
             
        }

        if(owner.viewer.isDebug )
            System.out.println("Urf Exporting finished..");

        // When the viewer's destination is anything but the empty string, the written file is
        // deleted here.
        if(owner.viewer.getDestination().equals("") == false)
            file.delete();
        
    }
}
