package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A chart placed among a page's items: its box, and the id of the page's chart component
 * (ChartItem) that holds the chart's parts and data. Written as Item with a Chart child.
 */
public class ChartItem2 extends ReportItem
{
	private String componentId = "";

	public ChartItem2(){super("UbiChartItem");}

	public ChartItem2(String name, String id, int x, int y, int width, int height, String groupKey, String componentId)
	{
		super("UbiChartItem", name, id, x, y, width, height, "", "", true, false, true, "", "", "");
		setGroupKey(groupKey);
		this.componentId = componentId == null ? "" : componentId;
	}

	public final String getComponentId(){return this.componentId;}

	@Override
	final void writeXml(Element parent)
	{
		Element item = new Element("Item"); parent.addContent(item);
		super.writeXml(item);
		Element c = new Element("Chart"); item.addContent(c);
		AttributeHelper.setString(c, "componentid", this.componentId);
	}
	@Override
	final void writeXml(Writer w, boolean isChartItem) throws IOException
	{
		String tag = isChartItem ? "ChartItem" : "Item";
		w.write("<" + tag + " ");
		super.writeText(w);
		w.write(">\n<Chart componentid=\"" + esc(this.componentId) + "\" />\n</" + tag + ">\n");
	}
	@Override
	final long writeXmlBytes(OutputStream os, boolean isChartItem) throws IOException
	{
		String tag = isChartItem ? "ChartItem" : "Item";
		long n = writeUtf8(os, "<" + tag + " ");
		n += super.writeToStream(os);
		return n + writeUtf8(os, ">\n<Chart componentid=\"" + esc(this.componentId) + "\" />\n</" + tag + ">\n");
	}
	static final ReportItem fromXml(Element e, ReportContext context)
	{
		ChartItem2 item = new ChartItem2();
		item.setContext(context);
		ReportItem.readBase(item, e);
		item.componentId = AttributeHelper.getString(e.getChild("Chart"), "componentid");
		return item;
	}
}
