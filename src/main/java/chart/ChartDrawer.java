package chart;

import app.report.ChartItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Draws a chart component's series with JFreeChart: BAR, LINE, AREA (category charts, one
 * series per named value list) and PIE (the first series over the categories).
 */
public class ChartDrawer
{
	private final ChartItem chart;

	public ChartDrawer(ChartItem chart){this.chart = chart;}

	/** The chart has no background of its own (white is keyed out by the HTML writers). */
	public final boolean isTransparent(){return this.chart.isTransparent();}

	public final JFreeChart createChart()
	{
		String title = this.chart.getTitleText();
		if (title != null && title.length() == 0) title = null;
		JFreeChart jc;
		if (this.chart.getChartType() == ChartItem.PIE)
		{
			DefaultPieDataset ds = new DefaultPieDataset();
			double[] v = this.chart.getSeriesCount() > 0 ? this.chart.getSeriesValues(0) : new double[0];
			for (int i = 0; i < this.chart.getCategoryCount() && i < v.length; i++) ds.setValue(this.chart.getCategory(i), v[i]);
			jc = ChartFactory.createPieChart(title, ds, this.chart.getSeriesCount() > 1, false, false);
		}
		else
		{
			DefaultCategoryDataset ds = new DefaultCategoryDataset();
			for (int s = 0; s < this.chart.getSeriesCount(); s++)
			{
				double[] v = this.chart.getSeriesValues(s);
				for (int i = 0; i < this.chart.getCategoryCount() && i < v.length; i++)
					ds.addValue(v[i], this.chart.getSeriesName(s), this.chart.getCategory(i));
			}
			boolean legend = this.chart.getSeriesCount() > 1;
			if (this.chart.getChartType() == ChartItem.LINE)
				jc = ChartFactory.createLineChart(title, null, null, ds, PlotOrientation.VERTICAL, legend, false, false);
			else if (this.chart.getChartType() == ChartItem.AREA)
				jc = ChartFactory.createAreaChart(title, null, null, ds, PlotOrientation.VERTICAL, legend, false, false);
			else
			{
				jc = ChartFactory.createBarChart(title, null, null, ds, PlotOrientation.VERTICAL, legend, false, false);
				// flat bars: a page is printed, not lit
				BarRenderer r = (BarRenderer)jc.getCategoryPlot().getRenderer();
				r.setBarPainter(new StandardBarPainter());
				r.setShadowVisible(false);
			}
		}
		if (isTransparent()) jc.setBackgroundPaint(Color.white);
		return jc;
	}

	/** Paints the chart with its top-left at (x,y), every coordinate multiplied by scale. */
	public final void draw(Graphics g, int x, int y, double scale)
	{
		Graphics2D g2 = (Graphics2D)g;
		AffineTransform old = g2.getTransform();
		try
		{
			g2.translate(x, y);
			g2.scale(scale, scale);
			createChart().draw(g2, new Rectangle2D.Double(0, 0, this.chart.getWidth(), this.chart.getHeight()));
		}
		finally
		{
			g2.setTransform(old);
		}
	}
}
