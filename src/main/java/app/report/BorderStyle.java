/*
 * Holds a line style as an identified object. matches() compares it by width, style and colour id.
 * It is written as a Lineobj element in three ways: into a JDOM tree, to a text Writer, or as
 * UTF-8 bytes with a byte count. fromXml reads it back.
 */
package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A line style of the context's line table ("Lineobj"): width, style (-1 none, 0 solid,
 * 1 dotted, 2 dashed, 3 dash-dot) and the id of its colour.
 */
public class BorderStyle extends IdentifiedObject
{
	public static final int NONE = -1;
	public static final int SOLID = 0;
	public static final int DOTTED = 1;
	public static final int DASHED = 2;
	public static final int DASH_DOT = 3;

	private int width;
	private int style;
	private String colorId;

	BorderStyle(){super("UbiLineObject");}
	BorderStyle(int width, int style, String colorId)
	{
		super("UbiLineObject");
		this.width = width;
		this.style = style;
		// A null colour id is stored as "", so that matches() and esc() never see null.
		this.colorId = colorId == null ? "" : colorId;
	}

	public final int getWidth(){return this.width;}
	public final int getStyle(){return this.style;}
	public final String getColorId(){return this.colorId;}

	@Override
	final boolean matches(ReportElement other)
	{
		if (!(other instanceof BorderStyle)) return false;
		BorderStyle b = (BorderStyle)other;
		// The id is not compared, so two styles with equal values but different ids still match.
		return this.width == b.width && this.style == b.style && this.colorId.equals(b.colorId);
	}
	@Override
	final void writeXml(Element parent)
	{
		Element e = new Element("Lineobj"); parent.addContent(e);
		super.writeXml(e);
		AttributeHelper.setInt(e, "width", this.width);
		AttributeHelper.setInt(e, "style", this.style);
		AttributeHelper.setString(e, "colorid", this.colorId);
	}
	/**
	 * The text ends with "/>" and closes the element whose opening "<Lineobj " and inherited
	 * attributes the callers write first.
	 */
	private String attrs(){return "width=\"" + this.width + "\" style=\"" + this.style + "\" colorid=\"" + esc(this.colorId) + "\" />\n";}
	@Override
	final void writeText(Writer out) throws IOException
	{
		out.write("<Lineobj ");
		super.writeText(out);
		out.write(attrs());
	}
	@Override
	final long writeToStream(OutputStream out) throws IOException
	{
		long n = writeUtf8(out, "<Lineobj ");
		n += super.writeToStream(out);
		return n + writeUtf8(out, attrs());
	}
	/**
	 * Only the colour reference is renamed: with n 2, colour id "7" becomes "2_7".
	 */
	final void prefixIds(int n){this.colorId = n + "_" + this.colorId;}
	static final IdentifiedObject fromXml(Element e, ReportContext context)
	{
		BorderStyle b = new BorderStyle(AttributeHelper.getInt(e, "width"), AttributeHelper.getInt(e, "style"), AttributeHelper.getString(e, "colorid"));
		// The id is set after construction because the constructor does not take one.
		b.setId(AttributeHelper.getString(e, "id"));
		return b;
	}
}
