/*
 * Holds a report page: its drawable items, its chart components, and five duplicate-free lists of
 * the resource ids those items use (fonts, lines, colors, borders, objects). The add…Item methods
 * register an item's ids before storing it. A border id pulls in its line ids, and those pull in
 * their colors, through lookups in the page's ReportContext, so a context must be set before items
 * are added. The page serializes as a JDOM element, as text through a Writer, or as UTF-8 bytes
 * with a byte count, and fromXml rebuilds it from the element form. prefixIds prefixes every id
 * with a page number.
 */
package app.report;

import org.jdom.Element;
import com.quadebex.common.util.PathUtils;
import sql.parse.ExportCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ReportPage extends ReportElement implements ExportCallback
{
	//vars************************************************************
	private int pageNum;
	private boolean masterFlag;
	private String masterTitle;
	/**
	 * Each of the five id lists holds Strings in first-added order without duplicates, kept so by
	 * the add…Id methods below.
	 */
	private ArrayList fontIds;
	private ArrayList lineIds;
	private ArrayList colorIds;
	private ArrayList borderIds;
	private ArrayList objectIds;
	/**
	 * items holds ReportItem objects of every kind added here, ChartItem2 included.
	 * chartComponents holds ChartItem objects and is always written after items.
	 */
	private ItemList items;
	private ItemList chartComponents;
	//constructing methods********************************************
	ReportPage(ReportContext cdesc){this(cdesc, 0);}
	ReportPage(ReportContext cdesc, int snum)
	{
		super("UbiPage");
		this.masterFlag = false;
		this.masterTitle = "";
		this.pageNum = snum;
		// addLineId and addBorderId look their styles up in the context set here.
		setContext(cdesc);
		this.fontIds = new ArrayList();
		this.lineIds = new ArrayList();
		this.colorIds = new ArrayList();
		this.borderIds = new ArrayList();
		this.objectIds = new ArrayList();
		this.items = new ItemList();
		this.chartComponents = new ItemList();
	}
	//match identifiers for object comparison
	@Override
	final boolean matches(ReportElement se2){return false;}
	//write this page and its children as XML
	@Override
	final void writeXml(Element seXml)
	{
		Element elemXml = new Element("Page"); seXml.addContent(elemXml);
		AttributeHelper.setInt(elemXml, "pagenum", this.pageNum);
		AttributeHelper.setBoolean(elemXml, "masterflag", this.masterFlag);
		AttributeHelper.setString(elemXml, "mastertitle", this.masterTitle);
		Element chXml; int i;
		// Each id becomes a child element whose text is the id, for example <Fontid>f1</Fontid>,
		// and fromXml reads them back by element name.
		for (i = 0; i < this.fontIds.size(); i++)
		{
			chXml = new Element("Fontid"); elemXml.addContent(chXml);
			chXml.setText((String)this.fontIds.get(i));
		}
		for (i = 0; i < this.lineIds.size(); i++)
		{
			chXml = new Element("Lineid"); elemXml.addContent(chXml);
			chXml.setText((String)this.lineIds.get(i));
		}
		for (i = 0; i < this.colorIds.size(); i++)
		{
			chXml = new Element("Colorid"); elemXml.addContent(chXml);
			chXml.setText((String)this.colorIds.get(i));
		}
		for (i = 0; i < this.borderIds.size(); i++)
		{
			chXml = new Element("Borderid"); elemXml.addContent(chXml);
			chXml.setText((String)this.borderIds.get(i));
		}
		for (i = 0; i < this.objectIds.size(); i++)
		{
			chXml = new Element("Objectid"); elemXml.addContent(chXml);
			chXml.setText((String)this.objectIds.get(i));
		}
		for (i = 0; i < this.items.size(); i++){((ReportItem)this.items.get(i)).writeXml(elemXml);}
		for (i = 0; i < this.chartComponents.size(); i++){((ChartItem)this.chartComponents.get(i)).writeXml(elemXml);}
	}
	@Override
	final void writeText(Writer wrt)
	throws IOException
	{
		wrt.write("<Page ");
		wrt.write("pagenum=\"" + this.pageNum + "\" ");
		wrt.write("masterflag=\"" + (this.masterFlag?"1":"0") + "\" ");
		// The start tag closes with ">" here because the id lists and items follow as its content.
		wrt.write("mastertitle=\"" + this.masterTitle + "\">\n");
		int i; ReportItem riChild; String strValue, strPath;
		for (i = 0; i < this.fontIds.size(); i++)
		wrt.write("<" + "Fontid" + ">" + (String)this.fontIds.get(i) + "</" + "Fontid" + ">\n");
		for (i = 0; i < this.lineIds.size(); i++)
		wrt.write("<" + "Lineid" + ">" + (String)this.lineIds.get(i) + "</" + "Lineid" + ">\n");
		for (i = 0; i < this.colorIds.size(); i++)
		wrt.write("<" + "Colorid" + ">" + (String)this.colorIds.get(i) + "</" + "Colorid" + ">\n");
		for (i = 0; i < this.borderIds.size(); i++)
		wrt.write("<" + "Borderid" + ">" + (String)this.borderIds.get(i) + "</" + "Borderid" + ">\n");
		for (i = 0; i < this.objectIds.size(); i++)
		wrt.write("<" + "Objectid" + ">" + (String)this.objectIds.get(i) + "</" + "Objectid" + ">\n");
		for (i = 0; i < this.items.size(); i++)
		{
			riChild = (ReportItem)this.items.get(i);
			//replace '^totalpage^' with actual total page count
			if (riChild.getElementName().equals("UbiTextItem"))
			{
				strValue = ((TextItem2)riChild).getValue();
				// setValue changes the item itself, so after one write the placeholder is gone:
				// "Page 1 of ^totalpage^" with 4 total pages stays "Page 1 of 4" for every later
				// write.
				if (strValue.indexOf("^totalpage^") >= 0)
				{
					strPath = PathUtils.replace(strValue, "^totalpage^", "" + this.getContext().getTotalPages());
					((TextItem2)riChild).setValue(strPath);
				}
			}
			riChild.writeXml(wrt, false);
		}
		for (i = 0; i < this.chartComponents.size(); i++){((ChartItem)this.chartComponents.get(i)).writeText(wrt);}
		wrt.write("</Page>\n");
	}
	@Override
	final long writeToStream(OutputStream ost)
	throws IOException
	{
		// The header and all id lists go into one string, written as UTF-8 in one call. Then each
		// item and each chart writes itself and returns its byte count, and these counts are
		// summed into the result.
		int i; String strElem = ""; int lBytecount = 0; byte[] strBytes = null;
		strElem += "<Page ";
		strElem += "pagenum=\"" + this.pageNum + "\" ";
		strElem += "masterflag=\"" + (this.masterFlag?"1":"0") + "\" ";
		strElem += "mastertitle=\"" + this.masterTitle + "\">\n";
		for (i = 0; i < this.fontIds.size(); i++)
		strElem += "<" + "Fontid" + ">" + (String)this.fontIds.get(i) + "</" + "Fontid" + ">\n";
		for (i = 0; i < this.lineIds.size(); i++)
		strElem += "<" + "Lineid" + ">" + (String)this.lineIds.get(i) + "</" + "Lineid" + ">\n";
		for (i = 0; i < this.colorIds.size(); i++)
		strElem += "<" + "Colorid" + ">" + (String)this.colorIds.get(i) + "</" + "Colorid" + ">\n";
		for (i = 0; i < this.borderIds.size(); i++)
		strElem += "<" + "Borderid" + ">" + (String)this.borderIds.get(i) + "</" + "Borderid" + ">\n";
		for (i = 0; i < this.objectIds.size(); i++)
		strElem += "<" + "Objectid" + ">" + (String)this.objectIds.get(i) + "</" + "Objectid" + ">\n";
		strBytes = strElem.getBytes("UTF-8");
		ost.write(strBytes);
		lBytecount += strBytes.length;
		strElem = "";
		strBytes = null;
		for (i = 0; i < this.items.size(); i++)
		{
			// Text items are written as they stand here; the ^totalpage^ substitution happens only
			// in writeText.
			lBytecount += ((ReportItem)this.items.get(i)).writeXmlBytes(ost, false);
		}
		for (i = 0; i < this.chartComponents.size(); i++){lBytecount += ((ChartItem)this.chartComponents.get(i)).writeToStream(ost);}
		strElem = "</Page>\n";
		strBytes = strElem.getBytes("UTF-8");
		ost.write(strBytes);
		lBytecount += strBytes.length;
		return lBytecount;
	}
	/**
	 * Page 2 turns font id "f1" into "2_f1". Every id list, item and chart component gets the same
	 * page number, and calling this twice gives "2_2_f1".
	 */
	final void prefixIds(int iPageNo)
	{
		int i; String strKey;
		for (i = 0; i < this.fontIds.size(); i++)
		{
			strKey = (String)this.fontIds.get(i);
			strKey = iPageNo + "_" + strKey;
			this.fontIds.set(i, strKey);
		}
		for (i = 0; i < this.lineIds.size(); i++)
		{
			strKey = (String)this.lineIds.get(i);
			strKey = iPageNo + "_" + strKey;
			this.lineIds.set(i, strKey);
		}
		for (i = 0; i < this.colorIds.size(); i++)
		{
			strKey = (String)this.colorIds.get(i);
			strKey = iPageNo + "_" + strKey;
			this.colorIds.set(i, strKey);
		}
		for (i = 0; i < this.borderIds.size(); i++)
		{
			strKey = (String)this.borderIds.get(i);
			strKey = iPageNo + "_" + strKey;
			this.borderIds.set(i, strKey);
		}
		for (i = 0; i < this.objectIds.size(); i++)
		{
			strKey = (String)this.objectIds.get(i);
			strKey = iPageNo + "_" + strKey;
			this.objectIds.set(i, strKey);
		}
		ReportItem riChild;
		for (i = 0; i < this.items.size(); i++)
		{
			riChild = (ReportItem)this.items.get(i);
			//line-based items also carry a line id that needs prefixing
			if ((riChild instanceof LineItem)
			|| (riChild instanceof RectangleItem)
			|| (riChild instanceof EllipseItem))
				((LineRefItem)riChild).prefixLineId(iPageNo);
			// The item holds the page's context before its own prefixIds runs.
			riChild.setContext(this.getContext());
			riChild.prefixIds(iPageNo);
		}
		for (i = 0; i < this.chartComponents.size(); i++)
		{
			((ChartItem)this.chartComponents.get(i)).prefixIds(iPageNo);
		}
	}
	static final ReportPage fromXml(Element elemXml, ReportContext cdesc)
	{
		// Missing attributes fall back to the readers' defaults: pagenum -1, masterflag false and
		// mastertitle "".
		ReportPage recReturn = new ReportPage(cdesc);
		recReturn.pageNum = AttributeHelper.getInt(elemXml, "pagenum");
		recReturn.masterFlag = AttributeHelper.getBoolean(elemXml, "masterflag");
		recReturn.masterTitle = AttributeHelper.getString(elemXml, "mastertitle");
		Element chXml; int i;
		// getChildren returns children of the given name in document order, so each list keeps its
		// written order. Ids are added directly here, without the duplicate check that addFontId
		// and the others make.
		List chdXml = elemXml.getChildren("Fontid");
		for (i = 0; i < chdXml.size(); i++){chXml = (Element)chdXml.get(i); recReturn.fontIds.add(chXml.getText());}
		chdXml = elemXml.getChildren("Lineid");
		for (i = 0; i < chdXml.size(); i++){chXml = (Element)chdXml.get(i); recReturn.lineIds.add(chXml.getText());}
		chdXml = elemXml.getChildren("Colorid");
		for (i = 0; i < chdXml.size(); i++){chXml = (Element)chdXml.get(i); recReturn.colorIds.add(chXml.getText());}
		chdXml = elemXml.getChildren("Borderid");
		for (i = 0; i < chdXml.size(); i++){chXml = (Element)chdXml.get(i); recReturn.borderIds.add(chXml.getText());}
		chdXml = elemXml.getChildren("Objectid");
		for (i = 0; i < chdXml.size(); i++){chXml = (Element)chdXml.get(i); recReturn.objectIds.add(chXml.getText());}
		chdXml = elemXml.getChildren("Item");
		for (i = 0; i < chdXml.size(); i++)
		{
			chXml = (Element)chdXml.get(i);
			// Each item and chart component is built by its own class's fromXml with the same
			// context.
			recReturn.items.add(ReportItem.fromXml(chXml, cdesc));
		}
		chdXml = elemXml.getChildren("Chartcomponent");
		for (i = 0; i < chdXml.size(); i++)
		{
			chXml = (Element)chdXml.get(i);
			recReturn.chartComponents.add(ChartItem.fromXml(chXml, cdesc));
		}
		return recReturn;
	}
	//property accessors**********************************************
	final void setPageNum(int snum){this.pageNum = snum;}
	public final int getPageNum(){return this.pageNum;}
	final void setMasterFlag(boolean masterFlag){this.masterFlag = masterFlag;}
	public final boolean isMasterFlag(){return this.masterFlag;}
	final void setMasterTitle(String stitle){this.masterTitle = stitle;}
	public final String getMasterTitle(){return this.masterTitle;}
	/**
	 * Returns the live list, so items added through it skip the id registration done by the
	 * add…Item methods.
	 */
	public final ItemList getItems(){return this.items;}
	public final ItemList getChartComponents(){return this.chartComponents;}
	/**
	 * Registers the ids the item uses (font, fore and back color, border) before adding it.
	 * A border id also pulls in its line ids and their colors.
	 */
	public final void addTextItem(TextItem2 riText)
	{
		this.addFontId(riText.getFontId());
		this.addColorId(riText.getForeColorId());
		this.addColorId(riText.getBackColorId());
		this.addBorderId(riText.getBorder());
		this.items.add(riText);
	}
	public final void addLineRefItem(LineRefItem riLine)
	{
		// The line id goes through addLineId, so the color of its BorderStyle is registered as
		// well.
		this.addLineId(riLine.getLineId());
		// An empty back color id is not registered.
		if (!riLine.getBackColorId().equals(""))
			this.addColorId(riLine.getBackColorId());
		this.items.add(riLine);
	}
	public final void addImageItem(ImageItem riImage)
	{
		// Images register only an object id and a border, with no font or color.
		this.addObjectId(riImage.getObjectId());
		this.addBorderId(riImage.getBorderId());
		this.items.add(riImage);
	}
	public final void addBarcodeItem(BarcodeItem riBarcode)
	{
		this.addFontId(riBarcode.getFontId());
		this.addColorId(riBarcode.getForeColorId());
		this.addColorId(riBarcode.getBackColorId());
		this.addBorderId(riBarcode.getBorderId());
		this.items.add(riBarcode);
	}
	/**
	 * Chart items register no ids. Chart components go to their own list and are written after all
	 * items.
	 */
	public final void addChartItem(ChartItem2 riChart){this.items.add(riChart);}
	public final void addChartComponent(ChartItem ciComp){this.chartComponents.add(ciComp);}
	//unique id list maintenance (font, line, etc)*********************
	final void addFontId(String sid)
	{
		// Linear search with equals, so sid must not be null. A repeated id is ignored, and the
		// list keeps first-seen order.
		int i; boolean found = false;
		for (i = 0; i < this.fontIds.size(); i++)
		{
			if (sid.equals((String)this.fontIds.get(i)))
			{
				found = true;
				break;
			}
		}
		if (!found){this.fontIds.add(sid);}
	}
	final void addLineId(String sid)
	{
		//expand color id's
		BorderStyle br = this.getContext().getBorderStyle(sid);
		if (br != null){this.addColorId(br.getColorId());}
		int i; boolean found = false;
		for (i = 0; i < this.lineIds.size(); i++)
		{
			if (sid.equals((String)this.lineIds.get(i)))
			{
				found = true;
				break;
			}
		}
		if (!found){this.lineIds.add(sid);}
	}
	final void addBorderId(String sid)
	{
		//expand line id's
		BorderObject bo = this.getContext().findBorderObject(sid);
		if (bo != null)
		{
			String borderString;
			borderString = bo.getTop();
			if (!borderString.equals(""))addLineId(borderString);
			borderString = bo.getBottom();
			if (!borderString.equals(""))addLineId(borderString);
			borderString = bo.getLeft();
			if (!borderString.equals(""))addLineId(borderString);
			borderString = bo.getRight();
			if (!borderString.equals(""))addLineId(borderString);
			borderString = bo.getDiagonalDown();
			if (!borderString.equals(""))addLineId(borderString);
			borderString = bo.getDiagonalUp();
			if (!borderString.equals(""))addLineId(borderString);
		}
		int i; boolean found = false;
		for (i = 0; i < this.borderIds.size(); i++)
		{
			if (sid.equals((String)this.borderIds.get(i)))
			{
				found = true;
				break;
			}
		}
		if (!found){this.borderIds.add(sid);}
	}
	final void addColorId(String sid)
	{
		int i; boolean found = false;
		for (i = 0; i < this.colorIds.size(); i++)
		{
			if (sid.equals((String)this.colorIds.get(i)))
			{
				found = true;
				break;
			}
		}
		if (!found){this.colorIds.add(sid);}
	}
	final void addObjectId(String sid)
	{
		int i; boolean found = false;
		for (i = 0; i < this.objectIds.size(); i++)
		{
			if (sid.equals((String)this.objectIds.get(i)))
			{
				found = true;
				break;
			}
		}
		if (!found){this.objectIds.add(sid);}
	}
	final boolean hasFontId(String sid)
	{
		// Exact, case-sensitive match against the current, possibly prefixed ids: after
		// prefixIds(2), hasFontId("f1") is false and hasFontId("2_f1") is true.
		boolean found = false;
		for (int i = 0; i < this.fontIds.size(); i++)
		{
			if (sid.equals((String)this.fontIds.get(i)))
			{
				found = true;
				break;
			}
		}
		return found;
	}
	final boolean hasLineId(String sid)
	{
		boolean found = false;
		for (int i = 0; i < this.lineIds.size(); i++)
		{
			if (sid.equals((String)this.lineIds.get(i)))
			{
				found = true;
				break;
			}
		}
		return found;
	}
	final boolean hasBorderId(String sid)
	{
		boolean found = false;
		for (int i = 0; i < this.borderIds.size(); i++)
		{
			if (sid.equals((String)this.borderIds.get(i)))
			{
				found = true;
				break;
			}
		}
		return found;
	}
	final boolean hasColorId(String sid)
	{
		boolean found = false;
		for (int i = 0; i < this.colorIds.size(); i++)
		{
			if (sid.equals((String)this.colorIds.get(i)))
			{
				found = true;
				break;
			}
		}
		return found;
	}
	final boolean hasObjectId(String sid)
	{
		boolean found = false;
		for (int i = 0; i < this.objectIds.size(); i++)
		{
			if (sid.equals((String)this.objectIds.get(i)))
			{
				found = true;
				break;
			}
		}
		return found;
	}
}
