/*
 * Holds an ordered set of conditional colors, each paired with an expression, and converts it
 * between a JDOM subtree, XML text or UTF-8 bytes, and a ColorInfoValues object. Instances come
 * from fromXml or fromColorData, which set the context and fill two parallel lists together. The
 * writers and toColorData then walk both lists by the same index.
 */
package app.report;

import app.report.ColorInfoValues;
import app.report.DataContext;
import org.jdom.Element;
import com.quadebex.common.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ColorInfoList extends ReportElement
{
	/**
	 * Parallel to expressions: entry i here belongs with entry i there, so both lists must always
	 * grow together.
	 */
	private ArrayList condColors;
	private ArrayList expressions;

	ColorInfoList()
	{
		super("UbiColorInfo");
		condColors=new ArrayList();
		expressions=new ArrayList();
	}

	/* (non-Javadoc)
	 * @see app.report.ReportElement#overlaps(app.report.ReportElement)
	 */
	@Override
	final boolean matches(ReportElement e)
	{
		// Always false, so no other element is ever treated as a match for this one.
		return(false);
	}

	@Override
	final void writeXml(Element parent)
	{
		for (int i=0; i<condColors.size(); i++)
		{
			Element child=new Element("Colorinfo");
			parent.addContent(child);
			AttributeHelper.setString(child, "condcolor",(String)condColors.get(i));
			AttributeHelper.setString(child, "expr",(String)expressions.get(i));
		}
	}

	@Override
	final void writeText(Writer w) throws IOException
	{
		for (int i=0; i<condColors.size(); i++)
		{
			// Each pair is built and written on its own, so w receives one self-closing Colorinfo
			// tag per pair; only the expression goes through escapeXml.
			String xml="";
			xml+="<Colorinfo ";
			xml+="condcolor=\"" +(String)condColors.get(i)  +"\" ";
			String expression=(String)expressions.get(i);
			xml+="expr=\"" +StringUtils.escapeXml(expression)  +"\" ";
			xml+="/>";
			w.write(xml);
		}
	}

	@Override
	final long writeToStream(OutputStream out) throws IOException
	{
		long size=0;
		// Unlike writeText, all entries are concatenated first and sent in one write, so the
		// returned size is the UTF-8 byte count of the whole list, 0 when the list is empty.
		String xml="";
		for (int i=0; i<condColors.size(); i++)
		{
			xml+="<Colorinfo ";
			xml+="condcolor=\"" +(String)condColors.get(i)  +"\" ";
			String expression=(String)expressions.get(i);
			xml+="expr=\"" +StringUtils.escapeXml(expression)  +"\" ";
			xml+="/>";
		}
		byte[] b = xml.getBytes("UTF-8");
		out.write(b);
		size += b.length;
		return(size);
	}

	static final ColorInfoList fromXml(Element parent, ReportContext context)
	{
		ColorInfoList L=new ColorInfoList();
		L.setContext(context);
		List list=parent.getChildren("Colorinfo");
		for (int i=0; i<list.size(); i++)
		{
			Element e=(Element)list.get(i);
			String condColor=AttributeHelper.getString(e, "condcolor");
			L.getCondColors().add(condColor);
			String strExpression=AttributeHelper.getString(e, "expr");
			// The expression is decoded and then re-encoded through ReportContext rather than
			// stored as read.
			strExpression=ReportContext.decodeText(strExpression);
			String expression=ReportContext.encodeText(strExpression);
			L.getExpressions().add(expression);
		}
		return(L);
	}

	static final ColorInfoList fromColorData(ReportContext context, ReportPage page, ColorInfoValues data)
	{
		ColorInfoList L=new ColorInfoList();
		L.setContext(context);
		int size=data.getSize();
		for (int i=0; i<size; i++)
		{
			L.getCondColors().add(data.getCondColor(i));
			L.getExpressions().add(data.getExpression(i));
		}
		return(L);
	}

	final ColorInfoValues toColorData(DataContext dataContext)
	{
		ColorInfoValues colorInfo=new ColorInfoValues();
		// Fresh Vectors are filled, so the returned ColorInfoValues does not share this object's
		// lists.
		Vector condColors=new Vector();
		Vector expressions=new Vector();
		for (int i=0; i<this.condColors.size(); i++)
		{
			condColors.add(this.condColors.get(i));
			expressions.add(this.expressions.get(i));
		}
		colorInfo.setCondColors(condColors);
		colorInfo.setExpressions(expressions);
		return(colorInfo);
	}

	private final ArrayList getCondColors()
	{
		return(this.condColors);
	}

	private final ArrayList getExpressions()
	{
		return(this.expressions);
	}
}
