package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A positioned item of a URF page. The base attributes (name, id, box, fore and back colour ids,
 * flags, link, group key) are written on the outer Item/ChartItem tag; each subclass writes its
 * own child element (Text, Shape, Barcode, Line, Image, Ellipse, Chart) and dispatches back
 * through fromXml.
 */
public class ReportItem extends ReportElement
{
	private String name = "";
	private String id = "";
	private int x;
	private int y;
	private int width;
	private int height;
	private String foreColorId = "";
	private String backColorId = "";
	private boolean transparent;
	private boolean editable;
	private boolean printable = true;
	private String linkType = "";
	private String linkUrl = "";
	private String linkParams = "";
	private String groupKey = "";
	private boolean blockable;

	/** Working fields of the HTML grid writers. */
	public int colStart, colEnd, rowStart, rowEnd, order;

	ReportItem(String elementName){super(elementName);}

	/**
	 * name, id, box, fore/back colour ids, the transparent/editable/printable flags, and the link
	 * type ("WEBPAGE" makes an HTML link), URL and its extra parameters.
	 */
	ReportItem(String elementName, String name, String id, int x, int y, int width, int height,
		String foreColorId, String backColorId, boolean transparent, boolean editable, boolean printable,
		String linkType, String linkUrl, String linkParams)
	{
		super(elementName);
		this.name = nz(name);
		this.id = nz(id);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.foreColorId = nz(foreColorId);
		this.backColorId = nz(backColorId);
		this.transparent = transparent;
		this.editable = editable;
		this.printable = printable;
		this.linkType = nz(linkType);
		this.linkUrl = nz(linkUrl);
		this.linkParams = nz(linkParams);
	}

	private static String nz(String s){return s == null ? "" : s;}

	//property accessors**********************************************
	public final String getName(){return this.name;}
	public final String getId(){return this.id;}
	public final int getX(){return this.x;}
	public final int getY(){return this.y;}
	public final int getWidth(){return this.width;}
	public final int getHeight(){return this.height;}
	public final String getForeColorId(){return this.foreColorId;}
	public final String getBackColorId(){return this.backColorId;}
	public final boolean isTransparent(){return this.transparent;}
	public final boolean hasLink(){return this.linkUrl.length() > 0 || this.linkType.length() > 0;}
	public final String getLinkType(){return this.linkType;}
	public final String getLinkUrl(){return this.linkUrl;}
	public final String getLinkParams(){return this.linkParams;}
	/** Band/record key that cuts a page's items into HTML tables; never null. */
	public final String getGroupKey(){return this.groupKey;}
	public final void setGroupKey(String key){this.groupKey = nz(key);}
	final void setBlockable(boolean blockable){this.blockable = blockable;}

	/** Prefixes the base colour ids with "n_" (page merge). */
	void prefixIds(int n)
	{
		if (this.foreColorId.length() > 0) this.foreColorId = n + "_" + this.foreColorId;
		if (this.backColorId.length() > 0) this.backColorId = n + "_" + this.backColorId;
	}

	//base attributes**************************************************
	@Override
	boolean matches(ReportElement other){return false;}

	@Override
	void writeXml(Element e)
	{
		AttributeHelper.setString(e, "name", this.name);
		AttributeHelper.setString(e, "id", this.id);
		AttributeHelper.setInt(e, "x", this.x);
		AttributeHelper.setInt(e, "y", this.y);
		AttributeHelper.setInt(e, "width", this.width);
		AttributeHelper.setInt(e, "height", this.height);
		AttributeHelper.setString(e, "forecolorid", this.foreColorId);
		AttributeHelper.setString(e, "backcolorid", this.backColorId);
		AttributeHelper.setBoolean(e, "transparent", this.transparent);
		AttributeHelper.setBoolean(e, "editable", this.editable);
		AttributeHelper.setBoolean(e, "printable", this.printable);
		AttributeHelper.setBoolean(e, "blockable", this.blockable);
		AttributeHelper.setString(e, "linktype", this.linkType);
		AttributeHelper.setString(e, "linkurl", this.linkUrl);
		AttributeHelper.setString(e, "linkparams", this.linkParams);
		AttributeHelper.setString(e, "groupkey", this.groupKey);
	}

	private String baseAttributes()
	{
		return "name=\"" + esc(this.name) + "\" "
			+ "id=\"" + esc(this.id) + "\" "
			+ "x=\"" + this.x + "\" "
			+ "y=\"" + this.y + "\" "
			+ "width=\"" + this.width + "\" "
			+ "height=\"" + this.height + "\" "
			+ "forecolorid=\"" + esc(this.foreColorId) + "\" "
			+ "backcolorid=\"" + esc(this.backColorId) + "\" "
			+ "transparent=\"" + (this.transparent ? "1" : "0") + "\" "
			+ "editable=\"" + (this.editable ? "1" : "0") + "\" "
			+ "printable=\"" + (this.printable ? "1" : "0") + "\" "
			+ "blockable=\"" + (this.blockable ? "1" : "0") + "\" "
			+ "linktype=\"" + esc(this.linkType) + "\" "
			+ "linkurl=\"" + esc(this.linkUrl) + "\" "
			+ "linkparams=\"" + esc(this.linkParams) + "\" "
			+ "groupkey=\"" + esc(this.groupKey) + "\" ";
	}

	@Override
	void writeText(Writer out) throws IOException{out.write(baseAttributes());}

	@Override
	long writeToStream(OutputStream out) throws IOException{return writeUtf8(out, baseAttributes());}

	/** The whole item as text; the subclasses that are written override it. */
	void writeXml(Writer out, boolean isChartItem) throws IOException{}

	/** The whole item as UTF-8 bytes (the text of writeXml(Writer, boolean)), returning the count. */
	long writeXmlBytes(OutputStream out, boolean isChartItem) throws IOException
	{
		StringWriter w = new StringWriter();
		writeXml(w, isChartItem);
		return writeUtf8(out, w.toString());
	}

	/** Reads the base attributes written by writeXml(Element)/writeText/writeToStream. */
	static final void readBase(ReportItem item, Element e)
	{
		item.name = AttributeHelper.getString(e, "name");
		item.id = AttributeHelper.getString(e, "id");
		item.x = AttributeHelper.getIntOrDefault(e, "x", 0);
		item.y = AttributeHelper.getIntOrDefault(e, "y", 0);
		item.width = AttributeHelper.getIntOrDefault(e, "width", 0);
		item.height = AttributeHelper.getIntOrDefault(e, "height", 0);
		item.foreColorId = AttributeHelper.getString(e, "forecolorid");
		item.backColorId = AttributeHelper.getString(e, "backcolorid");
		item.transparent = AttributeHelper.getBoolean(e, "transparent");
		item.editable = AttributeHelper.getBoolean(e, "editable");
		item.printable = AttributeHelper.getBooleanOrDefault(e, "printable", true);
		item.blockable = AttributeHelper.getBoolean(e, "blockable");
		item.linkType = AttributeHelper.getString(e, "linktype");
		item.linkUrl = AttributeHelper.getString(e, "linkurl");
		item.linkParams = AttributeHelper.getString(e, "linkparams");
		item.groupKey = AttributeHelper.getString(e, "groupkey");
	}

	/**
	 * Reads one Item (or ChartItem) element, dispatching on its child: Text, Shape, Barcode,
	 * Line, Image, Ellipse or Chart. Unknown children give a plain base item.
	 */
	static ReportItem fromXml(Element e, ReportContext context)
	{
		ReportItem item;
		if (e.getChild("Text") != null) item = TextItem2.fromXml(e, context);
		else if (e.getChild("Shape") != null) item = RectangleItem.fromElement(e, context);
		else if (e.getChild("Barcode") != null) item = BarcodeItem.readFromXml(e, context);
		else if (e.getChild("Line") != null) item = LineItem.fromXml(e, context);
		else if (e.getChild("Image") != null) item = ImageItem.fromXml(e, context);
		else if (e.getChild("Ellipse") != null) item = EllipseItem.fromXml(e, context);
		else if (e.getChild("Chart") != null) item = ChartItem2.fromXml(e, context);
		else
		{
			item = new ReportItem("UbiItem");
			readBase(item, e);
		}
		item.setContext(context);
		return item;
	}
}
