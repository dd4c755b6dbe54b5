/*
 * Places an image from the context's image table into an item's box and writes it as an Item or
 * ChartItem element whose Image child holds the object id, border id and alignment. The box and
 * shared item attributes come from ReportItem and are written before the Image child. fromXml
 * reads the base attributes first, then the Image child, defaulting each alignment to 0.
 */
package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.Writer;

/**
 * An image placed in the item's box: the id of an ImageInfo of the context ("object"), a border
 * object id and the alignment (0/1/2 = left/center/right, top/middle/bottom). Written as Item
 * (or ChartItem) with an Image child.
 */
public class ImageItem extends ReportItem
{
	private String objectId = "";
	private String borderId = "";
	private int hAlign;
	private int vAlign;

	public ImageItem(){super("UbiImageItem");}

	public ImageItem(String name, String id, int x, int y, int width, int height, String foreColorId, String backColorId,
		boolean transparent, boolean editable, boolean printable, String linkType, String linkUrl, String linkParams,
		String objectId, String borderId, int hAlign, int vAlign)
	{
		super("UbiImageItem", name, id, x, y, width, height, foreColorId, backColorId, transparent, editable, printable,
			linkType, linkUrl, linkParams);
		// Null ids become "" so prefixIds and the writers have a string to work on.
		this.objectId = objectId == null ? "" : objectId;
		this.borderId = borderId == null ? "" : borderId;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
	}

	public final String getObjectId(){return this.objectId;}
	public final String getBorderId(){return this.borderId;}
	public final int getHAlign(){return this.hAlign;}
	public final int getVAlign(){return this.vAlign;}

	/**
	 * With n = 2 an objectId "5" becomes "2_5", the same id copyTable gives the image entry it
	 * points at, so references stay matched after a merge.
	 */
	@Override
	final void prefixIds(int n)
	{
		super.prefixIds(n);
		this.objectId = n + "_" + this.objectId;
		this.borderId = n + "_" + this.borderId;
	}
	private String attrs()
	{
		return "objectid=\"" + esc(this.objectId) + "\" borderid=\"" + esc(this.borderId) + "\" halign=\"" + this.hAlign
			+ "\" valign=\"" + this.vAlign + "\" />\n";
	}
	@Override
	final void writeXml(Element parent)
	{
		Element item = new Element("Item"); parent.addContent(item);
		super.writeXml(item);
		Element img = new Element("Image"); item.addContent(img);
		AttributeHelper.setString(img, "objectid", this.objectId);
		AttributeHelper.setString(img, "borderid", this.borderId);
		AttributeHelper.setInt(img, "halign", this.hAlign);
		AttributeHelper.setInt(img, "valign", this.vAlign);
	}
	@Override
	final void writeXml(Writer w, boolean isChartItem) throws IOException
	{
		String tag = isChartItem ? "ChartItem" : "Item";
		w.write("<" + tag + " ");
		super.writeText(w);
		// attrs ends the Image element with "/>", so the closing item tag follows it directly.
		w.write(">\n<Image " + attrs() + "</" + tag + ">\n");
	}
	static final ReportItem fromXml(Element e, ReportContext context)
	{
		ImageItem item = new ImageItem();
		item.setContext(context);
		ReportItem.readBase(item, e);
		Element img = e.getChild("Image");
		item.objectId = AttributeHelper.getString(img, "objectid");
		item.borderId = AttributeHelper.getString(img, "borderid");
		// An absent alignment reads as 0, the left or top position.
		item.hAlign = AttributeHelper.getIntOrDefault(img, "halign", 0);
		item.vAlign = AttributeHelper.getIntOrDefault(img, "valign", 0);
		return item;
	}
}
