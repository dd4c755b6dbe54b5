package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A report item that also refers to a line by its id.
 */
public class LineRefItem extends ReportItem
{
	//vars************************************************************
	private String lineId;
	//constructing methods********************************************
	LineRefItem(String elementName){super(elementName);}
	LineRefItem(String elementName, String name, String id
	, int x, int y, int width, int height, String backColorId
	, boolean transparent, boolean editable, boolean printable, String linkType, String linkUrl
	, String linkParams, String lineId, boolean blockable)
	{
		super(elementName, name, id, x, y, width, height, "", backColorId
		, transparent, editable, printable, linkType, linkUrl, linkParams);
		this.setBlockable(blockable);
		this.lineId = lineId;
	}
	//match identifiers for object comparison
	@Override
	boolean matches(ReportElement se2){return false;}
	//writes the base item attributes to the parent element and the line id to this one
	@Override
	void writeXml(Element elemRoot)
	{
		// The base attributes go onto the parent of elemRoot and only lineid onto elemRoot itself,
		// so elemRoot must already have a parent.
		super.writeXml(elemRoot.getParent());
		AttributeHelper.setString(elemRoot, "lineid", this.lineId);
	}
	final void writeBaseText(Writer wrt)
	throws IOException{super.writeText(wrt);}
	@Override
	final void writeText(Writer wrt)
	throws IOException
	{
		// Only the lineid attribute is written here and in writeToStream. The base attributes come
		// from writeBaseText and writeBaseToStream, which the caller must call separately.
		wrt.write("lineid" + "=\"" + this.lineId + "\" ");
	}
	final long writeBaseToStream(OutputStream ost)
	throws IOException{return super.writeToStream(ost);}
	@Override
	final long writeToStream(OutputStream ost)
	throws IOException
	{
		String strElem = "";
		int lBytecount = 0; byte[] strBytes = null;
		strElem += "lineid" + "=\"" + this.lineId + "\" ";
		strBytes = strElem.getBytes("UTF-8");
		ost.write(strBytes);
		lBytecount += strBytes.length;
		return lBytecount;
	}
	//handles Xml to object assignments for LineRefItem objects
	static final void readLineId(LineRefItem item, Element elem)
	{
		item.lineId = AttributeHelper.getString(elem, "lineid");
	}
	//property accessors**********************************************
	public final String getLineId(){return this.lineId;}
	//prefixes the line id with the page number
	public final void prefixLineId(int iPageNo)
	{
		// Uses the same "<page>_<id>" form as ReportPage.prefixIds; each call adds another prefix.
		this.lineId = iPageNo + "_" + this.lineId;
	}
}
