package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.Writer;

/**
 * A straight line from (x,y) across the item's box. Width 0 is vertical, height 0 horizontal;
 * otherwise direction 0 runs top-left to bottom-right and 1 bottom-left to top-right. Written as
 * Item (or ChartItem) with a Line child carrying lineid and direction.
 */
public class LineItem extends LineRefItem
{
	private int direction;

	public LineItem(){super("UbiLineItem");}

	public LineItem(String name, String id, int x, int y, int width, int height, String groupKey,
		String lineId, int direction)
	{
		super("UbiLineItem", name, id, x, y, width, height, "", false, false, true, "", "", "", lineId, false);
		this.direction = direction;
		setGroupKey(groupKey);
	}

	public final int getDirection(){return this.direction;}

	@Override
	final void writeXml(Element parent)
	{
		Element item = new Element("Item"); parent.addContent(item);
		Element line = new Element("Line"); item.addContent(line);
		super.writeXml(line);
		AttributeHelper.setInt(line, "direction", this.direction);
	}
	@Override
	final void writeXml(Writer w, boolean isChartItem) throws IOException
	{
		String tag = isChartItem ? "ChartItem" : "Item";
		w.write("<" + tag + " ");
		writeBaseText(w);
		w.write(">\n<Line ");
		writeText(w);
		w.write("direction=\"" + this.direction + "\" />\n</" + tag + ">\n");
	}
	static final ReportItem fromXml(Element e, ReportContext context)
	{
		LineItem item = new LineItem();
		item.setContext(context);
		ReportItem.readBase(item, e);
		Element line = e.getChild("Line");
		LineRefItem.readLineId(item, line);
		item.direction = AttributeHelper.getIntOrDefault(line, "direction", 0);
		return item;
	}
}
