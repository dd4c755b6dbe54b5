/*
 * A cell border made of six line-style ids, one for each side and one for each diagonal, where ""
 * means no line on that side. It serializes itself three ways with the same attribute order: as a
 * JDOM element, as text through a Writer, and as UTF-8 bytes with a count. fromXml reads the
 * element form back. prefixIds renames its line ids for a page so they keep matching the page's
 * own prefixed id lists.
 */
package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class BorderObject extends IdentifiedObject
{
	//vars************************************************************
	private String top;
	private String bottom;
	private String left;
	private String right;
	private String diagonalDown;
	private String diagonalUp;
	//constructing methods********************************************
	BorderObject(){super("UbiBorderObject");}
	/**
	 * matches and prefixIds call equals on each of the six fields, so none may be null.
	 */
	BorderObject(String stop, String sbottom, String sleft, String sright, String sdiaDown, String sdiaUp)
	{
		super("UbiBorderObject");
		this.top = stop;
		this.bottom = sbottom;
		this.left = sleft;
		this.right = sright;
		this.diagonalDown = sdiaDown;
		this.diagonalUp = sdiaUp;
	}
	//match identifiers for object comparison
	@Override
	final boolean matches(ReportElement se2)
	{
		// se2 must be a BorderObject or the cast throws ClassCastException. Two borders match when
		// all six ids are equal; nothing from the superclass is compared.
		BorderObject other = (BorderObject)se2;
		if (this.top.equals(other.getTop())
		&& this.bottom.equals(other.getBottom())
		&& this.left.equals(other.getLeft())
		&& this.right.equals(other.getRight())
		&& this.diagonalDown.equals(other.getDiagonalDown())
		&& this.diagonalUp.equals(other.getDiagonalUp()))
			return true;
		else
			return false;
	}
	//write this object as XML
	@Override
	final void writeXml(Element seXml)
	{
		Element elemXml = new Element("Borderobj"); seXml.addContent(elemXml);
		// The superclass writes its own attributes onto this element before the six sides are
		// added.
		super.writeXml(elemXml);
		AttributeHelper.setString(elemXml, "top", this.top);
		AttributeHelper.setString(elemXml, "bottom", this.bottom);
		AttributeHelper.setString(elemXml, "left", this.left);
		AttributeHelper.setString(elemXml, "right", this.right);
		AttributeHelper.setString(elemXml, "diagonaldown", this.diagonalDown);
		AttributeHelper.setString(elemXml, "diagonalup", this.diagonalUp);
	}
	@Override
	final void writeText(Writer wrt)
	throws IOException
	{
		wrt.write("<Borderobj ");
		super.writeText(wrt);
		wrt.write("top" + "=\"" + this.top + "\" ");
		wrt.write("bottom" + "=\"" + this.bottom + "\" ");
		wrt.write("left" + "=\"" + this.left + "\" ");
		wrt.write("right" + "=\"" + this.right + "\" ");
		wrt.write("diagonaldown" + "=\"" + this.diagonalDown + "\" ");
		wrt.write("diagonalup" + "=\"" + this.diagonalUp + "\" ");
		wrt.write("/>\n");
	}
	@Override
	final long writeToStream(OutputStream ost)
	throws IOException
	{
		String strElem = "";
		// The count is in UTF-8 bytes, not characters, so a non-ASCII id adds more than one per
		// character. The bytes written by the superclass are included in the total.
		int lBytecount = 0; byte[] strBytes = null;
		strElem += "<Borderobj ";
		strBytes = strElem.getBytes("UTF-8");
		ost.write(strBytes);
		lBytecount += strBytes.length;
		strElem = "";
		strBytes = null;
		lBytecount += super.writeToStream(ost);
		strElem += "top" + "=\"" + this.top + "\" ";
		strElem += "bottom" + "=\"" + this.bottom + "\" ";
		strElem += "left" + "=\"" + this.left + "\" ";
		strElem += "right" + "=\"" + this.right + "\" ";
		strElem += "diagonaldown" + "=\"" + this.diagonalDown + "\" ";
		strElem += "diagonalup" + "=\"" + this.diagonalUp + "\" ";
		strElem += "/>\n";
		strBytes = strElem.getBytes("UTF-8");
		ost.write(strBytes);
		lBytecount += strBytes.length;
		return lBytecount;
	}
	/**
	 * Page 3 turns "thin" into "3_thin". ReportPage.prefixIds gives its line ids the same form, so
	 * a side still names a line id of its page.
	 */
	final void prefixIds(int iPageNo)
	{
		// Only sides with a line get the prefix; an empty side stays "", so it still means no line.
		if (!this.top.equals("")) this.top = iPageNo + "_" + this.top;
		if (!this.bottom.equals("")) this.bottom = iPageNo + "_" + this.bottom;
		if (!this.left.equals("")) this.left = iPageNo + "_" + this.left;
		if (!this.right.equals("")) this.right = iPageNo + "_" + this.right;
		if (!this.diagonalDown.equals("")) this.diagonalDown = iPageNo + "_" + this.diagonalDown;
		if (!this.diagonalUp.equals("")) this.diagonalUp = iPageNo + "_" + this.diagonalUp;
	}
	static final IdentifiedObject fromXml(Element elemXml, ReportContext cdesc)
	{
		BorderObject toReturn = new BorderObject();
		// A missing attribute reads as "", so every side is non-null after loading and an absent
		// side means no line.
		toReturn.setId(AttributeHelper.getString(elemXml, "id"));
		toReturn.top = AttributeHelper.getString(elemXml, "top");
		toReturn.bottom = AttributeHelper.getString(elemXml, "bottom");
		toReturn.left = AttributeHelper.getString(elemXml, "left");
		toReturn.right = AttributeHelper.getString(elemXml, "right");
		toReturn.diagonalDown = AttributeHelper.getString(elemXml, "diagonaldown");
		toReturn.diagonalUp = AttributeHelper.getString(elemXml, "diagonalup");
		return toReturn;
	}
	//property accessors**********************************************
	public final String getTop(){return this.top;}
	public final String getBottom(){return this.bottom;}
	public final String getLeft(){return this.left;}
	public final String getRight(){return this.right;}
	public final String getDiagonalDown(){return this.diagonalDown;}
	public final String getDiagonalUp(){return this.diagonalUp;}
}
