package app.report;

import java.awt.Color;
import java.awt.Font;

/**
 * One style run of a text item: the characters startIndex..endIndex (inclusive) and the style
 * values that differ from the owning TextStyleList's defaults. Unset markers: fontName "",
 * fontStyle/fontSize -1, fontColor null. The *Code getters give -1 when the value is the list
 * default (or not set), else 0/1.
 */
public class TextStyleSpan
{
	public int startIndex;
	public int endIndex;
	public String fontName = "";
	public int fontStyle = -1;
	public int fontSize = -1;
	public boolean underlined;
	public boolean strike;
	public Color fontColor;
	public Color highlight;
	public boolean noHighlight = true;
	public boolean superscript;
	public boolean subscript;
	/** Cell background of the run (HTML import); transparent when no background is painted. */
	public boolean transparent = true;
	public Color background;

	private TextStyleList owner;

	public TextStyleSpan(int startIndex, int endIndex)
	{
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	TextStyleSpan(TextStyleList owner, int startIndex, int endIndex)
	{
		this(startIndex, endIndex);
		this.owner = owner;
		if (owner != null)
		{
			this.underlined = owner.defaultUnderlined;
			this.strike = owner.defaultStrike;
			this.superscript = owner.defaultSuperscript;
			this.subscript = owner.defaultSubscript;
			this.transparent = owner.defaultTransparent;
			this.background = owner.defaultBackground;
		}
	}

	final void setOwner(TextStyleList owner){this.owner = owner;}

	public final int getHighlightCode(){return (this.noHighlight || this.highlight == null) ? -1 : 1;}
	public final int getSuperscriptCode()
	{
		if (this.owner != null && this.superscript == this.owner.defaultSuperscript) return -1;
		return this.superscript ? 1 : 0;
	}
	public final int getSubscriptCode()
	{
		if (this.owner != null && this.subscript == this.owner.defaultSubscript) return -1;
		return this.subscript ? 1 : 0;
	}
	/** Underline as a code: -1 = the list default, else 0/1. */
	public final int getUnderline()
	{
		if (this.owner != null && this.underlined == this.owner.defaultUnderlined) return -1;
		return this.underlined ? 1 : 0;
	}
	/** Strike-through as a code: -1 = the list default, else 0/1. */
	public final int getStrikeThrough()
	{
		if (this.owner != null && this.strike == this.owner.defaultStrike) return -1;
		return this.strike ? 1 : 0;
	}
	/** True when the run sets a font name, style or size of its own. */
	public final boolean hasFont()
	{
		return (this.fontName != null && this.fontName.length() > 0) || this.fontStyle != -1 || this.fontSize != -1;
	}
	/** The run's font, with unset parts taken from the list defaults. */
	public final Font getFont()
	{
		String name = (this.fontName != null && this.fontName.length() > 0) ? this.fontName
			: (this.owner != null && this.owner.defaultFontName != null ? this.owner.defaultFontName : "Dialog");
		int style = this.fontStyle != -1 ? this.fontStyle : (this.owner != null ? Math.max(0, this.owner.defaultFontStyle) : 0);
		int size = this.fontSize != -1 ? this.fontSize : (this.owner != null && this.owner.defaultFontSize > 0 ? this.owner.defaultFontSize : 10);
		return new Font(name, style, size);
	}

	/** Same style (positions not compared): adjacent equal runs may be merged. */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TextStyleSpan)) return false;
		TextStyleSpan s = (TextStyleSpan)o;
		return eq(this.fontName, s.fontName) && this.fontStyle == s.fontStyle && this.fontSize == s.fontSize
			&& this.underlined == s.underlined && this.strike == s.strike && eq(this.fontColor, s.fontColor)
			&& this.noHighlight == s.noHighlight && eq(this.highlight, s.highlight)
			&& this.superscript == s.superscript && this.subscript == s.subscript
			&& this.transparent == s.transparent && eq(this.background, s.background);
	}
	@Override
	public int hashCode(){return (this.fontName == null ? 0 : this.fontName.hashCode()) * 31 + this.fontStyle * 7 + this.fontSize;}
	private static boolean eq(Object a, Object b){return a == null ? b == null : a.equals(b);}
}
