package app.report;

import com.quadebex.common.util.StringUtils;
import org.jdom.Element;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * One URF document's model: page geometry, the shared style tables (fonts, colours, line styles,
 * border objects, images), keyed by CSS-safe ids, and the pages. registerX returns the id of an
 * equal entry when one exists, so styles are shared. The document is written as
 * &lt;Doc pagecount ...&gt; layout, tables, pages &lt;/Doc&gt; (see the serialization part).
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
		int n = copyTables(other);
		for (int i = 0; i < other.pages.size(); i++)
		{
			ReportPage p = (ReportPage)other.pages.get(i);
			if (p == null){this.pages.add(null); continue;}
			p.setContext(this);
			p.prefixIds(n);
			this.pages.add(p);
		}
		if (this.pageWidth == 0){this.pageWidth = other.pageWidth; this.pageHeight = other.pageHeight;}
		// an announced count written before later pages were appended (gzip segments) grows with them
		if (this.totalPages >= 0 && this.totalPages < this.pages.size()) this.totalPages = this.pages.size();
	}
	/** Puts the first page of another context at pageNo (streamed loading). */
	public final void putPage(int pageNo, ReportContext other)
	{
		int n = copyTables(other);
		ReportPage p = other.pages.size() > 0 ? (ReportPage)other.pages.get(0) : null;
		if (p != null){p.setContext(this); p.prefixIds(n);}
		this.pages.setPage(pageNo, p);
	}
	/** Takes the other context's tables under ids prefixed by the new merge count, which it returns. */
	private int copyTables(ReportContext other)
	{
		int n = ++this.mergeCount;
		copyTable(other.fonts, this.fonts, n);
		copyTable(other.colors, this.colors, n);
		copyTable(other.borderStyles, this.borderStyles, n);
		copyTable(other.borders, this.borders, n);
		copyTable(other.images, this.images, n);
		return n;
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
	/*
	 * A document is <Doc pagecount="N"(padded to 20) ...> holding a Layout element (page geometry),
	 * the style tables (Fontobj, Colorobj, Lineobj, Borderobj, Imageobj) and the Page elements.
	 * A page segment (one page of a .xml with an info table) is the Layout, the tables and the
	 * page, so it reads on its own inside a bare <Doc>.
	 */
	/** The declaration and the opening Doc tag; pagecount's value is padded to 20 characters so it can be patched in place. */
	public final String docHead(int pageCount)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Doc pagecount=" + StringUtils.rpad("\"" + pageCount + "\"", 20)
			+ " title=\"" + ReportElement.esc(this.title) + "\">\n";
	}
	private String layout()
	{
		return "<Layout pagewidth=\"" + this.pageWidth + "\" pageheight=\"" + this.pageHeight + "\" marginleft=\"" + this.marginLeft
			+ "\" margintop=\"" + this.marginTop + "\" marginright=\"" + this.marginRight + "\" marginbottom=\"" + this.marginBottom
			+ "\" totalpages=\"" + getTotalPages() + "\" title=\"" + ReportElement.esc(this.title) + "\" />\n";
	}
	private IndexedList[] tables(){return new IndexedList[]{this.fonts, this.colors, this.borderStyles, this.borders, this.images};}

	/** The whole document as UTF-8 bytes; returns the count. */
	public final long writeToStream(OutputStream os) throws IOException
	{
		long n = ReportElement.writeUtf8(os, docHead(getTotalPages()));
		n += writePageBody(null, os);
		for (int i = 0; i < this.pages.size(); i++)
			if (this.pages.get(i) != null) n += ((ReportPage)this.pages.get(i)).writeToStream(os);
		return n + ReportElement.writeUtf8(os, "</Doc>\n");
	}

	/**
	 * The Layout, every table entry registered so far (a page may reach entries through border
	 * objects, barcode fonts and chart parts, so all are written) and the page (none when null).
	 * No Doc tags. Returns the byte count.
	 */
	public final long writePageBody(ReportPage page, OutputStream os) throws IOException
	{
		long n = ReportElement.writeUtf8(os, layout());
		IndexedList[] tables = tables();
		for (int t = 0; t < tables.length; t++)
			for (int i = 0; i < tables[t].size(); i++) n += ((IdentifiedObject)tables[t].getValue(i)).writeToStream(os);
		if (page != null) n += page.writeToStream(os);
		return n;
	}

	/** One page as a whole document (declaration, Doc, layout, tables, page). */
	public final long writeSinglePage(ReportPage page, OutputStream os) throws IOException
	{
		long n = ReportElement.writeUtf8(os, docHead(1));
		n += writePageBody(page, os);
		return n + ReportElement.writeUtf8(os, "</Doc>\n");
	}
	/** Renumbers a page (pages appended after others). */
	public final void setPageNumber(ReportPage page, int pageNo){page.setPageNum(pageNo);}

	/** Reads a document (or a page segment) written by the writers above. */
	public static final ReportContext fromXml(Element root)
	{
		ReportContext c = new ReportContext();
		Element l = root.getChild("Layout");
		if (l == null) l = root;
		c.pageWidth = AttributeHelper.getIntOrDefault(l, "pagewidth", 0);
		c.pageHeight = AttributeHelper.getIntOrDefault(l, "pageheight", 0);
		c.marginLeft = AttributeHelper.getIntOrDefault(l, "marginleft", 0);
		c.marginTop = AttributeHelper.getIntOrDefault(l, "margintop", 0);
		c.marginRight = AttributeHelper.getIntOrDefault(l, "marginright", 0);
		c.marginBottom = AttributeHelper.getIntOrDefault(l, "marginbottom", 0);
		c.totalPages = AttributeHelper.getIntOrDefault(l, "totalpages", -1);
		c.title = AttributeHelper.getString(l, "title");
		String pc = root.getAttributeValue("pagecount");
		if (pc != null)
		{
			try{c.totalPages = Integer.parseInt(pc.trim());}catch (NumberFormatException ex){}
		}
		List list = root.getChildren("Fontobj");
		for (int i = 0; i < list.size(); i++) c.put(c.fonts, FontInfo.fromXml((Element)list.get(i), c));
		list = root.getChildren("Colorobj");
		for (int i = 0; i < list.size(); i++) c.put(c.colors, ColorObject.fromElement((Element)list.get(i), c));
		list = root.getChildren("Lineobj");
		for (int i = 0; i < list.size(); i++) c.put(c.borderStyles, BorderStyle.fromXml((Element)list.get(i), c));
		list = root.getChildren("Borderobj");
		for (int i = 0; i < list.size(); i++) c.put(c.borders, BorderObject.fromXml((Element)list.get(i), c));
		list = root.getChildren("Imageobj");
		for (int i = 0; i < list.size(); i++) c.put(c.images, ImageInfo.fromXml((Element)list.get(i), c));
		c.addEmptyEntries();
		list = root.getChildren("Page");
		for (int i = 0; i < list.size(); i++) c.pages.add(ReportPage.fromXml((Element)list.get(i), c));
		return c;
	}
	/** The image file of an ImageInfo: its path as it is when absolute or a URL, else under basePath. */
	public final String resolvePath(String path)
	{
		if (path == null || path.length() == 0) return "";
		String lower = path.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || new java.io.File(path).isAbsolute()) return path;
		return this.basePath + path;
	}
	/** Rewrites every image path to its resolved form (HTML written away from the document's folder). */
	public final void resolveImagePaths()
	{
		for (int i = 0; i < this.images.size(); i++)
		{
			ImageInfo ii = (ImageInfo)this.images.getValue(i);
			ii.setPath(resolvePath(ii.getPath()));
		}
	}
	private void put(IndexedList table, IdentifiedObject o)
	{
		o.setContext(this);
		table.put(o.getId(), o);
		// keep new ids clear of the ones read
		try{this.nextId = Math.max(this.nextId, Integer.parseInt(o.getId()) + 1);}catch (NumberFormatException ex){}
	}
}
