package app.report;

import org.jdom.Element;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * One URF document's model: page geometry, the shared style tables (fonts, colours, line styles,
 * border objects, images), keyed by CSS-safe ids, and the pages. registerX returns the id of an
 * equal entry when one exists, so styles are shared. The document is written as
 * &lt;Urf ...&gt; tables, pages &lt;/Urf&gt;; a page segment holds only the table entries its page uses.
 */
public class ReportContext
{
	/** Directory (with trailing separator) or http(s) URL ending in "/" where item images are kept. */
	public String basePath = "";

	private int pageWidth;
	private int pageHeight;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int totalPages = -1;
	private String title = "";

	private final IndexedList fonts = new IndexedList();
	private final IndexedList colors = new IndexedList();
	private final IndexedList borderStyles = new IndexedList();
	private final IndexedList borders = new IndexedList();
	private final IndexedList images = new IndexedList();
	private final ItemList pages = new ItemList();
	private int nextId = 1;
	private int mergeCount = 0;

	private static final ColorObject BLACK = new ColorObject(Color.black);
	private static final BorderStyle NO_LINE = new BorderStyle(0, BorderStyle.NONE, "");

	/**
	 * The tables start with the entries of the empty id: colour "" (black) and line "" (no line),
	 * so the empty sides of a border object resolve (the HTML writers look every side up).
	 */
	public ReportContext(){addEmptyEntries();}

	private void addEmptyEntries()
	{
		if (!this.colors.containsKey(""))
		{
			ColorObject c = new ColorObject(Color.black); c.setId(""); c.setContext(this); this.colors.put("", c);
		}
		if (!this.borderStyles.containsKey(""))
		{
			BorderStyle b = new BorderStyle(0, BorderStyle.NONE, ""); b.setId(""); b.setContext(this); this.borderStyles.put("", b);
		}
	}

	public ReportContext(int pageWidth, int pageHeight, int marginLeft, int marginTop, int marginRight, int marginBottom)
	{
		addEmptyEntries();
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		setMargins(marginLeft, marginTop, marginRight, marginBottom);
	}

	//geometry**********************************************************
	public final int getPageWidth(){return this.pageWidth;}
	public final int getPageHeight(){return this.pageHeight;}
	public final void setPageSize(int width, int height){this.pageWidth = width; this.pageHeight = height;}
	public final int getMarginLeft(){return this.marginLeft;}
	public final int getMarginTop(){return this.marginTop;}
	public final int getMarginRight(){return this.marginRight;}
	public final int getMarginBottom(){return this.marginBottom;}
	public final void setMargins(int left, int top, int right, int bottom)
	{
		this.marginLeft = left; this.marginTop = top; this.marginRight = right; this.marginBottom = bottom;
	}
	public final String getTitle(){return this.title;}
	public final void setTitle(String title){this.title = title == null ? "" : title;}

	//pages*************************************************************
	public final ItemList getPages(){return this.pages;}
	public final int getPageCount(){return this.pages.size();}
	/** The document's page count as announced (streamed loading), else the pages held. */
	public final int getTotalPages(){return this.totalPages >= 0 ? this.totalPages : this.pages.size();}
	public final void setTotalPages(int n){this.totalPages = n;}
	/** A new empty page of this context, appended to the pages. */
	public final ReportPage newPage(int pageNo)
	{
		ReportPage p = new ReportPage(this, pageNo);
		this.pages.add(p);
		return p;
	}
	public final ReportPage getPage(int pageNo){return this.pages.getPage(pageNo);}

	//tables************************************************************
	public final IndexedList getFonts(){return this.fonts;}
	public final IndexedList getColors(){return this.colors;}
	public final IndexedList getBorderStyles(){return this.borderStyles;}
	public final IndexedList getBorders(){return this.borders;}
	public final IndexedList getImages(){return this.images;}

	private static boolean isEmptyId(String id)
	{
		// "" or an empty id that went through prefixIds ("2_", "2_3_")
		if (id == null || id.length() == 0) return true;
		if (!id.endsWith("_")) return false;
		for (int i = 0; i < id.length(); i++)
		{
			char c = id.charAt(i);
			if (c != '_' && (c < '0' || c > '9')) return false;
		}
		return true;
	}

	/** The colour of an id; an empty id gives black, an unknown one null. */
	public final ColorObject getColorObject(String id)
	{
		if (isEmptyId(id)) return BLACK;
		return (ColorObject)this.colors.get(id);
	}
	public final FontInfo getFontInfo(String id){return (FontInfo)this.fonts.get(id);}
	/** The line style of an id; an empty id gives the "no line" style, an unknown one null. */
	public final BorderStyle getBorderStyle(String id)
	{
		if (isEmptyId(id)) return NO_LINE;
		return (BorderStyle)this.borderStyles.get(id);
	}
	public final BorderObject findBorderObject(String id){return (BorderObject)this.borders.get(id);}
	public final ImageInfo getImageInfo(String id){return (ImageInfo)this.images.get(id);}

	private String newId(){return String.valueOf(this.nextId++);}

	private String register(IndexedList table, IdentifiedObject value)
	{
		for (int i = 0; i < table.size(); i++)
		{
			IdentifiedObject o = (IdentifiedObject)table.getValue(i);
			if (table.getKey(i).length() > 0 && o.matches(value)) return o.getId();
		}
		value.setId(newId());
		value.setContext(this);
		table.put(value.getId(), value);
		return value.getId();
	}

	public final String registerFont(String name, int size, int style){return register(this.fonts, new FontInfo(name, size, style));}
	/** A null colour is registered as white (transparency is kept on the item). */
	public final String registerColor(Color color){return register(this.colors, new ColorObject(color == null ? Color.white : color));}
	public final String registerLine(int width, int style, String colorId){return register(this.borderStyles, new BorderStyle(width, style, colorId));}
	/** Six line ids ("" = no line on that side). */
	public final String registerBorder(String top, String bottom, String left, String right, String diagonalDown, String diagonalUp)
	{
		return register(this.borders, new BorderObject(nz(top), nz(bottom), nz(left), nz(right), nz(diagonalDown), nz(diagonalUp)));
	}
	public final String registerImage(String path, int transparency, boolean keepRatio, boolean background)
	{
		return register(this.images, new ImageInfo(path, transparency, keepRatio, background));
	}
	private static String nz(String s){return s == null ? "" : s;}

	/** The form's text escaping of stored expressions; the URF keeps them as they are. */
	public static final String decodeText(String s){return s == null ? "" : s;}
	public static final String encodeText(String s){return s == null ? "" : s;}

	//merge*************************************************************
	/**
	 * Appends the pages of another context. Its ids are renamed "<n>_<id>" (n counts the merges)
	 * so they can't collide with ours, and its table entries come along under the new ids.
	 */
	public final void appendContext(ReportContext other)
	{
		int n = ++this.mergeCount;
		copyTable(other.fonts, this.fonts, n);
		copyTable(other.colors, this.colors, n);
		copyTable(other.borderStyles, this.borderStyles, n);
		copyTable(other.borders, this.borders, n);
		copyTable(other.images, this.images, n);
		for (int i = 0; i < other.pages.size(); i++)
		{
			ReportPage p = (ReportPage)other.pages.get(i);
			if (p == null){this.pages.add(null); continue;}
			p.setContext(this);
			p.prefixIds(n);
			this.pages.add(p);
		}
		if (this.pageWidth == 0){this.pageWidth = other.pageWidth; this.pageHeight = other.pageHeight;}
	}
	/** Puts the first page of another context at pageNo (streamed loading). */
	public final void putPage(int pageNo, ReportContext other)
	{
		int n = ++this.mergeCount;
		copyTable(other.fonts, this.fonts, n);
		copyTable(other.colors, this.colors, n);
		copyTable(other.borderStyles, this.borderStyles, n);
		copyTable(other.borders, this.borders, n);
		copyTable(other.images, this.images, n);
		ReportPage p = other.pages.size() > 0 ? (ReportPage)other.pages.get(0) : null;
		if (p != null){p.setContext(this); p.prefixIds(n);}
		this.pages.setPage(pageNo, p);
	}
	private void copyTable(IndexedList from, IndexedList to, int n)
	{
		for (int i = 0; i < from.size(); i++)
		{
			IdentifiedObject o = (IdentifiedObject)from.getValue(i);
			o.setId(n + "_" + o.getId());
			o.setContext(this);
			if (o instanceof BorderObject) ((BorderObject)o).prefixIds(n);
			else if (o instanceof BorderStyle) ((BorderStyle)o).prefixIds(n);
			to.put(o.getId(), o);
		}
	}

	//serialization*****************************************************
	private String head()
	{
		return "<Urf pagewidth=\"" + this.pageWidth + "\" pageheight=\"" + this.pageHeight + "\" marginleft=\"" + this.marginLeft
			+ "\" margintop=\"" + this.marginTop + "\" marginright=\"" + this.marginRight + "\" marginbottom=\"" + this.marginBottom
			+ "\" totalpages=\"" + getTotalPages() + "\" title=\"" + ReportElement.esc(this.title) + "\">\n";
	}

	/** The whole document as a JDOM tree. */
	public final Element toXml()
	{
		Element root = new Element("Urf");
		AttributeHelper.setInt(root, "pagewidth", this.pageWidth);
		AttributeHelper.setInt(root, "pageheight", this.pageHeight);
		AttributeHelper.setInt(root, "marginleft", this.marginLeft);
		AttributeHelper.setInt(root, "margintop", this.marginTop);
		AttributeHelper.setInt(root, "marginright", this.marginRight);
		AttributeHelper.setInt(root, "marginbottom", this.marginBottom);
		AttributeHelper.setInt(root, "totalpages", getTotalPages());
		AttributeHelper.setString(root, "title", this.title);
		IndexedList[] tables = {this.fonts, this.colors, this.borderStyles, this.borders, this.images};
		for (int t = 0; t < tables.length; t++)
			for (int i = 0; i < tables[t].size(); i++) ((IdentifiedObject)tables[t].getValue(i)).writeXml(root);
		for (int i = 0; i < this.pages.size(); i++)
			if (this.pages.get(i) != null) ((ReportPage)this.pages.get(i)).writeXml(root);
		return root;
	}

	/** The whole document as text. */
	public final void writeText(Writer w) throws IOException
	{
		w.write(head());
		IndexedList[] tables = {this.fonts, this.colors, this.borderStyles, this.borders, this.images};
		for (int t = 0; t < tables.length; t++)
			for (int i = 0; i < tables[t].size(); i++) ((IdentifiedObject)tables[t].getValue(i)).writeText(w);
		for (int i = 0; i < this.pages.size(); i++)
			if (this.pages.get(i) != null) ((ReportPage)this.pages.get(i)).writeText(w);
		w.write("</Urf>\n");
	}

	/** The whole document as UTF-8 bytes; returns the count. */
	public final long writeToStream(OutputStream os) throws IOException
	{
		long n = ReportElement.writeUtf8(os, head());
		IndexedList[] tables = {this.fonts, this.colors, this.borderStyles, this.borders, this.images};
		for (int t = 0; t < tables.length; t++)
			for (int i = 0; i < tables[t].size(); i++) n += ((IdentifiedObject)tables[t].getValue(i)).writeToStream(os);
		for (int i = 0; i < this.pages.size(); i++)
			if (this.pages.get(i) != null) n += ((ReportPage)this.pages.get(i)).writeToStream(os);
		return n + ReportElement.writeUtf8(os, "</Urf>\n");
	}

	/**
	 * One page as a self-contained document: the header, the table entries the page lists
	 * (fonts, lines, borders, objects; all colours, since barcode font colours and chart parts are not listed on the page) and the page. Returns the byte count.
	 */
	public final long writePageSegment(ReportPage page, OutputStream os) throws IOException
	{
		long n = ReportElement.writeUtf8(os, head());
		for (int i = 0; i < this.fonts.size(); i++)
			if (page.hasFontId(this.fonts.getKey(i))) n += ((IdentifiedObject)this.fonts.getValue(i)).writeToStream(os);
		for (int i = 0; i < this.colors.size(); i++)
			n += ((IdentifiedObject)this.colors.getValue(i)).writeToStream(os);
		for (int i = 0; i < this.borderStyles.size(); i++)
			if (page.hasLineId(this.borderStyles.getKey(i))) n += ((IdentifiedObject)this.borderStyles.getValue(i)).writeToStream(os);
		for (int i = 0; i < this.borders.size(); i++)
			if (page.hasBorderId(this.borders.getKey(i))) n += ((IdentifiedObject)this.borders.getValue(i)).writeToStream(os);
		for (int i = 0; i < this.images.size(); i++)
			if (page.hasObjectId(this.images.getKey(i))) n += ((IdentifiedObject)this.images.getValue(i)).writeToStream(os);
		n += page.writeToStream(os);
		return n + ReportElement.writeUtf8(os, "</Urf>\n");
	}

	/** Reads a document (or a page segment) written by the writers above. */
	public static final ReportContext fromXml(Element root)
	{
		ReportContext c = new ReportContext();
		c.pageWidth = AttributeHelper.getIntOrDefault(root, "pagewidth", 0);
		c.pageHeight = AttributeHelper.getIntOrDefault(root, "pageheight", 0);
		c.marginLeft = AttributeHelper.getIntOrDefault(root, "marginleft", 0);
		c.marginTop = AttributeHelper.getIntOrDefault(root, "margintop", 0);
		c.marginRight = AttributeHelper.getIntOrDefault(root, "marginright", 0);
		c.marginBottom = AttributeHelper.getIntOrDefault(root, "marginbottom", 0);
		c.totalPages = AttributeHelper.getIntOrDefault(root, "totalpages", -1);
		c.title = AttributeHelper.getString(root, "title");
		List l = root.getChildren("Fontobj");
		for (int i = 0; i < l.size(); i++) c.put(c.fonts, FontInfo.fromXml((Element)l.get(i), c));
		l = root.getChildren("Colorobj");
		for (int i = 0; i < l.size(); i++) c.put(c.colors, ColorObject.fromElement((Element)l.get(i), c));
		l = root.getChildren("Lineobj");
		for (int i = 0; i < l.size(); i++) c.put(c.borderStyles, BorderStyle.fromXml((Element)l.get(i), c));
		l = root.getChildren("Borderobj");
		for (int i = 0; i < l.size(); i++) c.put(c.borders, BorderObject.fromXml((Element)l.get(i), c));
		l = root.getChildren("Imageobj");
		for (int i = 0; i < l.size(); i++) c.put(c.images, ImageInfo.fromXml((Element)l.get(i), c));
		c.addEmptyEntries();
		l = root.getChildren("Page");
		for (int i = 0; i < l.size(); i++) c.pages.add(ReportPage.fromXml((Element)l.get(i), c));
		return c;
	}
	private void put(IndexedList table, IdentifiedObject o)
	{
		o.setContext(this);
		table.put(o.getId(), o);
		// keep new ids clear of the ones read
		try{this.nextId = Math.max(this.nextId, Integer.parseInt(o.getId()) + 1);}catch (NumberFormatException ex){}
	}
}
