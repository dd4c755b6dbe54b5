/*
 * Carries the resolved values of one chart category label: font, colours, border, background,
 * format and expression, plus the DataContext they belong to. All fields are final and set in the
 * one constructor, so values can only be read back through the getters.
 */
package app.report;

import java.awt.Color;

/**
 * A chart category label as concrete values.
 */
public class CategoryLabelModel
{
	private final boolean visible;
	private final String fontName;
	private final int fontSize, fontStyle;
	private final Color color;
	private final int borderWidth;
	private final Color borderColor;
	private final int borderStyle;
	private final Color backgroundColor;
	private final boolean transparent;
	private final String format;
	private final String expression;
	private final DataContext dataContext;

	/**
	 * No argument is checked or defaulted; nulls are stored and returned exactly as given.
	 */
	public CategoryLabelModel(boolean visible, String fontName, int fontSize, int fontStyle, Color color,
		int borderWidth, Color borderColor, int borderStyle, Color backgroundColor, boolean transparent,
		String format, String expression, DataContext dataContext)
	{
		this.visible = visible; this.fontName = fontName; this.fontSize = fontSize; this.fontStyle = fontStyle;
		this.color = color; this.borderWidth = borderWidth; this.borderColor = borderColor; this.borderStyle = borderStyle;
		this.backgroundColor = backgroundColor; this.transparent = transparent; this.format = format;
		this.expression = expression; this.dataContext = dataContext;
	}

	public final boolean isVisible(){return this.visible;}
	public final String getFontName(){return this.fontName;}
	public final int getFontSize(){return this.fontSize;}
	public final int getFontStyle(){return this.fontStyle;}
	/** The font colour. */
	public final Color getColor(){return this.color;}
	public final int getBorderWidth(){return this.borderWidth;}
	public final Color getBorderColor(){return this.borderColor;}
	public final int getBorderStyle(){return this.borderStyle;}
	public final Color getBackgroundColor(){return this.backgroundColor;}
	/**
	 * Kept apart from backgroundColor, so a label can carry a colour and still be marked
	 * transparent.
	 */
	public final boolean isTransparent(){return this.transparent;}
	public final String getFormat(){return this.format;}
	public final String getExpression(){return this.expression;}
	/**
	 * Returns the same DataContext reference that was passed to the constructor.
	 */
	public final DataContext getDataContext(){return this.dataContext;}
}
