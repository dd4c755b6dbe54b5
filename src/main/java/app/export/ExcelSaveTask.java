/*
 * Writes report pages to an .xlsx workbook and asks for the target path in a save dialog when none
 * is given. saveXlsx picks one sheet mode from the viewer's flags, opens the first sheet of a
 * PrintDocument with its column widths, then walks pages 1 to endPage. Pages before startPage are
 * only stepped through; each later page is drawn onto the exporter's current sheet graphics, after
 * which the mode may open a new sheet and install its graphics on the exporter. Progress goes to
 * the viewer's socket after each page, and finishDocument runs under ExcelExport.lock at the end.
 */
package app.export;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import com.quadebex.common.util.ListUtil;

import imaging.PrintDocument;
import sql.parse.Log;
import ui.ExtensionFileFilter;

class ExcelSaveTask
{

    /**
     * A null filePath makes saveXlsx show a save dialog; otherwise the path is used as given, with
     * .xlsx as the suffix.
     */
    public ExcelSaveTask(final ExcelExport exporter, final String filePath)
    {
        this.exporter = exporter;
        this.filePath = filePath;
    }

    public final void run() throws IOException, InterruptedException
    {
        this.saveXlsx();
    }

    /**
     * excel 파일로 저장
     */
    public final void saveXlsx() throws IOException, InterruptedException
    {
        // The viewer's file name minus its last extension seeds the name the dialog proposes, e.g.
        // 'sales.jrf' gives 'sales' and 'a.b.jrf' gives 'a.b', to which the filter's extension is
        // added.
        String baseName = this.exporter.viewer.getJrfFileName();
        if (baseName.indexOf(".") != -1)
        {
            baseName = baseName.substring(0, baseName.lastIndexOf("."));
        }

        JFileChooser chooser = null;
        int dialogResult = 0;
        String extension = "";
        // The chooser is built only when no path was passed; otherwise it stays null, and every
        // later use of it sits behind the same filePath null check.
        if (this.filePath == null)
        {
            chooser = new JFileChooser();
            chooser.resetChoosableFileFilters();
            ExtensionFileFilter filter = new ExtensionFileFilter(".xlsx", "Microsoft Excel Files(*.xlsx)");
            chooser.addChoosableFileFilter(filter);
            chooser.setFileFilter(filter);
            chooser.setDialogTitle("Save Result xlsx");
            chooser.setApproveButtonText("Save");
            chooser.setApproveButtonToolTipText("Save xlsx");
            chooser.setApproveButtonMnemonic('s');
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.rescanCurrentDirectory();
            // The proposed file is placed in the chooser's current directory and takes its
            // extension from the filter that was just selected.
            extension = ((ExtensionFileFilter)chooser.getFileFilter()).getExtension();
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), baseName + extension));
            dialogResult = chooser.showSaveDialog(this.exporter.viewer.viewerFrame);
        }

        // A cancelled or failed dialog writes nothing and goes straight to the debug message below.
        if (this.filePath != null || dialogResult == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile;
            String suffix;
            if (this.filePath == null)
            {
                // When the exporter's confirmSelection answers false for the chosen file, the
                // method returns at once: nothing is written and the finished message at the end
                // is not printed either.
                if (!this.exporter.confirmSelection(chooser))
                {
                    return;
                }

                selectedFile = chooser.getSelectedFile();
                suffix = this.exporter.chosenExtension(chooser, ".xlsx");
            }
            else
            {
                selectedFile = new File(this.filePath);
                suffix = ".xlsx";
            }

            // A path that already ends in the suffix loses it here because the file is created as
            // path + suffix, so 'out/sales.xlsx' becomes 'out/sales' and is written back as
            // 'out/sales.xlsx', not 'out/sales.xlsx.xlsx'.
            String path = selectedFile.getPath();
            if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(suffix))
            {
                path = path.substring(0, path.lastIndexOf("."));
            }
            else if (path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(".xlsx"))
            {
                suffix = ".xlsx";
            }

            try
            {
                // The exporter's scale field is overwritten with 1, so the scale passed to the
                // constructor is not used for this export.
                this.exporter.scale = 1.0D;
                // Pages before startPage are drawn into this small throwaway image so that nothing
                // from them reaches the workbook.
                Image image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                String orientation = this.exporter.context.getPrintSettings().getOrientation();
                String paperName = this.exporter.context.getPrintSettings().getPaperName();
                // The paper width and height are truncated to int. The top margin is forced to 0
                // for the "Excel_xml_no" export type.
                PrintDocument document = new PrintDocument(path + suffix, this.exporter.viewer.sheetName, orientation, paperName, (int)this.exporter.context.getPrintSettings().getPaperWidth(), (int)this.exporter.context.getPrintSettings().getPaperHeight(), this.exporter.marginLeft, this.exporter.exportType.equalsIgnoreCase("Excel_xml_no") ? 0 : this.exporter.marginTop, this.exporter.marginRight, this.exporter.marginBottom);
                String currentSheetName = "";
                int sheetsPerPageCount = this.exporter.viewer.excelSheetPerPageCount;
                boolean perReport = this.exporter.viewer.excelSheetPerReport;
                boolean perMasterPage = this.exporter.viewer.excelSheetPerMasterPage;
                boolean perPage = this.exporter.viewer.excelSheetPerPage;
                // Mode precedence is per-report over per-master-page over per-page, so after these
                // two checks at most one of the three flags is still true.
                if (perMasterPage)
                {
                    perPage = false;
                }

                if (perReport)
                {
                    perMasterPage = false;
                    perPage = false;
                }

                int[] columnWidths = new int[0];
                int sheetCount = 0;
                int masterIndex = 1;
                int masterCount = 0;
                // The master page count is read only for non-URF per-master exports; otherwise it
                // stays 0, which keeps the non-URF new-master test in the loop from ever firing.
                if (perMasterPage && !this.exporter.viewer.isURF)
                {
                    masterCount = this.exporter.context.masterPageStarts.size();
                }

                ArrayList columns;
                // The default and per-report modes size the first sheet's columns before the loop,
                // while the per-page and per-master modes start that sheet with an empty column
                // list.
                if (!perPage && !perMasterPage)
                {
                    // A multi-report URF document in per-report mode takes report 0's widths for
                    // the first sheet; each later report gets its own widths when its sheet is
                    // opened in the loop.
                    if (this.exporter.viewer.isURF && perReport && this.exporter.viewer.document.hasMultipleReports())
                    {
                        columnWidths = this.exporter.viewer.document.getColumnWidths(0);
                        this.exporter.viewer.document.rewind();
                        currentSheetName = this.exporter.viewer.document.getSheetName();
                        // Falls back to the viewer's sheetName when the document gives no sheet
                        // name or an empty one.
                        if (currentSheetName == null || currentSheetName.equals(""))
                        {
                            currentSheetName = this.exporter.viewer.sheetName.equals("") ? "" : this.exporter.viewer.sheetName;
                        }

                        columns = ListUtil.toList(columnWidths);
                    }
                    else
                    {
                        if (this.exporter.viewer.isURF)
                        {
                            columnWidths = this.exporter.viewer.document.getColumnWidths(-1);
                            this.exporter.viewer.document.rewind();
                            currentSheetName = this.exporter.viewer.document.getSheetName();
                        }
                        else
                        {
                            String xmlNo = "Excel_xml_no";
                            String xmlNoOmit = "Excel_xml_no_omit";
                            if (this.exporter.exportType.equalsIgnoreCase(xmlNo) || this.exporter.exportType.equalsIgnoreCase(xmlNoOmit))
                            {
                                // The xml_no types get one sheet per page, so the first sheet only
                                // takes the start page's widths. Later sheets compute their own
                                // widths in the loop.
                                columnWidths = this.exporter.context.getRenderer().getColumnWidths(this.exporter.context, this.exporter.startPage, 0, columnWidths);
                            }
                            else
                            {
                                int allPages = -1;
                                columnWidths = this.exporter.context.getRenderer().getColumnWidths(this.exporter.context, allPages, 0, columnWidths);
                            }
                        }

                        columns = ListUtil.toList(columnWidths);
                    }
                }
                else
                {
                    columns = new ArrayList();
                    if (this.exporter.viewer.isURF)
                    {
                        this.exporter.viewer.document.rewind();
                    }

                    // Per-page and per-master sheets are named from the URF document, or otherwise
                    // from the print title as evaluated by the renderer.
                    currentSheetName = this.exporter.viewer.isURF ? this.exporter.viewer.document.getSheetName() : this.exporter.context.getRenderer().getValue(this.exporter.context, this.exporter.context.getPrintSettings().getTitle());
                    if (perMasterPage)
                    {
                        String masterName = "";
                        // A non-empty first master name replaces that title; URF master names are
                        // looked up from 1, while the non-URF name list is read from index 0.
                        masterName = this.exporter.viewer.isURF ? this.exporter.viewer.document.getMasterPageName(1) : this.exporter.context.getRenderer().getValue(this.exporter.context, this.exporter.context.masterPageNames.get(0).toString());
                        if (!masterName.equals(""))
                        {
                            currentSheetName = masterName;
                        }
                    }
                }

                // The first sheet is opened before the loop, so the first exported page is drawn
                // onto a sheet that already exists; later sheets are opened only after a page has
                // been finished.
                Graphics2D firstSheet = document.newPage(currentSheetName, columns);
                ExcelExport.setGraphics(this.exporter, firstSheet);
                // reportIndex and pageNumber track the current report and the page's place in it,
                // and pagedSheetName carries a one-off name for the next sheet to be opened.
                int reportIndex = 0;
                int pageNumber = 1;
                String pagedSheetName = "";

                // pageTotal only feeds the debug progress line.
                int pageTotal = this.exporter.endPage - this.exporter.startPage + 1;

                // Counting from 1 instead of startPage lets non-URF rendering pass through the
                // earlier pages, drawn to the throwaway image, before output starts; URF pages
                // before startPage do nothing but report progress.
                for (int page = 1; page <= this.exporter.endPage; ++page)
                {
                    if (!this.exporter.viewer.isURF)
                    {
                        // Each non-URF page starts with a fresh page cache and the page number set
                        // in the context before the renderer is called.
                        this.exporter.context.pageCache = new Hashtable();
                        this.exporter.context.currentPage = page;
                    }

                    if (page < this.exporter.startPage)
                    {
                        if (!this.exporter.viewer.isURF)
                        {
                            this.exporter.context.getRenderer().drawPage(this.exporter.context, (Graphics2D)image.getGraphics(), 0, false, this.exporter.scale, 0, 0);
                        }
                    }
                    else
                    {
                        if (this.exporter.viewer.loading)
                        {
                            // While the viewer is still loading, this polls every 10 ms until the
                            // loader has the page, with no time limit.
                            while (!this.exporter.viewer.loader.isPageLoaded(page))
                            {
                                Thread.sleep(10L);
                            }
                        }

                        if (this.exporter.viewer.isDebug)
                        {
                            System.out.println("Exporting  : Page " + page + " / " + pageTotal);
                        }

                        // applyPageCount and finishPage bracket all drawing of one page on the
                        // current sheet: the page starts below the rows already used there, and
                        // finishPage writes it out and records the rows now used.
                        document.applyPageCount(ExcelExport.getGraphics(this.exporter));
                        if (this.exporter.viewer.isURF)
                        {
                            if (this.exporter.viewer.document != null)
                            {
                                this.exporter.viewer.document.renderPage(ExcelExport.getGraphics(this.exporter), this.exporter.scale, page);
                            }
                        }
                        else
                        {
                            this.exporter.drawMasterPage(ExcelExport.getGraphics(this.exporter), page);

                            this.exporter.context.getRenderer().drawPage(this.exporter.context, ExcelExport.getGraphics(this.exporter), 0, true, this.exporter.scale, 0, 0);
                        }

                        document.finishPage(ExcelExport.getGraphics(this.exporter));

                        try
                        {
                            // Per-master mode opens a new sheet only when the next page starts a
                            // new master. Non-URF example: with masterPageStarts [1, 4] and
                            // masterIndex 1, finishing page 3 matches 4, so the sheet
                            // masterPageNames[1] opens and masterIndex moves to 2, past the last
                            // master.
                            if (perMasterPage)
                            {
                                boolean newMaster = false;
                                ++sheetCount;
                                if (!this.exporter.viewer.isURF)
                                {
                                    if (masterCount > 1 && masterIndex < masterCount && page + 1 == Integer.parseInt(this.exporter.context.masterPageStarts.get(masterIndex).toString()))
                                    {
                                        newMaster = true;
                                    }
                                }
                                else if (page < this.exporter.endPage)
                                {
                                    // URF documents report master starts themselves; the last page
                                    // of the range is never checked, so no empty sheet follows it.
                                    newMaster = this.exporter.viewer.document.isMasterPageStart(page + 1);
                                }

                                if (newMaster)
                                {
                                    columns = new ArrayList();
                                    currentSheetName = this.exporter.viewer.isURF ? this.exporter.viewer.document.getMasterPageName(page + 1) : this.exporter.context.getRenderer().getValue(this.exporter.context, this.exporter.context.masterPageNames.get(masterIndex).toString());
                                    Graphics2D masterSheet;
                                    if (this.exporter.viewer.isURF)
                                    {
                                        masterSheet = document.newNamedPageAt(masterIndex, currentSheetName, columns);
                                    }
                                    else
                                    {
                                        masterSheet = document.newNamedPageAt(masterIndex, currentSheetName, columns);
                                    }

                                    ExcelExport.setGraphics(this.exporter, masterSheet);
                                    ++masterIndex;
                                }
                            }
                            else if (perPage && this.exporter.startPage != this.exporter.endPage && page != this.exporter.endPage)
                            {
                                // Per-page mode opens a sheet after every page but the last, and
                                // none at all when the range is a single page.
                                if (this.exporter.viewer.isURF && this.exporter.viewer.document.hasMultipleReports())
                                {
                                    // In a multi-report URF document, a next page at or past the
                                    // current report's start plus its count moves to the next
                                    // report, which renames the sheets and restarts numbering at
                                    // 1; e.g. a report starting at 1 with 3 pages ends after page
                                    // 3, since 4 >= 1 + 3.
                                    if (page + 1 >= this.exporter.viewer.document.getReportStartPage(reportIndex) + this.exporter.viewer.document.getReportPageCount(reportIndex))
                                    {
                                        ++reportIndex;
                                        currentSheetName = this.exporter.viewer.document.getReportName(reportIndex);
                                        pageNumber = 1;
                                    }
                                    else
                                    {
                                        ++pageNumber;
                                    }
                                }
                                else
                                {
                                    ++pageNumber;
                                }

                                // Sheet names get the page number appended, so the title 'Sales'
                                // names the first sheet 'Sales' and the next ones 'Sales2',
                                // 'Sales3'; an empty title leaves the new sheet's name empty.
                                columns = new ArrayList();
                                if (!currentSheetName.equals(""))
                                {
                                    pagedSheetName = currentSheetName + "" + pageNumber;
                                }

                                Graphics2D pageSheet = document.newNamedPageAt(page, pagedSheetName, columns);
                                ExcelExport.setGraphics(this.exporter, pageSheet);
                                // Cleared so that a later sheet never picks up this name by
                                // accident.
                                pagedSheetName = "";
                                ++sheetCount;
                            }

                            // This check is separate from the chain above: per-report URF exports
                            // open a sheet at each report boundary, using that report's name and
                            // column widths.
                            if (this.exporter.viewer.isURF && perReport && this.exporter.viewer.document.hasMultipleReports())
                            {
                                if (this.exporter.startPage != this.exporter.endPage && page != this.exporter.endPage)
                                {
                                    if (page + 1 >= this.exporter.viewer.document.getReportStartPage(reportIndex) + this.exporter.viewer.document.getReportPageCount(reportIndex))
                                    {
                                        ++reportIndex;
                                        pagedSheetName = this.exporter.viewer.document.getReportName(reportIndex);
                                        // An empty or null report name still opens the sheet with
                                        // that name, but currentSheetName keeps its previous
                                        // value.
                                        if (pagedSheetName != null && !pagedSheetName.equals(""))
                                        {
                                            currentSheetName = pagedSheetName;
                                        }

                                        pageNumber = 1;
                                        columnWidths = this.exporter.viewer.document.getColumnWidths(reportIndex);
                                        columns = ListUtil.toList(columnWidths);
                                        Graphics2D reportSheet = document.newNamedPageAt(page, pagedSheetName, columns);
                                        ExcelExport.setGraphics(this.exporter, reportSheet);
                                        ++sheetCount;
                                    }
                                    else
                                    {
                                        ++pageNumber;
                                    }
                                }
                            }
                            else
                            {
                                // Every mode except multi-report URF per-report lands here, so in
                                // the per-page and per-master modes sheetCount is raised a second
                                // time for the same page.
                                ++sheetCount;
                                String xmlNo = "Excel_xml_no";
                                String xmlNoOmit = "Excel_xml_no_omit";
                                if (this.exporter.startPage != this.exporter.endPage && page != this.exporter.endPage)
                                {
                                    // The xml_no types open a new sheet after each page, sized by
                                    // the column widths of the next page.
                                    if (this.exporter.exportType.equalsIgnoreCase(xmlNo) || this.exporter.exportType.equalsIgnoreCase(xmlNoOmit))
                                    {
                                        columnWidths = this.exporter.context.getRenderer().getColumnWidths(this.exporter.context, page + 1, 0, columnWidths);
                                        columns = ListUtil.toList(columnWidths);
                                        Graphics2D nextSheet = document.newPageAt(page, columns);
                                        ExcelExport.setGraphics(this.exporter, nextSheet);
                                    }
                                    else if (sheetCount > 0 && sheetCount % sheetsPerPageCount == 0)
                                    {
                                        // Otherwise a sheet holds sheetsPerPageCount pages: with a
                                        // count of 3 and startPage 1, sheetCount reaches 3 after
                                        // page 3, so sheet index 1 opens. A count of 0 makes the
                                        // modulo throw ArithmeticException, which is logged and
                                        // rethrown.
                                        int sheetIndex = sheetCount / sheetsPerPageCount;
                                        Graphics2D nextSheet = document.newPageAt(sheetIndex, columns);
                                        ExcelExport.setGraphics(this.exporter, nextSheet);
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Sheet-splitting errors are logged here and rethrown, and the outer
                            // catch then logs them a second time.
                            Log.error("ExportXlsx : " + e.getMessage());
                            throw e;
                        }

                        if (this.exporter.viewer.loading)
                        {
                            // Once a loaded page has been exported it is deleted from the viewer,
                            // and a short pause follows.
                            this.exporter.viewer.deleteDocumentPage(page);
                            Thread.sleep(3L);
                        }
                    }

                    // Progress is sent after every page of the loop, skipped ones included, as
                    // '^page#' followed by the page number in UTF-8, and flushed at once.
                    if (this.exporter.viewer.socketOutput != null)
                    {
                        this.exporter.viewer.socketOutput.write(("^page#" + page).getBytes("UTF-8"));
                        this.exporter.viewer.socketOutput.flush();
                    }
                }

                // The graphics passed here belong to whichever sheet was set last, which is the
                // sheet holding the final page.
                synchronized (ExcelExport.lock)
                {
                    document.finishDocument(ExcelExport.getGraphics(this.exporter));
                }
            }
            catch (Exception e)
            {
                // Any failure, including socket I/O, is logged with the ExportXlsx prefix and
                // rethrown to the caller.
                Log.error("ExportXlsx : " + e.getMessage());
                throw e;
            }
        }

        // This message is also printed after a cancelled dialog, but not after a declined
        // confirmSelection or an exception.
        if (this.exporter.viewer.isDebug)
        {
            System.out.println("Excel Exporting finished..");
        }
    }

    private final ExcelExport exporter;
    /**
     * Null means the user chooses the file in a dialog.
     */
    String filePath;
}
