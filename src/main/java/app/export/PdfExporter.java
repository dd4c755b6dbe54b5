/*
 * Writes pages 1 through endPage of a PdfView job into one PDF file. The output path is the one
 * passed in, or else the one picked in a save dialog that suggests the report's name with ".pdf".
 * Each page gets a fresh Graphics2D from the writer, stored in the view so that drawMasterPage and
 * the renderer draw into it. Pages before startPage produce no PDF page. After each page, a
 * "^page#" marker goes to the viewer's socket if one is open. The document is closed while holding
 * PdfView.lock.
 */
package app.export;

import drm.BarcodeMaker;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import pdf.PdfDocument;

import pdfwriter.MeasuredGraphics;
import pdfwriter.PdfContent;
import pdfwriter.PdfOutputWriter;

import sql.parse.Log;
import sql.parse.ReservedNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

class PdfExporter {
   String outputPath = null;
   final PdfView view;

   public PdfExporter(PdfView pview, String poutputPath) {
      this.view = pview;
      this.outputPath = poutputPath;
   }

   /**
    * The font mapper is created lazily, and the check here spares the synchronized initializer on
    * later runs. initialize tests for null again under its lock.
    */
   public final void export() throws pdf.PrintException, IOException, InterruptedException {
      if (ReservedNames.fontMapper == null) {
         PdfView.ensureInitialized();
      }

      this.writePdf();
   }

   private void writePdf() throws pdf.PrintException, IOException, InterruptedException {
      // Only the last extension is removed, so "sales.v2.jrf" becomes "sales.v2". A name without a
      // dot is kept as it is.
      String defaultPath = this.view.viewer.getJrfFileName();
      if (defaultPath.indexOf(".") != -1) {
         defaultPath = defaultPath.substring(0, defaultPath.lastIndexOf("."));
      }

      JFileChooser chooser = null;
      int selected = 0;
      if (this.outputPath == null) {
         chooser = new JFileChooser();
         chooser.resetChoosableFileFilters();
         ui.ExtensionFileFilter filterpdf = new ui.ExtensionFileFilter(".pdf", "pdf files (*.pdf)");
         chooser.addChoosableFileFilter(filterpdf);
         chooser.setFileFilter(filterpdf);
         chooser.setDialogTitle("Save Result Pdf");
         chooser.setApproveButtonText("Save");
         chooser.setApproveButtonToolTipText("Save Pdf");
         chooser.setApproveButtonMnemonic('s');
         chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         chooser.rescanCurrentDirectory();
         // This reads the extension of the filter set just above, so the suggested file is the
         // default name plus ".pdf" in the chooser's current directory.
         String extension = ((ui.ExtensionFileFilter)chooser.getFileFilter()).getExtension();
         chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultPath + extension));
         selected = chooser.showSaveDialog(this.view.viewer.viewerFrame);
      }

      if (this.outputPath != null || selected == JFileChooser.APPROVE_OPTION) {
         String path = null;
         String extension = "";
         File file;
         // With a dialog, the user must confirm the selection first, and the extension comes from
         // the chosen filter with ".pdf" as the default. A preset path always gets ".pdf".
         if (this.outputPath == null) {
            if (!this.view.confirmSelection(chooser)) {
               return;
            }

            file = chooser.getSelectedFile();
            extension = this.view.chosenExtension(chooser, ".pdf");
         } else {
            file = new File(this.outputPath);
            extension = ".pdf";
         }

         path = file.getPath();
         // If the path already ends in the extension, that extension is cut off so that path +
         // extension does not double it: "out.pdf" becomes "out" and then writes "out.pdf". The
         // path "out" also writes "out.pdf".
         if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(extension)) {
            path = path.substring(0, path.lastIndexOf("."));
         } else if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(".pdf")) {
            extension = ".pdf";
         }

         // The barcode is made for the whole range before any file is opened. On an exception the
         // message is kept in lastError and the export stops without writing a PDF.
         if (this.view.viewer.isRedbc) {
            this.view.viewer.barcodeMaker = new BarcodeMaker(this.view.viewer);

            try {
               if (!this.view.viewer.barcodeMaker.makeBarcode(this.view.endPage)) {
               }
            } catch (Exception e) {
               this.view.viewer.lastError = "[DRM] makeBarcode Error : " + e.getMessage();
               System.out.println(this.view.viewer.lastError);
               return;
            }
         }

         PdfDocument document = new PdfDocument(new Rectangle((float)this.view.pageWidth, (float)this.view.pageHeight));
         PdfOutputWriter writer = null;

         try {
            writer = PdfOutputWriter.create(document, new FileOutputStream(path + extension));
            // A non-empty password serves as both the user and the owner password, and printing is
            // the only permission given.
            if (this.view.viewer.exportPassword != null && !this.view.viewer.exportPassword.equals("")) {
               writer.setEncryption(true, this.view.viewer.exportPassword, this.view.viewer.exportPassword, PdfWriter.ALLOW_PRINTING);
            }
         } catch (Exception e) {
            Log.error("ExportPDF : " + e.getMessage());
            throw e;
         }

         if (this.view.viewer.isDebug) {
            System.out.println("PDF Exporting Start..");
         }

         // Layout runs at scale 1.0. Only non-URF data may be drawn at exportDataScale, so with
         // exportDataScale 0.8 the graphics get 0.8 while the margin translation still uses 1.0.
         this.view.scale = 1.0;
         double dataScale = this.view.scale;
         if (!this.view.viewer.isURF && this.view.viewer.exportDataScale != 1.0) {
            dataScale = this.view.viewer.exportDataScale;
         }

         // Used only in the progress message, so startPage 3 and endPage 5 give 3.
         int total = this.view.endPage - this.view.startPage + 1;
         document.open();

         // The loop starts at page 1 rather than startPage. For non-URF reports, the earlier pages
         // still go through the renderer, with false in place of true, before the wanted pages are
         // drawn.
         for(int i = 1; i <= this.view.endPage; ++i) {
            if (!this.view.viewer.isURF) {
               // Each non-URF page starts with an empty pageCache and with currentPage set to the
               // page being processed.
               this.view.context.pageCache = new Hashtable();
               this.view.context.currentPage = i;
            }

            if (i < this.view.startPage) {
               if (!this.view.viewer.isURF) {
                  this.view.context.getRenderer().drawPage(this.view.context, PdfView.getGraphics(this.view), 0, false, this.view.scale, 0, 0);
               }
            } else {
               // While the viewer is still loading, this waits in 10 ms steps until page i is
               // available.
               if (this.view.viewer.loading) {
                  while(!this.view.viewer.loader.isPageLoaded(i)) {
                     Thread.sleep(10L);
                  }
               }

               if (this.view.viewer.isDebug) {
                  System.out.println("Exporting  : Page " + i + " / " + total);
               }

               // A new Graphics2D is created for each page on the writer's current content and
               // made the view's surface, so the stroke and the translation below apply only to
               // this page.
               PdfContent contentByte = writer.getContent();
               PdfView.setGraphics(this.view, contentByte.createGraphics((float)this.view.pageWidth, (float)this.view.pageHeight, ReservedNames.fontMapper));
               this.view.scale = 1.0;
               ((MeasuredGraphics)PdfView.getGraphics(this.view)).setScale(dataScale);
               PdfView.getGraphics(this.view).setStroke(PdfView.getStroke(this.view));
               // Moves the origin to the top-left of the printable area. At scale 1.0, a
               // marginLeft of 20 shifts the content by 20 units.
               PdfView.getGraphics(this.view).translate(this.view.marginLeft * this.view.scale, this.view.marginTop * this.view.scale);
               if (this.view.viewer.isURF) {
                  ((MeasuredGraphics)PdfView.getGraphics(this.view)).setScale(this.view.scale);
                  if (this.view.viewer.document != null) {
                     this.view.viewer.document.renderPage(PdfView.getGraphics(this.view), this.view.scale, i);
                  }
               } else {
                  this.view.drawMasterPage(PdfView.getGraphics(this.view), i);

                  this.view.context.getRenderer().drawPage(this.view.context, PdfView.getGraphics(this.view), 0, true, this.view.scale, 0, 0);
               }

               try {
                  // A new page is started only between pages, so the last page leaves no empty
                  // page after it. An exception here is logged and the loop goes on.
                  if (this.view.startPage != this.view.endPage && i != this.view.endPage) {
                     document.newPage();
                  }
               } catch (Exception e) {
                  Log.error("ExportPDF : " + e.getMessage());
               }

               // During loading, each page is released from the viewer once it has been written.
               if (this.view.viewer.loading) {
                  this.view.viewer.deleteDocumentPage(i);
                  Thread.sleep(3L);
               }
            }

            // A marker is sent for every i, including pages before startPage.
            if (this.view.viewer.socketOutput != null) {
               this.view.viewer.socketOutput.write(("^page#" + i).getBytes("UTF-8"));
               this.view.viewer.socketOutput.flush();
            }
         }

         if (this.view.viewer.isRedbc) {
            this.view.viewer.barcodeMaker.finish();
         }

         try {
            // Close exceptions are printed with their stack trace and not rethrown, so the finish
            // message below still runs.
            synchronized(PdfView.lock) {
               document.close();
            }
         } catch (Exception e) {
            StackTraceElement[] exs = e.getStackTrace();
            if (exs != null) {
               for(int i = 0; i < exs.length; ++i) {
                  System.out.println(exs[i].toString());
               }
            }

            System.out.println("document.close() : " + e.toString());
         }
      }

      if (this.view.viewer.isDebug) {
         System.out.println("PDF Exporting finished..");
      }

   }
}
