/*
 * Models a chart on a report page and moves it between three forms: a JDOM element tree, handled
 * by writeXml and fromXml; a text Writer; and a UTF-8 stream whose writer returns the byte count.
 * The data is kept in three parallel Vectors: categories, series names, and series values as
 * double arrays at the same index as their names, filled by setRows or addSeries. The optional
 * title, category label, colour info and vertical lines are written before the data, and sub-items
 * after it. prefixIds renames the ids of the parts and of the sub-items.
 */
package app.report;

import chart.ChartDrawer;
import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

/**
 * A chart component of a page ("Chartcomponent"): its box, chart type, title, category label,
 * colour conditions, reference lines, the items drawn inside it (written as ChartItem) and the
 * chart's data: category names and named series of values.
 */
public class ChartItem extends ReportElement
{
	/**
	 * The chart type is stored as a plain int; fromXml falls back to BAR when the attribute is
	 * absent.
	 */
	public static final int BAR = 0;
	public static final int LINE = 1;
	public static final int PIE = 2;
	public static final int AREA = 3;

	private String id = "";
	private String name = "";
	private int left;
	private int top;
	private int width;
	private int height;
	private int chartType = BAR;
	private boolean transparent;
	private TitleInfo title;
	private CategoryLabel categoryLabel;
	private ColorInfoList colorInfo;
	private Vector verticalLines = new Vector();
	private ItemList items = new ItemList();
	private Vector categories = new Vector();
	/**
	 * seriesNames and seriesValues must stay the same length; addSeries always appends to both
	 * together.
	 */
	private Vector seriesNames = new Vector();
	private Vector seriesValues = new Vector();

	/**
	 * Used by fromXml, which then fills the fields directly.
	 */
	ChartItem(){super("UbiChartComponent");}

	public ChartItem(ReportContext context, String id, String name, int left, int top, int width, int height,
		int chartType, boolean transparent)
	{
		super("UbiChartComponent");
		setContext(context);
		// Null id and name become "", so head() and writeXml never write null.
		this.id = id == null ? "" : id;
		this.name = name == null ? "" : name;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.chartType = chartType;
		this.transparent = transparent;
	}

	//property accessors**********************************************
	public final String getId(){return this.id;}
	public final String getName(){return this.name;}
	public final int getLeft(){return this.left;}
	public final int getTop(){return this.top;}
	public final int getWidth(){return this.width;}
	public final int getHeight(){return this.height;}
	public final int getChartType(){return this.chartType;}
	public final boolean isTransparent(){return this.transparent;}
	/**
	 * Builds a new ChartDrawer on every call.
	 */
	public final ChartDrawer getDrawer(){return new ChartDrawer(this);}
	public final ItemList getItems(){return this.items;}
	public final void addItem(ReportItem item){this.items.add(item);}
	/** Text of the chart title ("" when none). */
	public final String getTitleText()
	{
		if (this.title == null) return "";
		// Any RuntimeException raised while reading the title gives "" instead of reaching the
		// caller.
		try{return this.title.toTitleData(null).getExpression();}catch (RuntimeException ex){return "";}
	}

	public final int getCategoryCount(){return this.categories.size();}
	public final String getCategory(int i){return (String)this.categories.get(i);}
	public final int getSeriesCount(){return this.seriesNames.size();}
	public final String getSeriesName(int i){return (String)this.seriesNames.get(i);}
	public final double[] getSeriesValues(int i){return (double[])this.seriesValues.get(i);}
	/**
	 * Categories and series from report rows: the category from column categoryColumn of each
	 * row, one series per value column (named by names[i], else the column number); cells that
	 * are not numbers count 0.
	 */
	public final void setRows(String[][] rows, int categoryColumn, int[] valueColumns, String[] names)
	{
		Vector cats = new Vector();
		// Indexed [series][row], so each series becomes one row-length array.
		double[][] v = new double[valueColumns.length][rows.length];
		for (int r = 0; r < rows.length; r++)
		{
			String[] row = rows[r];
			// A null row, a row too short, or a null cell gives the category "", so categories
			// stay aligned with the rows.
			cats.add(row != null && categoryColumn < row.length && row[categoryColumn] != null ? row[categoryColumn] : "");
			for (int s = 0; s < valueColumns.length; s++)
			{
				String cell = row != null && valueColumns[s] < row.length ? row[valueColumns[s]] : null;
				// Whitespace and commas are removed before parsing: " 1,234.5 " gives 1234.5, and
				// "n/a" gives 0.
				try{v[s][r] = cell == null ? 0 : Double.parseDouble(cell.trim().replace(",", ""));}
				catch (NumberFormatException ex){v[s][r] = 0;}
			}
		}
		// Replaces the earlier categories and series entirely rather than adding to them.
		this.categories = cats;
		this.seriesNames = new Vector();
		this.seriesValues = new Vector();
		// Name fallback: with valueColumns {2, 5} and names {"Sales"}, the series are named
		// "Sales" and "5".
		for (int s = 0; s < valueColumns.length; s++)
			addSeries(names != null && s < names.length ? names[s] : String.valueOf(valueColumns[s]), v[s]);
	}
	public final void addSeries(String name, double[] values)
	{
		this.seriesNames.add(name == null ? "" : name);
		// A null array is stored as an empty one, so getSeriesValues never returns null for an
		// added series.
		this.seriesValues.add(values == null ? new double[0] : values);
	}

	//serialization****************************************************
	@Override
	final boolean matches(ReportElement other){return false;}

	@Override
	final void writeXml(Element parent)
	{
		Element e = new Element("Chartcomponent"); parent.addContent(e);
		AttributeHelper.setString(e, "id", this.id);
		AttributeHelper.setString(e, "name", this.name);
		AttributeHelper.setInt(e, "left", this.left);
		AttributeHelper.setInt(e, "top", this.top);
		AttributeHelper.setInt(e, "width", this.width);
		AttributeHelper.setInt(e, "height", this.height);
		AttributeHelper.setInt(e, "charttype", this.chartType);
		AttributeHelper.setBoolean(e, "transparent", this.transparent);
		if (this.title != null) this.title.writeXml(e);
		if (this.categoryLabel != null) this.categoryLabel.writeXml(e);
		if (this.colorInfo != null) this.colorInfo.writeXml(e);
		// Child order is Title, Categorylabel, Colorinfo, Vline, Category, Series, then the
		// sub-items; fromXml looks children up by name.
		for (int i = 0; i < this.verticalLines.size(); i++) ((VerticalLine)this.verticalLines.get(i)).writeXml(e);
		for (int i = 0; i < this.categories.size(); i++)
		{
			Element c = new Element("Category"); e.addContent(c);
			c.setText(getCategory(i));
		}
		for (int i = 0; i < this.seriesNames.size(); i++)
		{
			Element s = new Element("Series"); e.addContent(s);
			AttributeHelper.setString(s, "name", getSeriesName(i));
			// Values are written as a comma-joined list, for example {1.0, 2.5} becomes "1.0,2.5".
			AttributeHelper.setString(s, "values", joinValues(getSeriesValues(i)));
		}
		// Sub-items go under an Item wrapper each; rename the wrapper to ChartItem.
		for (int i = 0; i < this.items.size(); i++)
		{
			Element holder = new Element("Holder");
			((ReportItem)this.items.get(i)).writeXml(holder);
			// The children are copied into a new list first, because detaching each one changes
			// the holder's own child list during the loop.
			List kids = new Vector(holder.getChildren());
			for (int k = 0; k < kids.size(); k++)
			{
				Element kid = (Element)kids.get(k);
				kid.detach();
				kid.setName("ChartItem");
				e.addContent(kid);
			}
		}
	}

	private String head()
	{
		// transparent is written as "1" or "0".
		return "<Chartcomponent id=\"" + esc(this.id) + "\" name=\"" + esc(this.name) + "\" left=\"" + this.left
			+ "\" top=\"" + this.top + "\" width=\"" + this.width + "\" height=\"" + this.height + "\" charttype=\""
			+ this.chartType + "\" transparent=\"" + (this.transparent ? "1" : "0") + "\">\n";
	}
	private String dataText()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.categories.size(); i++) sb.append("<Category>").append(esc(getCategory(i))).append("</Category>\n");
		for (int i = 0; i < this.seriesNames.size(); i++)
			sb.append("<Series name=\"").append(esc(getSeriesName(i))).append("\" values=\"").append(joinValues(getSeriesValues(i))).append("\" />\n");
		return sb.toString();
	}
	@Override
	final void writeText(Writer w) throws IOException
	{
		w.write(head());
		if (this.title != null) this.title.writeText(w);
		if (this.categoryLabel != null) this.categoryLabel.writeText(w);
		if (this.colorInfo != null) this.colorInfo.writeText(w);
		for (int i = 0; i < this.verticalLines.size(); i++) ((VerticalLine)this.verticalLines.get(i)).writeText(w);
		w.write(dataText());
		// The text form keeps the same order as writeXml: parts, then data, then sub-items.
		for (int i = 0; i < this.items.size(); i++) ((ReportItem)this.items.get(i)).writeXml(w, true);
		w.write("</Chartcomponent>\n");
	}
	@Override
	final long writeToStream(OutputStream os) throws IOException
	{
		// n adds up the bytes each part reports, so the method returns the total length written.
		long n = writeUtf8(os, head());
		if (this.title != null) n += this.title.writeToStream(os);
		if (this.categoryLabel != null) n += this.categoryLabel.writeToStream(os);
		if (this.colorInfo != null) n += this.colorInfo.writeToStream(os);
		for (int i = 0; i < this.verticalLines.size(); i++) n += ((VerticalLine)this.verticalLines.get(i)).writeToStream(os);
		n += writeUtf8(os, dataText());
		for (int i = 0; i < this.items.size(); i++) n += ((ReportItem)this.items.get(i)).writeXmlBytes(os, true);
		return n + writeUtf8(os, "</Chartcomponent>\n");
	}

	final void prefixIds(int n)
	{
		if (this.title != null) this.title.prefixIds(n);
		if (this.categoryLabel != null) this.categoryLabel.prefixIds(n);
		for (int i = 0; i < this.verticalLines.size(); i++) ((VerticalLine)this.verticalLines.get(i)).prefixIds(n);
		for (int i = 0; i < this.items.size(); i++)
		{
			ReportItem ri = (ReportItem)this.items.get(i);
			// Sub-items that refer to a line also get that line id prefixed, and each sub-item
			// takes this chart's context before its own prefixIds runs.
			if (ri instanceof LineRefItem) ((LineRefItem)ri).prefixLineId(n);
			ri.setContext(getContext());
			ri.prefixIds(n);
		}
	}

	static final ChartItem fromXml(Element e, ReportContext context)
	{
		ChartItem c = new ChartItem();
		c.setContext(context);
		c.id = AttributeHelper.getString(e, "id");
		c.name = AttributeHelper.getString(e, "name");
		// Missing geometry attributes default to 0.
		c.left = AttributeHelper.getIntOrDefault(e, "left", 0);
		c.top = AttributeHelper.getIntOrDefault(e, "top", 0);
		c.width = AttributeHelper.getIntOrDefault(e, "width", 0);
		c.height = AttributeHelper.getIntOrDefault(e, "height", 0);
		c.chartType = AttributeHelper.getIntOrDefault(e, "charttype", BAR);
		c.transparent = AttributeHelper.getBoolean(e, "transparent");
		// The chart element itself is passed, not the child, so each part's reader finds its own
		// child element.
		if (e.getChild("Title") != null) c.title = TitleInfo.fromXml(e, context);
		if (e.getChild("Categorylabel") != null) c.categoryLabel = CategoryLabel.fromElement(e, context);
		if (e.getChild("Colorinfo") != null) c.colorInfo = ColorInfoList.fromXml(e, context);
		List l = e.getChildren("Vline");
		for (int i = 0; i < l.size(); i++) c.verticalLines.add(VerticalLine.fromElement((Element)l.get(i), context));
		l = e.getChildren("Category");
		for (int i = 0; i < l.size(); i++) c.categories.add(((Element)l.get(i)).getText());
		l = e.getChildren("Series");
		for (int i = 0; i < l.size(); i++)
		{
			Element s = (Element)l.get(i);
			c.addSeries(AttributeHelper.getString(s, "name"), splitValues(AttributeHelper.getString(s, "values")));
		}
		l = e.getChildren("ChartItem");
		// Each ChartItem element is read back through ReportItem.fromXml with the same context.
		for (int i = 0; i < l.size(); i++) c.items.add(ReportItem.fromXml((Element)l.get(i), context));
		return c;
	}

	private static String joinValues(double[] v)
	{
		StringBuffer sb = new StringBuffer();
		// An empty array gives "", which splitValues turns back into an empty array.
		for (int i = 0; i < v.length; i++){if (i > 0) sb.append(','); sb.append(v[i]);}
		return sb.toString();
	}
	private static double[] splitValues(String s)
	{
		// Null or blank text gives an empty array rather than one zero.
		if (s == null || s.trim().length() == 0) return new double[0];
		String[] p = s.split(",");
		double[] v = new double[p.length];
		for (int i = 0; i < p.length; i++)
		{
			// Parts that do not parse become 0: "1,x,3" gives {1.0, 0.0, 3.0}.
			try{v[i] = Double.parseDouble(p[i].trim());}catch (NumberFormatException ex){v[i] = 0;}
		}
		return v;
	}
}
