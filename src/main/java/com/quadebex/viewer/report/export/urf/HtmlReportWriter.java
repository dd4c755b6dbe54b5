/*
 * Writes a range of pages from a ReportContext into one HTML file, laid out with absolute
 * positions in points. write opens the stream and emits CSS classes for every font, color and
 * border. It then calls writePage for each non-empty page. writePage splits a page's items into
 * groups. Lines, charts and items that float or overlap are drawn as separate positioned divs.
 * Text, rectangle and image items that share a grid become table cells, with columns and rows
 * taken from their distinct edges. computeGrid fills the shared columnEdges and rowEdges, and
 * splitOverlaps, writeGroup and fillGrid all read them, so computeGrid must run on the same item
 * list right before each of those.
 */
package com.quadebex.viewer.report.export.urf;

import app.report.BorderObject;
import app.report.BorderStyle;
import app.report.ChartItem;
import app.report.ColorObject;
import app.report.FontInfo;
import app.report.HtmlStream;
import app.report.ImageInfo;
import app.report.ImageItem;
import app.report.IndexedList;
import app.report.ItemGroup;
import app.report.ItemList;
import app.report.LineItem;
import app.report.RectangleItem;
import app.report.ReportContext;
import app.report.ReportItem;
import app.report.ReportPage;
import app.report.TextItem2;

import app.report.TextStyleList;
import app.report.TextStyleSpan;

import chart.ChartDrawer;

import html.layout.ImageTint;

import util.ArrayUtil;

import codec.Base64Encoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

public class HtmlReportWriter
{
    /**
     * Only its pageBreaks flag is read here. When it is set, a page-break paragraph is written
     * before each exported page except the report's first page.
     */
    UbiDocument document;
    /**
     * Source of everything written: page list, page size and margins, and the font, color, border
     * and image tables that the CSS classes and cells are keyed by.
     */
    ReportContext context;
    /**
     * Target HTML file path. When images are not embedded, writeChart also builds its image folder
     * name from this path.
     */
    String outputPath;
    /**
     * Opened in write and shared by every write method below. It is closed in write's finally
     * block, so the other methods work only while write is running.
     */
    HtmlStream html;
    /**
     * writeGroup compares this against "Arabic" to mark table rows right-to-left. It is read for
     * every group, so set it before calling write.
     */
    String language;
    /**
     * When true, chart and image bytes are inlined as base64 data URIs. When false, charts are
     * saved as PNG files and images are referenced by their stored path.
     */
    boolean embedImages = false;
    
    /**
     * Distinct x and y edges of the current item set, filled by computeGrid. Edge i to i+1 bounds
     * grid column or row i, so a table has length-1 columns or rows. Both are null when the set
     * has no table items.
     */
    private int[] columnEdges, rowEdges;
    /**
     * Cell ownership map filled by fillGrid. Each value is an item index, -1 for an empty cell, or
     * -2 after writeGroup has merged the cell into a span.
     */
    private int[][] cellGrid;
    private ReportItem[] pageItems = null;
    private int pageNumber = 0;
    private int spanCount = 0;
    /**
     * Groups to be written for the item list writePage is handling now. It is created before
     * splitOverlaps runs and reset to null once the list is written.
     */
    private ArrayList itemGroups;
    
	/**
	 * Only stores its arguments. Nothing is opened until write is called.
	 */
	public HtmlReportWriter(UbiDocument document, ReportContext context, String outputPath, boolean embedImages)
    {
        this.document = document;
        this.context = context;
        this.outputPath = outputPath;
        this.embedImages = embedImages;
    }
	
    /**
     * Must be set before write, because writeGroup dereferences the language for every table it
     * writes.
     */
    public final void setLanguage(String language)
    {
        this.language = language;
    }
	
	/**
	 * Page indexes are 1-based and inclusive. The stream is created here, and any exception from
	 * the head or page writing is passed on after the stream is closed.
	 */
	public final void write(int startPageIndex, int endPageIndex, boolean fitToPageWidth) throws IOException
	{	
        // A range of 0 to 0 means all pages. For example, with 12 pages it becomes 1 to 12.
        if (startPageIndex == 0 && endPageIndex == 0)
        {
            startPageIndex = 1;
            endPageIndex = context.getPageCount();
        }
        // Clamps the upper bound only. A request for pages 3 to 99 of a 12-page report exports
        // pages 3 to 12.
        if (endPageIndex > context.getPageCount())
        {
            endPageIndex = context.getPageCount();
        }
        
        try
        {
            html = new HtmlStream(outputPath);
            html.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n");
            html.write("<html>\n<head>\n");
            html.write("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n");
            html.write("<meta name=\"Generator\" content=\"QuadeBex v2.5\">\n");
            html.write("<style type='text/css'>\n");			
            
            // generate base styles for ubi div, table and cell
            html.write("#ubidiv {position: absolute; margin:0px; }\n");
            // Fixed table layout makes the widths of the first row's cells set the column widths.
            // writeGroup relies on this by emitting a zero-height sizing row first.
            html.write("#ubitable { margin:0px; padding:0px; border:0px; border-spacing:0px; border-collapse:collapse; table-layout:fixed; }\n");
            // Cells clip overflow and wrap even inside words, so text cannot stretch a cell beyond
            // the size set from the report.
            html.write("#ubitd { overflow: hidden; margin:0px; padding:0px; word-wrap: break-word; white-space: pre-wrap; word-break:break-all; letter-spacing:-0.3px;}\n");
            
            
            // generate font classes
            IndexedList fonts = context.getFonts();
            String name;
            // Each font entry becomes a class named font_ plus its key. Text cells then reference
            // the font by id rather than repeating the properties.
            for (int i = 0; i < fonts.size(); i++)
            {
                name = fonts.getKey(i);
                FontInfo f = (FontInfo) fonts.getValue(i);
                
                StringBuffer sb = new StringBuffer();
                sb.append(".font_").append(name);
                sb.append(" { font-family: ").append(f.getName()).append("; ");
                // Style codes are combined flags: 1 is bold, 2 is italic and 3 is both. For
                // example, style 3 yields italic and bold, and style 0 yields normal for both.
                sb.append("font-style: ").append((f.getStyle() == 2 || f.getStyle() == 3 ? "italic" : "normal")).append("; ");
                sb.append("font-weight: ").append((f.getStyle() == 1 || f.getStyle() == 3 ? "bold" : "normal")).append("; ");
                // The size is written in points, the same unit used for all positions and sizes in
                // the page.
                sb.append("font-size: ").append(f.getSize() + "").append("pt; ");
                sb.append("}\n");
                html.write(sb.toString());
            }
            
            // generate color classes
            IndexedList gColors = context.getColors();
            ColorObject gColor;
            // Each color gives two classes from the same RGB value: bcolor_ for backgrounds and
            // fcolor_ for text. Items pick one or the other by color id.
            for (int i = 0; i < gColors.size(); i++)
            {
                name = gColors.getKey(i);
                gColor = (ColorObject) gColors.getValue(i);
                
                StringBuffer sb = new StringBuffer();
                sb.append(".bcolor_").append(name);
                sb.append(" { background-color: ").append(colorToCss(gColor.getColor())).append("; ");
                sb.append("} ");
                sb.append(".fcolor_").append(name);
                sb.append(" { color: ").append(colorToCss(gColor.getColor())).append("; ");
                sb.append("}\n");
                html.write(sb.toString());
            }
            
            // generate class for cell with border
            // borderSet maps a border name to "1" when a cell needs an outer 1px border plus an inner border, else "0"
            Hashtable borderSet = new Hashtable();	
            
            // Each named border gets a border_ class. If its sides are wider than one pixel, it
            // also gets a border_..._i class. borderSet records which case applied, so the cell
            // writers know whether to nest an inner table.
            IndexedList gBorders = context.getBorders();
            BorderObject bOrtho;
            for (int i = 0; i < gBorders.size(); i++)
            {
                name = gBorders.getKey(i);
                bOrtho = (BorderObject) gBorders.getValue(i);
                
                // This path is taken when all four sides refer to the same border value object.
                if (bOrtho.getTop() == bOrtho.getBottom() && bOrtho.getTop() == bOrtho.getLeft() && bOrtho.getTop() == bOrtho.getRight())
                {
                    // For a uniform border 3px wide, the outer class draws 1px and the inner class
                    // draws 2px. Text and image cells then wrap their content in a nested table
                    // that carries the inner class.
                    if (borderWidth(bOrtho.getTop()) > 1)
                    {
                        /* same border on all sides and width > 1:
                         * the outer style draws 1px, the inner style draws the remaining width - 1
                         */
                        borderSet.put(name, "1");
                        //outer border
                        String s = ".border_" + name + " { border: " + borderWidthCss(bOrtho.getTop(), 0, true) + "; }\n";
                        html.write(s);
                        //inner border
                        s = ".border_" + name + "_i { border: " + borderWidthCss(bOrtho.getTop(), -1, false) + "; }\n";
                        html.write(s);
                    }
                    else
                    {
                        // A uniform border of at most 1px fits in a single class, so no inner cell
                        // is needed.
                        borderSet.put(name, "0");
                        String s = ".border_" + name + " { border: " + borderCssById(bOrtho.getTop()) + "; }\n";
                        html.write(s);
                    }
                }
                else
                {
                    /* the sides use different borders */
                    if (borderWidth(bOrtho.getLeft()) <= 1
                            && borderWidth(bOrtho.getRight()) <= 1
                            && borderWidth(bOrtho.getTop()) <= 1
                            && borderWidth(bOrtho.getBottom()) <= 1)
                    {
                        /* thickness within 1 pixel. generate the normal borderCSS */
                        borderSet.put(name, "0"); //no need to generate inner div
                        StringBuffer sb = new StringBuffer();
                        sb.append(".border_").append(name);
                        sb.append(" { ");
                        sb.append("border-left: ").append(borderCssById(bOrtho.getLeft())).append("; ");
                        sb.append("border-right: ").append(borderCssById(bOrtho.getRight())).append("; ");
                        sb.append("border-top: ").append(borderCssById(bOrtho.getTop())).append("; ");
                        sb.append("border-bottom: ").append(borderCssById(bOrtho.getBottom())).append("; ");
                        sb.append("}\n");
                        html.write(sb.toString());
                    }
                    else
                    {
                        /* the thickness must consider the width. An outer and an inner style are generated:
                         * every side gets 1px on the outer one and the remaining width on the inner one */
                        borderSet.put(name, "1"); //need to generate inner div							

                        // At least one side is wider than 1px. Each side is split between the
                        // outer (1px) and inner (width minus 1) classes.
                        String s = borderClasses(name, bOrtho);
                        html.write(s);
                    }
                }
            }
            
            html.write("</style>\n");
            html.write("</head>\n");
            
            ItemList pages = context.getPages();
            // Converts the 1-based page numbers to 0-based list indexes. Pages 3 to 5 read list
            // entries 2, 3 and 4.
            for (int i = startPageIndex - 1; i < endPageIndex; i++)
            {
                ReportPage p = (ReportPage) pages.get(i);
                
                // Pages with no report items are skipped entirely, even if they hold chart
                // components, and they get no page-break marker.
                if (p.getItems().size() >= 1)
                {
                    if (document.pageBreaks)
                    {
                       // Uses the page's position in the whole report, so the first exported page
                       // gets a break when the range does not start at page 1.
                       if (i > 0) html.write("<p style=\"page-break-after: always;\"></p>\n");
                    }
                    // borderSet is passed on so each cell can choose between a single border class
                    // and the outer/inner pair.
                    writePage(p, html, borderSet, fitToPageWidth);
                }
            }

            html.write("</html>");
        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged. The finally block still closes the stream
            // first, so a partial file is left on disk.
            throw e;
        }
        finally
        {
            if (html != null)
            {
                try
                {
                    // A failure while closing is swallowed, so it cannot replace the exception
                    // being rethrown.
                    html.close();
                }
                catch (Exception e){}
            }
        }
	}
	
    /**
     * Builds item groups for one page. Items that are not table cells are drawn as positioned
     * divs, and the rest go through computeGrid and splitOverlaps before writeGroup turns each
     * group into a table. Exceptions are printed and do not stop the export.
     */
    private final void writePage(ReportPage pg, HtmlStream html, Hashtable borderSet, boolean fitToPageWidth)
    {
        try
        {
            ItemList items = pg.getItems();
            
            String rowKey, preRowKey = "-1";
            String preBorderFontFlags = "";
            ArrayList list2 = null;
            int index = 0, maxBottom = 0;
            
            ArrayList orderKeyList = new ArrayList();
            /* groups of items, a new group starts wherever the row key changes */
            ArrayList list1 = new ArrayList();
            ReportItem bi;
            // Walks the items in page order. An item joins the group being built as long as its
            // group key matches the previous item's key.
            for (int i = 0; i < items.size(); i++)
            {
                bi = (ReportItem) items.get(i);
                rowKey = bi.getGroupKey();
                if (rowKey.equals(preRowKey) == false)
                {
                    index = orderKeyList.indexOf(rowKey);
                    if (index >= 0)	list2 = (ArrayList) list1.get(index);
                    else
                    {
                        list2 = new ArrayList();
                        list1.add(list2);
                    }
                }
                list2.add(bi);
                preRowKey = rowKey;
                
                // Lowest bottom edge of any item on the page.
                maxBottom = Math.max(maxBottom, bi.getY() + bi.getHeight());
            }
            
            ItemList cps = pg.getChartComponents();
            
            ChartItem ci = null;
            // Each chart becomes its own one-element group after all item groups, so charts are
            // drawn after the page's other content in the same container.
            for (int i = 0; i < cps.size(); i++)
            {
                ci = (ChartItem) cps.get(i);
                
                list2 = new ArrayList();
                list2.add(ci);
                list1.add(list2);
            }
            
            String str = "";
            
            // The printable area in points. Items past these limits are hidden in the loop below.
            // For example, page width 595 with left and right margins of 20 gives 555.
            int safePageHeightPt = context.getPageHeight() - context.getMarginTop() - context.getMarginBottom();
            int safePageWidthPt = context.getPageWidth() - context.getMarginLeft() - context.getMarginRight();
            int rowSpan = 0;

            int imginc = maxBottom + 10;
            // The relative container makes the absolutely positioned divs below place themselves
            // against the page's printable area. The +1 leaves room for borders drawn on the last
            // edge.
            html.write("<div style=\"position: relative; width:" + (safePageWidthPt + 1) + "pt; height:" + (safePageHeightPt + 1) + "pt; margin:0px;\">\n");
            ArrayList list;
            ArrayList nonRecordSet;

            // list1.size() is read on every pass because splitOverlaps can insert new groups right
            // after the current one. Those groups are then processed in later passes of this loop.
            for (int k1 = 0; k1 < list1.size(); k1++)
            {
                list = (ArrayList) list1.get(k1);
                nonRecordSet = new ArrayList();

                // Runs backwards so that removing index k2 does not shift items not yet visited.
                // As a result, nonRecordSet holds its items in reverse group order.
                for (int k2 = list.size() - 1; k2 >= 0; k2--)
                {
                    if (list.get(k2) instanceof ChartItem)
                    {
                        nonRecordSet.add((ChartItem) list.get(k2));
                        list.remove(k2);
                    }
                    else
                    {
                        bi = (ReportItem) list.get(k2);
                        // Hides any item that crosses the right edge. It also hides items crossing
                        // the bottom edge unless fitToPageWidth is set. With width 555, an item at
                        // x 500 and width 60 ends at 560 and is dropped.
                        if (bi.getX() > safePageWidthPt || (bi.getX() + bi.getWidth()) > safePageWidthPt || (!fitToPageWidth && (bi.getY() > safePageHeightPt || (bi.getY() + bi.getHeight()) > safePageHeightPt)))
                        {
                            // hide
                            list.remove(k2);
                        }
                        else
                        {
                            // Only these three element types can become table cells. Anything
                            // else, such as a line, is drawn on its own.
                            if (bi.getElementName().equals("UbiTextItem") || bi.getElementName().equals("UbiRectangleItem") || bi.getElementName().equals("UbiImageItem"))
                            {
                                /* table item, stays in the group */
                            }
                            else
                            {
                                /* remove items that are not laid out as table cells */
                                nonRecordSet.add((ReportItem) list.get(k2));
                                list.remove(k2);
                            }
                        }
                    }
                }

                ArrayList itemsExtracted = null;
                // computeGrid sets the edges for this list. splitOverlaps then uses them to remove
                // floating, duplicate and enclosing items from the list. It returns some of them,
                // sorted by original position, and may insert others as a new group in list1.
                if (list != null && list.size() > 0)
                {
                    this.itemGroups = new ArrayList();
                    computeGrid(list);
                    itemsExtracted = splitOverlaps(list1, list, k1);
                }

                int max = 0;
                ArrayList buffer = null;

                // Charts and non-table items are drawn as positioned divs before this group's
                // table. Because they are positioned absolutely, their document order only affects
                // stacking.
                for (int b = 0; b < nonRecordSet.size(); b++)
                {
                    if (nonRecordSet.get(b) instanceof ChartItem)
                    {
                        writeChart((ChartItem) nonRecordSet.get(b));
                    }
                    else
                    {
                        writeItem((ReportItem) nonRecordSet.get(b));
                    }
                }

                // Whatever stays in the list after splitOverlaps becomes one table group.
                if (list.size() > 0)
                {
                    ItemGroup ig1 = new ItemGroup();
                    ig1.setItems(list);
                    this.itemGroups.add(ig1);
                }

                if (itemsExtracted != null && itemsExtracted.size() > 0)
                {
                    // Each extracted item is inserted at index l, ahead of the main group.
                    // Extracted items are therefore written first, in the order splitOverlaps
                    // sorted them, each as a one-cell table.
                    for (int l = 0; l < itemsExtracted.size(); l++)
                    {
                        ItemGroup ig1 = new ItemGroup();
                        ig1.addItem((ReportItem) itemsExtracted.get(l));
                        this.itemGroups.add(l, ig1);
                    }
                }

                // itemGroups is still null when this list had no table items, so this guard skips
                // writing.
                if (list != null && this.itemGroups != null && this.itemGroups.size() > 0)
                {
                    for (int l = 0; l < this.itemGroups.size(); l++)
                        writeGroup((ItemGroup) this.itemGroups.get(l), borderSet);
                }
                this.itemGroups = null;

            }
            
            html.write("</div>\n");
        }
        catch (Exception e)
        {
                // A failure on one page is logged to the console and the page div may stay
                // unclosed. write keeps going with the next page.
                e.printStackTrace();
                System.out.println("MakeHTML[UbiPage]: " + e.getMessage());
        }
    }

    /**
     * Writes one group as an absolutely positioned table. For several items, it recomputes the
     * edges and cell ownership for just this group, then emits one row per grid row and merges
     * cells that share an owner into colspan/rowspan cells.
     */
    private final void writeGroup(ItemGroup ig, Hashtable borderSet)
    {
        ArrayList items = ig.getItems();
        if (items.size() < 1)
            return;

        try
        {
            ReportItem item = null;

            // A single item needs no grid. Its own box becomes the table's position and size.
            if (items.size() == 1)
            {
                item = (ReportItem) items.get(0);

                ig.setX(item.getX());
                ig.setY(item.getY());
                ig.setWidth(item.getWidth());
                ig.setHeight(item.getHeight());
            }
            else
            {
                // Recomputes edges for this group only, because the shared edges may still hold
                // the whole list's edges from writePage. fillGrid needs them to index cells.
                computeGrid(items);
                fillGrid(items);
                ig.setX(this.columnEdges[0]);
                ig.setY(this.rowEdges[0]);
                ig.setWidth(this.columnEdges[this.columnEdges.length - 1] - this.columnEdges[0]);
                ig.setHeight(this.rowEdges[this.rowEdges.length - 1] - this.rowEdges[0]);
            }

            // Position comes from the group's top-left corner. The page div from writePage is the
            // positioning reference.
            String s = "<div id=ubidiv style=\"top:" + ig.getY() + "pt; left:" + ig.getX() + "pt;\">";
            this.html.write(s);
            s = "<table id=ubitable style=\"width:" + ig.getWidth() + "pt; height:" + ig.getHeight() + "pt;\">";
            this.html.write(s);
            
            boolean isRTL = false;            
            // Only the exact string "Arabic" switches rows to right-to-left. Any other language
            // keeps the default direction.
            if(this.language.equals("Arabic"))
            {
                isRTL = true;
            }
            
            if (items.size() == 1)
            {
                item = (ReportItem) items.get(0);
                          
                // A single item becomes one cell with a span of 1 in a row as tall as the item.
                this.html.write("<tr " + (isRTL ? "dir=\"rtl\" " : "") + "style=\"height:" + item.getHeight() + "pt;\">\n");
                writeCell(item, 1, 1, borderSet);
                this.html.write("</tr>");
            }
            else
            {
                
                // Sizing row. One empty cell per column carries the column width, which the fixed
                // table layout applies to all rows. For edges 0, 40, 100, the widths are 40 and
                // 60.
                this.html.write("<tr " + (isRTL ? "dir=\"rtl\" " : "") + "style=\"height:0pt;\">\n");
                
                for (int i = 1; i < this.columnEdges.length; i++)
                {
                    s = "<td id=ubitd style=\"width:" + (this.columnEdges[i] - this.columnEdges[i - 1]) + "pt;\"></td>\n";
                    this.html.write(s);
                }

                this.html.write("</tr>");
                int owner = -1, cellSpan = 0, activeRowPx = 0, activeColPx = 0, endColumn = 0;
                int i = 0, j = 0, k = 0, l = 0, lastRowPx = 0;

                int colCount = this.columnEdges.length - 1;
                int rowCount = this.rowEdges.length - 1;
                int previousLastRow = 0;
            
                // cellGrid is one larger than the cell count in each direction. These loops stop
                // at length-1, so the extra row and column are never written.
                for (i = 0; i < rowCount; i++)
                {
            
                    // Row height is the gap between consecutive row edges. Edges 10 and 25 give a
                    // 15pt row.
                    int mRowHeight = this.rowEdges[i + 1] - this.rowEdges[i];
            
                    s = "<tr " + (isRTL ? "dir=\"rtl\" " : "") + "style=\"height:" + mRowHeight + "pt;\">";
                    this.html.write(s);
                    
                    for (j = 0; j < colCount; j++)
                    {

                        // Cells already covered by an earlier span are -2 and produce no td,
                        // because the spanning cell above or to the left occupies them.
                        owner = this.cellGrid[i][j];
                        
                        // A run of adjacent empty cells is collapsed into one empty td with a
                        // colspan. j jumps to the end of the run so those cells are not revisited.
                        if (owner == -1)
                        {
                            cellSpan = 1;
                            k = j + 1;

                            for (; k < colCount && this.cellGrid[i][k] == -1; k++)
                            {
                                cellSpan++;
                                j = k;
                            }

                            if (cellSpan > 1)
                            {
                                s = "<td id=ubitd colspan=" + cellSpan + ">" + "</td>\n";
                            }
                            else
                                s = "<td id=ubitd></td>\n";

                            this.html.write(s);
                        }
                        else if (owner != -2)
                        {

                            // The first cell reached for an item is its top-left corner, since
                            // rows and columns are visited in order. The spans are measured from
                            // there.
                            cellSpan = 1;
                            int rSpan = 1;


                            if (j + 1 < colCount)
                            {
                                // Extends right while the same item owns the cell and marks each
                                // absorbed cell -2. For example, an item over columns 2 to 4 gives
                                // cellSpan 3.
                                for (k = j + 1; k < colCount && owner == this.cellGrid[i][k]; k++)
                                {
                                    cellSpan++;
                                    this.cellGrid[i][k] = -2;
                                }
                            }
                            if (i + 1 < rowCount)
                            {
                                // Extends down while the cell below in column j has the same
                                // owner. All cellSpan columns of each row below are marked -2, so
                                // the whole rectangle is consumed. Two rows by three columns gives
                                // rowspan 2 and colspan 3.
                                for (l = i + 1; l < rowCount && owner == this.cellGrid[l][j]; l++)
                                {
                                    rSpan++;

                                    for (k = 0; k < cellSpan; k++)
                                    {
                                        this.cellGrid[l][j + k] = -2;
                                    }
                                }
                            }
                            
                            // The owner value is the item's index in this group's list, as
                            // fillGrid assigned it.
                            writeCell((ReportItem) items.get(owner), cellSpan, rSpan, borderSet);
                        }
                    }

                    this.html.write("</tr>\n");
                }
            
            }
            
            this.html.write("</table>");
            this.html.write("</div>\n");
        }
        catch (Exception e)
        {
            // An exception ends the table early and is only printed to the console, so the output
            // may hold an unclosed table or div.
            System.out.println("MakeHTML[DrawTable]: " + e.getMessage());
        }
    }

    /**
     * Absolutely positioned form of each element type, used for items drawn outside a table.
     * Unknown element names produce no output.
     */
    private final void writeItem(ReportItem branchItem)
    {
        if (branchItem.getElementName().equals("UbiTextItem"))
        {
            TextItem2 ti = (TextItem2) branchItem;
            writeTextBlock(ti);
        }
        else if (branchItem.getElementName().equals("UbiLineItem"))
        {
            LineItem li = (LineItem) branchItem;
            writeLine(li);
        }
        else if (branchItem.getElementName().equals("UbiRectangleItem"))
        {
            RectangleItem ri = (RectangleItem) branchItem;
            writeRectangle(ri);
        }
        else if (branchItem.getElementName().equals("UbiImageItem"))
        {
            ImageItem ii = (ImageItem) branchItem;
            writeImageBlock(ii);
        }
    }

    /**
     * Table-cell form of each item type. An element name other than these three writes no td,
     * which would leave its row one cell short.
     */
    private final void writeCell(ReportItem branchItem, int cs, int rs, Hashtable borderSet)
    {
        if (branchItem.getElementName().equals("UbiTextItem"))
        {
            TextItem2 ti = (TextItem2) branchItem;
            writeTextCell(ti, cs, rs, borderSet);
        }
	
        else if (branchItem.getElementName().equals("UbiRectangleItem"))
        {
            RectangleItem ri = (RectangleItem) branchItem;
            writeRectangleCell(ri, cs, rs);
        }
        else if (branchItem.getElementName().equals("UbiImageItem"))
        {
            ImageItem ii = (ImageItem) branchItem;
            writeImageCell(ii, cs, rs, borderSet);
        }
    }

    /**
     * Draws one text item outside a table as a div placed at its coordinates, with a one-cell
     * table inside that applies font, colors and alignment. Errors are printed and skipped.
     */
    private final void writeTextBlock(TextItem2 ti)
    {
        try
        {
            String extraTag = "";
            
            String s = "<div id='ubidiv' class='border_" + ti.getBorder() + "' " ;

            html.write(s);
            // Width and height get one extra point, matching the page container, so the border on
            // the far edges stays inside the box.
            s = "style=\"left: " + ti.getX() + "pt; top: " + ti.getY() + "pt; " +
               "width: " + (ti.getWidth() + 1) + "pt; height: " + (ti.getHeight() + 1) + "pt;\">";
            html.write(s);
            
            String brColorTag = "";
            // Transparent items get no background class, so whatever lies underneath shows
            // through.
            if (ti.isTransparent() == false)
            {
                brColorTag = "bcolor_" + ti.getBackColorId();
            }
            s = "<table id=\"ubittext\"><tr><td class=\"font_" + ti.getFontId() + " " + brColorTag + " " +
                                       "fcolor_" + ti.getForeColorId() + "\" " +
                                       "style=\"padding:0pt; " +
                                       "text-align: " + textAlign(ti.getHAlign()) + "; " + 
                                       "vertical-align: " + verticalAlign(ti.getVAlign()) + ";\">";
            html.write(s);
            
            // Only WEBPAGE links become anchors. The escaped parameters are appended directly
            // after the escaped URL inside href, with no separator added.
            if (ti.hasLink() == true && ti.getLinkType().equalsIgnoreCase("WEBPAGE"))
            {
                s = "<a href=\"" + escapeHtml(ti.getLinkUrl());
                html.write(s);
                if (ti.getLinkParams().length() > 0)
                {
                    s = escapeHtml(ti.getLinkParams());
                    html.write(s);
                }
                s = "\" target=\"_blank\">";
                html.write(s);
            }
            // The value is escaped before writing, so markup characters in report data show as
            // text.
            s = escapeHtml(ti.getValue());
            html.write(s);
            if (ti.hasLink() == true && ti.getLinkType().equalsIgnoreCase("WEBPAGE"))
            {
                s = "</a>";
                html.write(s);
            }
            
            s = "</td></tr></table>";
            html.write(s);		
            html.write("</div>\n");
        }
        catch (Exception e)
        {
            System.out.println("MakeHTML[UbiTextItem]: " + e.getMessage());
        }
    }

    /**
     * Writes one text item as a table cell, with the colspan and rowspan that writeGroup computed.
     * When the border is split into outer and inner classes, the content sits in a nested table
     * whose inner cell carries the inner border, fonts, colors and styled runs.
     */
    private final void writeTextCell(TextItem2 ti, int cs, int rs, Hashtable borderSet)
    {
        try
        {
            // colspan and rowspan attributes
            String s = "";
            String tableTdAttr = "";

            // The rowspan text starts with a space, so a rowspan-only cell gives " rowspan=2". The
            // outer-border branch trims this, while the plain branch writes it as is.
            if (cs > 1)	tableTdAttr = "colspan=" + cs;	
            if (rs > 1)
            {
                tableTdAttr += " rowspan=" + rs;			
            }
            
            boolean isBorderSet = false;
            // The font's point size is the base for line-height below. Styled runs use their own
            // size instead when they have one.
            FontInfo fInfo = (FontInfo) context.getFonts().get(ti.getFontId());
            int fontHeight = fInfo.getSize();
            
            String borderName = ti.getBorder();
            BorderObject bOrtho = context.findBorderObject(borderName);
                        
            int topBorderHeightPx = 0, bottomBorderHeightPx = 0;
            int leftBorderWidthPx = 0, rightBorderWidthPx = 0;
            
            //get correct border size
            int topInc = 0;
            int bottomInc = 0;
            int leftInc = 0;
            int rightInc = 0;
            
            topBorderHeightPx = 0;
            bottomBorderHeightPx = 0;
            leftBorderWidthPx = 0;
            rightBorderWidthPx = 0;
            // A side counts only when its border style is not negative. Style -1 maps to none in
            // styleName, so that side contributes no width.
            if (context.getBorderStyle(bOrtho.getTop()).getStyle() >= 0)
            {
                topInc = context.getBorderStyle(bOrtho.getTop()).getWidth();
                topBorderHeightPx += topInc;
            }
            if (context.getBorderStyle(bOrtho.getBottom()).getStyle() >= 0)
            {
                bottomInc = context.getBorderStyle(bOrtho.getBottom()).getWidth();
                bottomBorderHeightPx += bottomInc;
            }
            if (context.getBorderStyle(bOrtho.getLeft()).getStyle() >= 0)
            {
                leftInc = context.getBorderStyle(bOrtho.getLeft()).getWidth();
                leftBorderWidthPx += leftInc;
            }
            if (context.getBorderStyle(bOrtho.getRight()).getStyle() >= 0)
            {
                rightInc = context.getBorderStyle(bOrtho.getRight()).getWidth();
                rightBorderWidthPx += rightInc;
            }
            
            
            int borderHeight = 0;
            int borderWidth = 0;
            
            // Sums the part of each side beyond 1px, which is what the inner class draws. Left 3px
            // and right 2px give borderWidth 2 + 1 = 3.
            if (topBorderHeightPx > 0) borderHeight += topBorderHeightPx - 1;
            if (bottomBorderHeightPx > 0) borderHeight += bottomBorderHeightPx - 1;
            if (leftBorderWidthPx > 0) borderWidth += leftBorderWidthPx - 1;
            if (rightBorderWidthPx > 0) borderWidth += rightBorderWidthPx - 1;
            
            
            // The flag comes from write's border pass. "1" means this border was split into an
            // outer 1px class and an inner _i class, so a nested table is needed.
            String checkFlag = (String) borderSet.get(borderName);
            if (checkFlag.equals("1")) isBorderSet = true;
            
            TextStyleList tlo;
            
            tlo = ti.getTextStyles();
            
            StringBuffer sb = new StringBuffer();
            
            /* write outer table if necessary */
            if (isBorderSet == true)
            {
                // Outer cell with the 1px border class. It holds the spans and is one point
                // smaller each way to allow for that pixel.
                sb.append("<td id=ubitd class=\"border_").append(borderName).append("\" ");
                sb.append(tableTdAttr.trim()).append(" style=\"width:").append(ti.getWidth() - (isBorderSet ? 1 : 0)).append("pt;");
                sb.append(" height:").append(ti.getHeight() - (isBorderSet ? 1 : 0)).append("pt;\">");
                sb.append("<table id=ubitable width='100%'><tr>");
            }
            
            /* write inner table */
            String brColorTag = "";
            if (ti.isTransparent() == false)
            {
                brColorTag = "bcolor_" + ti.getBackColorId();
            }
            
            // With a split border the inner cell takes the _i class. Otherwise the single border
            // class goes straight on this cell alongside the font and color classes.
            if (isBorderSet == true) sb.append("<td id=ubitd class=\"border_").append(borderName).append("_i");
            else sb.append("<td id=ubitd class=\"border_").append(borderName);
            
            sb.append(" font_").append(ti.getFontId());
            sb.append(" ").append(brColorTag);
            sb.append(" fcolor_").append(ti.getForeColorId());
            sb.append("\" style=\"");
            
            sb.append("text-align:").append(textAlign(ti.getHAlign())).append("; ");
            sb.append("vertical-align:").append(verticalAlign(ti.getVAlign())).append("; ");
            // Line height is the font size plus the item's line spacing. A 10pt font with 2pt
            // spacing gives 12pt.
            sb.append("line-height:").append((fontHeight + ti.getLineSpace())).append("pt; ");
            
            if (isBorderSet == true)
            {
                // The inner width drops the extra border pixels summed above. Width 100 with left
                // 3 and right 2 gives 97pt.
                sb.append(" width:" + ((ti.getWidth() - borderWidth)) + "pt;");
                // Height loses half of the summed top and bottom widths, using integer division.
                // Top 3 and bottom 2 give 5 / 2 = 2, so 40 becomes 38pt.
                sb.append("height:").append(ti.getHeight() - (topBorderHeightPx + bottomBorderHeightPx)/2).append("pt; ");
                sb.append("\"");
            }
            else
            {
                // Same halving for both axes. Left 1 and right 1 on width 80 give 79pt.
                sb.append(" width:" + (ti.getWidth() - (leftBorderWidthPx + rightBorderWidthPx)/2) + "pt;");
                sb.append(" height:" + (ti.getHeight() - (topBorderHeightPx + bottomBorderHeightPx)/2) + "pt;");
                // Underline and strike-through are set only in this branch. When both apply, both
                // declarations are written and CSS uses the later one, line-through.
                if (ti.isUnderlined()) sb.append(" text-decoration:underline;");
                if (ti.isStrike()) sb.append(" text-decoration:line-through;");
                sb.append("\" ").append(tableTdAttr);
            }
            
            sb.append(">");			
            
            boolean isDivCreate = false;
            // Item margins are applied through an inner div, and only the sides with a positive
            // margin are written.
            if (ti.getMarginLeft() > 0 || ti.getMarginRight() > 0 || ti.getMarginTop() > 0 || ti.getMarginBottom() > 0)
            {
                isDivCreate = true;
                sb.append("<div style=\"");
                
                if (ti.getMarginLeft() > 0) sb.append("margin-left:").append(ti.getMarginLeft()).append("pt; ");
                if (ti.getMarginRight() > 0) sb.append("margin-right:").append(ti.getMarginRight()).append("pt; ");
                if (ti.getMarginBottom() > 0) sb.append("margin-bottom:").append(ti.getMarginBottom()).append("pt; ");
                if (ti.getMarginTop() > 0) sb.append("margin-top:").append(ti.getMarginTop()).append("pt; ");
                
                sb.append("\">");
            }
            
            if (ti.hasLink())
            {
                if (ti.getLinkType().equalsIgnoreCase("WEBPAGE"))
                {
                    sb.append("<a href=\"" + escapeHtml(ti.getLinkUrl()));
                    if (ti.getLinkParams().length() > 0)
                    {
                        sb.append(escapeHtml(ti.getLinkParams()));
                    }
                    sb.append("\" target=\"_blank\">");
                }
            }
                        
            
            // With style runs, the text is split into plain stretches and styled spans. Otherwise
            // the whole value is escaped and written at once.
            if (tlo != null && tlo.getCount() > 0)
            {
                Vector runs = tlo.getSpans();
                TextStyleSpan tr;
                int tStart, tEnd, i, pos = 0;
                String orgValue = null;
                
                String s1;
                StringBuffer sb1 = new StringBuffer();
                
                orgValue = ti.getValue(); // it should be the original value
                
                for (i = 0; i < runs.size(); i++)
                {
                    tr = (TextStyleSpan) runs.get(i);
                    
                    tStart = tr.startIndex;
                    // endIndex is inclusive, so it is shifted by one for substring. On "Hello
                    // world", a run from 2 to 4 gives "He" plain, "llo" styled and "o world"
                    // plain.
                    tEnd = tr.endIndex + 1;
                    
                    // pos only moves forward. A run that starts at or before pos gets no plain
                    // text in front of it, and its own text is still taken from its start index.
                    if (pos < tStart)
                    {
                        sb1.append(escapeHtml(orgValue.substring(pos, tStart)));
                        pos = tStart;
                    }
                    
                    sb1.append("<font style='");
                    
                    if (tr.fontName != "") sb1.append("font-family:" + escapeHtml(tr.fontName) + "; ");
                    // Each property is written only when the run sets it: size -1, a null color or
                    // style -1 mean the item's own class value applies.
                    if (tr.fontSize != -1) sb1.append("font-size:" + tr.fontSize + "pt; ");
                    if (tr.fontColor != null) sb1.append("color:" + colorToCss(tr.fontColor) + "; ");
                    if (tr.fontStyle != -1)
                    {
                        if (tr.fontStyle == 1)
                        sb1.append("font-weight:bold; ");
                        else if (tr.fontStyle == 2) sb1.append("font-style:italic; ");
                        else if (tr.fontStyle == 3) sb1.append("font-weight:bold; font-style:italic; ");
                    }
                    // Underline and strike are added only when the run turns them on and the item
                    // itself does not already have them.
                    if (tr.underlined != ti.isUnderlined() && tr.underlined != false) sb1.append("text-decoration:underline; ");
                    if (tr.strike != ti.isStrike() && tr.strike != false) sb1.append("text-decoration:line-through; ");
                    
                    // Line height is the run's font size when it has one, otherwise the item's
                    // font size plus line spacing. A 14pt run gives 14pt.
                    sb1.append("line-height:").append(tr.fontSize != -1 ? tr.fontSize : fontHeight + ti.getLineSpace()).append("pt; ");												
                    sb1.append("'>");
                    
                    sb1.append(escapeHtml(orgValue.substring(tStart, tEnd)));
                    pos = tEnd;

                    sb1.append("</font>");
                }
                
                if (pos < orgValue.length())
                {
                    sb1.append(escapeHtml(orgValue.substring(pos, orgValue.length())));
                    pos = orgValue.length();
                }
                
                s1 = sb1.toString();
                
                // Line breaks are converted after escaping. The escaping leaves newlines alone, so
                // every newline becomes a br tag.
                s1 = s1.replaceAll("\n", "<br>");
                
                sb.append(s1);
            }
            else
            {
                s = escapeHtml(ti.getValue());
                s = s.replaceAll("\n", "<br>");
                
                sb.append(s);
            }		
            
            if (ti.hasLink())
            {
                if (ti.getLinkType().equalsIgnoreCase("WEBPAGE"))
                {
                    sb.append("</a>");
                }
            }

            if (isDivCreate)
            {
                sb.append("</div>");
            }

            /* close outer table */
            if (isBorderSet == true)
            {
                sb.append("</td></tr>");
                sb.append("</table>");
            }
            sb.append("</td>\n");

            html.write(sb.toString());
        }
        catch (Exception e)
        {
            System.out.println("MakeHTML[UbiTextItem]: " + e.getMessage());
        }
    }

    /**
     * Renders a chart into an in-memory RGB image scaled by a fixed factor, then places it in a
     * div at the chart's point coordinates. The image is inlined as base64 or saved to a PNG file
     * next to the output.
     */
    private final void writeChart(ChartItem ci)
    {
        // All four chart dimensions are multiplied by this factor to size the bitmap. A 300 by 150
        // chart gives an image of 400 by 200 after the +1 and int truncation.
        double dpi = 1.333;
        double x = ci.getLeft() * dpi;
        double y = ci.getTop() * dpi;
        double width = ci.getWidth() * dpi;
        double height = ci.getHeight() * dpi;

        ChartDrawer chartDrawer = ci.getDrawer();

        Graphics g1 = null;
        Image charImage = null;
        // Width and height each get one extra pixel before truncation.
        charImage = new BufferedImage((int) (width + 1), (int) (height + 1), BufferedImage.TYPE_INT_RGB);
        g1 = charImage.getGraphics();
        g1.setColor(Color.white);
        g1.fillRect(0, 0, (int) width, (int) height);
        // The drawer gets the same scale factor, so what it draws matches the bitmap size computed
        // above.
        chartDrawer.draw(charImage.getGraphics(), 0, 0, dpi);
        Graphics2D rdg = (Graphics2D) charImage.getGraphics();

        // For a transparent chart, the image and white are passed to ImageTint.apply, and its
        // result replaces the bitmap before output.
        if (chartDrawer.isTransparent())
        {
            if (charImage != null) charImage = ImageTint.apply((BufferedImage) charImage, Color.white);
        }

        try
        {
            String s = "";
            html.write("<div id='ubidiv' ");
            s = "style=\"left: " + ci.getLeft() + "pt; top: " + ci.getTop() + "pt; " +
                 "width: " + ci.getWidth() + "pt; height: " + ci.getHeight() + "pt;\">";
            html.write(s);

            StringBuffer s2 = new StringBuffer();

            // Both branches leave s2 inside an open src attribute. The shared code after the
            // branches closes it and adds the display size in points.
            if (embedImages)
            {
                //if embedImages == true, insert image to source code in format
                //base64 image
                byte[] imgBytes = null;
                ByteArrayOutputStream bo = null;
                try
                {
                    bo = new ByteArrayOutputStream();
                    ImageIO.write((BufferedImage) charImage, "PNG", bo);
                    imgBytes = bo.toByteArray();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (bo != null) bo.close();
                    }
                    catch (Exception e){}
                }
                // If PNG encoding failed, imgBytes stays null and the data URI is written with no
                // data.
                s2.append("<img src=\"data:;base64,");

                if (imgBytes != null)
                {
                    s2.append(new Base64Encoder().encode(imgBytes));
                }
            }
            else
            {
                // The folder is named after the output file up to and including its last dot, plus
                // "files/". "out/report.html" gives "out/report.files/". With no dot, it is just
                // "files/".
                String path = this.outputPath.substring(0, this.outputPath.lastIndexOf(".") + 1) + "files/";
                File dir = new File(path);
                if (!dir.exists())
                {
                    // If the folder cannot be created, the method returns at once and no img tag
                    // is written.
                    if(!dir.mkdirs())
                        return;
                }
                
                // The file name is based on the chart id, with a numeric suffix if that file
                // already exists. A write failure is ignored and the img still points to the file
                // path.
                String imgFileName = uniqueImageFile(path, ci.getId());
                try
                {
                    File pngFile = new File(imgFileName);
                    ImageIO.write(((BufferedImage) charImage), "PNG", pngFile);
                }
                catch (Exception e){}
                
                s2.append("<img src=\"");
                // The src is the same path string used to write the file, not a path relative to
                // the HTML file.
                s2.append(imgFileName);
            }
            // The display size uses the unscaled point dimensions, so the larger bitmap is shrunk
            // to the chart's box.
            s2.append("\" style=\"width:" + ci.getWidth());
            s2.append("pt; height:" + ci.getHeight());
            s2.append("pt;\">");
            
            html.write(s2.toString());
            html.write("</div>\n");
        }
        catch (Exception e)
        {
            System.out.println("MakeHTML[UbiChartComponent]: " + e.getMessage());
        }
    }

    /**
     * Returns the first free file name for this id. If "chart1.png" and "chart1_1.png" exist, the
     * result is "chart1_2.png". An exception while checking stops the search and returns the last
     * name tried.
     */
    private String uniqueImageFile(String path, String id)
    {
        String fileName = id;
        int i = 1;
        File f = null;
        while (true)
        {
            try
            {
                f = new File(path + fileName + ".png");
                if (!f.exists()) break;
                else
                {
                    fileName = id + "_" + i;
                    i++;
                }
            }
            catch (Exception e)
            {
                break;
            }
        }
        return (path + fileName + ".png");
    }
	
    /**
     * Draws an image item outside a table as a div at its coordinates, with an inner cell for
     * alignment and foreground color. The image is inlined from its file or URL when embedding,
     * otherwise referenced by path. Errors are printed and skipped.
     */
    private final void writeImageBlock(ImageItem ii)
    {
        try
        {
            String extraTag = "";
            String s = "<div id='ubidiv' class='border_" + ii.getBorderId() + "' " ;

            html.write(s);
            // Like text blocks, the box is one point larger each way to fit its border.
            s = "style=\"left: " + ii.getX() + "pt; top: " + ii.getY() + "pt; " +
               "width: " + (ii.getWidth() + 1) + "pt; height: " + (ii.getHeight() + 1) + "pt;\">";
            html.write(s);
            
            
            s = "<table id=\"ubittext\"><tr><td class=\"fcolor_" + ii.getForeColorId() + "\" " +
                                       "style=\"padding:0pt; " +
                                       "text-align: " + textAlign(ii.getHAlign()) + "; " + 
                                       "vertical-align: " + verticalAlign(ii.getVAlign()) + ";\">";
            html.write(s);
            // Image data and options (path, transparency, keep-ratio, background mode) come from
            // the context, keyed by the item's object id.
            ImageInfo imgInfo = context.getImageInfo(ii.getObjectId());

            int transparencyPercent = imgInfo.getTransparency();

            StringBuffer sb = new StringBuffer();
            if (this.embedImages)
            {
                sb.append("<img src=\"data:;base64,");
                String path = imgInfo.getPath();
                InputStream input = null;
                if ((path.length() >= 7) && (path.substring(0, 7).equalsIgnoreCase("HTTP://")) || (path.length() >= 8) && (path.substring(0, 8).equalsIgnoreCase("HTTPS://")))
                {
                    URL url = new URL(path);
                    input = url.openStream();
                }
                else
                {
                    input = new FileInputStream(path);
                }

                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                int count = 0;
                // Copies the whole stream in 8 KiB chunks, stopping when read returns no more
                // bytes.
                byte[] a = new byte[8 * 1024];
                while ((count = input.read(a)) > 0)
                    bo.write(a, 0, count);
                bo.close();
                input.close();
                input = null;

                byte[] annex = bo.toByteArray();
                if (annex != null)
                {
                    sb.append(new Base64Encoder().encode(annex));
                }


                // In the embedded form, only the opacity below is added to the style. No size is
                // set on the inlined image.
                sb.append("\" style=\"");
            }
            else
            {
                // Background mode draws the image as a non-repeating CSS background in a box of
                // the item's size, positioned by the item's horizontal and vertical alignment.
                if (imgInfo.isBackground())
                {
                    sb.append("<div ");
                    sb.append("style=\"background-image:url('" + imgInfo.getPath() + "');");
                    sb.append("width:" + ii.getWidth() + "pt; height:" + ii.getHeight() + "pt;");
                    sb.append("background-position: ");
                    sb.append(textAlign(ii.getHAlign()) + " ");
                    sb.append(imagePosition(ii.getVAlign()) + "; ");
                    sb.append("background-repeat:no-repeat;");
                }
                else
                {
                    sb.append("<img ");
                    sb.append(" src=\"" + imgInfo.getPath() + "\"");
                    sb.append(" style=\"");

                    // Keep-ratio sets only upper limits, so the browser scales the image while
                    // keeping its proportions. Otherwise the image is stretched to the exact box.
                    if (imgInfo.isKeepRatio())
                    {
                        sb.append(" max-width:" + ii.getWidth() + "pt;");
                        sb.append(" max-height:" + ii.getHeight() + "pt;");
                    }
                    else
                    {
                        sb.append(" width:" + ii.getWidth() + "pt; height:" + ii.getHeight() + "pt;");
                    }

                }
            }
            // Transparency counts double. 25 gives opacity 0.5 and alpha(opacity:50), and 50 gives
            // 0. A value of 0 or less adds nothing.
            if (transparencyPercent > 0) sb.append(" opacity:").append(((100 - (transparencyPercent * 2)) / 100.0)).append("; ").append(" alpha(opacity:").append((100 - (transparencyPercent * 2))).append(");");
            sb.append("\">");
            html.write(sb.toString());
            
            
            s = "</td></tr></table>";
            html.write(s);		
            html.write("</div>\n");
        }
        catch (Exception e) 
        {
            System.out.println("MakeHTML[UbiImageItem]: " + e.getMessage());
        }
    }

    /**
     * Writes an image item as a table cell with the spans from writeGroup. It follows the same
     * outer/inner border scheme as text cells and the same embedding, background and keep-ratio
     * rules as writeImageBlock.
     */
    private final void writeImageCell(ImageItem ii, int cs, int rs, Hashtable borderSet)
    {
        try
        {
            String s = "";
            String tableTdAttr = "";
            
            if (cs > 1)	tableTdAttr = "colspan=" + cs;	
            if (rs > 1)
            {
                tableTdAttr += " rowspan=" + rs;			
            }
            
            boolean isBorderSet = false;
            
            String borderName = ii.getBorderId();
            BorderObject bOrtho = context.findBorderObject(borderName);
            
            int topBorderHeightPx = 0;
            int topInc = 0;
            int bottomInc = 0;
            
            topBorderHeightPx = 0;
            // Top and bottom widths are summed into one value, and only visible sides (style not
            // negative) count.
            if (context.getBorderStyle(bOrtho.getTop()).getStyle() >= 0 )
            {
                topInc = context.getBorderStyle(bOrtho.getTop()).getWidth();
                topBorderHeightPx += topInc;
            }
            if (context.getBorderStyle(bOrtho.getBottom()).getStyle() >= 0)
            {
                bottomInc = context.getBorderStyle(bOrtho.getBottom()).getWidth();
                topBorderHeightPx += bottomInc;
            }
            if (topBorderHeightPx > 0)
            {
                // The sum is halved, scaled by 1.5, reduced by 1 and rounded. Top 2 and bottom 2
                // give 4 / 2 * 1.5 - 1 = 2, and a single 3px side gives 1.25, rounded to 1.
                topBorderHeightPx = (int) Math.round((topBorderHeightPx / 2.0) * 1.5 - 1);
            }
            
            String checkFlag = (String) borderSet.get(borderName);
            if (checkFlag.equals("1")) isBorderSet = true;
            
            StringBuffer sb = new StringBuffer();
            
            
            // With a split border, the spans move to the outer cell, and a nested full-width table
            // holds the inner cell.
            if (isBorderSet == true)
            {
                sb.append("<td id=ubitd class=\"border_").append(borderName).append("\" ");
                sb.append(tableTdAttr).append(">");
                sb.append("<table id=ubitable width='100%'><tr>");
            }

            if (isBorderSet == true)
            {
                sb.append("<td id=ubitd class=\"border_").append(borderName).append("_i");
            }
            else
            {
                sb.append("<td id=ubitd class=\"border_").append(borderName);
            }
            // The size is set twice: as td width/height attributes here, and for split borders as
            // a CSS height below.
            sb.append("\" width=\"" + ii.getWidth() + "pt\"");
            sb.append(" height=\"" + ii.getHeight() + "pt\"");
            sb.append(" style=\"");
            
            sb.append("text-align:").append(textAlign(ii.getHAlign())).append("; ");
            sb.append("vertical-align:").append(verticalAlign(ii.getVAlign())).append("; ");
            
            if (isBorderSet == true)
            {
                // Only split-border cells subtract the border estimate from the height. An item
                // 40pt tall with the value 2 above gets 38pt.
                sb.append("height:").append(ii.getHeight()-(topBorderHeightPx)).append("pt; ");
                sb.append("\">");
            }
            else
            {
                // Without a split border, the spans go on this single cell.
                sb.append("\" ").append(tableTdAttr).append(">");
            }
            
                                    
            ImageInfo imgInfo = context.getImageInfo(ii.getObjectId());

            int transparencyPercent = imgInfo.getTransparency();
            
            
            /* write image */
            
            if (this.embedImages)
            {
                sb.append("<img src=\"data:;base64,");
                String path = imgInfo.getPath();
                InputStream input = null;
                // Same source rule as writeImageBlock: an http or https prefix means a URL,
                // anything else a local file.
                if ((path.length() >= 7) && (path.substring(0, 7).equalsIgnoreCase("HTTP://")) || (path.length() >= 8) && (path.substring(0, 8).equalsIgnoreCase("HTTPS://")))
                {
                    URL url = new URL(path);
                    input = url.openStream();
                }
                else
                {
                    input = new FileInputStream(path);
                }

                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                int count = 0;
                byte[] a = new byte[8 * 1024];
                while ((count = input.read(a)) > 0)
                    bo.write(a, 0, count);
                bo.close();
                input.close();
                input = null;

                byte[] annex = bo.toByteArray();
                if (annex != null)
                {
                    sb.append(new Base64Encoder().encode(annex));
                }


                // Unlike writeImageBlock, the inlined image here also gets the keep-ratio limits
                // or the exact box size.
                sb.append("\" style=\"");
                if (imgInfo.isKeepRatio())
                {
                    sb.append(" max-width:" + ii.getWidth() + "pt;");
                    sb.append(" max-height:" + ii.getHeight() + "pt;");
                }
                else
                {
                    sb.append(" width:" + ii.getWidth() + "pt; height:" + ii.getHeight() + "pt;");
                }
            }
            else
            {
                if (imgInfo.isBackground())
                {
                    sb.append("<div ");
                    sb.append("style=\"background-image:url('" + imgInfo.getPath() + "');");
                    sb.append("width:" + ii.getWidth() + "pt; height:" + ii.getHeight() + "pt;");
                    sb.append("background-position: ");
                    sb.append(textAlign(ii.getHAlign()) + " ");
                    sb.append(imagePosition(ii.getVAlign()) + "; ");
                    sb.append("background-repeat:no-repeat;");
                }
                else
                {
                    sb.append("<img ");
                    sb.append(" src=\"" + imgInfo.getPath() + "\"");
                    sb.append(" style=\"");

                    if (imgInfo.isKeepRatio())
                    {
                        sb.append(" max-width:" + ii.getWidth() + "pt;");
                        sb.append(" max-height:" + ii.getHeight() + "pt;");
                    }
                    else
                    {
                        sb.append(" width:" + ii.getWidth() + "pt; height:" + ii.getHeight() + "pt;");
                    }

                }
            }
            // Same opacity rule as writeImageBlock: transparency 10 gives opacity 0.8.
            if (transparencyPercent > 0) sb.append(" opacity:").append(((100 - (transparencyPercent * 2)) / 100.0)).append("; ").append(" alpha(opacity:").append((100 - (transparencyPercent * 2))).append(");");

            sb.append("\">");	

            /* close outer table */
            if (isBorderSet == true)
            {
                sb.append("</td></tr>");
                sb.append("</table>");
            }
            sb.append("</td>\n");

            html.write(sb.toString());
        }
        catch (Exception e)
        {
            System.out.println("MakeHTML[UbiImageItem]: " + e.getMessage());
        }
    }

    /**
     * Draws a rectangle outside a table as a div with its line style as a border on all four sides
     * and an optional background class. Any exception is silently ignored.
     */
    private final void writeRectangle(RectangleItem ri)
    {
        try
        {
            BorderStyle bInfo = context.getBorderStyle(ri.getLineId());
            
            int lineWidth = bInfo.getWidth();
            String brStr = borderCss(bInfo);
            
            StringBuffer htext = new StringBuffer();
            
            htext.append("<div id=ubidiv style=\"");
                       
            htext.append("top:").append(ri.getY()).append("pt; ");
            htext.append("left:").append(ri.getX()).append("pt; ");
            htext.append("width:").append(ri.getWidth()).append("pt; ");
            // Height is reduced by the line width, with width left as given. A 50pt-high rectangle
            // with a 2px line gets height 48pt.
            htext.append("height:").append(ri.getHeight() - (lineWidth)).append("pt; ");
            
            htext.append("border:" + brStr + ";");
            htext.append("\" ");
            
            // Transparent rectangles get no background class, so only the border is drawn.
            if (ri.isTransparent() == false)
            {
                htext.append("class=\"bcolor_").append(ri.getBackColorId()).append("\" ");
            }
            
            htext.append("></div>\n");

            html.write(htext.toString());
        }
        catch (Exception e)
        {
            
        }
    }

    /**
     * Writes a rectangle as a table cell. Lines wider than 1px are split into a 1px outer cell and
     * an inner cell that draws the rest, the same way as the border classes in write.
     */
    private final void writeRectangleCell(RectangleItem ri, int cs, int rs)
    {
        try
        {
            String s = "";
            String tableTdAttr = "";
            
            if (cs > 1)	tableTdAttr = "colspan=" + cs;	
            if (rs > 1)
            {
                tableTdAttr += " rowspan=" + rs;			
            }
            
            boolean isBorderSet = false;
            String br1 = null;
            String br2 = null;
            BorderStyle bInfo = context.getBorderStyle(ri.getLineId());
            
            // Unlike text and image cells, this split uses the rectangle's own line style, not
            // borderSet. Width 3 gives a 1px outer border and a 2px inner border.
            if (bInfo.getWidth() > 1)
            {
                isBorderSet = true;
                br1 = "border:" + styleCss(bInfo, 0, true);
                br2 = "border:" + styleCss(bInfo, -1, false);
            }
            else
            {
                br1 = "border:" + borderCss(bInfo);
            }
            
            StringBuffer sb = new StringBuffer();
            
            /* write outer table if necessary */
            if (isBorderSet == true)
            {
                // The outer cell carries the 1px border and the spans. The nested table fills its
                // width.
                sb.append("<td id=ubitd style=\"").append(br1).append("\" ");
                sb.append(tableTdAttr).append(">");
                
                sb.append("<table id=ubitable width='100%'><tr>");
                // The inner cell draws the remaining width, and its height drops the full line
                // width. A 30pt rectangle with a 3px line gets 27pt.
                sb.append("<td id=ubitd style=\"").append(br2);
                sb.append("; height:").append(ri.getHeight()-bInfo.getWidth()).append("pt;\" ");
            }
            else
            {
                sb.append("<td id=ubitd ");
                sb.append(tableTdAttr);
                sb.append(" style=\"").append(br1).append("\" ");
            }
            
            
            // The background class goes on whichever td is still open: the inner cell for split
            // borders, otherwise the single cell.
            if (ri.isTransparent() == false)
            {
                sb.append("class=\"bcolor_").append(ri.getBackColorId()).append("\" ");
            }
            
            sb.append(">");
            
                        
            if (isBorderSet == true)
            {
                sb.append("</td></tr>");
                sb.append("</table>");
            }
            sb.append("</td>\n");

            html.write(sb.toString());
        }
        catch (Exception e)
        {
            System.out.println("MakeHTML[UbiRectangleItem]: " + e.getMessage());
        }
                    
    }

    /**
     * Draws a horizontal or vertical line as a thin div with one visible border. Any exception is
     * silently ignored.
     */
    private final void writeLine(LineItem li)
    {
        try
        {
            int lineWidth = 0;
            int lineHeight = 0;
            String brStr = null;
            
            lineWidth = li.getWidth();
            lineHeight = li.getHeight();
            
            BorderStyle bInfo = context.getBorderStyle(li.getLineId());

            int sizePx = bInfo.getWidth();
            String brColor = borderCss(bInfo);

            StringBuffer htext = new StringBuffer();
            
            // A zero width means a vertical line, so the div is as wide as the line thickness and
            // draws its left border. If both width and height are zero, this branch is taken.
            if (li.getWidth() == 0)
            {
                lineWidth = sizePx;
                brStr = "border-left:" + brColor + ";";
            }
            else if (li.getHeight() == 0)
            {
                // A zero height means a horizontal line, so the div is as tall as the thickness
                // and draws its top border.
                lineHeight = sizePx;
                brStr = "border-top:" + brColor + ";";
            }
            else
            {
                /* diagonal lines are not drawn */
                return;
            }
            
            htext.append("<div id=ubidiv style=\"");
            
            htext.append("top:").append(li.getY()).append("pt; ");
            htext.append("left:").append(li.getX()).append("pt; ");
            htext.append("width:").append(lineWidth).append("pt; ");
            htext.append("height:").append(lineHeight).append("pt; ");
            
            htext.append(brStr);

            htext.append("\"></div>\n");

            html.write(htext.toString());
        }
        catch (Exception e){
        }
    }
    
    /**
     * Codes 0, 1 and 2 map to left, center and right. Any other value gives justify.
     */
    private final String textAlign(int hAlign)
    {
	String h_align = "";

        switch (hAlign)
        {
            case 0:
                h_align = "left";
            break;
            case 1:
                h_align = "center";
            break;
            case 2:
                h_align = "right";
            break;
            default:
                h_align = "justify";
            break;
        }

	return h_align;
    }
	
    /**
     * Codes 0, 1 and 2 map to top, middle and bottom for table cells. Unknown codes fall back to
     * top.
     */
    private final String verticalAlign(int vAlign)
    {
	String v_align = "";

	switch (vAlign)
	{
	case 0:
		v_align = "top";
		break;
	case 1:
		v_align = "middle";
		break;
	case 2:
		v_align = "bottom";
		break;
	default:
		v_align = "top";
		break;
	}

	return v_align;
    }

    /**
     * Same codes as verticalAlign, except 1 gives center, the keyword CSS background-position
     * accepts in place of middle.
     */
    private final String imagePosition(int vAlign)
    {
        String v_align = "";

        switch (vAlign)
        {
            case 0:
                v_align = "top";
                break;
            case 1:
                v_align = "center";
                break;
            case 2:
                v_align = "bottom";
                break;
            default:
                v_align = "top";
                break;
        }

        return v_align;
    }

    
    
    /**
     * Maps border style codes to CSS: -1 none, 0 solid, 1 dotted, and both 2 and 3 dashed. Any
     * other code gives no style keyword.
     */
    private final String styleName(int styleType)
    {
	String lst = "";
	switch (styleType)
	{
	case -1:
		lst = "none";
		break;
	case 0:
		lst = "solid";
		break;
	case 1:
		lst = "dotted";
		break;
	case 2:
		lst = "dashed";
		break;
	case 3:
		lst = "dashed";
		break;
	}
	return (lst);
    }
    
    /**
     * Replaces the five markup-significant characters with entities. "a<b & 'c'" becomes "a&lt;b
     * &amp; &#39;c&#39;". Null in gives null out.
     */
    private static String escapeHtml(String value)
    {
        if (value == null) return null;
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }

    /**
     * Formats only red, green and blue, so alpha is dropped. Red gives "RGB(255,0,0)".
     */
    private final String colorToCss(Color rgb)
    {
	StringBuffer htext = new StringBuffer();
	int r, g, b;

	r = rgb.getRed();
	g = rgb.getGreen();
	b = rgb.getBlue();

        htext.append("RGB(").append(r).append(",").append(g).append(",").append(b).append(")");
        return (htext.toString());
    }

    /**
     * Full-width border shorthand for a style object, with no width adjustment.
     */
    private final String borderCss(BorderStyle bi)
    {
            return (styleCss(bi, 0, false));
    }

    /**
     * Same as borderCss, but looks the style up by name in the context first.
     */
    private final String borderCssById(String id)
    {
            return (styleCss(context.getBorderStyle(id), 0, false));
    }

    /**
     * Looks up a style by name and passes the width adjustment and the 1px option through to
     * styleCss.
     */
    private final String borderWidthCss(String id, int widthInc, boolean singlePixel)
    {
            return (styleCss(context.getBorderStyle(id), widthInc, singlePixel));
    }

    /**
     * Builds a "width style color" shorthand. singlePixel forces 1px, otherwise the width is the
     * style's width plus widthInc. Width 3 with widthInc -1 gives "2px solid RGB(0,0,0)".
     */
    private final String styleCss(BorderStyle bi, int widthInc, boolean singlePixel)
    {
        ColorObject cInfo = context.getColorObject(bi.getColorId());
        String brStr = (singlePixel ? 1 : bi.getWidth()+widthInc) + "px " + styleName(bi.getStyle()) + " " + colorToCss(cInfo.getColor());
        return (brStr);
    }

    /**
     * Builds the outer and inner classes for a border whose sides differ. Every side wider than 0
     * gets 1px on the outer class, and every side wider than 1 gets its width minus 1 on the inner
     * class. Both class texts are returned together.
     */
    private final String borderClasses(String name, BorderObject bOrtho)
    {
        StringBuffer brStr = new StringBuffer();
        StringBuffer brStr2 = new StringBuffer();

        brStr.append(".border_").append(name).append(" { ");
        brStr2.append(".border_").append(name).append("_i { ");

        String brName = null;
        BorderStyle bi = null;
        ColorObject ci = null;
        String br1, br2;

        brName = bOrtho.getLeft();

        bi = (BorderStyle) context.getBorderStyles().get(brName);
        ci = (ColorObject) context.getColors().get(bi.getColorId());
        ci.getColor();

        // Left 3, right 1, top 0 and bottom 2 give outer left, right and bottom of 1px. The inner
        // class gets left 2px and bottom 1px, so the 1px right side has no inner part.
        if (bi.getWidth() > 0)
        {
            brStr.append("border-left:");
            br1 = "1px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr.append(br1).append("; ");
        }
        if (bi.getWidth() > 1)
        {
            brStr2.append("border-left:");
            br2 = (bi.getWidth() - 1) + "px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr2.append(br2).append("; ");
        }


        brName = bOrtho.getRight();
        bi = (BorderStyle) context.getBorderStyles().get(brName);
        ci = (ColorObject) context.getColors().get(bi.getColorId());
        ci.getColor();
        if (bi.getWidth() > 0)
        {
            brStr.append("border-right:");
            br1 = "1px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr.append(br1).append("; ");
        }
        if (bi.getWidth() > 1)
        {
            brStr2.append("border-right:");
            br2 = (bi.getWidth() - 1) + "px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr2.append(br2).append("; ");
        }


        brName = bOrtho.getTop();

        bi = (BorderStyle) context.getBorderStyles().get(brName);
        ci = (ColorObject) context.getColors().get(bi.getColorId());
        ci.getColor();
        if (bi.getWidth() > 0)
        {
            brStr.append("border-top:");
            br1 = "1px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr.append(br1).append("; ");
        }
        if (bi.getWidth() > 1)
        {
            brStr2.append("border-top:");
            br2 = (bi.getWidth() - 1) + "px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr2.append(br2).append("; ");
        }

        brName = bOrtho.getBottom();
        bi = (BorderStyle) context.getBorderStyles().get(brName);
        ci = (ColorObject) context.getColors().get(bi.getColorId());
        ci.getColor();
        if (bi.getWidth() > 0)
        {
            brStr.append("border-bottom:");
            br1 = "1px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr.append(br1).append("; ");
        }
        if (bi.getWidth() > 1)
        {
            brStr2.append("border-bottom:");
            br2 = (bi.getWidth() - 1) + "px " + styleName(bi.getStyle()) + " " + colorToCss(ci.getColor());
            brStr2.append(br2).append("; ");
        }


        brStr.append("}\n");
        brStr2.append("}\n");

        return (brStr.toString() + brStr2.toString());
    }
	
    /**
     * Looks up a named border style and returns its width. write uses this to decide whether a
     * border needs the outer/inner split.
     */
    private int borderWidth(String brName)
    {
        BorderStyle borderInfo = (BorderStyle) context.getBorderStyles().get(brName);
        return (borderInfo.getWidth());
    }
    
    // collects the left/right and top/bottom edges of all table items
    private final void computeGrid(ArrayList itemSet)
    {
        int[] pxEdges = null;
        int[] pyEdges = null;
        int k = 0, l = 0;
        ReportItem item = null;
        // Only text, rectangle and image items add edges. Each adds its left and right x and its
        // top and bottom y, growing both arrays by two per item.
        for (int i = 0; i < itemSet.size(); i++)
        {
            item = (ReportItem) itemSet.get(i);
            if (item.getElementName().equals("UbiTextItem") || 
                item.getElementName().equals("UbiRectangleItem") ||
                item.getElementName().equals("UbiImageItem"))
            {
                int n = k + 2;
                int[] nPx = new int[n];
                int m = l + 2;
                int[] nPy = new int[m];
                
                if (pxEdges != null)
                    System.arraycopy(pxEdges, 0, nPx, 0, pxEdges.length);
                
                nPx[k] = item.getX();
                nPx[k+1] = item.getX() + item.getWidth();
                pxEdges = nPx;			
                k = n;
                
                if (pyEdges != null)
                            System.arraycopy(pyEdges, 0, nPy, 0, pyEdges.length);
                
                nPy[l] = item.getY();
                nPy[l + 1] = item.getY() + item.getHeight();
                pyEdges = nPy;			
                l = m;
            }
        }
	
        // With no table items, both edge arrays are set to null. splitOverlaps then returns null,
        // so writePage adds no extracted items.
        if (pxEdges == null || pyEdges == null)
        {
            this.columnEdges = null;	this.rowEdges = null;	
        }
        else
        {
            // Repeated edges are removed by ArrayUtil.uniqueValues, and each value is turned back
            // into an int through its string form. Items at x 0 to 50 and 50 to 100 give 0, 50,
            // 50, 100, which leaves three edges and two columns.
            Object[] px = ArrayUtil.uniqueValues(pxEdges).toArray();
            Object[] py = ArrayUtil.uniqueValues(pyEdges).toArray();

            this.columnEdges = new int[px.length];
            for (int i = 0; i < px.length; i++)
                this.columnEdges[i] = new Integer(px[i].toString()).intValue();
            
            this.rowEdges = new int[py.length];
            for (int i = 0; i < py.length; i++)
                this.rowEdges[i] = new Integer(py[i].toString()).intValue();
        }
    }

    /**
     * Resolves items that cannot share one table. It places every item on an edge grid, then moves
     * out items with nothing attached above or below, duplicates of another item's cells, and
     * items that enclose others. It returns the floating and duplicate items sorted by original
     * position, and inserts enclosing ones into list1 as a new group.
     */
    private ArrayList splitOverlaps(ArrayList list1, ArrayList list2, int index1)
    {
        if(rowEdges == null || rowEdges == null) return null;
        int columnCount = this.columnEdges.length;
        int rowCount = this.rowEdges.length;
        
        // One list per cell, sized by the edge counts. Each item is added to every cell in its
        // half-open row and column range, so a cell holding two or more items has an overlap.
        ArrayList[][] grid = new ArrayList[rowCount][columnCount];
        int startRow = 0, startCol = 0, endRow = 0, endCol = 0;
        ReportItem item = null;
        int left, top;
        int k = 0;
        
        // calc start and end index of grid item
        for (int i = 0; i < list2.size(); i++)
        {
            item =  (ReportItem) list2.get(i);
            left = item.getX();
            top =   item.getY();
            
            // The item's edges are edge indexes, found by exact match. Since computeGrid built the
            // edges from these same items, every lookup finds an index.
            startCol = indexOfEdge(this.columnEdges, left);
            endCol = indexOfEdge(this.columnEdges, left + item.getWidth());
            startRow = indexOfEdge(this.rowEdges, top);
            endRow = indexOfEdge(this.rowEdges, top + item.getHeight());
            item.colStart = startCol;
            item.colEnd = endCol;
            item.rowStart = startRow;
            item.rowEnd = endRow;
            item.order = i;
            
            // The item's order field keeps its position in list2, and the final sort uses it.
            for (int y = startRow; y < endRow; y++)
            {
                for (int j = startCol; j < endCol; j++)
                {
                    if (grid[y][j] == null) grid[y][j] = new ArrayList();					
                    
                    grid[y][j].add(item);
                }	
            }	
        }
        
        ArrayList itemSet = new ArrayList();
        int rowCheck = 0;		
        int colCheck = 0;
        ReportItem item1 = null;
        ReportItem item2 = null;
        int col1 = 0, col2 = 0;
        boolean breakIt = false;
        ArrayList overlappingItems = null;
        
        for (int y = 0; y < rowCount; y++)
        {
            for (int x = 0; x < columnCount; x++)
            {
                // Cells with zero or one item have nothing to resolve.
                if (grid[y][x] == null || grid[y][x].size() <= 1) continue;
                
                int j = 0;
                for (int i = 0; i < grid[y][x].size()  && i >= 0; i++)
                {
                    try
                    {
                        grid[y][x].get(i);
                    }
                    catch(Exception e)
                    {
                        k = 0;
                    }

                    
                    Object obj = grid[y][x].get(i);                    
                    if (obj == null) continue;
                    
                    item1 = (ReportItem) grid[y][x].get(i);
                    
                    endCol = 1;
                    
                    /* is any item above or below attached to the top or bottom edge of item1 */
                    breakIt = false;
                    // Looks one grid row above item1's top, in this column, for an item whose
                    // bottom edge index equals item1's top edge index, meaning something stacked
                    // directly on it.
                    if ((item1.rowStart != 0) && (grid[item1.rowStart-1][x] != null) && (grid[item1.rowStart-1][x].size() != 0))
                    {
                        for (j = 0; j < grid[item1.rowStart-1][x].size(); j++)
                        {
                            item = (ReportItem) grid[item1.rowStart-1][x].get(j);
                            if (item.rowEnd == item1.rowStart)
                            {
                                breakIt = true;
                                break;
                            }
                        }
                    }
                    
                    // Looks below in the same way for an item starting exactly at item1's bottom
                    // edge. This is skipped when item1 reaches the last row edge, because there is
                    // nothing below the table.
                    if (breakIt == false && (item1.rowEnd != rowCount - 1) && (grid[item1.rowEnd][x] != null) && (grid[item1.rowEnd][x].size() != 0))
                    {
                        for (j = 0; j < grid[item1.rowEnd][x].size(); j++)
                        {
                            item = (ReportItem) grid[item1.rowEnd][x].get(j);
                            if (item.rowStart == item1.rowEnd)
                            {
                                breakIt = true;
                                break;
                            }
                        }						
                    }
                    
                    // With nothing attached above or below, item1 is treated as floating. It is
                    // taken out of list2 and every grid cell it covered, then collected for its
                    // own one-item table.
                    if (breakIt == false)
                    {
                        j = 0;
                        
                        for (int m = item1.colEnd; m < columnCount && grid[item1.rowStart][m] != null; m++){}
                        
                        if (j == 0)
                        {
                            /* nothing attached above or below: floating item. move aside */
                            list2.remove(item1);
                            itemSet.add(item1);
                            
                            // remove from rows	
                            for (int row = item1.rowStart; row < item1.rowEnd; row++)
                            {
                                for (int col = item1.colStart; col < item1.colEnd; col++)
                                {
                                    grid[row][col].remove(item1);
                                }
                            }   
                            // Stepping i back makes the next pass check the item that slid into
                            // index i after the removal.
                            i--;
                            continue;
                        }
                    }
                    
                    for (j = i + 1; j < grid[y][x].size(); j++)
                    {
                        item2 = (ReportItem) grid[y][x].get(j);
                        
                        // Both items cover exactly the same cells, so item1 cannot share a table
                        // cell with item2 and is moved out.
                        if (item1.colStart == item2.colStart && item1.colEnd == item2.colEnd &&
                                    item1.rowStart == item2.rowStart && item1.rowEnd == item2.rowEnd)
                        {
                            /* both items cover the same cells. move to a different group */
                            list2.remove(item1);
                            itemSet.add(item1);
                            
                            // remove from grid rows
                            for (int row = item1.rowStart; row < item1.rowEnd; row++)
                            {
                                for (int col = item1.colStart; col < item1.colEnd; col++)
                                {
                                    grid[row][col].remove(item1);
                                }
                            }
                            
                            // i is stepped back because item1 has left this cell's list, so the
                            // loop does not skip the item that moved into its place.
                            i--;
                        }
                        else if(   ((item1.colStart >= item2.colStart && item1.colEnd <= item2.colEnd &&
                                     item1.rowStart >= item2.rowStart && item1.rowEnd <= item2.rowEnd))
                                || ((item1.colStart <= item2.colStart && item1.colEnd >= item2.colEnd &&
                                     item1.rowStart <= item2.rowStart && item1.rowEnd >= item2.rowEnd)))
                        {
                            /* one of item1 and item2 contains the other */						
                            if (overlappingItems == null) overlappingItems = new ArrayList();

                            // Collects every item that either contains item1 or is contained by
                            // it.
                            overlappingItems.add(item2);
                        }
                    }	
                
                    if (overlappingItems != null)
                    {
                        overlappingItems.add(item1);
                        /* keep the innermost item here, the others go to a new group */
                        item = null;
                        ReportItem item3 = null;
                        ArrayList inactiveList = null;
                        // Walks the collected items plus item1, keeping a candidate and replacing
                        // it whenever the candidate encloses the next item. The final candidate
                        // stays in this table.
                        for (j = 0; j < overlappingItems.size(); j++)
                        {
                            item3 = (ReportItem) overlappingItems.get(j);
                            if (item == null)
                            {
                                item = item3;
                            }
                            else if (item.colStart <= item3.colStart && item.colEnd >= item3.colEnd &&
                                     item.rowStart <= item3.rowStart && item.rowEnd >= item3.rowEnd)
                            {
                                /* item contains item3. take the smaller one */
                                item = item3;
                            }
                            
                            inactiveList = new ArrayList();
                        }
                        
                        // The chosen item stays. All other overlapping items are removed from
                        // list2 and the grid and gathered into one new list.
                        overlappingItems.remove(item);
                        /* move the other inactive items from grid and list2*/
                        for (j = 0; j < overlappingItems.size(); j++)
                        {
                            item3 = (ReportItem) overlappingItems.get(j);
                            inactiveList.add(item3);
                            
                            list2.remove(item3);
                            // remove from grid rows	
                            for (int row = item3.rowStart; row < item3.rowEnd; row++)
                            {
                                for (int col = item3.colStart; col < item3.colEnd; col++)
                                {
                                    grid[row][col].remove(item3);
                                }
                            }
                        }
                        
                        // Inserting right after the current index makes writePage's loop treat
                        // this list as its next group, where it is filtered, gridded and split
                        // again.
                        list1.add(index1+1, inactiveList);
                    }		
                    
                    overlappingItems = null;
                }
            }
        }
        if (itemSet != null && itemSet.size() > 0)
        {
            ArrayList itemSet2 = new ArrayList();
            int pos = 0;
            boolean found = false;
            // Insertion sort by order. Each item goes before the first one whose order is equal or
            // greater. Orders 5, 2 and 7 come out as 2, 5 and 7, their positions in the original
            // list.
            for (int i = 0; i < itemSet.size(); i++)
            {
                item = (ReportItem) itemSet.get(i);
                
                if (itemSet2.size() < 1) { itemSet2.add(item); }
                else
                {
                    pos = 0;
                    found = false;
                    for (int n = 0; n < itemSet2.size(); n++)
                    {
                        item2 = (ReportItem) itemSet2.get(n);
                        
                        if(item.order <= item2.order)
                        {
                            itemSet2.add(n, item);
                            found = true;
                            break;
                        }
                    }
                    
                    if (found == false) itemSet2.add(item);
                }
            }
            return itemSet2;
        }
        else return itemSet;
    }
    
    /**
     * Linear search for the first exact match. It returns -1 when the position is not an edge.
     */
    private int indexOfEdge(int[] edges, int pos)
    {
        int p = -1;
        for (int i = 0; i < edges.length; i++)
        {
            if(edges[i] == pos) { p = i; break; }
        }
                
        return p;
    }
    
    /**
     * Fills cellGrid with the owner index of every cell each item covers. Later items overwrite
     * earlier ones where they overlap, and writeGroup reads these indexes to build spans.
     */
    private void fillGrid(ArrayList grp)
    {
        ReportItem item = null;
        int columnCount = this.columnEdges.length;
        int rowCount = this.rowEdges.length;
        int startRow = 0, startCol = 0, endRow = 0, endCol = 0;
        int rowSpan = 0, colSpan = 0;
        // Sized by the edge counts, one more than the cell counts in each direction. Every entry
        // starts at -1, meaning no item covers that cell.
        this.cellGrid = new int[rowCount][columnCount];
        int x = 0, y = 0;
        int left , top, right, bottom;
        int i = 0, j = 0, k = 0;
        
        for (int r = 0; r < rowCount; r++)
        {
            this.cellGrid[r] = new int[columnCount];
            
            for (int c = 0; c < columnCount; c++)
                this.cellGrid[r][c] = -1;// not occupied
        }
        
        int m = 0, n = 0, f = 0;
        for (int i2 = 0; i2 < grp.size(); i2++)
        {
            item = (ReportItem) grp.get(i2);
            left = item.getX();
            top = item.getY();
            int width = item.getWidth();
            int height = item.getHeight();
            startCol = indexOfEdge(this.columnEdges, left);
            endCol = indexOfEdge(this.columnEdges, left + width);
            startRow = indexOfEdge(this.rowEdges, top);
            endRow = indexOfEdge(this.rowEdges, top + height);
            // Covers columns startCol up to endCol and rows startRow up to endRow, excluding both
            // end indexes. With x edges 0, 50, 100, an item from 0 to 100 owns columns 0 and 1.
            for (int v2 = startCol; v2 < endCol; v2++)
            {
                for (int y2 = startRow; y2 < endRow; y2++)
                {
                    this.cellGrid[y2][v2] = i2; // row and col is in item
                }
            }
        }
    }
}
