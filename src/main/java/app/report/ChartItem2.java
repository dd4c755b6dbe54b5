package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.Writer;

/**
 * A chart placed among a page's items: its box, and the id of the page's chart component
 * (ChartItem) that holds the chart's parts and data. Written as Item with a Chart child.
 */
public class ChartItem2 extends ReportItem
{
	private String componentId = "";

	public ChartItem2(){super("UbiChartItem");}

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
	static final ReportItem fromXml(Element e, ReportContext context)
	{
		ChartItem2 item = new ChartItem2();
		item.setContext(context);
		ReportItem.readBase(item, e);
		item.componentId = AttributeHelper.getString(e.getChild("Chart"), "componentid");
		return item;
	}
}
