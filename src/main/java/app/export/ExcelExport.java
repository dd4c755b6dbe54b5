/*
 * Starts an .xlsx export by running an ExcelSaveTask on this exporter, and holds the Graphics2D of
 * the sheet being drawn, which the task replaces through the static accessors each time it opens a
 * new sheet.
 */
package app.export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

import form.ExportContext;

public class ExcelExport extends ExportJobBase
{

    public ExcelExport(UbiViewer viewer, JFrame frame, ExportContext context, int startPage, int endPage, double pageWidth, double pageHeight, double marginRight, double marginBottom, double marginLeft, double marginTop, double scale, String exportType)
    {
        super(viewer, frame, context, startPage, endPage, pageWidth, pageHeight, marginRight, marginBottom, marginLeft, marginTop, scale, exportType);
    }

    /**
     * A null viewer.outputPath makes the task show a save dialog.
     */
    @Override
    public final void runExport() throws IOException, InterruptedException
    {
        (new ExcelSaveTask(this, this.viewer.outputPath)).run();
    }

    /**
     * Lets the save task in this package replace the private current-sheet graphics; every later
     * page drawing and the final finishDocument use whatever was set last.
     */
    static final Graphics2D setGraphics(final ExcelExport exporter, final Graphics2D graphics)
    {
        exporter.graphics = graphics;
        return graphics;
    }

    static final Graphics2D getGraphics(final ExcelExport exporter)
    {
        return exporter.graphics;
    }

    private Graphics2D graphics;
    /**
     * ExcelSaveTask synchronizes on this static object around finishDocument, so those calls from
     * different exporter instances run one at a time.
     */
    static Object lock = new Object();

}
