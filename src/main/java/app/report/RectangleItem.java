/*
 * Describes a rectangle item: the inherited position, link and line settings plus an edge type and
 * an edge width. Each writer nests a Shape element inside an outer element, which is Item, or
 * ChartItem when isChartItem is set. The text and byte writers put the base attributes on the
 * outer tag, and the other inherited attributes and the edge values on Shape. fromElement reads
 * the base from the outer element and the line id and edge values from its Shape child.
 */
package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class RectangleItem extends LineRefItem
{
    private int m_edgeType;
    private int m_edgeWidth;

    /**
     * Leaves edge type and edge width at 0 until fromElement fills them.
     */
    public RectangleItem()
    {
        super("UbiRectangleItem");
    }

    public RectangleItem(String name, String id, int x, int y, int width, int height, String backColorId,
                               boolean transparent, boolean editable, boolean printable,
                               String linkType, String linkUrl, String linkParams, String lineId,
                               int edgeType, int edgeWidth,
                               boolean blockable)
    {
        super("UbiRectangleItem",
              name, id, x, y, width, height, backColorId,
              transparent, editable, printable,
              linkType, linkUrl, linkParams, lineId,
              blockable);
        m_edgeType = edgeType;
        m_edgeWidth = edgeWidth;
    }

    @Override
    final boolean matches(ReportElement model)
    {
        return false;
    }

    @Override
    final void writeXml(Element parent)
    {
        // In this writer all of the superclass output goes onto Shape, and the outer Item element
        // has no attributes.
        Element item = new Element("Item");
        parent.addContent(item);
        Element shape = new Element("Shape");
        item.addContent(shape);
        super.writeXml(shape);
        AttributeHelper.setInt(shape, "edgetype", m_edgeType);
        AttributeHelper.setInt(shape, "edgewidth", m_edgeWidth);
    }

    @Override
    final void writeXml(Writer w, boolean isChartItem) throws IOException
    {
        String sType = "Item";
        if (isChartItem)
            sType = "ChartItem";
        // The base attributes must be written before the > that closes the outer start tag.
        w.write("<" + sType + " ");
        super.writeBaseText(w);
        w.write(">\n");

        w.write("<Shape ");
        super.writeText(w);
        w.write("edgetype=\"" + m_edgeType + "\" ");
        w.write("edgewidth=\"" + m_edgeWidth + "\" />\n");

        w.write("</" + sType + ">\n");
    }

    // Returns the number of bytes written.
    @Override
    final long writeXmlBytes(OutputStream os, boolean isChartItem) throws IOException
    {
        int totalLength = 0;

        String sType = "Item";
        if (isChartItem)
            sType = "ChartItem";

        String s = "";
        s += "<" + sType + " ";

        byte[] bytes = s.getBytes("UTF-8");

        os.write(bytes);
        totalLength += bytes.length;

        s = "";
        // s is emptied before each superclass call because the superclass writes straight to os
        // and returns its own byte count, which is added here.
        totalLength += super.writeBaseToStream(os);

        s += ">\n";
        s += "<Shape ";
        bytes = s.getBytes("UTF-8");

        os.write(bytes);
        totalLength += bytes.length;

        s = "";

        totalLength += super.writeToStream(os);

        s += "edgetype=\"" + m_edgeType + "\" ";
        s += "edgewidth=\"" + m_edgeWidth + "\" />\n";
        // Shape closes itself, so the outer end tag follows straight after it.
        s += "</" + sType + ">\n";

        bytes = s.getBytes("UTF-8");
        os.write(bytes);
        totalLength += bytes.length;

        return totalLength;
    }
    static final ReportItem fromElement(Element element, ReportContext context)
    {
        RectangleItem ret = new RectangleItem();

        ret.setContext(context);
        ReportItem.readBase(ret, element);
        // The Shape child must exist, as it is used without a null check.
        Element shape = element.getChild("Shape");
        LineRefItem.readLineId(ret, shape);
        ret.m_edgeType = AttributeHelper.getInt(shape, "edgetype");
        ret.m_edgeWidth = AttributeHelper.getInt(shape, "edgewidth");

        return ret;
    }
    public final int getEdgeType()
    {
        return m_edgeType;
    }

    public final int getEdgeWidth()
    {
        return m_edgeWidth;
    }


}
