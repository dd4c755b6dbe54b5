/*
 * Renders a report's pages as one HTML file in which every element is placed absolutely in points.
 * writeHtml opens the output stream and writes a CSS block with one class per font, color and
 * border defined in the report. It then hands each page to writePage and closes the stream.
 * writePage splits a page's items into groups and writes charts and lines as positioned divs.
 * Text, rectangle and image items are packed into tables: computeEdges turns item bounds into grid
 * edges, splitOverlapping moves items that cannot share that grid into their own frames, and
 * writeFrame uses fillCellOwners to emit rows with colspan and rowspan. The edge arrays, cell
 * owner map, frame list and output stream are instance fields shared by these steps, so the steps
 * must run in that order and calls on one writer must not interleave.
 */
package com.quadebex.viewer.report.export.urf;

import app.report.ColorObject;
import app.report.BorderObject;
import app.report.BorderStyle;
import app.report.ChartItem;
import app.report.FontInfo;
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
import app.report.HtmlStream;

import chart.ChartDrawer;

import app.report.TextStyleSpan;
import app.report.TextStyleList;

import units.UnitConverter;

import util.ArrayUtil;

import codec.Base64Encoder;

import html.layout.ImageTint;

import com.quadebex.common.util.NumberUtil;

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

public class HtmlPageWriter
{

	/**
	 * Supplies the pageBreaks flag and the total page count, which decide the extra .border_none
	 * rule and the spacer written after each page that is not the last.
	 */
	UbiDocument document;
	/**
	 * Source of pages, fonts, colors, border styles and image information; every lookup by id in
	 * this class goes through it.
	 */
	ReportContext report;
	/**
	 * Path of the HTML file; writeChartComponent also derives the folder for chart PNGs from it.
	 */
	String outputPath;
	/**
	 * Opened by writeHtml and written by every write method; writeFrame and the item writers use
	 * this field, not the stream passed to writePage, and the two refer to the same stream.
	 */
	HtmlStream output;
	/**
	 * Compared with "Arabic" in writeFrame to add dir="rtl" to each row; it must be set through
	 * setDirection before writeHtml, since writeFrame calls equals on it.
	 */
	String direction;
	/**
	 * When true, chart PNGs and image files are embedded as base64 data URIs; when false, charts
	 * are saved as files and images are referenced by their stored path.
	 */
	boolean inlineImages = false; 

	
	public HtmlPageWriter(UbiDocument document, ReportContext report, String outputPath,boolean inlineImages)
	{
		this.document = document;
		this.report = report;
		this.outputPath = outputPath;
		this.inlineImages = inlineImages;
	}
	
	/**
	 * Needed before writeHtml; see the direction field.
	 */
	public final void setDirection(String direction)
	{
		this.direction = direction;
	}	

	/**
	 * Writes pages fromPage to toPage, both 1-based and inclusive; 0 for both exports every page.
	 * offSet is passed to writePage, where true keeps items that run below the usable page height.
	 * A failure is rethrown after the stream is closed, and errors from close itself are ignored.
	 */
	public final void writeHtml(int fromPage,int toPage, boolean offSet) throws IOException
	{
		if (fromPage == 0 && toPage == 0)
		{
			fromPage = 1;
			toPage = report.getPageCount();
		}
		// Example: for a 4-page report, toPage 9 becomes 4.
		if (toPage > report.getPageCount())
			toPage = report.getPageCount();
		// The stream is assigned first, because every later write, including those in writePage
		// and the item writers, goes through the output field.
		try
		{
			// Open html output
			output = new HtmlStream(outputPath);
			output.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n");
			output.write("<html>\n<head>\n");
			output.write("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n");
			output.write("<meta name=\"Generator\" content=\"QuadeBex v2.5\">\n");
			output.write("<style type='text/css'>\n");
			
			// Common selectors used in every page Div  
			output.write("#ubidiv {position: absolute; margin:0px; }\n");
			// ubitable and ubitd remove spacing and padding and collapse borders, and the table
			// layout is fixed, so the widths and heights written on each cell decide the layout.
			output.write("#ubitable { margin:0px; padding:0px; border:0px; border-spacing:0px; border-collapse:collapse; table-layout:fixed; }\n");
			output.write("#ubitd { overflow: hidden; margin:0px; padding:0px; word-wrap: break-word; white-space: pre-wrap; word-break:break-all; letter-spacing:-0.3px;}\n");
			
			// Font Styles
			IndexedList fontList = report.getFonts();
			// Each font becomes the class P.font_<id>. Style code 1 is bold, 2 italic and 3 both;
			// any other code is normal. Example: id 4, style 3, size 10 gives P.font_4 {
			// font-family: ...; font-style: italic; font-weight: bold; font-size: 10pt; }.
			for (int i2 = 0; i2 < fontList.size(); i2++)
			{
				String fontId = fontList.getKey(i2);
				FontInfo font = (FontInfo) fontList.getValue(i2);
				StringBuffer buffer = new StringBuffer();
				buffer.append("P.font_");
				buffer.append(fontId);
				buffer.append(" { font-family: ");
				buffer.append(font.getName());
				buffer.append("; font-style: ");
				buffer.append((font.getStyle() == 2 || font
						.getStyle() == 3) ? "italic" :  "normal");
				buffer.append("; font-weight: ");
				buffer.append((font.getStyle() == 1
						|| font.getStyle() == 3) ? "bold" :  "normal");
				buffer.append("; font-size: ");
				buffer.append(font.getSize()+"");
				buffer.append("pt; }\n");
				output.write(buffer.toString());
			}
			// Special style for empty cells
			output.write("P.emptycell { font-size: 1pt; }\n");
			
			// Define style for each background color and font color used
			IndexedList colorList = report.getColors();
			// Each color id gets a background class and a text class from the same RGB value, so
			// items refer to colors by id instead of writing hex inline.
			for (int i2 = 0; i2 < colorList.size(); i2++)
			{
				String colorId = colorList.getKey(i2);
				ColorObject colorObj = (ColorObject) colorList.getValue(i2);
				StringBuffer buffer = new StringBuffer();
				buffer.append(".bcolor_");
				buffer.append(colorId);
				buffer.append(" { background-color: ");
				buffer.append(colorHex(colorObj.getColor()));
				buffer.append("; } .fcolor_");
				buffer.append(colorId);
				buffer.append(" { color: ");
				buffer.append(colorHex(colorObj.getColor()));
				buffer.append("; }\n");
				output.write(buffer.toString());
			}

			// Write border rules to the HTML page.
			// A border wider than 1 px gets two classes: .border_x for the outer
			// line and .border_x_i for the inner rest; cellBorders records "1"
			// for such borders and "0" for plain ones.
			Hashtable cellBorders = new Hashtable();
			IndexedList borderList = report.getBorders();
			for (int i2 = 0; i2 < borderList.size(); i2++)
			{
				String borderId = borderList.getKey(i2);
				BorderObject border = (BorderObject) borderList.getValue(i2);
				// All four sides use the same border style id, so one border shorthand covers
				// them.
				if (border.getTop() == border.getBottom() && border.getTop() == border.getLeft() && border.getTop() == border.getRight())
				{
					// Widths above 1 are drawn as two nested boxes: the outer class gets a 1-unit
					// line (correction true) and the _i class gets width-1 (addTo -1). Example:
					// width 3 gives an outer line of toPoints(1) and an inner line of toPoints(2),
					// which together make up the full width.
					if (borderWidth(border.getTop()) > 1)
					{
						cellBorders.put(borderId,"1");
						String s = ".border_" + borderId + " { border: " + borderDeclarationFor(border.getTop(), 0, true) + "; }\n";
						output.write(s);
						s = ".border_" + borderId + "_i { border: " + borderDeclarationFor(border.getTop(), -1, false) + "; }\n";
						output.write(s);
					} 
					else 
					{
						cellBorders.put(borderId,"0");
						String s = ".border_" + borderId + " { border: " + borderShorthandFor(border.getTop()) + "; }\n";
						output.write(s);
					}
				}
				else
				{
					// For mixed sides, if any side is wider than 1, writeBorderRule builds both
					// the outer and the inner rule, per side and in px.
					if (borderWidth(border.getLeft()) > 1 || borderWidth(border.getRight()) > 1 || borderWidth(border.getTop()) > 1 || borderWidth(border.getBottom()) > 1)
					{
						cellBorders.put(borderId,"1");
						String s = writeBorderRule(borderId, border);
						output.write(s);
					} 
					else 
					{
						// Every side here is at most 1 wide, so one class with one declaration per
						// side is enough.
						cellBorders.put(borderId,"0");
						StringBuffer buffer = new StringBuffer();
						buffer.append(".border_").append(borderId);
						buffer.append(" { border-left: ").append(borderShorthandFor(border.getLeft()));
						buffer.append("; border-right: ").append(borderShorthandFor(border.getRight()));
						buffer.append("; border-top: ").append(borderShorthandFor(border.getTop()));
						buffer.append("; border-bottom: ").append(borderShorthandFor(border.getBottom()));
						buffer.append("; }\n");
						output.write(buffer.toString());
					}
				}
			}

			if (document.pageBreaks)
				output.write(".border_none { border: none #000000 0.35pt; }\n");
			
			output.write("</style>\n");
			
			output.write("</head>\n");

			// Pages are 0-based in the list, so indexes fromPage-1 to toPage-1 cover the requested
			// range. Pages without items write nothing, not even their container div.
			ItemList pageList = report.getPages();
			for (int i = fromPage - 1; i < toPage; i++)
			{
				ReportPage page = (ReportPage)pageList.get(i);
				if (page.getItems().size() >= 1)
					writePage(page, output, cellBorders, offSet);
			}
			// Write footer
			output.write("</html>");
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Close html output
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch(Exception e) { }
			}
		}
	}
	
	/**
	 * Frames (ItemGroup) for the group writePage is handling. It is made anew when that group has
	 * table items and reset to null after its frames are written.
	 */
	private ArrayList groups;	
	/**
	 * Writes one page as a relative div sized to the usable page area, holding one absolutely
	 * placed table or div per frame. Any exception is printed and swallowed, so one failing page
	 * does not stop the pages after it.
	 */
	private final void writePage(ReportPage page, HtmlStream out, Hashtable cellBorders, boolean offSet)
	{
		try
		{
			ItemList items = page.getItems();
					
			ArrayList itemsGroupsList = new ArrayList();
			
			// Seeded with "-1" so the first item opens a group.
			String pastItemType = "-1";
			String currentItemType = ""; 
			ArrayList list1 = new ArrayList();
			ArrayList list = null;
			
			// Group consecutive items by their type key
			int pageHeight = 0;
			for (int i = 0; i < items.size(); i++)
			{
				ReportItem item = (ReportItem)items.get(i);
								
				// Check for item type
				currentItemType = item.getGroupKey();
		 		if (!currentItemType.equals(pastItemType)) {
					// list1 is never added to, so indexOf always returns -1. Every change of key
					// therefore starts a new group, even for a key that appeared earlier on the
					// page.
					int ItemTypeIndex = list1.indexOf(currentItemType);
					if (ItemTypeIndex >= 0) {
						// If type index is found
						list = (ArrayList)itemsGroupsList.get(ItemTypeIndex);						
					} else {
						// Else add a new group for this type of items					
						list = new ArrayList();
						itemsGroupsList.add(list);
					} 
		 		}		 		
		 		// Add item into the specific type list 
		 		list.add(item);		 		
				pastItemType = currentItemType;
				pageHeight = Math.max(pageHeight, item.getY() + item.getHeight());
			}
			
			// Adding chart items to the list as a separate groups     
		 	ItemList chartComponents = page.getChartComponents();
			// Each chart becomes a one-item group after all item groups, so charts are written
			// after the page's tables and divs.
			for (int i = 0; i < chartComponents.size(); i++) {
				ChartItem item = (ChartItem)chartComponents.get(i);
				list = new ArrayList();
				list.add(item);
				itemsGroupsList.add(list);
			}
		 	
			// Usable page area in points: page size minus both margins. Example: height 842 with
			// top 20 and bottom 30 gives 792. The page div is written 1pt larger in each
			// direction.
			int pageHeight2 = report.getPageHeight() - report.getMarginTop() - report.getMarginBottom();
			int pageWidth = report.getPageWidth() - report.getMarginLeft() - report.getMarginRight();
			int CurrentTop = 0;
			int afterPageTopPos = pageHeight+10;
			
			// Begin page DIV 
			out.write("<div style=\"position: relative; width:" + (pageWidth + 1)+ "pt; height:" + (pageHeight2 + 1) + "pt; margin:0px;\">\n");
			// For each items list, write the held items and then the table frames
			for (int i = 0; i < itemsGroupsList.size(); i++) {
				// Taking a group of items 
				list = (ArrayList)itemsGroupsList.get(i);
				// Collects charts and every item that is not a text, rectangle or image; these are
				// written as positioned divs instead of table cells.
				ArrayList chartItemsHoldOn = new ArrayList();
				
				// Charts and items other than text, rectangles and images are held
				// to be written as positioned divs; items outside the page are dropped
				for (int j = list.size()-1; j >= 0; j--) {
					// Walking from the end lets remove(j) run without shifting the indexes still
					// to be visited.
					if (list.get(j) instanceof ChartItem) {
						chartItemsHoldOn.add((ChartItem)list.get(j));
						list.remove(j);
					} else {
						ReportItem itemRead = (ReportItem)list.get(j);
						// Items past the right edge are always dropped; items past the bottom are
						// dropped only when offSet is false. Example: with a usable width of 500,
						// an item at x=480 with width 40 ends at 520 and is removed.
						if ((itemRead.getX() > pageWidth) || ((itemRead.getX()+itemRead.getWidth()) > pageWidth) || 
								(!offSet && ((itemRead.getY() > pageHeight2) || (itemRead.getY()+itemRead.getHeight() > pageHeight2))))
						{
							list.remove(j);
						}
						else
						{
							if (!(itemRead.getElementName().equals("UbiTextItem") || itemRead.getElementName().equals("UbiRectangleItem") || itemRead.getElementName().equals("UbiImageItem")))
							{
								chartItemsHoldOn.add(itemRead);
								list.remove(j);
							}
						}
					}
				}
				
				// Holds the items splitOverlapping takes out of the table; each one becomes its
				// own one-item frame.
				ArrayList splittedItemsList = null;
				// Compute the grid edges and move overlapping items out of the table
				if (list!=null && list.size() > 0)
				{
					// computeEdges must run before splitOverlapping, which reads columnEdges and
					// rowEdges to place items on the grid. splitOverlapping may also insert a new
					// group into itemsGroupsList at i+1, and this loop then handles it next.
					groups = new ArrayList();
					computeEdges(list); 
					splittedItemsList = splitOverlapping(itemsGroupsList, list, i);
				}
				
				// Write the held items
				for (int j = 0; j < chartItemsHoldOn.size(); j++) 
				{	
					// Held items are written before this group's frames, so they come earlier in
					// the HTML than its tables.
					if (chartItemsHoldOn.get(j) instanceof ChartItem) 
						writeChartComponent((ChartItem)chartItemsHoldOn.get(j));
					else
						writeItem((ReportItem)chartItemsHoldOn.get(j)); 
				}
				
				// The items left after splitting form the group's main frame.
				if (list.size() > 0) {
					ItemGroup group = new ItemGroup();
					group.setItems(list);
					groups.add(group);
				}
				
				if (splittedItemsList!=null && splittedItemsList.size() > 0)
				{
					// Adding at index d puts the split items, in their original order, ahead of
					// the main frame in groups.
					for (int d=0;d < splittedItemsList.size();d++)
					{
						ItemGroup group = new ItemGroup();					
						group.addItem((ReportItem)splittedItemsList.get(d));
						groups.add(d,group);
					}
				}
				
				if (list!=null && groups!=null && groups.size() > 0)
				{
					// By the end of the loop, lastRight holds the height and lastButtom the top of
					// the last frame written; the spacer below starts where that frame ends.
					int lastRight = 0;
					int lastButtom = 0;
					for (int d=0;d < groups.size();d++)
					{												
						ItemGroup group = (ItemGroup)groups.get(d);						
						writeFrame(group, cellBorders);
						lastRight = group.getHeight();
						lastButtom = group.getY();						
					}
						// Pad the rest of the page height before the next page
						if (document.pageBreaks)
							if (document.getTotalPages() > page.getPageNum())
							{
								// Spacer height is the usable height minus the last frame's
								// bottom, less 2 per frame. Example: usable height 800, last frame
								// at top 600 with height 100, and 3 frames give 800-600-100-6 =
								// 94, so a 94pt blank table is placed at top 700.
								int h = pageHeight2 - lastButtom - lastRight - (groups.size()*2);			
								// Gaps under 3pt get no spacer.
								if (h >= 3)
								{
									out.write("<!-- page break -->\n<div id=ubidiv style=\"top:" + (lastButtom + lastRight) + "pt; left:0pt;\">");						
									out.write("<table id=ubitable cellspacing=\"0\" cellpadding=\"0\" style=\"width:100pt;height:" + h + "pt; border-collapse:collapse;border:none;\">");										
									out.write("<tr style=\"height:" + h + "pt;\">\n");												
									out.write("<td id=ubitd width=\"99pt\" height=\"" + h + "pt\" style=\"vertical-align:middle; line-height:10pt; border-top:none #000000 0.35pt; border-bottom:none #000000 0.35pt; border-left:none #000000 0.35pt; border-right:none #000000 0.35pt;  width:100pt;height:" + (h-1) + "pt;\">&nbsp;\n");
									out.write("</td></tr></table>");
									out.write("</div>\n");
								}						
							}
				}
				// Clearing groups keeps frames of this group from reaching the next pass; it is
				// created again only if that group has table items.
				groups = null;
			}
			out.write("</div>\n");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("MakeHTML[UbiPage]: " + e.getMessage());
		}
	}
	
	/**
	 * Writes a group of items as one positioned table.
	 * cellOwner holds the index of the item owning each [row][column] cell.
	 */
	private final void writeFrame(ItemGroup g, Hashtable cellBorders)
	{
		// A frame with no items writes nothing. The frame's position and size are derived from its
		// items and stored on the group before any tag is written.
		ArrayList list = g.getItems();
		if (list.size() < 1)
			return;
		try
		{
			// A single item defines the frame bounds by itself
			if (list.size() == 1) {				
				// One item needs no grid: the table is a single cell with the item's bounds.
				ReportItem item = (ReportItem)list.get(0);
				g.setX(item.getX());
				g.setY(item.getY());
				g.setWidth(item.getWidth());
				g.setHeight(item.getHeight());			
			} 
			else
			{			
				// Edges are recomputed from this frame's items alone, so items split off into
				// other frames no longer shape this grid. The frame runs from the first to the
				// last edge in each direction.
				computeEdges(list);
				fillCellOwners(list);
				g.setX(columnEdges[0]);
				g.setY(rowEdges[0]);
				g.setWidth(columnEdges[columnEdges.length-1]-columnEdges[0]);
				g.setHeight(rowEdges[rowEdges.length-1]-rowEdges[0]);
			}
			
			// Coordinates are the report's point values, relative to the page div.
			String c = "<div id=ubidiv style=\"top:" + g.getY() + "pt; left:" + g.getX() + "pt;\">";
			output.write(c);
						
			// Write table header
			c = "<table id=ubitable cellspacing=\"0\" cellpadding=\"0\" style=\"width:" + g.getWidth() + "pt;" + "height:" + g.getHeight() + "pt; border-collapse:collapse;border:none;\">";
			output.write(c);
			
			// Rows get dir="rtl" only for the Arabic direction
			boolean isArabic = direction.equals("Arabic");
			
			// A single item is written as one row whose height is the item's height.
			if (list.size() == 1) {
				ReportItem reportItem = (ReportItem)list.get(0);				
				output.write("<tr " + (isArabic ? "dir=\"rtl\" " : "") + "style=\"height:" + reportItem.getHeight() + "pt;\">\n");
				writeCell(reportItem, 1, 1, cellBorders);
				output.write("</tr>");
			} 
			else 
			{
				int colspan = 0;
				int rowspan = 0;
				int posx = 0;				
				int posy = 0;
				int x = 0;
				int x_plus = 0;
				int y = 0;
				int y_plus = 0;
				
				// Cell counts are one less than edge counts: n column edges bound n-1 columns.
				int w_x = columnEdges.length-1;
				int h_y = rowEdges.length-1;
				int emptyWidth2 = 0;
					
				for (int i = 0; i < h_y; i++)
				{
					// Taking row height and set tr object
					int rH = rowEdges[i+1] - rowEdges[i];					
					String r = "<tr " + (isArabic ? "dir=\"rtl\" " : "") + "style=\"height:" +  rH + "pt;\">";
					output.write(r);
					
					for (int j = 0; j < w_x; j++) 
					{
						// cellOwner values: -1 means empty, -2 means covered by a span already
						// written in this table, and any other value is the owning item's index in
						// list.
						int n = cellOwner[i][j];
						
						if (n == -1) {
							// Empty cell
							int j2 = j;
							// See how many cells to its right are empty too
							colspan = 1;
							// A run of empty cells merges into one td, and j moves to the last
							// merged cell so the outer loop resumes after the run. Example: owners
							// [-1,-1,0] with edges [0,50,80,120] give colspan 2 and j=1.
							for (j2+=1; j2 < w_x && cellOwner[i][j2] == -1; j2++) {
								// add another cell to this colspan of empty cells
								colspan+=1;
								// update the index to continue next search from this cell
								j = j2;
							}
							
							String emptyTags;
							
							if (colspan > 1) {
									// Concatenate all colspan of empty cells to one big cell
								
									// Adding the edges of the merged cell
									emptyWidth2 = 0;
									// Sums the widths of the merged columns, ending at edge j+1.
									// Continuing the example: x2=2 adds 80-50 and x2=1 adds 50-0,
									// giving 80pt.
									for (int x2=j+1; x2>(j+1-colspan); x2--)
										emptyWidth2 += (columnEdges[x2]-columnEdges[x2-1]); 
									emptyTags = "<td id=ubitd colspan=" + colspan + " width=\"" + (emptyWidth2) + "pt\"><p class=emptycell></p></td>\n";									
							}
							else
							{
								emptyTags = "<td id=ubitd width=\"" + (columnEdges[j+1]-columnEdges[j]) + "pt\"><p class=emptycell></p></td>\n";							
							}
							output.write(emptyTags);
						} 
						else 
						{
							if (n == -2)
							{
								// part of spanning cell, ignore it
							}
							else
							{
								// For the current item, try to find its true width
								colspan = 1;
								rowspan = 1;
								
								// Check if this item spans horizontally more than one 'cell'
								if ((j+1) < w_x)
								{
									// colspan counts how far the owner repeats to the right in
									// this row; those cells become -2 so they are not written
									// again.
									for (int j2 = j+1; j2 < w_x && n == cellOwner[i][j2]; j2++) {
										colspan+=1;
										// mark the cell as covered by the spanning cell
										cellOwner[i][j2] = -2;
									}
								}
								// Check if this item spans vertically more than one 'cell'
								if ((i+1) < h_y)
								{
									// the same owner in the rows below means this item spans them
									for (int j2 = i+1; j2 < h_y && n == cellOwner[j2][j]; j2++) {
										// Each lower row whose cell in column j has the same owner
										// adds to rowspan, and the whole colspan width in that row
										// is marked -2, so later rows skip those cells.
										rowspan+=1;
										// mark the covered cells of that row
										for (int k = 0; k < colspan; k++)
											cellOwner[j2][j+k] = -2;
									}
								}
								
								// Write this actual top +left cell
								writeCell((ReportItem)list.get(n), colspan, rowspan, cellBorders);
							}
						}
					}
					output.write("</tr>\n");
				}
			}
			output.write("</table>");
			output.write("</div>\n");
		}
		catch(Exception e)
		{
			System.out.println("MakeHTML[DrawTable]: " + e.getMessage());
		}
	}

	/**
	 * Dispatches held items to the positioned writers; in this class it receives lines and any
	 * other type that is not packed into tables, and names other than these four write nothing.
	 */
	private final void writeItem(ReportItem item)
	{
		if (item.getElementName().equals("UbiTextItem"))
			writeTextItem((TextItem2)item);
		else if (item.getElementName().equals("UbiLineItem"))
			writeLine((LineItem)item);
		else if (item.getElementName().equals("UbiRectangleItem"))
			writeRectangle((RectangleItem)item);
		else if (item.getElementName().equals("UbiImageItem"))
			writeImageItem((ImageItem)item);
	}

	/**
	 * Table-cell counterpart of writeItem, used by writeFrame. Only text, rectangle and image
	 * items own cells, the same types computeEdges counts.
	 */
	private final void writeCell(ReportItem item, int colspan, int rowspan, Hashtable cellBorders)
	{
		if (item.getElementName().equals("UbiTextItem"))
			writeTextCell((TextItem2)item, colspan, rowspan, cellBorders);
		else if (item.getElementName().equals("UbiRectangleItem"))
			writeRectangleCell((RectangleItem)item, colspan, rowspan);
		else if (item.getElementName().equals("UbiImageItem"))
			writeImageCell((ImageItem)item, colspan, rowspan, cellBorders);
	}

	/**
	 * Writes a text item as its own positioned div carrying the border class, with a one-cell
	 * table inside for font, colors and alignment. Width and height get 1pt extra.
	 */
	private final void writeTextItem(TextItem2 item) 
	{
		try
		{
			String attributes = "";

			attributes = "<div id='ubidiv' class='border_" + item.getBorder() + "' ";
			output.write(attributes);

			// Text item style attributes
			attributes = "style=\"left: " + item.getX() + "pt; top: " + item.getY() + "pt; "
				+ "width: " + (item.getWidth()+1) + "pt; height: " + (item.getHeight()+1) + "pt;\">";
			output.write(attributes);

			// Include background color only if not transparent
			String bcolorStr = "";
			if (!item.isTransparent())
				bcolorStr = "bcolor_" + item.getBackColorId(); 
			// Text cell
			attributes = "<table id=\"ubittext\"><tr><td class=\"font_" +  item.getFontId() + " " + bcolorStr + " fcolor_" +  item.getForeColorId() + "\" "
				+ "style=\"padding:0pt; text-align: " + horizontalAlign(item.getHAlign()) + "; "
				+ "vertical-align: " + verticalAlign(item.getVAlign()) + ";\">";
			output.write(attributes);

			// Look for webpage link
			if (item.hasLink() && item.getLinkType().equalsIgnoreCase("WEBPAGE"))
			{
				// Only WEBPAGE links become anchors. The URL and its parameters are each escaped
				// and joined with no separator.
				output.write("<a href=\"" + escapeHtml(item.getLinkUrl()));
				if (item.getLinkParams().length() > 0)
					output.write(escapeHtml(item.getLinkParams()));
				output.write("\" target=\"_blank\">");
			}
			// Write the text
			output.write(escapeHtml(item.getValue()));
			
			if (item.hasLink() && item.getLinkType().equalsIgnoreCase("WEBPAGE"))
				output.write("</a>");

			output.write("</td></tr></table>");
			output.write("</div>\n");
		}
		catch(Exception e)
		{
			System.out.println("MakeHTML[UbiTextItem]: " + e.getMessage());
		}
	}
	
	/**
	 * Writes one td for a text item in a frame, or, for borders flagged "1", a td wrapping a
	 * nested table. colspan and rowspan come from writeFrame.
	 */
	private final void writeTextCell(TextItem2 item, int colspan, int rowspan, Hashtable cellBorders) 
	{
		try
		{
			String attributes = "";
			StringBuffer buffer = new StringBuffer();
			
			attributes = "";
			// Example: colspan 2 and rowspan 3 give "colspan=2 rowspan=3"; a 1x1 cell gives an
			// empty string.
			if (colspan > 1)
				attributes = "colspan=" + colspan;
			if (rowspan > 1)
			{
				String attributes2 = " rowspan=" + rowspan;
				attributes = attributes + attributes2;
			}
			boolean twoBorders = false;
			
			// Border widths per side
			int W = 0;
			int H = 0;
			int Tw = 0;
			int Bw = 0;
			int Lw = 0;
			int Rw = 0;
			int vline = 0;
			StringBuffer sbBorders = new StringBuffer();
			String innerBorder = "";			
			FontInfo font = (FontInfo)report.getFonts().get(item.getFontId());
			// Line height in points is the font size plus the item's line spacing, e.g. 10 + 2 =
			// 12.
			int height = font.getSize() + item.getLineSpace(); 
			String bs = item.getBorder();
			BorderObject bo = report.findBorderObject(bs);
			// A side counts only when its style is not negative; style -1 maps to none in
			// borderStyleName. Each counted side adds its width and an inline declaration.
			if (report.getBorderStyle(bo.getTop()).getStyle() >= 0)
			{
				Tw = Tw + report.getBorderStyle(bo.getTop()).getWidth();
				sbBorders.append("border-top:").append(borderShorthandFor(bo.getTop())).append("; ");
			}
			if (report.getBorderStyle(bo.getBottom()).getStyle() >= 0)
			{
				Bw = Bw + report.getBorderStyle(bo.getBottom()).getWidth();
				sbBorders.append("border-bottom:").append(borderShorthandFor(bo.getBottom())).append("; ");
			}
			if (report.getBorderStyle(bo.getLeft()).getStyle() >= 0)
			{
				Lw = Lw + report.getBorderStyle(bo.getLeft()).getWidth();
				sbBorders.append("border-left:").append(borderShorthandFor(bo.getLeft())).append("; ");
			}
			if (report.getBorderStyle(bo.getRight()).getStyle() >= 0)
			{
				Rw = Rw + report.getBorderStyle(bo.getRight()).getWidth();
				sbBorders.append("border-right:").append(borderShorthandFor(bo.getRight())).append("; ");
			}
			String borders = sbBorders.toString();
			// Each side wider than 1 adds the width beyond its first unit. Example: left 3 and
			// right 2 give W = 3, which the nested layout subtracts from the width.
			if (Tw > 0) H += (Tw-1);
			if (Bw > 0) H += (Bw-1);
			if (Lw > 0) W += (Lw-1);
			if (Rw > 0) W += (Rw-1);
			// cellBorders holds an entry for each border id from report.getBorders(); "1" selects
			// the nested layout.
			if (cellBorders.get(bs).equals("1")) twoBorders = true;
						
			TextStyleList layout = item.getTextStyles();
			buffer = new StringBuffer();
			// In the nested layout, the outer td carries the .border_<id> class with its 1-unit
			// line, is 1pt smaller than the item and holds colspan and rowspan. The inner td,
			// inside a full-width table, carries the _i class.
			if (twoBorders)
			{
				buffer.append("<td id=ubitd class=\"border_").append(bs).append("\" ");
				buffer.append("width=\"" + (item.getWidth()-(twoBorders ? 1 : 0)) + "pt\" ");
				buffer.append("height=\"" + (item.getHeight()-(twoBorders ? 1 : 0)) + "pt\" ");
				buffer.append(attributes.trim()).append(" style=\"width:").append(item.getWidth()-(twoBorders ? 1 : 0)).append("pt;");
				buffer.append("height:").append(item.getHeight()-(twoBorders ? 1 : 0)).append("pt;").append("\">");
				buffer.append("<table id=ubitable width='100%'><tr>"); 
			}
			
			String bcolorStr = "";
			if (!item.isTransparent())
				bcolorStr = "bcolor_" + item.getBackColorId();
			if (twoBorders)
				buffer.append("<td id=ubitd class=\"border_").append(bs).append("_i");
			else
				buffer.append("<td id=ubitd class=\"border_").append(bs);
			buffer.append(" font_").append(item.getFontId());
			buffer.append("\" ");
			ColorObject backColor = (ColorObject)report.getColors().get(item.getBackColorId());
			if (!item.isTransparent())
				buffer.append("bgcolor=\"").append(colorHex(backColor.getColor())).append("\" ");
			// Width and height shrink so the borders fit inside the item's box. Example without
			// nesting: left 1 and right 1 give width-1, since (1+1)/2 = 1, and top 3 with bottom 3
			// give height-3. Integer division drops halves, so widths 1 and 2 also subtract 1.
			if (twoBorders)
			{				
				buffer.append("width=\"" + ((item.getWidth()-(W))) + "pt\" ");
				buffer.append("height=\"" + ((item.getHeight()-(Tw+Bw)/2)) + "pt\" ");
			}
			else 
			{
				buffer.append("width=\"" + ((item.getWidth()-(Lw+Rw)/2)) + "pt\" ");
				buffer.append("height=\"" + ((item.getHeight()-(Tw+Bw)/2)) + "pt\" ");
			}
			buffer.append("style=\"");			
			buffer.append("vertical-align:").append(verticalAlign(item.getVAlign())).append("; ");			
			buffer.append("line-height:").append(height).append("pt; "); 
			buffer.append(borders);
			if (twoBorders)
			{
				buffer.append(" width:" + (item.getWidth()-(W)) + "pt;");
				buffer.append("height:").append(item.getHeight()-(Tw+Bw)/2).append("pt;");
				buffer.append("\"");
			}
			else
			{
				buffer.append(" width:" + (item.getWidth()-(Lw+Rw)/2) + "pt;");
				buffer.append("height:" + (item.getHeight()-(Tw+Bw)/2) + "pt;");	
				// Underline and strike are written only in the single-cell layout. If both are
				// set, line-through is the later declaration and CSS applies it.
				if (item.isUnderlined()) buffer.append(" text-decoration:underline;");
				if (item.isStrike()) buffer.append(" text-decoration:line-through;");
				// Without nesting, the colspan and rowspan attributes go on this td.
				buffer.append("\" ").append(attributes);
			}
			buffer.append(">");

			boolean isDivExist = false;
			
			// Any positive margin adds a wrapping div; zero or negative margins are left out.
			if (item.getMarginLeft() > 0 || item.getMarginRight() >0 || item.getMarginTop() >0 || item.getMarginBottom() >0)
			{
				isDivExist = true;
				buffer.append("<div style=\"");				
				if (item.getMarginLeft() > 0) buffer.append("margin-left:").append(item.getMarginLeft()).append("pt; ");
				if (item.getMarginRight() > 0) buffer.append("margin-right:").append(item.getMarginRight()).append("pt; ");
				if (item.getMarginBottom() > 0) buffer.append("margin-bottom:").append(item.getMarginBottom()).append("pt; ");
				if (item.getMarginTop() > 0) buffer.append("margin-top:").append(item.getMarginTop()).append("pt; ");
				buffer.append("\">");
			}
			
			// Look for webpage link
			if (item.hasLink() && item.getLinkType().equalsIgnoreCase("WEBPAGE"))
			{ 
				buffer.append("<a href=\"" + escapeHtml(item.getLinkUrl()));
				if (item.getLinkParams().length() > 0) buffer.append(escapeHtml(item.getLinkParams()));
				buffer.append("\" target=\"_blank\">");
			}
		
			// Text item create paragraph
			if (layout == null || layout.getCount() <= 0)
			{
				// Without style spans, the text becomes one paragraph. It is escaped, newlines
				// become <br>, and every space becomes &nbsp;, so runs of spaces survive.
				buffer.append("<p class=\"").append("font_").append(item.getFontId()).append("\" ");
				buffer.append("style=\"");
				buffer.append("text-align:").append(horizontalAlign(item.getHAlign())).append("; ");
				ColorObject colorObj = (ColorObject)report.getColors().get(item.getForeColorId());
				buffer.append("color:").append(colorHex(colorObj.getColor())).append("; ");
				buffer.append("\">");
				// Write plain text
				buffer.append(escapeHtml(item.getValue()).replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;"));
				// Close paragraph tag
				buffer.append("</p>");
			}
			else
			{
				// Write rich text runs
				Vector spans = layout.getSpans();
				// Spans are written in list order, and text between them is written unstyled.
				// Example: "Hello world" with a span from 6 to 10 writes "Hello " plainly, then
				// "world" in a font tag, leaving currentIndex at 11.
				int currentIndex = 0;
				TextStyleSpan span;
				String value = item.getValue();
				int st = 0;
				int en = 0;
				int len = 0;				
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < spans.size(); i++)
				{
					span = (TextStyleSpan) spans.get(i);
					st = span.startIndex;
					// endIndex is inclusive, hence the +1 for substring.
					en = span.endIndex+1;
					
					// The gap is written only when the span starts after the current position. The
					// loop relies on spans being sorted and not overlapping: a span starting
					// earlier is still written in full, repeating that text.
					if (currentIndex < st)						
					{
						sb.append(escapeHtml(value.substring(currentIndex, st)));
					}
					sb. append("<font style='");
					// A span sets only what it defines: fontSize -1, fontStyle -1 and a null color
					// leave the cell's style in place.
					if (span.fontName != "") sb.append("font-family:" + span.fontName + "; "); 
					if (span.fontSize != -1) sb.append("font-size:" + span.fontSize + "pt; ");
					if (span.fontColor != null) sb.append("color:" + colorHex(span.fontColor) + "; ");
					if (span.fontStyle != -1) {
						if (span.fontStyle == 1) sb.append("font-weight:bold; ");
						else if (span.fontStyle == 2) sb.append("font-style:italic; ");
						else if (span.fontStyle == 3) sb.append("font-weight:bold; font-style:italic; ");
					}
					// Underline and strike are added only when the span turns them on and the item
					// itself does not have them.
					if (span.underlined != item.isUnderlined() && span.underlined) sb.append("text-decoration:underline; ");
					if (span.strike != item.isStrike() && span.strike) sb.append("text-decoration:line-through; ");
					// Line height follows the span's font size when that is set, otherwise the
					// item's line height.
					sb.append("line-height:").append(span.fontSize!=-1 ? (span.fontSize) : height).append("pt; ");
					
					sb.append("'>");
					sb.append(escapeHtml(value.substring(st, en)));
					currentIndex = en;
					sb.append("</font>");
				}
				// Text after the last span is written unstyled. Unlike the plain path, spaces are
				// not turned into &nbsp; here.
				if (currentIndex < value.length())
				{
					sb.append(escapeHtml(value.substring(currentIndex, value.length())));
				}
				
				buffer.append(sb.toString().replaceAll("\n", "<br>"));
			}
			// Look for webpage link
			if (item.hasLink() && item.getLinkType().equalsIgnoreCase("WEBPAGE"))
				buffer.append("</a>");
			
			if (isDivExist) buffer.append("</div>");
			
			if (twoBorders) 
			{
				buffer.append("</td></tr>");
				buffer.append("</table>"); 
			}
			
			// Close cell
			buffer.append("</td>\n");			
			output.write(buffer.toString());
		}
		catch(Exception e)
		{
			System.out.println("MakeHTML[UbiTextItem]: " + e.getMessage());
		}
	}
	
	/**
	 * Escapes the five characters that are special in HTML text and attribute values; null is
	 * returned unchanged. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns outputPath + name + ".png", adding _1, _2 and so on until no file has that name.
	 * Example: if chart.png and chart_1.png exist, it returns outputPath + "chart_2.png". An error
	 * during the existence check ends the search with the current candidate.
	 */
	private String uniqueFileName(String outputPath, String fileName) {
		int i = 1;
		String newFileName = fileName;
		try
		{
			while ((new File(outputPath + newFileName + ".png")).exists()) {
				newFileName = fileName + "_" + i;
				i+=1;
			}
		}
		catch(Exception e) {}
		return outputPath + newFileName + ".png";			
	}
	
	/**
	 * Draws a chart into a bitmap, then writes a positioned div whose img shows it at the chart's
	 * size in points.
	 */
	private final void writeChartComponent(ChartItem item) 
	{		
		// The bitmap's dimensions are scaled by this ratio, and the drawer gets the same ratio.
		// Example: a chart 300 wide gives w = 399.9 and an image (int)(399.9+1) = 400 pixels wide.
		double resolutionRatio = 1.333;	
		double l = item.getLeft()*resolutionRatio;
		double t = item.getTop()*resolutionRatio;
		double w = item.getWidth()*resolutionRatio;
		double h = item.getHeight()*resolutionRatio;
	
		ChartDrawer DRAWER = item.getDrawer();
		Graphics g = null;
		Graphics2D g2 = null;

		Image image = new BufferedImage((int)(w+1), (int)(h+1), 1);
		g = image.getGraphics();

		// The background is filled white before drawing; for transparent drawers, ImageTint is
		// then applied with white.
		g.setColor(Color.white);
		g.fillRect(0, 0, (int)w, (int)h);
		DRAWER.draw(image.getGraphics(), 0, 0, resolutionRatio);
		
		g2 = (Graphics2D)image.getGraphics();
	    
		if (DRAWER.isTransparent())						
			if (image != null)
				image = ImageTint.apply((BufferedImage)image, Color.white);
		
		try
		{
			String attributes = "";
			StringBuffer buffer = new StringBuffer();

			attributes = "<div id='ubidiv' ";
			output.write(attributes);

			// Chart style attributes
			attributes = "style=\"left: " + item.getLeft() + "pt; top: " + item.getTop() + "pt; " 
			+ "width: " + item.getWidth() + "pt; height: " + item.getHeight() + "pt;\">";
			output.write(attributes);

			// Inline mode puts the PNG bytes, base64-encoded, into a data URI; if encoding fails,
			// the src is an empty data URI.
			if (inlineImages) {
				buffer = new StringBuffer();
				byte[] eb = null;
				ByteArrayOutputStream bos = null;
				try{
					bos = new ByteArrayOutputStream();
					ImageIO.write((BufferedImage) image, "PNG", bos);
					byte[] data = bos.toByteArray();
					eb = data;
				}            	
				catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (bos != null)
							bos.close();
					} catch (Exception ee) {	
					}
				}

				buffer.append("<img src=\"data:;base64,");
				if (eb != null)
					buffer.append(new Base64Encoder().encode(eb));
			}
			else 
			{
				// The image folder sits next to the HTML file: everything up to and including the
				// last '.' plus "files/". Example: out/report.html gives out/report.files/; a path
				// with no '.' gives files/.
				String outputPathImages = outputPath.substring(0, outputPath.lastIndexOf(".")+1) + "files/";			
				File dir = new File(outputPathImages);
				// If the folder is missing and cannot be created, no img is written for this
				// chart.
				if (!dir.exists())
					if (!dir.mkdirs())
						return;

				// The src is the full path from uniqueFileName, in the same form as outputPath. A
				// failed write is ignored and the src is still written.
				String uniqueName = uniqueFileName(outputPathImages, item.getName());				
				try
				{
					File file2 = new File(uniqueName);
					ImageIO.write((BufferedImage) image, "PNG", file2);						 
				}            	
				catch (Exception e) {	
				}
				buffer.append("<img src=\"");
				buffer.append(uniqueName);
			}

			// The bitmap is larger than the chart's box, so setting width and height in pt shows
			// it at the chart's size.
			buffer.append("\" style=\"width:" + item.getWidth());
			buffer.append("pt; height:" + item.getHeight());
			buffer.append("pt;\">");
			output.write(buffer.toString());
			
			output.write("</div>\n");
		}
		catch(Exception e)
		{
			System.out.println("MakeHTML[UbiChartComponent]: " + e.getMessage());
		}
	}
		
	/**
	 * Writes an image item as a positioned div with the border class and a one-cell table inside.
	 * The picture comes from the report's ImageInfo for the item's object id.
	 */
	private final void writeImageItem(ImageItem item) 
	{
		try
		{
			String attributes = "";
			StringBuffer buffer = new StringBuffer();

			attributes = "<div id='ubidiv' class='border_" + item.getBorderId() + "' ";
			output.write(attributes);

			// Image item Style attributes
			attributes = "style=\"left: " + item.getX() + "pt; top: " + item.getY() + "pt; "
				+ "width: " + (item.getWidth()+1) + "pt; height: " + (item.getHeight()+1) + "pt;\">";
			output.write(attributes);
			
			attributes = "<table id=\"ubittext\"><tr><td class=\"fcolor_" +  item.getForeColorId() + "\" "
				+ "style=\"padding:0pt; text-align: " + horizontalAlign(item.getHAlign()) + "; "
				+ "vertical-align: " + verticalAlign(item.getVAlign()) + ";\">";
			output.write(attributes);

			// Create html image item
			ImageInfo img2 = report.getImageInfo(item.getObjectId());
			buffer = new StringBuffer();
			if (inlineImages) 
			{
				InputStream is;
				buffer.append("<img src=\"data:;base64,");
				String path = img2.getPath();
				if ((path.length() >= 7 && path.substring(0, 7).equalsIgnoreCase("HTTP://")) || (path.length() >= 8 && path.substring(0, 8).equalsIgnoreCase("HTTPS://")) )
					is = new URL(path).openStream();
				else
					is = new FileInputStream(path);						
				
				ByteArrayOutputStream  os = new ByteArrayOutputStream();
				int readLen = 0;
				byte[] buffer2 = new byte[8192];
				while ((readLen = is.read(buffer2)) > 0)
					os.write(buffer2, 0, readLen);
				os.close();				
				is.close();
				byte[] rawData = os.toByteArray();
				if (rawData != null)
					buffer.append(new Base64Encoder().encode(rawData));
				// In inline mode this img gets no size, only the opacity rule below if one
				// applies.
				buffer.append("\" style=\"");
			}
			else
			{
				// Background images are written as a CSS background
				buffer = new StringBuffer();
				// Background images become a div with an unrepeated CSS background, placed by
				// horizontalAlign and backgroundPosition. Other images become an img.
				if (img2.isBackground())
				{							
					buffer.append("<div ");
					buffer.append("style=\"background-image:url('" + img2.getPath() + "');");
					buffer.append("width:" + item.getWidth() + "pt; height:" + item.getHeight() + "pt;");
					buffer.append("background-position: ");
					buffer.append(horizontalAlign(item.getHAlign()) + " ");
					buffer.append(backgroundPosition(item.getVAlign()) + "; ");
					buffer.append("background-repeat:no-repeat;");
				}				
				else 
				{
					buffer.append("<img ");
					buffer.append(" src=\"" + img2.getPath() + "\"");
					buffer.append(" style=\"");
					// With keepRatio the box only caps the size, so the browser keeps the image's
					// aspect ratio; otherwise the image is stretched to fill the item.
					if (img2.isKeepRatio())
					{
						buffer.append(" max-width:" + item.getWidth() + "pt;");
						buffer.append(" max-height:" + item.getHeight() + "pt;");
					}
					else 
					{
						buffer.append(" width:" + item.getWidth() + "pt; height:" + item.getHeight() + "pt;");
					}
				}
			}
			// Transparency t gives opacity (100-2t)/100, so 0 is opaque and 50 fully clear.
			// Example: t = 25 gives opacity 0.5 and alpha(opacity:50).
			if (img2.getTransparency() > 0)
				buffer.append(" opacity:" + ((100-(img2.getTransparency()*2))/100.0) + "; " 
					+ " alpha(opacity:" + (100-(img2.getTransparency()*2)) + ");");
			// Closes the style attribute and the start tag, whether that tag is an img or a div.
			buffer.append("\">");
			output.write(buffer.toString());

			output.write("</td></tr></table>");
			output.write("</div>\n");
		}
		catch(Exception e)
		{
			System.out.println("MakeHTML[UbiImageItem]: " + e.getMessage());
		}
	}

	/**
	 * Table-cell form of writeImageItem. It uses the nested td layout of writeTextCell for borders
	 * flagged "1" in cellBorders.
	 */
	private final void writeImageCell(ImageItem item, int colspan, int rowspan, Hashtable cellBorders)
	{
		try
		{
			String attributes = "";

			// Include colspan & rowspan attributes if needed
			attributes = "";
			if (colspan > 1)
				attributes = "colspan=" + colspan;
			if (rowspan > 1)
			{
				String attributes2 = " rowspan=" + rowspan;
				attributes = attributes + attributes2;
			}
			boolean twoBorders = false;
			
			// Height correction for the top and bottom borders
			int H = 0;
			String bs = item.getBorderId();
			BorderObject bo = report.findBorderObject(bs);
			if (report.getBorderStyle(bo.getTop()).getStyle() >= 0)
				H = H + report.getBorderStyle(bo.getTop()).getWidth();
			if (report.getBorderStyle(bo.getBottom()).getStyle() >= 0)
				H = H + report.getBorderStyle(bo.getBottom()).getWidth();
			// H is half the summed top and bottom widths, times 1.5, minus 1, rounded. Example:
			// top 2 and bottom 2 give 4, then 4/2*1.5-1 = 2. Only the inner td of the nested
			// layout is made H shorter.
			if (H > 0) H = (int)Math.round(H/2.0*1.5-1);
			if (cellBorders.get(bs).equals("1")) twoBorders = true;
			
			StringBuffer buffer = new StringBuffer();
			// As in writeTextCell, the outer td carries the border class and the span attributes,
			// but it gets no size of its own.
			if (twoBorders)
			{
				buffer.append("<td id=ubitd class=\"border_").append(bs).append("\" ");				
				buffer.append(attributes).append(">");
				buffer.append("<table id=ubitable width='100%'><tr>"); 
			}

			if (twoBorders)
				buffer.append("<td id=ubitd class=\"border_").append(bs).append("_i");
			else
				buffer.append("<td id=ubitd class=\"border_").append(bs);
			
			buffer.append("\" width=\"" + (item.getWidth()) + "pt\"");
			buffer.append(" height=\"" + (item.getHeight()) + "pt\"");
			buffer.append(" style=\"");
			buffer.append("text-align:").append(horizontalAlign(item.getHAlign())).append("; ");
			buffer.append("vertical-align:").append(verticalAlign(item.getVAlign())).append("; ");
			if (twoBorders) buffer.append("height:").append(item.getHeight()-(H)).append("pt; ");			
			if (twoBorders)
				buffer.append("\">");
			else
				buffer.append("\" ").append(attributes).append(">");
			
			
			// Create html image item
			ImageInfo img2 = report.getImageInfo(item.getObjectId());
			// Unlike writeImageItem, the inline path here also sets the image size.
			if (inlineImages) 
			{
				InputStream is;
				buffer.append("<img src=\"data:;base64,");
				String path = img2.getPath();
				if ((path.length() >= 7 && path.substring(0, 7).equalsIgnoreCase("HTTP://")) || (path.length() >= 8 && path.substring(0, 8).equalsIgnoreCase("HTTPS://")) )
					is = new URL(path).openStream();
				else
					is = new FileInputStream(path);						
				
				ByteArrayOutputStream  os = new ByteArrayOutputStream();
				int readLen = 0;
				byte[] buffer2 = new byte[8192];
				while ((readLen = is.read(buffer2)) > 0)
					os.write(buffer2, 0, readLen);
				os.close();				
				is.close();
				byte[] rawData = os.toByteArray();
				if (rawData != null)
					buffer.append(new Base64Encoder().encode(rawData));
				buffer.append("\" style=\"");
				if (img2.isKeepRatio())
				{
					buffer.append(" max-width:" + item.getWidth() + "pt;");
					buffer.append(" max-height:" + item.getHeight() + "pt;");
				} 
				else 
				{
					buffer.append(" width:" + item.getWidth() + "pt; height:" + item.getHeight() + "pt;");
				}
			}
			else
			{
				// Background images are written as a CSS background
				if (img2.isBackground()) 
				{							
					buffer.append("<div ");
					buffer.append("style=\"background-image:url('" + img2.getPath() + "');");
					buffer.append("width:" + item.getWidth() + "pt; height:" + item.getHeight() + "pt;");
					buffer.append("background-position: ");
					buffer.append(horizontalAlign(item.getHAlign()) + " ");
					buffer.append(backgroundPosition(item.getVAlign()) + "; ");
					buffer.append("background-repeat:no-repeat;");
				}				
				else 
				{
					buffer.append("<img ");
					buffer.append(" src=\"" + img2.getPath() + "\"");
					buffer.append(" style=\"");
					if (img2.isKeepRatio())
					{
						buffer.append(" max-width:" + item.getWidth() + "pt;");
						buffer.append(" max-height:" + item.getHeight() + "pt;");
					} 
					else 
					{
						buffer.append(" width:" + item.getWidth() + "pt; height:" + item.getHeight() + "pt;");
					}
				}
			}
			if (img2.getTransparency() > 0)
				buffer.append(" opacity:" + ((100-(img2.getTransparency()*2))/100.0) + "; " 
					+ " alpha(opacity:" + (100-(img2.getTransparency()*2)) + ");");
			buffer.append("\">");
			
			if (twoBorders) 
			{
				buffer.append("</td></tr>");
				buffer.append("</table>"); 
			}
			
			buffer.append("</td>\n");
			output.write(buffer.toString());
		}
		catch(Exception e)
		{
			System.out.println("MakeHTML[UbiImageItem]: " + e.getMessage());
		}
	}
	
	/**
	 * Draws a rectangle as an empty positioned div with a border shorthand from its line style.
	 * Exceptions are swallowed without any output.
	 */
	private final void writeRectangle(RectangleItem item) 
	{
		try
		{
			BorderStyle bs = report.getBorderStyle(item.getLineId());
			int BWidth = bs.getWidth();
			String borderShort = borderShorthand(bs);
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("<div id=ubidiv style=\"");
			buffer.append("top:").append(item.getY()).append("pt; ");
			buffer.append("left:").append(item.getX()).append("pt; ");
			buffer.append("width:").append(item.getWidth()).append("pt; ");
			buffer.append("height:").append(item.getHeight()-BWidth).append("pt; ");
			buffer.append("border:" + borderShort + ";");			
			buffer.append("\" ");
			if (!item.isTransparent()) 
				buffer.append("class=\"bcolor_").append(item.getBackColorId()).append("\" ");
			buffer.append("></div>\n");
			output.write(buffer.toString());
		}
		catch(Exception e) {}
	}
	
	/**
	 * Rectangle as a table cell. Its border comes from the item's line style, not from the
	 * report's border classes, so it is written inline.
	 */
	private final void writeRectangleCell(RectangleItem item, int colspan, int rowspan) 
	{
		try
		{
			String attributes = "";
			
			// Include colspan & rowspan attributes if needed
			attributes = "";
			if (colspan > 1)
				attributes = "colspan=" + colspan;
			if (rowspan > 1)
			{
				String attributes2 = " rowspan=" + rowspan;
				attributes = attributes + attributes2;
			}
			boolean twoBorders = false;
			
			// Borders wider than 1 px are split into an outer and an inner cell
			String standardBorder = null;
			String innerBorder = null;
			BorderStyle bs = report.getBorderStyle(item.getLineId());
			if (bs.getWidth() > 1)
			{
				twoBorders = true;
				standardBorder = "border:" + borderDeclaration(bs, 0, true);
				innerBorder = "border:" + borderDeclaration(bs, -1, false);
			}
			else 
			{
				standardBorder = "border:" + borderShorthand(bs);
			}
			
			StringBuffer buffer = new StringBuffer();
			if (twoBorders)
			{
				buffer.append("<td id=ubitd style=\"").append(standardBorder).append("\" ");
				buffer.append(attributes).append(">");
				buffer.append("<table id=ubitable width='100%'><tr>"); 
				buffer.append("<td id=ubitd style=\"").append(innerBorder);
				buffer.append("; height:").append(item.getHeight()-bs.getWidth()).append("pt;\" ");
			}
			else
			{
				buffer.append("<td id=ubitd ");
				buffer.append(attributes);
				buffer.append(" style=\"").append(standardBorder).append("\" ");
			}
						
			// The background class goes on the inner td in the nested layout and on the only td
			// otherwise.
			if (!item.isTransparent()) 
				buffer.append("class=\"bcolor_").append(item.getBackColorId()).append("\" ");
			buffer.append(">");
			
			if (twoBorders) 
			{
				buffer.append("</td></tr>");
				buffer.append("</table>"); 
			}
			
			buffer.append("</td>\n");
			output.write(buffer.toString());
		}
		catch(Exception e)
		{
			System.out.println("MakeHTML[UbiRectangleItem]: " + e.getMessage());
		}
	}

	/**
	 * Draws only horizontal and vertical lines. Zero width means vertical, drawn as a left border
	 * on a box as wide as the line; zero height means horizontal, drawn as a top border. Any other
	 * line returns without output, and a line with both zero takes the vertical path.
	 */
	private final void writeLine(LineItem item) 
	{
		try
		{
			int wi = item.getWidth();
			int he = item.getHeight();

			BorderStyle bs = report.getBorderStyle(item.getLineId());
			int BWidth = bs.getWidth();
			String borderShort = borderShorthand(bs);			
			String borderX;
			if (item.getWidth() == 0)
			{
				borderX = "border-left:" + borderShort + ";";
				wi = BWidth;
			} 
			else if (item.getHeight() == 0)
			{
				borderX = "border-top:" + borderShort + ";";
				he = BWidth;
			}
			else return;
			StringBuffer buffer = new StringBuffer();
			buffer.append("<div id=ubidiv style=\"");
			buffer.append("top:").append(item.getY()).append("pt; ");
			buffer.append("left:").append(item.getX()).append("pt; ");
			buffer.append("width:").append(wi).append("pt; ");
			buffer.append("height:").append(he).append("pt; ");
			buffer.append(borderX);
			buffer.append("\"></div>\n");
			output.write(buffer.toString());
		}
		catch(Exception e) {}
	}

	/**
	 * Codes outside 0 to 2 fall back to justify here, while verticalAlign and backgroundPosition
	 * fall back to top.
	 */
	private final String horizontalAlign(int a)
	{
		String s = null;
		switch (a)
		{
			case 0:
				s = "left";
				break;
			case 1:
				s = "center";
				break;
			case 2:
				s = "right";
				break;
			default:
				s = "justify";
				break;
		}
		return s;
	}

	private final String verticalAlign(int a)
	{
		String s = null;
		switch (a)
		{
			case 0:
				s = "top";
				break;
			case 1:
				s = "middle";
				break;
			case 2:
				s = "bottom";
				break;
			default:
				s = "top";
				break;
		}
		return s;
	}

	/**
	 * Same codes as verticalAlign, but 1 gives center, the keyword background-position uses,
	 * instead of middle.
	 */
	private final String backgroundPosition(int a) {
		String s = null;
		switch (a)
		{
			case 0:
				s = "top";
				break;
			case 1:
				s = "center";
				break;
			case 2:
				s = "bottom";
				break;
			default:
				s = "top";
		}
		return s;
	}

	/**
	 * Codes 2 and 3 both map to dashed. Any code outside -1 to 3 gives an empty string, leaving
	 * the declaration without a style keyword.
	 */
	private final String borderStyleName(int n) 
	{
		String s = "";
		if (n == -1)
			s = "none";
		else if (n == 0)
			s = "solid";
		else if (n == 1)
			s = "dotted";
		else if (n == 2)
			s = "dashed";
		else if (n == 3)
			s = "dashed";
		return s;
	}

	/**
	 * Pads each channel to two hex digits and drops alpha. Example: (10, 200, 255) gives #0ac8ff.
	 */
	private final String colorHex(Color c)
	{
		String r = Integer.toHexString(c.getRed());
		String g = Integer.toHexString(c.getGreen());
		String b = Integer.toHexString(c.getBlue());
		r = ((r.length() < 2) ? "0" : "") + r;
		g = ((g.length() < 2) ? "0" : "") + g;
		b = ((b.length() < 2) ? "0" : "") + b;
		return "#" + r + g + b;
	}

	/**
	 * Full width, with no correction or offset.
	 */
	private final String borderShorthand(BorderStyle bs)
	{
		return borderDeclaration(bs, 0, false);
	}

	private final String borderShorthandFor(String borderId)
	{
		return borderDeclaration(report.getBorderStyle(borderId), 0, false);
	}

	private final String borderDeclarationFor(String borderId, int addTo, boolean correction)
	{
		return borderDeclaration(report.getBorderStyle(borderId), addTo, correction);
	}

	/**
	 * Builds "<style> #rrggbb <width>pt". With correction the width is 1, whatever the style's
	 * width; otherwise it is width + addTo. Either way it goes through UnitConverter.toPoints and
	 * is rounded to two decimals. Example: width 3 with addTo -1 converts 2.
	 */
	private final String borderDeclaration(BorderStyle bs, int addTo, boolean correction)
	{
		ColorObject cObj = report.getColorObject(bs.getColorId());		
		
		return (borderStyleName(bs.getStyle()) + " " + colorHex(cObj.getColor())) + " " + NumberUtil.round(UnitConverter.toPoints((short)(correction ? 1 : bs.getWidth() + addTo)), 2) + "pt";
	}

	/**
	 * Builds the outer and _i rules for a border whose sides differ, in px. Each side wider than 0
	 * gets a 1px line in the outer rule, and each side wider than 1 gets width-1 px in the inner
	 * rule. Example: left 3 solid and right 1 give border-left and border-right of 1px outside and
	 * only border-left 2px inside. Both rules are returned as one string.
	 */
	private final String writeBorderRule(String borderId, BorderObject bo)
	{
		StringBuffer b = new StringBuffer();
		StringBuffer b2 = new StringBuffer();
		
		b.append(".border_").append(borderId).append(" { ");
		b2.append(".border_").append(borderId).append("_i { ");
		
		String bs = null;
		bs = bo.getLeft();
		// Each side's style is looked up in getBorderStyles, and its color in getColors by the
		// style's color id.
		BorderStyle bStyle = (BorderStyle)report.getBorderStyles().get(bs);
		ColorObject cObjL = (ColorObject)report.getColors().get(bStyle.getColorId());
		Color color = cObjL.getColor();
		if (bStyle.getWidth() > 0)
		{
			b.append("border-left:");
			String colorStr = colorHex(cObjL.getColor());			
			b.append(((1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);
			b.append("; ");
		}
		if (bStyle.getWidth() > 1)
		{
			b2.append("border-left:");
			String colorStr = colorHex(cObjL.getColor());						
			b2.append(((bStyle.getWidth()-1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);
			b2.append("; ");
		}
		
		bs = bo.getRight();
		bStyle = (BorderStyle)report.getBorderStyles().get(bs);
		ColorObject cObjR = (ColorObject)report.getColors().get(bStyle.getColorId());
		color = cObjR.getColor();
		if (bStyle.getWidth() > 0)
		{
			b.append("border-right:");
			String colorStr = colorHex(cObjR.getColor());						
			b.append(((1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);
			b.append("; ");
		}
		if (bStyle.getWidth() > 1)
		{
			b2.append("border-right:");
			String colorStr = colorHex(cObjR.getColor());									
			b2.append(((bStyle.getWidth()-1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);
			b2.append("; ");
		}
		
		bs = bo.getTop();
		bStyle = (BorderStyle)report.getBorderStyles().get(bs);
		ColorObject cObjT = (ColorObject)report.getColors().get(bStyle.getColorId());
		color = cObjT.getColor();
		if (bStyle.getWidth() > 0)
		{
			b.append("border-top:");
			String colorStr = colorHex(cObjT.getColor());									
			b.append(((1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);
			b.append("; ");
		}
		if (bStyle.getWidth() > 1)
		{
			b2.append("border-top:");
			String colorStr = colorHex(cObjT.getColor());									
			b2.append(((bStyle.getWidth()-1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);					
			b2.append("; ");
		}
		
		bs = bo.getBottom();
		bStyle = (BorderStyle)report.getBorderStyles().get(bs);
		ColorObject cObjB = (ColorObject)report.getColors().get(bStyle.getColorId());
		color = cObjB.getColor();
		
		if (bStyle.getWidth() > 0)
		{
			b.append("border-bottom:");
			String colorStr = colorHex(cObjB.getColor());												
			b.append(((1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);
			b.append("; ");
		}
		if (bStyle.getWidth() > 1)
		{
			b2.append("border-bottom:");
			String colorStr = colorHex(cObjB.getColor());												
			b2.append(((bStyle.getWidth()-1) + "px " + borderStyleName(bStyle.getStyle()) + " ") + colorStr);					
			b2.append("; ");
		}
		
		b.append("}\n");
		b2.append("}\n");
		return b.toString() + b2.toString();
	}
	
    // returns the width of a border style
    private int borderWidth(String border)
    {
        // Looks up the style by border style id; writeHtml uses it to choose between one class and
        // the outer/_i pair.
        return ((BorderStyle)report.getBorderStyles().get(border)).getWidth();
    }

	// Column and row edges of the current grid, and the owner index of each grid cell
	private int[]			columnEdges;
	private int[]			rowEdges;
	/**
	 * fillCellOwners fills it with one row per rowEdges entry and one column per columnEdges
	 * entry. writeFrame reads only the first length-1 of each and overwrites entries with -2 while
	 * writing.
	 */
	private int[][] 		cellOwner;
	/**
	 * Gathers the left and right x of each text, rectangle or image item as column edges and the
	 * top and bottom y as row edges, then keeps unique values. Other item types add no edges. With
	 * no such item, both arrays become null.
	 */
	private final void computeEdges(ArrayList items)
	{
		int[] cx = null, cy = null;
		int cx_count = 0, cy_count = 0;

		ReportItem item;
		for (int i = 0; i < items.size(); i++)
		{
			item = (ReportItem)items.get(i);
			if (item.getElementName().equals("UbiTextItem") || item.getElementName().equals("UbiRectangleItem") || item.getElementName().equals("UbiImageItem"))
			{
				// Both arrays grow by two per item with a full copy each time, so the cost is
				// quadratic in the group's item count.
				int[] cx2 = new int[cx_count + 2];
				int[] cy2 = new int[cy_count + 2];
				if (cx != null)
					System.arraycopy(cx, 0, cx2, 0, cx.length);
				cx2[cx_count + 0] = item.getX();
				cx2[cx_count + 1] = item.getX() + item.getWidth();
				cx = cx2;
				cx_count += 2;
				if (cy != null)
					System.arraycopy(cy, 0, cy2, 0, cy.length);
				cy2[cy_count + 0] = item.getY();
				cy2[cy_count + 1] = item.getY() + item.getHeight();
				cy = cy2;
				cy_count += 2;
			}
		}
		if (cx != null && cy != null)
		{
			// writeFrame takes the difference of neighbouring entries as a column or row size and
			// the first and last entries as the frame bounds, so the order uniqueValues returns
			// decides the layout. Values are converted back to int through their string form.
			Object[] arr = ArrayUtil.uniqueValues(cx).toArray();
			Object[] arr2 = ArrayUtil.uniqueValues(cy).toArray();
			columnEdges = new int[arr.length];
			for (int i = 0; i < arr.length; i++)
				columnEdges[i] = new Integer(arr[i].toString()).intValue();
			rowEdges = new int[arr2.length];
			for (int j = 0; j < arr2.length; j++)
				rowEdges[j] = new Integer(arr2[j].toString()).intValue();
		}
		else
		{
			columnEdges = null;
			rowEdges = null;
		}
	}


	/**
	 * Finds items in listo that cannot share the table grid and takes them out of listo. Items
	 * removed as unconnected or as exact duplicates are returned sorted by their original order.
	 * Items nested within one another are moved together into a new group inserted into
	 * itemsGroupsList right after index. Each item's colStart, colEnd, rowStart, rowEnd and order
	 * fields are set here.
	 */
	private ArrayList splitOverlapping(ArrayList itemsGroupsList, ArrayList listo, int index)
	{
		if (rowEdges==null || rowEdges==null) return null;
		
		int columnEdgesCount = columnEdges.length; 
		int rowEdgesCount = rowEdges.length;
		// gridArray[r][c] lists every item covering the cell between row edges r and r+1 and
		// column edges c and c+1. It has one spare row and column, since there is one fewer cell
		// than edges.
		ArrayList[][] gridArray = new ArrayList[rowEdgesCount][columnEdgesCount];
		ReportItem currentItem = null; 
		for (int i = 0; i < listo.size(); i++)
		{
			currentItem = (ReportItem)listo.get(i);
			int currentX = currentItem.getX();
			int currentY = currentItem.getY();
			// Example: an item from x=50 to x=80 with columnEdges [0,50,80,120] gets colStart 1
			// and colEnd 2, so it covers column 1 only.
			currentItem.colStart = indexOfEdge(columnEdges, currentX);
			currentItem.colEnd = indexOfEdge(columnEdges, (currentX + currentItem.getWidth()));
			currentItem.rowStart = indexOfEdge(rowEdges, currentY);
			currentItem.rowEnd = indexOfEdge(rowEdges, (currentY + currentItem.getHeight()));
			currentItem.order = i;
			 
			for (int j2 = currentItem.rowStart; j2 < currentItem.rowEnd; j2++)
				for (int k2 = currentItem.colStart; k2 < currentItem.colEnd; k2++)
					if (gridArray[j2][k2] == null)
						gridArray[j2][k2]= new ArrayList();

			for (int j3 = currentItem.rowStart; j3 < currentItem.rowEnd; j3++)
				for (int k3 = currentItem.colStart; k3 < currentItem.colEnd; k3++)				
					gridArray[j3][k3].add(currentItem);
		}
		ArrayList overlappingItems = new ArrayList();
		
		boolean isConnected = false;
		int s = 0;
		ArrayList inside = null;
		ReportItem insideItem = null;
		boolean part1 = false;
		for (int i = 0; i < rowEdgesCount; i++)
			for (int j = 0; j < columnEdgesCount; j++)
				if (gridArray[i][j] != null)
				{
					// Only cells shared by two or more items are examined. After each removal, k
					// steps back so the item that moved into slot k is checked next.
					if (gridArray[i][j].size() > 1)
						for (int k = 0; k < gridArray[i][j].size() && k >= 0; k++)
						{
							try
							{
								gridArray[i][j].get(k);
							}
							catch(Exception e)
							{
							}
							
							Object object = null;
							object = gridArray[i][j].get(k);
							
							if (object!=null)
							{
								currentItem = (ReportItem)object;								
													                                
								// An item touching another item above or below in this column is connected
								isConnected = false;								
								// An item is connected when another item in this column ends
								// exactly at its top row edge or starts exactly at its bottom row
								// edge.
								if (currentItem.rowStart!=0 && gridArray[currentItem.rowStart-1][j]!=null && (gridArray[currentItem.rowStart-1][j].size()!=0)) 
								{
									for (s=0;s<gridArray[currentItem.rowStart-1][j].size();s++)																			
										if (((ReportItem)gridArray[currentItem.rowStart-1][j].get(s)).rowEnd == currentItem.rowStart)
											{
												isConnected = true;
												break;
											}																	
								}
								if (!isConnected)
								{
									// A rowEnd equal to the last edge index means the item reaches
									// the bottom of the grid, with no row below it.
									if (currentItem.rowEnd!=rowEdgesCount-1 && gridArray[currentItem.rowEnd][j]!=null && gridArray[currentItem.rowEnd][j].size()!=0)
									{
										for (s=0;s<gridArray[currentItem.rowEnd][j].size();s++)
										{
											 if (((ReportItem)gridArray[currentItem.rowEnd][j].get(s)).rowStart == currentItem.rowEnd)
												{
													isConnected = true;
													break;
												} 
										}
									}
								}
								
								if (!isConnected) 
								{
									// part1 is false on every path, so each unconnected item in a
									// shared cell goes to overlappingItems and is removed from
									// every cell it covered.
									part1 = false;
										for (int t=currentItem.colEnd;t < columnEdgesCount;t++)		
										{
											if (gridArray[currentItem.rowStart][t]!=null)
											{
												part1 = false;
												break;
											}
										}
									
									if (!part1)
									{	
										listo.remove(currentItem);							 
									
										overlappingItems.add(currentItem);
										
										for (int m=currentItem.rowStart;m < currentItem.rowEnd;m++)
											for (int f=currentItem.colStart;f < currentItem.colEnd;f++)
												gridArray[m][f].remove(currentItem);
										
										k--;
										continue;
									}								
								}
								// Later items in the same cell are compared with the current one.
								// An identical span sends the current item to overlappingItems;
								// containment in either direction collects the other item into
								// inside.
								for (int h=k+1;h<gridArray[i][j].size();h++)
								{
									insideItem = (ReportItem)gridArray[i][j].get(h); 						
									if (currentItem.colStart==insideItem.colStart && currentItem.colEnd==insideItem.colEnd && currentItem.rowStart==insideItem.rowStart && currentItem.rowEnd==insideItem.rowEnd)
									{									
										listo.remove(currentItem);
										
										overlappingItems.add(currentItem);
										
										for (int m=currentItem.rowStart;m < currentItem.rowEnd;m++)
											for (int f=currentItem.colStart;f < currentItem.colEnd;f++)
												gridArray[m][f].remove(currentItem);													
										
										k--;
									}
									else if ((currentItem.colStart>=insideItem.colStart && currentItem.colEnd<=insideItem.colEnd && currentItem.rowStart>=insideItem.rowStart && currentItem.rowEnd<=insideItem.rowEnd) || 
										 	(currentItem.colStart<=insideItem.colStart && currentItem.colEnd>=insideItem.colEnd && currentItem.rowStart<=insideItem.rowStart && currentItem.rowEnd>=insideItem.rowEnd))
									{
										if (inside==null) inside = new ArrayList();
										inside.add(insideItem);
									}
								}
														
								if (inside!=null)
								{
									inside.add(currentItem);
									 
									// The innermost item stays; the others move to a new group
									ReportItem aBorder = null;
									// The scan moves aBorder to the next item whenever aBorder
									// encloses it, so among nested items the last enclosed one
									// seen is kept.
									for (int m=0;m<inside.size();m++)
									{
										insideItem = (ReportItem)inside.get(m);
										if (aBorder==null) 
											aBorder = insideItem;
										else if (aBorder.colStart<=insideItem.colStart && aBorder.colEnd>=insideItem.colEnd && 
												 aBorder.rowStart<=insideItem.rowStart && aBorder.rowEnd>=insideItem.rowEnd)
											aBorder = insideItem;											
									}
									inside.remove(aBorder);
									
									ArrayList t = new ArrayList();
									for (int m=0;m<inside.size();m++)
									{
										insideItem = (ReportItem)inside.get(m);
										t.add(insideItem);
										listo.remove(insideItem);
										
										for (int b=insideItem.rowStart;b<insideItem.rowEnd;b++)
											for (int a=insideItem.colStart;a<insideItem.colEnd;a++)												
												gridArray[b][a].remove(insideItem);													
									}
									// The moved items form a new group right after the current
									// one, so writePage's loop handles them next, on their own
									// grid.
									itemsGroupsList.add(index+1,t);									
								}
								inside = null;
							}
						}
				}
		
		// Sort the removed items by their original order
		if (overlappingItems!=null && overlappingItems.size() > 0)
		{
			// Insertion sort by order, with ties placed before the existing entry. Example: orders
			// 5, 2, 7 give [5], then [2,5], then [2,5,7].
			ArrayList b = new ArrayList();
			boolean stop;
			for (int i=0;i<overlappingItems.size();i++)
			{
				ReportItem temp = (ReportItem)overlappingItems.get(i);
				if (b.size() >= 1)
				{
					stop = false;
					for (int m=0;m<b.size();m++)
					{
						ReportItem temp2 = (ReportItem)b.get(m);
						if (temp.order <= temp2.order)
						{
							b.add(m,temp);
							stop = true;
							break;
						}
					}
					if (!stop)
						b.add(temp);
				}
				else
					b.add((ReportItem)overlappingItems.get(i));
			}
			return b;
		}
		return overlappingItems;
	}
	
	
	/**
	 * Linear search for an exact match; returns the first matching index, or -1. Every bound of an
	 * item in the list the edges were built from is found.
	 */
	private int indexOfEdge(int[] columnEdges, int x) 
	{
		int index = -1;
		for (int w = 0; w < columnEdges.length; w++) 
			if (columnEdges[w] == x) {
				index = w;
				break;
			}
		return index;
	}
	
	/**
	 * Marks each grid cell with the list index of an item covering it. Later items overwrite
	 * earlier ones where they overlap, and uncovered cells stay -1. computeEdges must first have
	 * run on the same list.
	 */
	private void fillCellOwners(ArrayList list) {
		int w_x = columnEdges.length;
		int h_y = rowEdges.length;
		// To get a 2D array of [rowEdges X columnsEdges], the owner of each cell will be recorded in this array
		cellOwner = new int[h_y][w_x];
		for (int h = 0; h < h_y; h++) {
			cellOwner[h] = new int[w_x];
			for (int w = 0; w < w_x; w++)
				cellOwner[h][w] = -1;
		}
		int x=0, y=0, w=0, h=0, i_start=0, j_start=0, i_end=0, j_end=0;
		
		for (int j = 0; j < list.size(); j++) 
		{
			ReportItem item = (ReportItem)list.get(j);
			x = item.getX(); y = item.getY(); w = item.getWidth(); h = item.getHeight();
			
			i_start = indexOfEdge(columnEdges, x); 
			i_end = indexOfEdge(columnEdges, x + w); 
			j_start = indexOfEdge(rowEdges, y); 
			j_end = indexOfEdge(rowEdges, y + h);
			
			// Example: the item at index 2, spanning column edges 1 to 3 and row edges 0 to 1,
			// sets cellOwner[0][1] and cellOwner[0][2] to 2.
			for (int i = i_start;i < i_end;i++)
				for (int k = j_start;k < j_end;k++)
					cellOwner[k][i] = j;
		}
	}

}
