/*
 * Holds the page range, page size, margins, scale and export type for a spreadsheet-style export,
 * and hands the work to a SpreadsheetExporter with itself as owner. The exporter keeps its drawing
 * surface on this job through setGraphics and reads it back through getGraphics.
 */
package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ExportContext;
import sql.parse.ExportCallback;

import java.awt.Graphics2D;
import java.io.FileNotFoundException;

import javax.swing.JFrame;

public class SheetExportJob extends ExportJobBase implements ExportCallback {

    public SheetExportJob(UbiViewer viewer, JFrame frame,ExportContext context, int startPage,int endPage, double pageWidth, double pageHeight,double marginRight,double marginBottom,double marginLeft,double marginTop,double scale,String exportType) {
         super(viewer,frame,context,startPage,endPage,pageWidth,pageHeight,marginRight,marginBottom,marginLeft,marginTop,scale,exportType);
    }
    
    private Graphics2D graphics;
    
    @Override
    public final void export() throws FileNotFoundException {
        // A null viewer.outputPath makes the exporter open a save dialog.
        new SpreadsheetExporter(this,viewer.outputPath).export();
    }
    
    /**
     * Returns its argument, so a caller can store the surface and use it in one expression.
     */
    static final Graphics2D setGraphics(SheetExportJob job,Graphics2D g) { job.graphics = g; return g;}
    static final Graphics2D getGraphics(SheetExportJob job){ return job.graphics;}
}
