package imaging;

import document.DocumentWriter;
import document.DrawTarget;
import document.EllipseObject;
import document.ImageObject;
import document.PageContent;
import document.PdfUtil;
import document.RectObject;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Graphics2D that records text, images, rectangles and ellipses instead of painting them. It lays
 * them out on a grid whose column and row boundaries are the edges of the recorded objects.
 * drawPage writes the cached objects to the writer's current page and then clears the cache.
 */
public class RecordingGraphics extends Graphics2D implements DrawTarget {
	/** Font name */
	private String  fontName;
	/** Font style */
	private int     fontStyle;
	/** Font size */
	private int     fontSize;
	/** Is font bold? */ 
	private boolean bold = false;
	/** Is font italic? */ 
	private boolean italic = false;
	/** Width of line */
	private int     lineWidth;
	/** Line pattern */
	private int     lineStyle;
	/** Text align */
	private int     textAlign;
	/** Additional attributes */
	private Hashtable attributes;

	/** Current text color */
	private Color textColor      = new Color(0, 0, 0);
	/** Current back-ground color */
	private Color backgroundColor = null;
	/** Specifies whether no back-ground color has been set yet */
	private boolean backgroundUnset = true;

	/** Object type */
	private String objectType   = "";
	/** Number format */
	private String numberFormat = "";
	/** DocumentWriter object */
	private DocumentWriter documentWriter;

	// Data to preserve between invocations
	/** Objects cached until the page is drawn */
	private Vector       items  = new Vector();
	/** Page offset applied to the rows of cached objects */
	private int offset = 0;

	/** Column and row boundaries */
	private ArrayList columns;
	/**
	 * Holds boundaries, so it describes one fewer row than its size. It is null until the first
	 * drawPage.
	 */
	private ArrayList rows;

	/** Page width in points */
	private int pageWidth;
	/** Page height in points */
	private int pageHeight;
	
	/** Placeholder image */
	private Image canvasImage;
	
	/** Font used to obtain metrics */
	private Font font;
	
	/**
	 * Generate the graphics object.
	 * 
	 * @param documentWriter  DocumentWriter to work with
	 * @param image           Non null image object used to obtain font metrics
	 * @param pageWidth       Page width
	 * @param pageHeight      Page height
	 * @param pageColumns     Array list of page columns boundaries
	 */
	public RecordingGraphics(DocumentWriter documentWriter, Image image, int pageWidth, int pageHeight, ArrayList pageColumns) {
		// Fill in values
		this.documentWriter = documentWriter;
		this.pageWidth  = pageWidth;
		this.pageHeight = pageHeight;
		this.columns    = pageColumns;
		int columnCount = columns.size();
		// Trim columns array to 16K
		if (columnCount > (1 << 14)) {
			// Keeps at most 16384 (1 << 14) boundaries by removing from the end. This edits the
			// caller's list in place, since columns is that same object.
			for (int i = columnCount-1; i >= (1 << 14); i--) {
				columns.remove(i);
			}
		}
		// Set column widths
		setColumnWidths();
		// Initialize properties
		lineWidth = 0;
		lineStyle = 0;
		textAlign = 0;
		
		canvasImage = image;
		font        = null;
	}
	
	// Drawing methods
	
	/**
	 * Draws text using given parameters.
	 *
	 * @param left    X-coordinate of top-left corner of the placeholder rectangle
	 * @param top     Y-coordinate of top-left corner of the placeholder rectangle
	 * @param width   Width of placeholder rectangle
	 * @param height  Height of placeholder rectangle
	 * @param string  String to draw
	 */
	public final void drawString2(double left, double top, double width, double height, String string) {
		// An early return for an empty rectangle leaves background and alignment set. Otherwise
		// they are cleared below, even after an exception, so each string needs its own
		// setBackground.
		try {
			// Do not print empty rectangle
			if ((width == 0) || (height == 0))  return;
			// Register colors that are not standard ones
			if (!PdfUtil.isStandardColor(backgroundColor)) {
				documentWriter.registerColor(backgroundColor);
			}
			if (!PdfUtil.isStandardColor(textColor)) {
				documentWriter.registerColor(textColor);
			}
			// Save object parameters
			int idFont = documentWriter.addFont(fontName, fontStyle, fontSize, bold, italic, textColor);
			int idPenColor = documentWriter.findColor(backgroundColor);
			// A color the writer does not know falls back to index 0.
			if (idPenColor == -1) idPenColor = 0;
			int idAttributes = documentWriter.addAttributes(attributes);
			int idNumberFormat = 0;
			// Only "Number" objects get a number format; all others use format 0.
			if (objectType.equalsIgnoreCase("Number")) {
				idNumberFormat = documentWriter.addNumberFormat(numberFormat);
			}
			int idStyle = documentWriter.addStyle(idAttributes, idPenColor, idFont,  idNumberFormat, lineWidth, lineStyle);
			int idContent = -1;
			// Only string objects, or an unset type, get content. Other types keep idContent at -1
			// and carry the text only in the cached item.
			if (objectType.equalsIgnoreCase("STRING") || "".equals(objectType)) {
				idContent = documentWriter.addString(string);
			}
			// Save print parameters in appropriate structures
			CachedImage obj = new CachedImage(objectType, (int)left, (int)top, (int)width, (int)height, idContent, idStyle, string);
			items.addElement(obj);

		} catch (Exception e) {}
		// Background and alignment apply to one string only.
		backgroundColor = null;
		textAlign = 0;
	}

	/**
	 Place given image at given coordinates within the report.
	 
	 @param left   X-coordinate of top-left corner of the image
	 @param top    Y-coordinate of top-left corner of the image
	 @param width  Width of image
	 @param height Height of image
	 @param image  Image to place
	 */
	public final void placeImage(double left, double top, double width, double height, Image image) {
		placeImageOpt(left, top, width, height, image, false);
	}

	/**
	 * fixedSize is passed on to the writer; placeImage always passes false. Null or empty images
	 * are skipped. On failure the error is printed and the image is not cached.
	 */
	public final void placeImageOpt(double left, double top, double width, double height, Image image, boolean fixedSize) {
		try {
			if (image == null)       return;
			if ((width == 0) || (height == 0)) return;
			// Prepare resource to insert into document
			documentWriter.addImage(image, fixedSize);
			// Cache image to print when the page is drawn
			CachedImage obj = new CachedImage(objectType, (int)left, (int)top, (int)width, (int)height, image);
			items.addElement(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 Adds rectangular object to report page.
	 
	 @param left, top, width, height Left, top, width and height of the object in points (real coordinates on paper)
	 @param fillColor Fill color
	 @param penScale Pen scale multiplier
	 @param penStyle Pen style
	 @param penColor Pen color
	 @param shadow Specifies whether the drawn object should have shadow.
	 @param shape Shape of the rectangle
	 */
	public final void addRectangle(double left, double top, double width, double height, Color fillColor, int penScale, int penStyle, Color penColor, boolean shadow, int shape) {
		if ((width == 0) || (height == 0)) return;
		// Generate document object and paste it into document
		PageContent pageContent = documentWriter.getPageContent();
		// Shape ids are one more than the count of shapes already on the page. The four -1 values
		// are the cell range, which placeObjects fills in when the page is drawn. The rectangle
		// itself is added to the page content now.
		RectObject rectObj = new RectObject(pageContent.getShapeCount()+1, -1, -1, -1, -1, 
				(int)left, (int)top, (int)width, (int)height, PdfUtil.toColorIndex(fillColor), penStyle, penScale, PdfUtil.toColorIndex(penColor), shadow, shape);
		// Save rectangle in array of items to print on the page
		pageContent.addRect(rectObj);
		// Cache graphics parameters to print when the page is drawn
		CachedImage obj = new CachedImage(objectType, (int)left, (int)top, (int)width, (int)height, rectObj);
		items.addElement(obj);
	}

	/**
	 Adds elliptic object to report page.
	 
	 @param left, top, width, height Left, top, width and height of the object in points (real coordinates on paper)
	 @param fillColor Fill color
	 @param penColor Pen color
	 */
	public final void addEllipse(double left, double top, double width, double height, Color fillColor, Color penColor) {
		if ((width == 0) || (height == 0)) return;
		// Generate document object and paste it into document
		PageContent pageContent = documentWriter.getPageContent();
		// Same id rule and deferred cell range as for rectangles.
		EllipseObject ellipseObj = new EllipseObject(pageContent.getShapeCount()+1, -1, -1, -1, -1, 
				(int)left, (int)top, (int)width, (int)height, PdfUtil.toColorIndex(fillColor), PdfUtil.toColorIndex(penColor));
		// Save ellipse in array of items to print on the page
		pageContent.addEllipse(ellipseObj);
		// Cache graphics parameters to print when the page is drawn
		CachedImage obj = new CachedImage(objectType, (int)left, (int)top, (int)width, (int)height, ellipseObj);
		items.addElement(obj);
	}

	/** Return page count */
	public final int getPageCount() {
		// rows holds boundaries, so its size is the row count plus one. Example: rows [0, 100,
		// 250, 842] with offset 5 give 4 + 5 - 1 = 8. That is the offset plus the 3 rows just
		// drawn, the first row index free for the next batch. Before any drawPage, rows is null
		// and the result is offset - 1, or 0.
		int pageCount = 0;
		if (rows != null) {
			pageCount = rows.size();
		}
		int result = pageCount + offset;
		if (result > 0) result--;
		return result;
	}
	
	/** Specify page offset to print cached objects to the report page */
	public final void setOffset(int pageOffset) {
		// Must be set before drawPage, because it shifts every row index written to the page
		// content.
		offset = pageOffset;
	}

	/** Draw table on the page. */
	public final void drawPage() {
		// Do not print empty page
		if (items.size() == 0) return;
		// Add table boundaries
		if (columns.size() <= (1 << 14)) {
			// Boundaries are added only while the list is within the 16384 limit. Widths are
			// recomputed only when something was added.
			if (addBoundaries()) {
				// Set widths taking into consideration added boundaries
				setColumnWidths();
			}
		}
		// Generate boundaries for rows based on specified table objects
		buildRows();
		// Set heights taking into consideration added boundaries
		setRowHeights();
		// Place cached objects on allocated boundaries
		placeObjects();
		// Clear cache after performing all operations
		items.removeAllElements();
	}

	// ===== INTERNAL METHODS =====
	/** Add boundaries to table columns based on objects being printed */
	private boolean addBoundaries() {
		boolean result = false;
		// Add table boundaries
		int itemCount = items.size(); 
		for (int i = 0; i < itemCount; i++) {
			// Stops adding once the list holds 16384 boundaries (one item's two edges may pass it by one).
			if (columns.size() >= (1 << 14)) {
				break;
			}
			CachedImage obj = (CachedImage)items.elementAt(i);
			int left = obj.getX();
			int right = left + obj.getWidth();
			// Process left boundary
			Integer xCoord = new Integer(left);
			// Each distinct left and right edge becomes a column boundary, inserted in ascending
			// order. columns must already be sorted for findInsertIndex to keep it so.
			if (columns.indexOf(xCoord) == -1) {
				result = true;
				int index = findInsertIndex(columns, xCoord);
				if (index == -1) {
					columns.add(xCoord);
				} else {
					columns.add(index, xCoord);
				}
			}
			// Process right boundary
			xCoord = new Integer(right);
			if (columns.indexOf(xCoord) == -1) {
				result = true;
				int index = findInsertIndex(columns, xCoord);
				if (index == -1) {
					columns.add(xCoord);
				} else {
					columns.add(index, xCoord);
				}
			}
		}		
		return result;
	}

	/**
	 Build rows using cached items.
	 */
	private void buildRows() {
		// Initialize rows
		int itemCount = items.size();
		// Two slots per item plus the page top (0) and the page height. Example: items at y=40
		// height 20 and y=100 height 30 give [0, 40, 60, 100, 130, pageHeight] before conversion
		// to boundaries.
		int[] list = new int[2 + itemCount*2];
		list[0]                = 0;
		list[list.length - 1]  = pageHeight;
		if (itemCount > 0) {
			for (int i = 0; i < itemCount; i++) {
				CachedImage obj = (CachedImage)items.elementAt(i);
				list[(i+1)*2 - 1] = obj.getY();
				list[(i+1)*2]     = obj.getY() + obj.getHeight();
			}
		}
		// Generate rows
		rows = BoundaryUtil.toBoundaryList(list);
	}

	/** Find index where we need to insert new element into already sorted list */
	private int findInsertIndex(ArrayList list, Integer obj) {
		// Returns the index of the first element greater than obj, or -1 when none is, meaning
		// append. Example: [0, 50, 200] and 120 give 2.
		int result = -1;
		for (int i = 0; i < list.size(); i++) {
			Integer element = (Integer)list.get(i);
			int compareResult = element.compareTo(obj);
			if (compareResult > 0) {
				result = i;
				break;
			}
		}
		return result;
	}

	// ================
	//  Printing area 
	// ================
	/** Set columns widths of already filled table */
	private void setColumnWidths() {
		PageContent pageContent = documentWriter.getPageContent();
		for (int i = 0; i < columns.size() - 1; i++) {
			int width = toInt(columns.get(i+1)) - toInt(columns.get(i));
			pageContent.setColumnWidth(i, PdfUtil.convertWidth(width));
		}
	}

	/** Set row heights taking into consideration added boundaries */
	private void setRowHeights() {
		try {
		PageContent pageContent = documentWriter.getPageContent();
		for (int i = 0; i < rows.size() - 1; i++) {
			// Row i of this batch is written at page row offset + i.
			int height = toInt(rows.get(i+1)) - toInt(rows.get(i));
			// The final row, between the last two boundaries, goes through setLastRowHeight.
			if (i == rows.size() - 2) {
				// Last row
				pageContent.setLastRowHeight(offset + i, height, true);
			} else {
				// Not last row
				pageContent.setRowHeight(offset + i, height);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Place objects on allocated boundaries */
	private void placeObjects() {
		int itemCount = items.size(); 
		for (int i = 0; i < itemCount; i++) {
			CachedImage obj = (CachedImage)items.get(i);
			// Deal with horizontal dimensions
			int left  = obj.getX();
			int right = left + obj.getWidth();
			// Deal with vertical dimensions
			int top = obj.getY();
			int bottom = top + obj.getHeight();
			// Find column number
			int startColumn = columns.indexOf(new Integer(left));
			int finishColumn = columns.indexOf(new Integer(right)) - 1;
			// Find row number
			int startRow  = rows.indexOf(new Integer(top)) + offset;
			int finishRow = rows.indexOf(new Integer(bottom)) - 1 + offset;
			// Place object
			if (startColumn != -1 && finishColumn != -2) {
				PageContent pageContent = documentWriter.getPageContent();
				boolean printText = false;
				if (obj.getKey().equals("Image")) {
					// Place image on a page
					if (obj.getPngData() != null) {
						// The image object takes its end column and row as exclusive (finish + 1).
						// Rectangles and ellipses below store them inclusive.
						pageContent.placeImage(startColumn, startRow,  new ImageObject(pageContent.getImageCount()+1, startColumn, startRow, finishColumn+1, finishRow+1, 
							              left, top, obj.getWidth(), obj.getHeight()));
						pageContent.markImageCell(startColumn, startRow);
					}
				} else if (obj.getKey().equals("Rect")) {
					// Set cell range of the rectangle
					if (obj.getSource() != null) {
						// Updates the object already added to the page content, so its cell range
						// is set only once the page is drawn.
						RectObject rectObj = (RectObject)obj.getSource();
						rectObj.startColumn = startColumn;
						rectObj.startRow = startRow;
						rectObj.endColumn = finishColumn;
						rectObj.endRow = finishRow;
					}
				} else if (obj.getKey().equals("Circle")) {
					// Set cell range of the ellipse
					if (obj.getSource() != null) {
						EllipseObject ellipseObj = (EllipseObject)obj.getSource();
						ellipseObj.startColumn = startColumn;
						ellipseObj.startRow = startRow;
						ellipseObj.endColumn = finishColumn;
						ellipseObj.endRow = finishRow;
					}
				} else {
					// Place text
					printText = true;
					pageContent.setCell(startColumn, startRow, obj.getPriority(), obj.getValue(), obj.getStatus());
				}
				// Merge cells covered by a text object
				if (printText && (startColumn != finishColumn || startRow != finishRow)) {
					pageContent.mergeCells(startColumn, startRow, finishColumn, finishRow);
					for (int i1 = startColumn; i1 <= finishColumn; i1++) {
						for (int j1 = startRow; j1 <= finishRow; j1++) {
							if (i1 != startColumn || j1 != startRow) {
								pageContent.setCell(i1, j1, -1, null, obj.getStatus());
							}
						}
					}
				}
			}
		}
	}

	// ===== SET GRAPHICS PROPERTIES ======
	/** Set font name, style and size */
	public final void setFontSpec(String name, int style, int size) {
		fontName  = name;
		fontStyle = style;
		fontSize  = size;
		
		// The Font is kept only for metrics; drawString2 gives the writer the name, style and size
		// separately.
		font = PdfUtil.createFont(fontName, fontStyle, fontSize);
	}

	/** Specify current font bold */
	public final void setBold(boolean mode) {
		bold = mode;
	}

	/** Specify current font italic */
	public final void setItalic(boolean mode) {
		italic = mode;
	}

	/** Set text color */
	public final void setTextColor(Color color) {
		textColor = color;
	}

	/**
	 * Applies to the next drawString2 only, which clears it. getBackground still returns null.
	 */
	public final void setBackground(Color color) {
		backgroundUnset = false;
		backgroundColor = color;
	}

	/** Set pen width */
	public final void setLineWidth(int width) {
		lineWidth = width;
	}

	/** Set pen style */
	public final void setLineStyle(int style) {
		lineStyle = style;
	}

	/** Set text align inside field */
	public final void setTextAlign(int align) {
		textAlign = align;
	}

	/** Set other attributes */
	public final void setAttributes(Hashtable obj) {
		attributes = obj;
	}

	/** Set type of object to print next */
	public final void setObjectType(String type) {
		objectType = type;
	}

	/** Set number format */
	public final void setNumberFormat(String pattern) {
		numberFormat = pattern;
	}

	// ===== UTILITY
	private int toInt(Object o) {
		return ((Integer)o).intValue();
	}

	// =========== STUBS ================================================================================================================================
	public final void draw(Shape s)                                     {}
	public final boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return false; }
	public final void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {}
	public final void drawRenderedImage(RenderedImage img, AffineTransform xform)        {}
	public final void drawRenderableImage(RenderableImage img, AffineTransform xform)    {}
	public final void drawString(String str, int x, int y)              {}
	public final void drawString(String str, float x, float y)          {}
	public final void drawString(AttributedCharacterIterator iterator, int x, int y)  {}
	public final void drawString(AttributedCharacterIterator iterator, float x, float y) {}
	public final void drawGlyphVector(GlyphVector g, float x, float y)  {}
	public final void fill(Shape s)                                     {}
	public final boolean hit(Rectangle rect, Shape s, boolean onStroke) { return false; }
	public final GraphicsConfiguration getDeviceConfiguration()         { return null; }
	public final void setComposite(Composite comp)                      {}
	public final void setPaint(Paint paint)                             {}
	public final void setStroke(Stroke s)                               {}
	public final void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {}
	public final Object getRenderingHint(RenderingHints.Key hintKey)                 { return null; }
	public final void setRenderingHints(Map hints)                      {}
	public final void addRenderingHints(Map hints)                      {}
	public final RenderingHints getRenderingHints()                     { return null; }
	public final void translate(int x, int y)                           {}
	public final void translate(double tx, double ty)                   {}
	public final void rotate(double theta)                              {}
	public final void rotate(double theta, double x, double y)          {}
	public final void scale(double sx, double sy)                       {}
	public final void shear(double shx, double shy)                     {}
	public final void transform(AffineTransform Tx)                     {}
	public final void setTransform(AffineTransform Tx)                  {}
	public final AffineTransform getTransform()                         { return null; }

	public final Paint getPaint()                                       { return null; }
	public final Composite getComposite()                               { return null; }
	public final Color getBackground()                                  { return null; }
	public final Stroke getStroke()                                     { return null; }
	public final void clip(Shape s)                                     {}
	public final FontRenderContext getFontRenderContext()               { return null; }

	/**
	 * Returns null, so no child graphics can be derived.
	 */
	public final Graphics create() { return null; }

	public final Color getColor() { return null;              }
	/**
	 * Text color is set only through setTextColor.
	 */
	public final void setColor(Color c)  {}
	public final void setPaintMode()   {}
	public final void setXORMode(Color c1) {}
	public final Font getFont()   {
		// Without setFontSpec, a new plain 10-point Arial is returned each time and is not stored.
		if (font == null) {
			return new Font("Arial", Font.PLAIN, 10);
		}
		return font;
	}
	public final void setFont(Font font) {}
	public final FontMetrics getFontMetrics() {
		if (font == null) {
			return this.getFontMetrics(new Font("Arial", Font.PLAIN, 10));
		} else {
			return this.getFontMetrics(font);
		}
	}
	public final FontMetrics getFontMetrics(Font f) {
		// Metrics come from the placeholder image's graphics, so the image given to the
		// constructor must not be null.
		Graphics g = canvasImage.getGraphics();
		FontMetrics fm = g.getFontMetrics(f);
		return fm;
	}
	public final Rectangle getClipBounds()          { return null; }
	public final void clipRect(int x, int y, int width, int height)   {}
	public final void setClip(int x, int y, int width, int height)    {}
	public final Shape getClip() {return null; }
	public final void setClip(Shape clip)        {}
	public final void copyArea(int x, int y, int width, int height, int dx, int dy)   {}
	public final void drawLine(int x1, int y1, int x2, int y2)        {}
	public final void fillRect(int x, int y, int width, int height)   {}
	public final void clearRect(int x, int y, int width, int height)  {}
	public final void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight)   {}
	public final void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight)   {}
	public final void drawOval(int x, int y, int width, int height)   {}
	public final void fillOval(int x, int y, int width, int height)   {}
	public final void drawArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {}
	public final void fillArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {}
	public final void drawPolyline(int xPoints[], int yPoints[], int nPoints) {}
	public final void drawPolygon(int xPoints[], int yPoints[], int nPoints) {}
	public final void fillPolygon(int xPoints[], int yPoints[], int nPoints) {}
	public final boolean drawImage(Image img, int x, int y, ImageObserver observer) {return false;}
	public final boolean drawImage(Image image, int x, int y, int width, int h, ImageObserver observer) {return false;}
	public final boolean drawImage(Image image, int x, int y, Color bgcolor, ImageObserver observer) {return false;}
	public final boolean drawImage(Image img, int x, int y, int width, int h, Color bgcolor, ImageObserver observer) {return false;}
	public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {return false;}
	public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {return false;}
	public final void dispose() {}
}
