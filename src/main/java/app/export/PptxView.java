/*
 * Holds one PowerPoint export job and runs it by passing itself and the viewer's output path to a
 * PptxExporter, which draws every slide through the graphics this class keeps.
 */
package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

public class PptxView extends ExportJobBase {
   /**
    * PptxExporter holds this monitor while it closes a document.
    */
   static Object lock = new Object();
   private Graphics2D graphics;

   public PptxView(
      UbiViewer viewer,
      JFrame parentFrame,
      ExportContext exportContext,
      int startPage,
      int endPage,
      double pageWidth,
      double pageHeight,
      double marginRight,
      double marginBottom,
      double marginLeft,
      double marginTop,
      double scale,
      String exportType
   ) {
      super(viewer, parentFrame, exportContext, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom, marginLeft, marginTop, scale, exportType);
   }

   @Override
   public final void export() throws IOException, InterruptedException {
      new PptxExporter(this, this.viewer.outputPath).export();
   }

   static final Graphics2D setGraphics(PptxView view, Graphics2D graphics) {
      return view.graphics = graphics;
   }

   static final Graphics2D getGraphics(PptxView view) {
      return view.graphics;
   }
}
