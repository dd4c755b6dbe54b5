/*
 * Describes one font table entry by family name, size and style, and writes it as a Fontobj
 * element to a JDOM tree, a character Writer or a byte stream, with the parent class's id
 * attribute first in each. fromXml reads the same attributes back and restores the id. matches
 * lets the context reuse an existing entry whose three values are equal instead of adding a new
 * one.
 */
package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A font of the context's font table ("Fontobj"): family name, java.awt.Font style (0 plain,
 * 1 bold, 2 italic, 3 both) and size in points.
 */
public class FontInfo extends IdentifiedObject
{
	private String name;
	private int size;
	private int style;

	FontInfo(){super("UbiFontObject");}
	FontInfo(String name, int size, int style)
	{
		super("UbiFontObject");
		// A null name is stored as "", so the name written and compared is a string for fonts
		// built through this constructor.
		this.name = name == null ? "" : name;
		this.size = size;
		this.style = style;
	}

	public final String getName(){return this.name;}
	public final int getSize(){return this.size;}
	public final int getStyle(){return this.style;}

	@Override
	final boolean matches(ReportElement other)
	{
		if (!(other instanceof FontInfo)) return false;
		FontInfo f = (FontInfo)other;
		return this.name.equals(f.name) && this.size == f.size && this.style == f.style;
	}
	@Override
	final void writeXml(Element parent)
	{
		Element e = new Element("Fontobj"); parent.addContent(e);
		super.writeXml(e);
		AttributeHelper.setString(e, "name", this.name);
		AttributeHelper.setInt(e, "size", this.size);
		AttributeHelper.setInt(e, "style", this.style);
	}
	/**
	 * Shared by writeText and writeToStream so both forms carry the same attributes and the same
	 * closing "/>".
	 */
	private String attrs(){return "name=\"" + esc(this.name) + "\" size=\"" + this.size + "\" style=\"" + this.style + "\" />\n";}
	@Override
	final void writeText(Writer out) throws IOException
	{
		out.write("<Fontobj ");
		super.writeText(out);
		out.write(attrs());
	}
	@Override
	final long writeToStream(OutputStream out) throws IOException
	{
		long n = writeUtf8(out, "<Fontobj ");
		n += super.writeToStream(out);
		// The returned count adds the bytes of the tag start, the id and the attributes.
		return n + writeUtf8(out, attrs());
	}
	static final IdentifiedObject fromXml(Element e, ReportContext context)
	{
		FontInfo f = new FontInfo(AttributeHelper.getString(e, "name"), AttributeHelper.getInt(e, "size"), AttributeHelper.getInt(e, "style"));
		f.setId(AttributeHelper.getString(e, "id"));
		return f;
	}
}
