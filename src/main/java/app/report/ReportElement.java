package app.report;

import com.quadebex.common.util.StringUtils;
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
	static String esc(String s){return StringUtils.escapeXml(s);}

	/** Writes s as UTF-8 and returns the byte count. */
	static long writeUtf8(OutputStream out, String s) throws IOException
	{
		byte[] b = s.getBytes("UTF-8");
		out.write(b);
		return b.length;
	}
}
