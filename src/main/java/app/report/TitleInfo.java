/*
 * Describes a report title box (position, size, visibility, alignment, an expression and
 * references to a font, font color, line and background) and converts it between a JDOM element,
 * XML text or UTF-8 bytes, and a TitleValues object. Style data is held as string ids:
 * fromTitleData registers each style with the ReportContext and records the returned id on the
 * page, while toTitleData resolves the ids back through the same context into concrete fonts,
 * colors and border values. Instances are built by fromXml or fromTitleData, both of which set the
 * context that toTitleData later relies on.
 */
package app.report;

import app.report.DataContext;
import app.report.TitleValues;
import org.jdom.Element;
import com.quadebex.common.util.StringUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class TitleInfo extends ReportElement
{
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean visible;
	private String fontId;
	private String fontColorId;
	private String lineId;
	private String backgroundId;
	private boolean transparent;
	private String expression;
	/**
	 * Horizontal alignment code; starts at 0 and is copied through unchanged by every conversion.
	 */
	private int halign=0;

	TitleInfo()
	{
		super("UbiTitle");
		// These defaults hold until a factory fills the fields; the four style ids and the
		// expression stay null here.
		height=0;
		width=0;
		y=0;
		x=0;
		transparent=false;
		visible=false;
	}

	@Override
	final boolean matches(ReportElement e)
	{
		// Always false, so a title is never treated as matching another element.
		return(false);
	}

	/**
	 * Writes the expression as an Expression child element, as writeText and writeToStream do.
	 */
	@Override
	final void writeXml(Element parent)
	{
		Element child=new Element("Title");
		parent.addContent(child);
		AttributeHelper.setInt(child, "x",x );
		AttributeHelper.setInt(child, "y",y );
		AttributeHelper.setInt(child, "width",width );
		AttributeHelper.setInt(child, "height",height );
		AttributeHelper.setBoolean(child, "visible",visible );
		AttributeHelper.setString(child, "fontid",fontId );
		AttributeHelper.setString(child, "fontcolorid",fontColorId );
		AttributeHelper.setString(child, "lineid",lineId );
		AttributeHelper.setString(child, "backgroundid",backgroundId );
		AttributeHelper.setBoolean(child, "transparent",transparent );
		Element e=new Element("Expression");
		e.setText(expression);
		child.addContent(e);
		AttributeHelper.setInt(child, "halign", this.halign);
	}

	@Override
	final void writeText(Writer w) throws IOException
	{
		// Same markup as writeToStream: attribute values are written without escaping, halign
		// closes the start tag, and only the expression is escaped inside its Expression child.
		String xml="";
		xml+="<Title ";
		xml+="x=\"" +x  +"\" ";
		xml+="y=\"" +y  +"\" ";
		xml+="width=\"" +width  +"\" ";
		xml+="height=\"" +height  +"\" ";
		xml+="visible=\"" +visible  +"\" ";
		xml+="fontid=\"" +fontId  +"\" ";
		xml+="fontcolorid=\"" +fontColorId  +"\" ";
		xml+="lineid=\"" +lineId  +"\" ";
		xml+="backgroundid=\"" +backgroundId  +"\" ";
		xml+="transparent=\"" +transparent  +"\" ";
		xml+="halign=\"" +this.halign  +"\">";
		xml+="<Expression>";
		xml+=StringUtils.escapeXml(expression);
		xml+="</Expression>";
		xml+="</Title>";
		w.write(xml);
	}

	@Override
	final long writeToStream(OutputStream out) throws IOException
	{
		long size=0;
		String xml="";
		xml+="<Title ";
		xml+="x=\"" +x  +"\" ";
		xml+="y=\"" +y  +"\" ";
		xml+="width=\"" +width  +"\" ";
		xml+="height=\"" +height  +"\" ";
		xml+="visible=\"" +visible  +"\" ";
		xml+="fontid=\"" +fontId  +"\" ";
		xml+="fontcolorid=\"" +fontColorId  +"\" ";
		xml+="lineid=\"" +lineId  +"\" ";
		xml+="backgroundid=\"" +backgroundId  +"\" ";
		xml+="transparent=\"" +transparent  +"\" ";
		xml+="halign=\"" +this.halign  +"\">";
		xml+="<Expression>";
		xml+=StringUtils.escapeXml(expression);
		xml+="</Expression>";
		xml+="</Title>";
		// The size counts UTF-8 bytes rather than characters, so an expression with non-ASCII text
		// makes it larger than xml.length().
		byte[] b = xml.getBytes("UTF-8");
		out.write(b);
		size += b.length;
		return(size);
	}

	/**
	 * Prepends the number and an underscore to each of the four style ids, for example prefix 3
	 * turns fontId "f1" into "3_f1"; position, size, flags and expression are untouched.
	 */
	final void prefixIds(int prefix)
	{
		this.fontId=prefix+"_"+this.fontId;
		this.fontColorId=prefix+"_"+this.fontColorId;
		this.lineId=prefix+"_"+this.lineId;
		this.backgroundId=prefix+"_"+this.backgroundId;
	}

	static final TitleInfo fromXml(Element parent, ReportContext context)
	{
		// Reads the first Title child of parent; the expression comes from that element's
		// Expression child text.
		Element e=parent.getChild("Title");
		TitleInfo T=new TitleInfo();
		T.setContext(context);
		T.x=AttributeHelper.getInt(e, "x");
		T.y=AttributeHelper.getInt(e, "y");
		T.width=AttributeHelper.getInt(e, "width");
		T.height=AttributeHelper.getInt(e, "height");
		T.visible=AttributeHelper.getBoolean(e, "visible");
		T.fontId=AttributeHelper.getString(e, "fontid");
		T.fontColorId=AttributeHelper.getString(e, "fontcolorid");
		T.lineId=AttributeHelper.getString(e, "lineid");
		T.backgroundId=AttributeHelper.getString(e, "backgroundid");
		T.transparent=AttributeHelper.getBoolean(e, "transparent");
		String strExpression=e.getChild("Expression").getText();
		// As in ColorInfoList, the text is decoded and then re-encoded through ReportContext
		// before it is stored.
		strExpression=ReportContext.decodeText(strExpression);
		T.expression=ReportContext.encodeText(strExpression);
		T.halign=AttributeHelper.getInt(e, "halign");
		return(T);
	}

	static final TitleInfo fromTitleData(ReportContext context, ReportPage page, TitleValues data)
	{
		TitleInfo T=new TitleInfo();
		T.setContext(context);
		T.x=data.getX();
		T.y=data.getY();
		T.width=data.getWidth();
		T.height=data.getHeight();
		T.visible=data.isVisible();
		// Each style is registered with the context, and its returned id is also added to the page
		// so the page lists every font, color and line it uses.
		T.fontId=context.registerFont(data.getFontName(), data.getFontSize(), data.getFontStyle());
		page.addFontId(T.fontId);
		T.fontColorId=context.registerColor(data.getFontColor());
		page.addColorId(T.fontColorId);
		// The line color is registered first because registerLine takes the color id, so the
		// border refers to a color that the page also lists.
		String lineColorId=context.registerColor(data.getLineColor());
		page.addColorId(lineColorId);
		T.lineId=context.registerLine(data.getLineWidth(), data.getLineStyle(), lineColorId);
		page.addLineId(T.lineId);
		T.backgroundId=context.registerColor(data.getBackgroundColor());
		page.addColorId(T.backgroundId);
		T.transparent=data.isTransparent();
		T.expression=data.getExpression();
		T.halign=data.getHalign();
		return(T);
	}

	final TitleValues toTitleData(DataContext dataContext)
	{
		String fontId=this.fontId;
		// Each id is looked up in the context that registered it; the line id yields a BorderStyle
		// whose own color id needs a second color lookup below.
		FontInfo font=getContext().getFontInfo(fontId);
		String fontName=font.getName();
		int fontSize=font.getSize();
		int fontStyle=font.getStyle();
		String fontColorId=this.fontColorId;
		ColorObject colorEntry=getContext().getColorObject(fontColorId);
		Color fontColor=colorEntry.getColor();
		String lineId=this.lineId;
		BorderStyle borderStyle=getContext().getBorderStyle(lineId);
		int lineWidth=borderStyle.getWidth();
		String lineColorId=borderStyle.getColorId();
		colorEntry=getContext().getColorObject(lineColorId);
		Color lineColor=colorEntry.getColor();
		int lineStyle=borderStyle.getStyle();
		String backgroundId=this.backgroundId;
		colorEntry=getContext().getColorObject(backgroundId);
		Color backgroundColor=colorEntry.getColor();
		TitleValues data=new TitleValues(x, y, width, height, visible, fontName, fontSize, fontStyle, fontColor, lineWidth, lineColor, lineStyle, backgroundColor, transparent, expression,halign, dataContext);
		return(data);
	}
}
