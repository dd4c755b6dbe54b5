/*
 * Writes report pages to a .docx file and asks for the target path in a save dialog when none is
 * given. saveDocx builds one DocxDocument and sets a single DocxGraphics on the exporter, then
 * walks pages 1 to endPage: earlier pages are only stepped through, and each exported page is
 * drawn between beginPage and endPage on that one graphics. Unlike the Excel task, no pages are
 * split into separate sections; the document is saved under DocxExporter.lock at the end.
 */
package app.export;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import docx.DocxDocument;
import docx.DocxGraphics;
import sql.parse.Log;
import ui.ExtensionFileFilter;

class WordSaveTask
{

    /**
     * A null filePath makes saveDocx show the save dialog; otherwise the path is used directly,
     * with .docx as the suffix.
     */
    public WordSaveTask(final DocxExporter exporter, final String filePath)
    {
        this.exporter = exporter;
        this.filePath = filePath;
    }

    public final void run() throws IOException, InterruptedException
    {
        this.saveDocx();
    }

    public final void saveDocx() throws IOException, InterruptedException
    {
        // The viewer's file name without its last extension is proposed in the dialog, e.g.
        // 'memo.jrf' gives 'memo' plus the filter's extension.
        String baseName = this.exporter.viewer.getJrfFileName();
        if (baseName.indexOf(".") != -1)
        {
            baseName = baseName.substring(0, baseName.lastIndexOf("."));
        }

        JFileChooser chooser = null;
        int dialogResult = 0;
        String extension = "";
        if (this.filePath == null)
        {
            chooser = new JFileChooser();
            chooser.resetChoosableFileFilters();
            ExtensionFileFilter filter = new ExtensionFileFilter(".docx", "Microsoft Word Files(*.docx)");
            chooser.addChoosableFileFilter(filter);
            chooser.setFileFilter(filter);
            chooser.setDialogTitle("Save Result docx");
            chooser.setApproveButtonText("Save");
            chooser.setApproveButtonToolTipText("Save docx");
            chooser.setApproveButtonMnemonic('s');
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.rescanCurrentDirectory();
            extension = ((ExtensionFileFilter)chooser.getFileFilter()).getExtension();
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), baseName + extension));
            dialogResult = chooser.showSaveDialog(this.exporter.viewer.viewerFrame);
        }

        // A cancelled dialog writes nothing.
        if (this.filePath != null || dialogResult == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile;
            String suffix;
            if (this.filePath == null)
            {
                // When confirmSelection answers false, the method returns without writing and
                // without printing the finished message.
                if (!this.exporter.confirmSelection(chooser))
                {
                    return;
                }

                selectedFile = chooser.getSelectedFile();
                suffix = this.exporter.chosenExtension(chooser, ".docx");
            }

            else
            {
                selectedFile = new File(this.filePath);
                suffix = ".docx";
            }

            // A path ending in the suffix has it removed because the file is created as path +
            // suffix, so 'out/memo.docx' is written as 'out/memo.docx', not 'out/memo.docx.docx'.
            String path = selectedFile.getPath();
            if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(suffix))
            {
                path = path.substring(0, path.lastIndexOf("."));
            }

            else
            {
                String docxSuffix = ".docx";
                if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(docxSuffix))
                {
                    suffix = ".docx";
                }
            }

            try
            {
                // Scale is forced to 1 for the export, overriding the value the exporter was built
                // with.
                this.exporter.scale = 1.0D;
                Image image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                boolean landscape = false;
                String landscapeName = "Landscape";
                // Only the exact, case-sensitive value 'Landscape' turns landscape on; any other
                // orientation leaves it false.
                if (this.exporter.context.getPrintSettings().getOrientation().equals(landscapeName))
                {
                    landscape = true;
                }

                if (this.exporter.viewer.isDebug)
                {
                    System.out.println("Word Exporting Start..");
                }

                int wordVersion = 2007;
                // URF documents supply their own paper size, while others take it from the print
                // settings; the page size and margins are then truncated to int for the document.
                String paperSize = this.exporter.viewer.isURF ? this.exporter.viewer.document.getPaperSize() : this.exporter.context.getPrintSettings().getPaperSize();
                DocxDocument document = new DocxDocument(wordVersion, path + suffix, this.exporter.context.getPrintSettings().getPaperName(), landscape, paperSize, (int)this.exporter.pageWidth, (int)this.exporter.pageHeight, (int)this.exporter.marginLeft, (int)this.exporter.marginTop, (int)this.exporter.marginRight, (int)this.exporter.marginBottom);
                // One graphics object is created for the whole document and reused for every page.
                DocxExporter.setGraphics(this.exporter, document.createGraphics());
                DocxGraphics graphics = (DocxGraphics)DocxExporter.getGraphics(this.exporter);
                if (this.exporter.viewer.isURF)
                {
                    // URF documents are rewound once before the loop, and the loop itself never
                    // rewinds them.
                    this.exporter.viewer.document.rewind();
                }

                int pageTotal = this.exporter.endPage - this.exporter.startPage + 1;

                for (int page = 1; page <= this.exporter.endPage; ++page)
                {
                    if (!this.exporter.viewer.isURF)
                    {
                        this.exporter.context.pageCache = new Hashtable();
                        this.exporter.context.currentPage = page;
                    }

                    if (page < this.exporter.startPage)
                    {
                        if (!this.exporter.viewer.isURF)
                        {
                            // Pages before startPage are drawn into the throwaway 10x10 image so
                            // that nothing from them reaches the document.
                            this.exporter.context.getRenderer().drawPage(this.exporter.context, (Graphics2D)image.getGraphics(), 0, false, this.exporter.scale, 0, 0);
                        }
                    }
                    else
                    {
                        if (this.exporter.viewer.loading)
                        {
                            // Polls every 10 ms, with no time limit, until the loader has the
                            // page.
                            while (!this.exporter.viewer.loader.isPageLoaded(page))
                            {
                                Thread.sleep(10L);
                            }
                        }

                        if (this.exporter.viewer.isDebug)
                        {
                            System.out.println("Exporting  : Page " + page + " / " + pageTotal);
                        }

                        // beginPage and endPage bracket each exported page, and all of that page's
                        // drawing happens on the shared graphics between them.
                        document.beginPage(graphics);
                        if (this.exporter.viewer.isURF)
                        {
                            if (this.exporter.viewer.document != null)
                            {
                                this.exporter.viewer.document.renderPage(graphics, this.exporter.scale, page);
                            }
                        }
                        else
                        {
                            this.exporter.drawMasterPage(graphics, page);

                            this.exporter.context.getRenderer().drawPage(this.exporter.context, graphics, 0, true, this.exporter.scale, 0, 0);
                        }
                        graphics.endPage();

                        if (this.exporter.viewer.loading)
                        {
                            this.exporter.viewer.deleteDocumentPage(page);
                            Thread.sleep(3L);
                        }
                    }

                     // Progress is sent after every page of the loop, skipped ones included, as
                     // '^page#' followed by the page number in UTF-8.
                     if (this.exporter.viewer.socketOutput != null)
                    {
                        this.exporter.viewer.socketOutput.write(("^page#" + page).getBytes("UTF-8"));
                        this.exporter.viewer.socketOutput.flush();
                    }
                }

                // DocxExporter.lock makes the save calls of concurrent Word exports run one at a
                // time.
                synchronized (DocxExporter.lock)
                {
                    document.save();
                }
            }
            catch (Exception e)
            {
                // Failures are logged with the ExportDocx prefix and rethrown to the caller.
                Log.error("ExportDocx : " + e.getMessage());
                throw e;
            }
        }

        // This message is also printed after a cancelled dialog, but not after a declined
        // confirmSelection or an exception.
        if (this.exporter.viewer.isDebug)
        {
            System.out.println("Word Exporting finished..");
        }
    }

    private final DocxExporter exporter;
    String filePath;
}
