/*
 * Carries the resolved settings of one chart reference line or band: type, visibility, border
 * width, colour and style, a value expression, font and font colour, another expression and the
 * data context it is evaluated in. All of these are fixed in the constructor; only the start and
 * end expressions can change afterwards, and they begin as "".
 */
package app.report;

import java.awt.Color;

/**
 * A chart reference line or band (VerticalLine) as concrete values.
 */
public class RectangleModel
{
	private final int type;
	private final boolean visible;
	private final int borderWidth;
	private final Color borderColor;
	private final int borderStyle;
	private final String valueExpr;
	private final String fontName;
	private final int fontSize, fontStyle;
	private final Color fontColor;
	private final String expr;
	private final DataContext dataContext;
	/**
	 * Set after construction through their setters; they read as "" until then.
	 */
	private String startExpr = "";
	private String endExpr = "";

	/**
	 * Takes its arguments as given, with no null checks, so the getters return whatever was
	 * passed, null included.
	 */
	public RectangleModel(int type, boolean visible, int borderWidth, Color borderColor, int borderStyle, String valueExpr,
		String fontName, int fontSize, int fontStyle, Color fontColor, String expr, DataContext dataContext)
	{
		this.type = type; this.visible = visible; this.borderWidth = borderWidth; this.borderColor = borderColor;
		this.borderStyle = borderStyle; this.valueExpr = valueExpr; this.fontName = fontName; this.fontSize = fontSize;
		this.fontStyle = fontStyle; this.fontColor = fontColor; this.expr = expr; this.dataContext = dataContext;
	}

	public final int getType(){return this.type;}
	public final boolean isVisible(){return this.visible;}
	public final int getBorderWidth(){return this.borderWidth;}
	public final Color getBorderColor(){return this.borderColor;}
	public final int getBorderStyle(){return this.borderStyle;}
	public final String getValueExpr(){return this.valueExpr;}
	public final String getFontName(){return this.fontName;}
	public final int getFontSize(){return this.fontSize;}
	public final int getFontStyle(){return this.fontStyle;}
	public final Color getFontColor(){return this.fontColor;}
	public final String getExpr(){return this.expr;}
	public final DataContext getDataContext(){return this.dataContext;}
	public final String getStartExpr(){return this.startExpr;}
	public final void setStartExpr(String s){this.startExpr = s;}
	public final String getEndExpr(){return this.endExpr;}
	public final void setEndExpr(String s){this.endExpr = s;}
}
