/*
 * Writes the report to a spreadsheet or text file. It first settles the target path, either from
 * the path given at construction or from a save dialog, and normalises the extension. It then
 * creates a DocumentWriter for that path and keeps the writer's graphics on the owning job. Export
 * types ending in DATA write one page per sheet id, with a title cell, a row of field names and
 * the stored cell rows. Any other type renders the requested report pages through the context's
 * renderer. Errors inside the writing step are logged and rethrown.
 */
package app.export;

import ui.ExtensionFileFilter;
import item.FieldGroup;
import field.FieldItem;
import document.DocumentWriter;
import sheet.SheetCanvas;
import sql.parse.Log;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

class SpreadsheetExporter   {
    /**
     * When null, the user picks a location in a save dialog; otherwise the path is used as given
     * and its last suffix picks the format.
     */
    String filePath = null;
    
    final SheetExportJob owner;

    public SpreadsheetExporter(SheetExportJob job,String path) {
        owner = job;
        filePath = path;
    }

    public final void export() throws FileNotFoundException { exportSpreadsheet(); }
    
    private void exportSpreadsheet() throws FileNotFoundException {
        
        // The report file name, without its last extension, becomes the suggested name in the
        // dialog: "sales.jrf" becomes "sales".
        String fileName = owner.viewer.getJrfFileName();
        if (fileName.indexOf(".")!= -1)
            fileName = fileName.substring(0,fileName.lastIndexOf("."));
        
        JFileChooser fc = null;
        int returnVal = 0;       
        File file = null;
        
        String exextension = "";
        
        if(filePath == null) {
            fc = new JFileChooser();
            fc.resetChoosableFileFilters();
            ExtensionFileFilter exf = new ExtensionFileFilter(".xls","xls files (*.xls)");
            fc.addChoosableFileFilter(exf);
            fc.addChoosableFileFilter(new ExtensionFileFilter(".txt","txt files (*.txt)"));
            fc.addChoosableFileFilter(new ExtensionFileFilter(".csv","csv files (*.csv)"));
            // Making the .xls filter current means the suggested name below ends in .xls.
            fc.setFileFilter(exf);

            fc.setDialogTitle("Save Result Text");
            fc.setApproveButtonText("Save");
            fc.setApproveButtonToolTipText("Save Text");
            fc.setApproveButtonMnemonic('s');
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.rescanCurrentDirectory();
            
            // The extension is read from the default filter before the dialog opens; after
            // approval, chosenExtension replaces it.
            exextension = ((ExtensionFileFilter)fc.getFileFilter()).getExtension();
            fc.setSelectedFile(new File(fc.getCurrentDirectory(),fileName + exextension));
            returnVal = fc.showSaveDialog(owner.viewer.viewerFrame);
        }

        // Cancelling or closing the dialog ends the export without writing anything.
        if(filePath == null && returnVal != JFileChooser.APPROVE_OPTION) {
            if(owner.viewer.isDebug )
                System.out.println("Excel Exporting finished..");
            return;
        }
        
        if(filePath == null) {
            // When confirmSelection returns false, the export stops without writing.
            boolean fe = owner.confirmSelection(fc);
            if (fe == true) {
                file = fc.getSelectedFile();
                exextension = owner.chosenExtension(fc, ".xls");
            } else
                return;
        } else {
            file = new File(filePath);
            // With a given path, the format is its last suffix in lower case, so "out/Report.CSV"
            // yields ".csv".
            exextension = filePath.substring(filePath.lastIndexOf("."));
            exextension = exextension.toLowerCase();
        }
        
        String filepath = file.getPath();
        String filename = file.getName();
        String docname = filename;
        if (filename.indexOf(".")!= -1)
            docname = filename.substring(0,filename.indexOf("."));
        
        // A suffix equal to the chosen extension is stripped because the extension is appended
        // again below, so "out.xls" stays "out.xls". A different known suffix replaces the chosen
        // format instead and is stripped too, so "out.csv" stays "out.csv".
        if (filepath.lastIndexOf(".") != -1 && filepath.substring(filepath.lastIndexOf("."), filepath.length()).equals(exextension))
            filepath = filepath.substring(0,filepath.lastIndexOf("."));
        else if (filepath.lastIndexOf(".") != -1 && filepath.substring(filepath.lastIndexOf("."), filepath.length()).equals(".txt")) {
            exextension = ".txt";
            filepath = filepath.substring(0,filepath.lastIndexOf("."));
        }
        else if (filepath.lastIndexOf(".") != -1 && filepath.substring(filepath.lastIndexOf("."), filepath.length()).equals(".csv")) {
            exextension = ".csv";
            filepath = filepath.substring(0,filepath.lastIndexOf("."));
        }
        else if (filepath.lastIndexOf(".") != -1 && filepath.substring(filepath.lastIndexOf("."), filepath.length()).equals(".xls")) {
            exextension = ".xls";
            filepath = filepath.substring(0,filepath.lastIndexOf("."));
        }
        
        if(owner.viewer.isDebug )
            System.out.println("Excel Exporting Start..");
        
        try {
            DocumentWriter dw;

            // The test ignores case, so "ExcelData" qualifies. These types write the stored data
            // tables instead of rendered pages.
            if(owner.exportType.toUpperCase().endsWith("DATA")) {
                Image image = null;
                dw = new DocumentWriter(filepath + exextension, image,owner.exportType,exextension);
                Vector vc = new Vector();
                // Fills vc with the sheet ids to write; each id becomes one page of the writer.
                owner.context.getRenderer().collectSheetIds(vc);

                // All drawCell calls below fetch this one surface back from the owner, so every
                // sheet is drawn on the same graphics.
                SheetExportJob.setGraphics(owner,dw.createGraphics());
                String sheetid;
                for (int i=0;i< vc.size(); i++) {
                    int row = 0;
                    dw.beginPage(SheetExportJob.getGraphics(owner));
                    sheetid = vc.elementAt(i).toString();
                    ((SheetCanvas) SheetExportJob.getGraphics(owner)).drawCell(0,0,1,1,sheetid);
                    FieldGroup fl = null;
                    FieldItem f = null;

                    row = 1;

                    // Field names come from the sheet's group, looked up first among the sheet
                    // groups and then among the extra groups. If neither has one, no header row is
                    // written and data starts at row 1.
                    fl = (FieldGroup)owner.viewer.context.getSheetGroups().get(sheetid);
                    if(fl == null)
                        fl = (FieldGroup)owner.viewer.context.getExtraGroups().get(sheetid);

                    if(fl != null) {
                        Vector v = fl.getFields();
                        for (int j=0; j < v.size();j++) {
                            f = (FieldItem)v.elementAt(j);
                            ((SheetCanvas) SheetExportJob.getGraphics(owner)).drawCell(j,row,1,1,f.getName());
                        }
                        // With a header row, data starts at row 2, so data row x lands on sheet
                        // row x+2.
                        row++;
                    }

                    // The width of the first row is used as the column count for every row of the
                    // table.
                    String[][] temp = (String[][])owner.context.dataStore.sheetData.get(sheetid);
                    // A missing or empty table leaves the page with only the title and the header
                    // row.
                    if (temp != null && temp.length > 0) {
                        int rowCount = temp.length;
                        int colCount = temp[0].length;
                        for (int x = 0; x < rowCount; x++)
                            for (int y = 0; y < colCount; y++)
                                ((SheetCanvas) SheetExportJob.getGraphics(owner)).drawCell(y,x+row,1,1,temp[x][y]);
                    }
                    // Each beginPage is paired with endPage on the same surface before the next
                    // sheet starts.
                    dw.endPage(SheetExportJob.getGraphics(owner));
                }
                dw.close(SheetExportJob.getGraphics(owner));
            } else {
                // Rendering always draws at scale 1, whatever scale the job was created with, and
                // this change stays on the owner.
                owner.scale = 1 ;
                // This small image supplies a graphics for pages that are laid out but not
                // written.
                Image image = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
                dw = new DocumentWriter(filepath + exextension, image,owner.exportType,exextension);
                
                SheetExportJob.setGraphics(owner,dw.createGraphics());
                
                int tempCount = 0 ;
                // Every page from 1 is rendered so the context steps through all of them. Pages
                // before startPage go to the throwaway image with the flag false and are not
                // written to the file.
                for(int i = 1 ; i <= owner.endPage ; i++) {
                    // Each page gets a fresh page cache and its currentPage before drawPage is
                    // called with the same context.
                    owner.context.pageCache = new Hashtable<Object, Object>();
                    owner.context.currentPage = i;
                    if(i < owner.startPage) {
                        owner.context.getRenderer().drawPage(owner.context,(Graphics2D)image.getGraphics(),0,false,owner.scale,0,0);
                    } else {
                        // tempCount is the number of pages written, for example 3 for pages 3 to
                        // 5. The progress line prints the absolute page number against that count.
                        tempCount =  owner.endPage - owner.startPage + 1;
                        if(owner.viewer.isDebug )
                            System.out.println("Exporting  : Page "+i + " / " + tempCount);
                        dw.beginPage(SheetExportJob.getGraphics(owner));
                        // Only here is drawPage given the writer's graphics with the flag true,
                        // between beginPage and endPage.
                        owner.context.getRenderer().drawPage(owner.context,SheetExportJob.getGraphics(owner),0,true,owner.scale,0,0);
                        dw.endPage(SheetExportJob.getGraphics(owner));
                        try {
                            if (owner.startPage != owner.endPage) {
                                if (i == owner.endPage) {
                                    
                                } else {
                                    
                                }
                            } else {
                                
                            }
                        } catch(Exception lme) {
                            Log.error( "ExportText : "+  lme.getMessage() );
                        }
                    }
                }
                dw.close(SheetExportJob.getGraphics(owner));
            }
        } catch(Exception e) {
            Log.error( "ExportText : "+  e.getMessage() );
            // The exception is logged and then rethrown so the caller sees the failure; nothing
            // here removes a partly written file.
            throw e;
        } 
        
        if(owner.viewer.isDebug )
            System.out.println("Excel Exporting finished..");
    }
}
