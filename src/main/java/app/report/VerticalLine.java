/*
 * Describes a vertical line with a type, a visibility flag, line, font and color ids, and four
 * expressions. toModel turns it into a RectangleModel by looking the ids up in the context. The
 * element, text and byte writers all produce a Vline element with the same nine attributes, and
 * fromElement reads them back. The text and byte writers escape the four expressions but write the
 * ids, type and visibility as they are. prefixIds rewrites only the three ids, leaving the
 * expressions alone.
 */
package app.report;

import org.jdom.Element;
import com.quadebex.common.util.StringUtils;

import app.report.DataContext;
import app.report.RectangleModel;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class VerticalLine extends ReportElement
{
    private int m_type;
    private boolean m_isVisible;

    private String m_lineId;
    private String m_valueExpr;

    private String m_fontId;
    private String m_colorId;

    private String m_expr;
    private String m_startExpr;
    private String m_endExpr;

    /**
     * Type 0 and not visible until fromElement sets the fields; the ids and expressions start out
     * null.
     */
    VerticalLine()
    {
        super("UbiVerticalLine");
        m_type = 0;
        m_isVisible = false;
    }

    @Override
   final boolean matches(ReportElement model)
    {
        // Never reports a match, whatever model is passed in.
        return false;
    }

    @Override
    final void writeXml(Element parent)
    {
        Element element = new Element("Vline");
        parent.addContent(element);
        AttributeHelper.setInt(element, "type", m_type);
        AttributeHelper.setBoolean(element, "visible", m_isVisible);
        AttributeHelper.setString(element, "lineid", m_lineId);
        AttributeHelper.setString(element, "valueexpr", m_valueExpr);
        AttributeHelper.setString(element, "fontid", m_fontId);
        AttributeHelper.setString(element, "colorid", m_colorId);
        AttributeHelper.setString(element, "expr", m_expr);
        AttributeHelper.setString(element, "startexpr", m_startExpr);
        AttributeHelper.setString(element, "endexpr", m_endExpr);
    }

    @Override
    final void writeText(Writer w) throws IOException
    {
        w.write("<Vline ");
        w.write("type=\"" + m_type + "\" ");
        w.write("visible=\"" + m_isVisible + "\" ");
        w.write("lineid=\"" + m_lineId + "\" ");
        // Only the expression values go through StringUtils.escapeXml; ids, type and visibility
        // are written as they are.
        w.write("valueexpr=\"" + StringUtils.escapeXml(m_valueExpr) + "\" ");
        w.write("fontid=\"" + m_fontId + "\" ");
        w.write("colorid=\"" + m_colorId + "\" ");
        w.write("expr=\"" + StringUtils.escapeXml(m_expr) + "\" ");
        w.write("startexpr=\"" + StringUtils.escapeXml(m_startExpr) + "\" ");
        w.write("endexpr=\"" + StringUtils.escapeXml(m_endExpr) + "\"");
        w.write("/>");
    }

    // Returns the number of bytes written.
    @Override
    final long writeToStream(OutputStream os) throws IOException
    {
        int totalLength = 0;

        String s = "";
        s += "<Vline ";
        s += "type=\"" + m_type + "\" ";
        s += "visible=\"" + m_isVisible + "\" ";
        s += "lineid=\"" + m_lineId + "\" ";
        s += "valueexpr=\"" + StringUtils.escapeXml(m_valueExpr) + "\" ";
        s += "fontid=\"" + m_fontId + "\" ";
        s += "colorid=\"" + m_colorId + "\" ";
        s += "expr=\"" + StringUtils.escapeXml(m_expr) + "\" ";
        s += "startexpr=\"" + StringUtils.escapeXml(m_startExpr) + "\" ";
        s += "endexpr=\"" + StringUtils.escapeXml(m_endExpr) + "\"";
        s += "/>";

        // The total counts encoded bytes, so a non-ASCII character in an expression can add more
        // than one.
        byte[] bytes = s.getBytes("UTF-8");
        os.write(bytes);
        totalLength += bytes.length;

        return totalLength;
    }

    /** Reads a Vline element written by the three writers above (visible is "1"/"true"). */
    static final VerticalLine fromElement(Element vline, ReportContext context)
    {
        VerticalLine ret = new VerticalLine();
        ret.setContext(context);
        // A missing type attribute reads as 0, the same as the constructor's default; the other
        // attributes are read with no default.
        ret.m_type = AttributeHelper.getIntOrDefault(vline, "type", 0);
        ret.m_isVisible = AttributeHelper.getBoolean(vline, "visible");
        ret.m_lineId = AttributeHelper.getString(vline, "lineid");
        ret.m_valueExpr = AttributeHelper.getString(vline, "valueexpr");
        ret.m_fontId = AttributeHelper.getString(vline, "fontid");
        ret.m_colorId = AttributeHelper.getString(vline, "colorid");
        ret.m_expr = AttributeHelper.getString(vline, "expr");
        ret.m_startExpr = AttributeHelper.getString(vline, "startexpr");
        ret.m_endExpr = AttributeHelper.getString(vline, "endexpr");
        return ret;
    }

    /** Prefixes the ids with "n_" (page merge). */
    final void prefixIds(int n)
    {
        // With n = 2, line id L1 becomes 2_L1; valueexpr, expr, startexpr and endexpr keep their
        // text, so only the context references change.
        m_lineId = n + "_" + m_lineId;
        m_fontId = n + "_" + m_fontId;
        m_colorId = n + "_" + m_colorId;
    }

    final RectangleModel toModel(DataContext dataContext)
    {
        // Border width, style and color all come from the line id, the color through the style's
        // own color id.
        BorderStyle s = getContext().getBorderStyle(m_lineId);
        int borderWidth = s.getWidth();
        Color borderColor = getContext().getColorObject(s.getColorId()).getColor();
        int borderStyle = s.getStyle();
        FontInfo fi = getContext().getFontInfo(m_fontId);
        String fontName = fi.getName();
        int fontSize = fi.getSize();
        int fontStyle = fi.getStyle();
        // The color id supplies the font color passed to the model.
        Color fontColor = getContext().getColorObject(m_colorId).getColor();

        RectangleModel ret = new RectangleModel(
            m_type, m_isVisible,
            borderWidth, borderColor, borderStyle,
            m_valueExpr,
            fontName, fontSize, fontStyle, fontColor,
            m_expr,
            dataContext);
        // Start and end expressions are not constructor arguments, so they are set on the new
        // model afterwards.
        ret.setStartExpr(m_startExpr);
        ret.setEndExpr(m_endExpr);

        return ret;
    }
}
