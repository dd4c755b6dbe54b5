/*
 * Holds the settings of one Hml export job and runs it by handing itself, with the viewer's output
 * path, to an HmlExporter. The private graphics field is the current drawing surface. The two
 * static accessors let other classes in this package read and replace it.
 */
package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

public class HmlView extends ExportJobBase {
   /**
    * Monitor shared by all HmlView instances, separate from the other views' locks.
    */
   static Object lock = new Object();
   private Graphics2D graphics;

   public HmlView(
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
      new HmlExporter(this, this.viewer.outputPath).run();
   }

   /**
    * Stores the surface and returns the same object, so a caller can assign and use it in one
    * expression.
    */
   static final Graphics2D setGraphics(HmlView view, Graphics2D graphics) {
      return view.graphics = graphics;
   }

   static final Graphics2D getGraphics(HmlView view) {
      return view.graphics;
   }
}
