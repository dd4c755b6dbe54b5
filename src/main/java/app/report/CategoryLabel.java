/*
 * Holds a label's settings: visibility, font, font color, border line, background color,
 * transparency, a format string and an expression. Fonts, colors and lines are kept as ids into a
 * shared ReportContext, not as values. fromModel registers a CategoryLabelModel's font, colors and
 * line with the context and the page, and toModel looks those ids up again to build a new model.
 * The same state is written three ways, as a JDOM element, as text to a Writer and as UTF-8 bytes
 * to a stream, each with the expression as an Expression child of Categorylabel. fromElement reads
 * that form back.
 */
package app.report;

import org.jdom.Element;
import com.quadebex.common.util.StringUtils;

import app.report.CategoryLabelModel;
import app.report.DataContext;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class CategoryLabel extends ReportElement
{
    private boolean m_isVisible;
    private String m_fontId;
    private String m_fontColorId;
    private String m_lineId;
    private String m_backgroundColorId;
    private boolean m_isTransparent = false;
    private String m_format;
    private String m_expression;

    /**
     * Leaves every id, the format and the expression null; fromElement and fromModel fill them in,
     * and toModel needs the ids set so it can look them up in the context.
     */
    CategoryLabel()
    {
        super("UbiCategoryLabel");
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
        Element element = new Element("Categorylabel");
        parent.addContent(element);
        AttributeHelper.setBoolean(element, "visible", m_isVisible);
        AttributeHelper.setString(element, "fontid", m_fontId);
        AttributeHelper.setString(element, "fontcolorid", m_fontColorId);
        AttributeHelper.setString(element, "lineid", m_lineId);
        AttributeHelper.setString(element, "backgroundid", m_backgroundColorId);
        AttributeHelper.setBoolean(element, "transparent", m_isTransparent);
        AttributeHelper.setString(element, "format", m_format);
        // The expression is a child element, as in the other writers and where fromElement reads it.
        Element expression = new Element("Expression");
        expression.setText(m_expression);
        element.addContent(expression);
    }

    @Override
    final void writeText(Writer w) throws IOException
    {
        // Values are joined in by string concatenation, so booleans appear as true or false and a
        // null id appears as the text null.
        w.write("<Categorylabel ");
        w.write("visible=\"" + m_isVisible + "\" ");
        w.write("fontid=\"" + m_fontId + "\" ");
        w.write("fontcolorid=\"" + m_fontColorId + "\" ");
        w.write("lineid=\"" + m_lineId + "\" ");
        w.write("backgroundid=\"" + m_backgroundColorId + "\" ");
        w.write("transparent=\"" + m_isTransparent + "\" ");
        // The format attribute closes the start tag. In writeXml and writeToStream the expression is
        // a child element, which is where fromElement reads it.
        w.write("format=\"" + m_format + "\">");

        w.write("<Expression>");
        w.write(StringUtils.escapeXml(m_expression));
        w.write("</Expression>");

        w.write("</Categorylabel>");
    }

    // Returns the number of bytes written.
    @Override
    final long writeToStream(OutputStream os) throws IOException
    {
        int totalLength = 0;

        String s = "";
        s += "<Categorylabel ";
        s += "visible=\"" + m_isVisible + "\" ";
        s += "fontid=\"" + m_fontId + "\" ";
        s += "fontcolorid=\"" + m_fontColorId + "\" ";
        s += "lineid=\"" + m_lineId + "\" ";
        s += "backgroundid=\"" + m_backgroundColorId + "\" ";
        s += "transparent=\"" + m_isTransparent + "\" ";
        s += "format=\"" + m_format + "\">";

        s += "<Expression>";
        s += StringUtils.escapeXml(m_expression);
        s += "</Expression>";

        s += "</Categorylabel>";

        // The total counts encoded bytes, not characters: an é in the expression adds two bytes.
        byte[] bytes = s.getBytes("UTF-8");

        os.write(bytes);
        totalLength += bytes.length;

        return totalLength;
    }

    // Prefixes the referenced font, color and line ids with the given group number.
    final void prefixIds(int groupId)
    {
        // Puts the group number and an underscore in front of each id: with groupId 3, font id f1
        // becomes 3_f1, and a second call would make it 3_3_f1. The format and expression stay
        // unchanged.
        m_fontId = groupId + "_" + m_fontId;
        m_fontColorId = groupId + "_" + m_fontColorId;
        m_lineId = groupId + "_" + m_lineId;
        m_backgroundColorId = groupId + "_" + m_backgroundColorId;
    }

    static final CategoryLabel fromElement(Element parent, ReportContext context)
    {
        // Takes the enclosing element and finds its Categorylabel child by name, unlike
        // VerticalLine.fromElement, which receives the element itself.
        Element categorylabel = parent.getChild("Categorylabel");

        CategoryLabel ret = new CategoryLabel();

        ret.setContext(context);
        ret.m_isVisible = AttributeHelper.getBoolean(categorylabel, "visible");
        ret.m_fontId = AttributeHelper.getString(categorylabel, "fontid");
        ret.m_fontColorId = AttributeHelper.getString(categorylabel, "fontcolorid");
        ret.m_lineId = AttributeHelper.getString(categorylabel, "lineid");
        ret.m_backgroundColorId = AttributeHelper.getString(categorylabel, "backgroundid");
        ret.m_isTransparent = AttributeHelper.getBoolean(categorylabel, "transparent");
        ret.m_format = AttributeHelper.getString(categorylabel, "format");

        // The Expression child must exist, because its text is read without a null check.
        Element expression = categorylabel.getChild("Expression");
        String s = expression.getText();
        // The text goes through decodeText and then encodeText, so the stored expression is in the
        // form encodeText produces.
        s = ReportContext.decodeText(s);
        s = ReportContext.encodeText(s);
        ret.m_expression = s;

        return ret;
    }

    static final CategoryLabel fromModel(ReportContext context, ReportPage page, CategoryLabelModel model)
    {
        CategoryLabel ret = new CategoryLabel();
        ret.setContext(context);
        ret.m_isVisible = model.isVisible();
        // Each register call returns the context's id for the value, and each returned id is also
        // recorded on the page.
        ret.m_fontId = context.registerFont(model.getFontName(), model.getFontSize(), model.getFontStyle());
        page.addFontId(ret.m_fontId);
        ret.m_fontColorId = context.registerColor(model.getColor());
        page.addColorId(ret.m_fontColorId);
        // The border color is registered first because registerLine takes its id; the resulting
        // line id stands for width, style and color together.
        String colorId = context.registerColor(model.getBorderColor());
        page.addColorId(colorId);
        ret.m_lineId = context.registerLine(model.getBorderWidth(), model.getBorderStyle(), colorId);
        page.addLineId(ret.m_lineId);
        ret.m_backgroundColorId = context.registerColor(model.getBackgroundColor());
        page.addColorId(ret.m_backgroundColorId);
        ret.m_isTransparent = model.isTransparent();
        ret.m_format = model.getFormat();
        ret.m_expression = model.getExpression();
        return ret;
    }

    final CategoryLabelModel toModel(DataContext dataContext)
    {
        // Reverses fromModel: each id is looked up in the context, and the border color is reached
        // through the line's own color id rather than through a field here.
        FontInfo fi = getContext().getFontInfo(m_fontId);
        String fontName = fi.getName();
        int fontSize = fi.getSize();
        int fontStyle = fi.getStyle();
        Color fontColor = getContext().getColorObject(m_fontColorId).getColor();
        BorderStyle s = getContext().getBorderStyle(m_lineId);
        int borderWidth = s.getWidth();
        Color borderColor = getContext().getColorObject(s.getColorId()).getColor();
        int borderStyle = s.getStyle();
        Color backgroundColor = getContext().getColorObject(m_backgroundColorId).getColor();

        return new CategoryLabelModel(
            m_isVisible,
            fontName, fontSize, fontStyle, fontColor,
            borderWidth, borderColor, borderStyle, backgroundColor,
            m_isTransparent,
            m_format,
            m_expression,
            dataContext);
    }
}
