/*
 * Writes pages 1 through endPage of a PptxView job into a PowerPoint file, one slide per page from
 * startPage on. The path is the one passed in or one picked in a save dialog. A PptxDocument is
 * built from the print settings and the view's size and margins, and its graphics are stored in
 * the view. Each slide is then drawn between beginSlide and endSlide. After each page, a "^page#"
 * marker goes to the viewer's socket if one is open. Exceptions during writing are logged and
 * rethrown, and the document is closed under PptxView.lock.
 */
package app.export;

import com.quadebex.export.pptx.PptxDocument;
import com.quadebex.export.pptx.PptxGraphics;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import sql.parse.Log;

class PptxExporter {
   String outputPath = null;
   final PptxView view;

   public PptxExporter(PptxView pview, String poutputPath) {
      this.view = pview;
      this.outputPath = poutputPath;
   }

   public final void export() throws IOException, InterruptedException {
      this.writePptx();
   }

   public final void writePptx() throws IOException, InterruptedException {
      // Only the last extension is removed, so "sales.v2.jrf" becomes "sales.v2".
      String defaultPath = this.view.viewer.getJrfFileName();
      if (defaultPath.indexOf(".") != -1) {
         defaultPath = defaultPath.substring(0, defaultPath.lastIndexOf("."));
      }

      JFileChooser chooser = null;
      int selected = 0;
      if (this.outputPath == null) {
         chooser = new JFileChooser();
         chooser.resetChoosableFileFilters();
         ui.ExtensionFileFilter filterpdf = new ui.ExtensionFileFilter(".pptx", "PowerPoint presentation Files(*.pptx)");
         chooser.addChoosableFileFilter(filterpdf);
         chooser.setFileFilter(filterpdf);
         chooser.setDialogTitle("Save Result pptx");
         chooser.setApproveButtonText("Save");
         chooser.setApproveButtonToolTipText("Save pptx");
         chooser.setApproveButtonMnemonic('s');
         chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         chooser.rescanCurrentDirectory();
         // The filter set just above supplies ".pptx" for the suggested file name.
         String extension = ((ui.ExtensionFileFilter)chooser.getFileFilter()).getExtension();
         chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultPath + extension));
         selected = chooser.showSaveDialog(this.view.viewer.viewerFrame);
      }

      // A given output path skips the dialog and the overwrite check.
      if (this.outputPath != null || selected == JFileChooser.APPROVE_OPTION) {
         String path = null;
         String extension = "";
         File file;
         if (this.outputPath == null) {
            if (!this.view.confirmSelection(chooser)) {
               return;
            }

            file = chooser.getSelectedFile();
            extension = this.view.chosenExtension(chooser, ".pptx");
         } else {
            file = new File(this.outputPath);
            extension = ".pptx";
         }

         path = file.getPath();
         // A path that already ends in the extension loses it, so "deck.pptx" is written as
         // "deck.pptx" and not "deck.pptx.pptx".
         if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(extension)) {
            path = path.substring(0, path.lastIndexOf("."));
         } else if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(".pptx")) {
            extension = ".pptx";
         }

         try {
            this.view.scale = 1.0;
            // A 10x10 scratch image gives the renderer a surface to draw pages before startPage
            // onto, so those pages never reach the document.
            Image image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
            // Always true here, so setStartPageFit always receives true.
            boolean isStartPageFit = true;
            boolean isLandscape = false;
            // Only the exact string "Landscape" turns on landscape, so "landscape" is treated as
            // portrait.
            if (this.view.context.getPrintSettings().getOrientation().equals("Landscape")) {
               isLandscape = true;
            }

            if (this.view.viewer.isDebug) {
               System.out.println("PowerPoint Presentation Exporting Start..");
            }

            String paperName = "";
            if (this.view.viewer.isURF) {
               paperName = this.view.viewer.document.getPaperName();
            } else {
               paperName = this.view.context.getPrintSettings().getPaperName();
            }

            // The doubles are cast to int, which truncates, so a width of 595.9 becomes 595.
            PptxDocument document = new PptxDocument(
               path + extension,
               this.view.context.getPrintSettings().getPaperSize(),
               isLandscape,
               paperName,
               (int)this.view.pageWidth,
               (int)this.view.pageHeight,
               (int)this.view.marginRight,
               (int)this.view.marginBottom,
               (int)this.view.marginLeft,
               (int)this.view.marginTop
            );
            document.setStartPageFit(isStartPageFit);
            PptxView.setGraphics(this.view, document.createGraphics());
            if (this.view.viewer.isURF) {
               // URF documents are rewound so that page rendering starts from the beginning.
               this.view.viewer.document.rewind();
            }

            int total = this.view.endPage - this.view.startPage + 1;

            // The loop starts at 1 so that, for non-URF reports, earlier pages still pass through
            // the renderer. Each such page gets a fresh pageCache and its own currentPage.
            for(int i = 1; i <= this.view.endPage; ++i) {
               if (!this.view.viewer.isURF) {
                  this.view.context.pageCache = new Hashtable();
                  this.view.context.currentPage = i;
               }

               if (i < this.view.startPage) {
                  if (!this.view.viewer.isURF) {
                     this.view.context.getRenderer().drawPage(this.view.context, (Graphics2D)image.getGraphics(), 0, false, this.view.scale, 0, 0);
                  }
               } else {
                  if (this.view.viewer.loading) {
                     // While the viewer is still loading, this waits in 10 ms steps until page i
                     // is available.
                     while(!this.view.viewer.loader.isPageLoaded(i)) {
                        Thread.sleep(10L);
                     }
                  }

                  if (this.view.viewer.isDebug) {
                     System.out.println("Exporting  : Page " + i + " / " + total);
                  }

                  // Every page from startPage on becomes one slide, opened here on the shared
                  // graphics and closed by endSlide after drawing.
                  document.beginSlide((PptxGraphics)PptxView.getGraphics(this.view));
                  if (this.view.viewer.isURF) {
                     if (this.view.viewer.document != null) {
                        this.view.viewer.document.renderPage(PptxView.getGraphics(this.view), this.view.scale, i);
                     }
                  } else {
                     this.view.drawMasterPage(PptxView.getGraphics(this.view), i);

                     this.view.context.getRenderer().drawPage(this.view.context, PptxView.getGraphics(this.view), 0, true, this.view.scale, 0, 0);
                  }

                  ((PptxGraphics)PptxView.getGraphics(this.view)).endSlide();
                  // During loading, each page is released from the viewer once its slide is
                  // complete.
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

            synchronized(PptxView.lock) {
               document.close();
            }
         } catch (Exception e) {
            Log.error("ExportPptx : " + e.getMessage());
            throw e;
         }
      }

      if (this.view.viewer.isDebug) {
         System.out.println("PowerPoint Presentation Exporting finished..");
      }

   }
}
