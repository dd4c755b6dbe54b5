package app.report;

import java.awt.Color;
import java.util.Vector;

/**
 * The style runs of one text item, with the item-wide defaults the runs differ from.
 */
public class TextStyleList
{
	public String defaultFontName = "";
	public int defaultFontSize = -1;
	public int defaultFontStyle = -1;
	public Color defaultFontColor;
	public boolean defaultUnderlined;
	public boolean defaultStrike;
	public boolean defaultNoHighlight = true;
	public Color defaultHighlight;
	public boolean defaultSuperscript;
	public boolean defaultSubscript;
	public boolean defaultTransparent = true;
	public Color defaultBackground;

	private final Vector spans = new Vector();

	public TextStyleList(){}

	public final int getCount(){return this.spans.size();}
	public final Vector getSpans(){return this.spans;}
	/** A new span over start..end (inclusive) with unset markers and the list's flag defaults; not added. */
	public final TextStyleSpan createSpan(int start, int end){return new TextStyleSpan(this, start, end);}
	public final void addSpan(TextStyleSpan span)
	{
		span.setOwner(this);
		this.spans.add(span);
	}
}
