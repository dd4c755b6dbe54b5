package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.Writer;

/**
 * The third line-referencing shape of a page (ReportPage.prefixIds prefixes its line id): an
 * ellipse inside the item's box, outlined with its line style and filled with the back colour
 * unless transparent. Written as Item (or ChartItem) with an Ellipse child carrying lineid.
 */
public class EllipseItem extends LineRefItem
{
	public EllipseItem(){super("UbiEllipseItem");}

	public EllipseItem(String name, String id, int x, int y, int width, int height, String groupKey,
		String backColorId, boolean transparent, String lineId)
	{
		super("UbiEllipseItem", name, id, x, y, width, height, backColorId, transparent, false, true, "", "", "", lineId, false);
		setGroupKey(groupKey);
	}

	@Override
	final void writeXml(Element parent)
	{
		Element item = new Element("Item"); parent.addContent(item);
		Element shape = new Element("Ellipse"); item.addContent(shape);
		super.writeXml(shape);
	}
	@Override
	final void writeXml(Writer w, boolean isChartItem) throws IOException
	{
		String tag = isChartItem ? "ChartItem" : "Item";
		w.write("<" + tag + " ");
		writeBaseText(w);
		w.write(">\n<Ellipse ");
		writeText(w);
		w.write("/>\n</" + tag + ">\n");
	}
	static final ReportItem fromXml(Element e, ReportContext context)
	{
		EllipseItem item = new EllipseItem();
		item.setContext(context);
		ReportItem.readBase(item, e);
		LineRefItem.readLineId(item, e.getChild("Ellipse"));
		return item;
	}
}
