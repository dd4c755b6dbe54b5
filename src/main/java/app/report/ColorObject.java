/*
 * Wraps a java.awt.Color as an identified entry that report elements refer to by id. All three
 * writers produce a Colorobj element with the superclass's attributes followed by a six-digit hex
 * color. fromElement reads the id and color back.
 */
package app.report;

import org.jdom.Element;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class ColorObject extends IdentifiedObject
{
    private Color m_color;

    /**
     * Leaves the color null; matches, writeText and writeToStream dereference it, so a color must
     * be set first, as fromElement does.
     */
    ColorObject()
    {
        super("UbiColorObject");
        m_color = null;
    }

    ColorObject(Color c)
    {
        super("UbiColorObject");
        m_color = c;
    }

    @Override
   final boolean matches(ReportElement model)
    {
        // The argument must be a ColorObject or the cast throws; two objects match when their
        // colors are equal, whatever their ids.
        ColorObject c = (ColorObject)model;
        if (m_color.equals(c.getColor()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    final void writeXml(Element parent)
    {
        Element element = new Element("Colorobj");
        parent.addContent(element);
        // The superclass attributes are added before color, in the same order the text writers
        // use.
        super.writeXml(element);
        AttributeHelper.setColor(element, "color", m_color);
    }

    @Override
    final void writeText(Writer w) throws IOException
    {
        w.write("<Colorobj ");
        super.writeText(w);
        // RGB hex digits without the alpha byte (set to ff first, so there are always eight)
        String s = Integer.toHexString(m_color.getRGB() | 0xff000000).substring(2);
        w.write("color=\"" + s + "\" ");
        w.write("/>\n");
    }

    // Returns the number of bytes written.
    @Override
    final long writeToStream(OutputStream os) throws IOException
    {
        int totalLength = 0;

        String s = "";
        s += "<Colorobj ";

        byte[] bytes = s.getBytes("UTF-8");

        os.write(bytes);
        totalLength += bytes.length;

        // The superclass writes its attributes between the opening text and the color, and its
        // byte count is added to the total.
        totalLength += super.writeToStream(os);

        // getRGB packs alpha into the top byte, set to ff here whatever the alpha: red gives
        // 0xFFFF0000, "ffff0000", and dropping two digits leaves "ff0000".
        String hex = Integer.toHexString(m_color.getRGB() | 0xff000000).substring(2);

        s = "";
        s += "color=\"" + hex + "\" ";
        s += "/>\n";

        bytes = s.getBytes("UTF-8");

        os.write(bytes);
        totalLength += bytes.length;

        return totalLength;
    }
    static final IdentifiedObject fromElement(Element element, ReportContext context)
    {
        ColorObject ret = new ColorObject();

        // Reads only the id and color attributes from the element.
        ret.setId(AttributeHelper.getString(element, "id"));
        ret.setColor(AttributeHelper.getColor(element, "color"));
        return ret;
    }
    private final void setColor(Color color)
    {
        m_color = color;
    }

    public final Color getColor()
    {
        return m_color;
    }
}
