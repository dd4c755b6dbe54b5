/*
 * An immutable set of values for one chart title: its box, visibility, font, border line,
 * background, expression text with horizontal alignment, and the DataContext that goes with it.
 * The constructor sets every field once and there are no setters, so values change only by
 * building a new instance.
 */
package app.report;

import java.awt.Color;

/**
 * A chart title as concrete values (the form TitleInfo registers in and rebuilds from the context).
 */
public class TitleValues
{
	/**
	 * The title box in the same integer units the caller passes to the constructor.
	 */
	private final int x, y, width, height;
	private final boolean visible;
	private final String fontName;
	private final int fontSize, fontStyle;
	private final Color fontColor;
	/**
	 * The border line is described by width, colour and a style code, kept as given.
	 */
	private final int lineWidth;
	private final Color lineColor;
	private final int lineStyle;
	private final Color backgroundColor;
	/**
	 * The transparent flag and backgroundColor are stored independently; neither is derived from
	 * the other.
	 */
	private final boolean transparent;
	private final String expression;
	/**
	 * The horizontal alignment is an integer code that is passed through unchanged.
	 */
	private final int halign;
	private final DataContext dataContext;

	/**
	 * Arguments are stored exactly as given, without checks, so null colours, font name,
	 * expression or context stay null in the getters.
	 */
	public TitleValues(int x, int y, int width, int height, boolean visible, String fontName, int fontSize, int fontStyle,
		Color fontColor, int lineWidth, Color lineColor, int lineStyle, Color backgroundColor, boolean transparent,
		String expression, int halign, DataContext dataContext)
	{
		this.x = x; this.y = y; this.width = width; this.height = height; this.visible = visible;
		this.fontName = fontName; this.fontSize = fontSize; this.fontStyle = fontStyle; this.fontColor = fontColor;
		this.lineWidth = lineWidth; this.lineColor = lineColor; this.lineStyle = lineStyle;
		this.backgroundColor = backgroundColor; this.transparent = transparent; this.expression = expression;
		this.halign = halign; this.dataContext = dataContext;
	}

	public final int getX(){return this.x;}
	public final int getY(){return this.y;}
	public final int getWidth(){return this.width;}
	public final int getHeight(){return this.height;}
	public final boolean isVisible(){return this.visible;}
	public final String getFontName(){return this.fontName;}
	public final int getFontSize(){return this.fontSize;}
	public final int getFontStyle(){return this.fontStyle;}
	public final Color getFontColor(){return this.fontColor;}
	public final int getLineWidth(){return this.lineWidth;}
	public final Color getLineColor(){return this.lineColor;}
	public final int getLineStyle(){return this.lineStyle;}
	public final Color getBackgroundColor(){return this.backgroundColor;}
	public final boolean isTransparent(){return this.transparent;}
	public final String getExpression(){return this.expression;}
	public final int getHalign(){return this.halign;}
	public final DataContext getDataContext(){return this.dataContext;}
}
