/*
 * Export job for PDF output, run by handing itself to a PdfExporter. It keeps the Graphics2D the
 * exporter draws the current page into and a 0.5-wide stroke the exporter sets on every page. The
 * static accessors give the exporter access to these private fields. initialize creates the shared
 * font mapper once and adds the configured font path to it.
 */
package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;

import sql.parse.ExportCallback;
import sql.parse.ReservedNames;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

public class PdfView extends ExportJobBase implements ExportCallback {
   /**
    * PdfExporter holds this monitor while it closes a document.
    */
   static Object lock = new Object();
   private Graphics2D graphics;
   /**
    * A dash of 10 followed by a gap of 0, so lines drawn with it come out unbroken.
    */
   private final float[] dashPattern = new float[]{10.0F, 0.0F};
   private final BasicStroke dashedStroke;

   /**
    * Being static synchronized, it lets only one caller create the mapper when several exports
    * start at once.
    */
   private static synchronized void initialize() {
      if (ReservedNames.fontMapper == null) {
         ReservedNames.fontMapper = new pdfwriter.FontMapper();
         ReservedNames.fontMapper.addFontPath(ReservedNames.fontPath);
      }

   }

   public PdfView(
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
      // Stroke width is 0.5, with round caps and joins, using dashPattern.
      this.dashedStroke = new BasicStroke(0.5F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0F, this.dashPattern, 0.0F);
   }

   @Override
   public final void export() throws pdf.PrintException, IOException, InterruptedException {
      new PdfExporter(this, this.viewer.outputPath).export();
   }

   /**
    * Lets PdfExporter trigger the private initializer when no font mapper exists yet.
    */
   static final void ensureInitialized() {
      initialize();
   }

   static final Graphics2D getGraphics(PdfView view) {
      return view.graphics;
   }

   static final Graphics2D setGraphics(PdfView view, Graphics2D graphics) {
      return view.graphics = graphics;
   }

   static final BasicStroke getStroke(PdfView view) {
      return view.dashedStroke;
   }
}
