/*
 * Describes one image table entry and writes it as an Imageobj element in three forms, JDOM tree,
 * character Writer and UTF-8 byte stream, each starting with the id from IdentifiedObject. matches
 * compares all four values so the context can share one entry among equal images. fromXml rebuilds
 * an entry from those attributes and restores its id.
 */
package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * An entry of the context's image ("object") table: a local path or http(s) URL, a transparency
 * percentage (0-50 gives opacity (100-2t)/100), and whether it is drawn as a background or kept
 * in ratio inside its box.
 */
public class ImageInfo extends IdentifiedObject
{
	private String path;
	private int transparency;
	private boolean keepRatio;
	private boolean background;

	ImageInfo(){super("UbiImageObject");}
	ImageInfo(String path, int transparency, boolean keepRatio, boolean background)
	{
		super("UbiImageObject");
		// A null path becomes "" here and in setPath, so the path written and compared is a string
		// for entries built this way.
		this.path = path == null ? "" : path;
		this.transparency = transparency;
		this.keepRatio = keepRatio;
		this.background = background;
	}

	public final String getPath(){return this.path;}
	/**
	 * Lets the context rewrite a path to its resolved form while the entry keeps its id.
	 */
	final void setPath(String path){this.path = path == null ? "" : path;}
	public final int getTransparency(){return this.transparency;}
	public final boolean isKeepRatio(){return this.keepRatio;}
	public final boolean isBackground(){return this.background;}

	@Override
	final boolean matches(ReportElement other)
	{
		if (!(other instanceof ImageInfo)) return false;
		ImageInfo i = (ImageInfo)other;
		return this.path.equals(i.path) && this.transparency == i.transparency
			&& this.keepRatio == i.keepRatio && this.background == i.background;
	}
	@Override
	final void writeXml(Element parent)
	{
		Element e = new Element("Imageobj"); parent.addContent(e);
		super.writeXml(e);
		AttributeHelper.setString(e, "path", this.path);
		AttributeHelper.setInt(e, "transparency", this.transparency);
		AttributeHelper.setBoolean(e, "keepratio", this.keepRatio);
		AttributeHelper.setBoolean(e, "background", this.background);
	}
	private String attrs()
	{
		// Booleans are written as "1" or "0" in the text and stream forms.
		return "path=\"" + esc(this.path) + "\" transparency=\"" + this.transparency + "\" keepratio=\""
			+ (this.keepRatio ? "1" : "0") + "\" background=\"" + (this.background ? "1" : "0") + "\" />\n";
	}
	@Override
	final void writeText(Writer out) throws IOException
	{
		out.write("<Imageobj ");
		super.writeText(out);
		out.write(attrs());
	}
	@Override
	final long writeToStream(OutputStream out) throws IOException
	{
		// The count adds the tag start, the id and the attribute bytes together.
		long n = writeUtf8(out, "<Imageobj ");
		n += super.writeToStream(out);
		return n + writeUtf8(out, attrs());
	}
	static final IdentifiedObject fromXml(Element e, ReportContext context)
	{
		// A negative stored transparency is raised to 0, so -5 reads back as 0.
		ImageInfo i = new ImageInfo(AttributeHelper.getString(e, "path"), Math.max(0, AttributeHelper.getInt(e, "transparency")),
			AttributeHelper.getBoolean(e, "keepratio"), AttributeHelper.getBoolean(e, "background"));
		i.setId(AttributeHelper.getString(e, "id"));
		return i;
	}
}
