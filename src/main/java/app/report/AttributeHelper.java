/*
 * Static helpers that read typed values from JDOM element attributes and write them back as
 * strings, so every attribute keeps one format both ways. Each reader treats a missing or empty
 * attribute as absent and returns a default. The set…IfChanged writers skip the write when the new
 * value equals the old one. uniquePngName picks a PNG file name that does not yet exist on disk.
 */
package app.report;

import org.jdom.Element;

import java.awt.Color;
import java.io.File;

public class AttributeHelper
{
	//Xml read component methods**********************************************
	public static final String getString(Element elem, String sname)
	{
		// A missing or empty attribute gives "" here, so callers never get null.
		return getStringOrDefault(elem, sname, "");
	}
	public static final String getStringOrDefault(Element elem, String sname, String sdefault)
	{
		String strValue;
		strValue = elem.getAttributeValue(sname);
		if ((strValue == null) || (strValue.equals("")))
			return sdefault;
		else
			return strValue;
	}
	public static final int getInt(Element elem, String sname)
	{
		// -1 marks a missing or empty attribute, so it reads the same as a stored "-1". Text that
		// is not a decimal integer makes parseInt throw NumberFormatException.
		return getIntOrDefault(elem, sname, -1);
	}
	public static final int getIntOrDefault(Element elem, String sname, int idefault)
	{
		String strValue;
		strValue = elem.getAttributeValue(sname);
		if ((strValue == null) || (strValue.equals("")))
			return idefault;
		else
			return Integer.parseInt(strValue);
	}
	public static final double getDouble(Element elem, String sname)
	{
		return getDoubleOrDefault(elem, sname, -1);
	}
	public static final double getDoubleOrDefault(Element elem, String sname, double idefault)
	{
		String strValue;
		strValue = elem.getAttributeValue(sname);
		if ((strValue == null) || (strValue.equals("")))
			return idefault;
		else
			return (new Double(strValue)).doubleValue();
	}
	public static final Color getColor(Element elem, String sname)
	{
		return getColorOrDefault(elem, sname, null);
	}
	public static final Color getColorOrDefault(Element elem, String sname, Color cdefault)
	{
		String strValue;
		strValue = elem.getAttributeValue(sname);
		if ((strValue == null) || (strValue.equals("")))
			return cdefault;
		else
			return colorFromInt(Integer.parseInt(strValue, 0x10));
	}
	public static final boolean getBoolean(Element elem, String sname)
	{
		return getBooleanOrDefault(elem, sname, false);
	}
	public static final boolean getBooleanOrDefault(Element elem, String sname, boolean bdefault)
	{
		String bvalue;
		bvalue = elem.getAttributeValue(sname);
		if ((bvalue == null) || (bvalue.equals("")))
			return bdefault;
		else
		{
			// setBoolean stores "1" and "0". "1" is mapped to "true" because Boolean accepts only
			// "true" in any case, so "0" and every other text read as false.
			if (bvalue.equals("1"))
				bvalue = "true";
			return (new Boolean(bvalue).booleanValue());
		}
	}
	//Xml write component methods*********************************************
	public static final void setStringIfChanged(Element elem, String sname, String svalue, String oldValue)
	{
		// oldValue must not be null. Equal values leave the attribute as it is, even when it is
		// absent.
		if (oldValue.equals(svalue))
			return;
		else
			setString(elem, sname, svalue);
	}
	public static final void setString(Element elem, String sname, String svalue)
	{
		// Null is stored as "", which the readers treat as missing.
		if (svalue == null)svalue = "";
		elem.setAttribute(sname, (svalue));
	}
	public static final void setDouble(Element elem, String sname, double dvalue)
	{
		elem.setAttribute(sname, String.valueOf(dvalue));
	}
	public static final void setIntIfChanged(Element elem, String sname, int ivalue, int oldValue)
	{
		if (ivalue == oldValue)
			return;
		else
			setInt(elem, sname, ivalue);
	}
	public static final void setInt(Element elem, String sname, int ivalue)
	{
		elem.setAttribute(sname, String.valueOf(ivalue));
	}
	public static final void setColor(Element elem, String sname, Color cvalue)
	{
		// getRGB carries alpha in the top byte, set to ff here so substring(2) always drops it:
		// red gives "ff0000", which getColor parses back.
		setString(elem, sname, Integer.toHexString(cvalue.getRGB() | 0xff000000).substring(2));
	}
	public static final void setBooleanIfChanged(Element elem, String sname, boolean bvalue, boolean oldValue)
	{
		if (bvalue == oldValue)
			return;
		else
			setBoolean(elem, sname, bvalue);
	}
	public static final void setBoolean(Element elem, String sname, boolean bvalue)
	{
		elem.setAttribute(sname, (bvalue)?"1":"0");
	}
	public static final Color colorFromInt(int idata)
	{
		return new Color(idata);
	}
	/**
	 * Appends _1, _2 and so on until spath + name + ".png" does not exist: with "chart.png" and
	 * "chart_1.png" present, "chart" gives "chart_2.png". spath is concatenated as it is. Any
	 * exception ends the search and returns the name reached so far.
	 */
	public static final String uniquePngName(String spath, String sfile)
	{
		String sfname = sfile; int i = 0; File fle;
		try
		{
			do
			{
				fle = new File(spath + sfname + ".png");
				if (fle.exists()) sfname = sfile + "_" + (++i);
				else break;
			}
			while (true);
		}
		catch (Exception exc){}
		return sfname + ".png";
	}
}
