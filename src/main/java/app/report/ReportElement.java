package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Root of the URF document model. Every element has a type name ("UbiPage", "UbiTextItem", ...)
 * and belongs to one ReportContext. It writes itself three ways: as a JDOM tree, as characters
 * and as UTF-8 bytes (returning the byte count, which the URF writer adds up into page offsets).
 */
public abstract class ReportElement
{
	private String elementName;
	private ReportContext context;

	ReportElement(String elementName)
	{
		this.elementName = elementName;
	}

	public String getElementName(){return this.elementName;}

	void setContext(ReportContext context){this.context = context;}
	ReportContext getContext(){return this.context;}

	abstract boolean matches(ReportElement other);
	abstract void writeXml(Element parent);
	abstract void writeText(Writer out) throws IOException;
	abstract long writeToStream(OutputStream out) throws IOException;

	/** Escapes & < > " ' for attribute and text use; null gives "". */
	static String esc(String s)
	{
		if (s == null) return "";
		StringBuffer sb = null;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			String r = null;
			switch (c)
			{
				case '&': r = "&amp;"; break;
				case '<': r = "&lt;"; break;
				case '>': r = "&gt;"; break;
				case '"': r = "&quot;"; break;
				case '\'': r = "&apos;"; break;
				default: break;
			}
			if (r != null)
			{
				if (sb == null){sb = new StringBuffer(s.length() + 16); sb.append(s, 0, i);}
				sb.append(r);
			}
			else if (sb != null) sb.append(c);
		}
		return sb == null ? s : sb.toString();
	}

	/** Writes s as UTF-8 and returns the byte count. */
	static long writeUtf8(OutputStream out, String s) throws IOException
	{
		byte[] b = s.getBytes("UTF-8");
		out.write(b);
		return b.length;
	}
}
