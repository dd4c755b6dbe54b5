/*
 * Holds chart colour conditions as two lists read in parallel by the same index, where entry i
 * pairs condColors[i] with expressions[i].
 */
package app.report;

import java.util.Vector;

/**
 * Chart colour conditions as values: parallel lists of condition colours and expressions.
 */
public class ColorInfoValues
{
	private Vector condColors = new Vector();
	private Vector expressions = new Vector();

	public ColorInfoValues(){}

	/**
	 * The shorter list bounds the count, so with 3 colours and 2 expressions getSize is 2.
	 */
	public final int getSize(){return Math.min(this.condColors.size(), this.expressions.size());}
	public final String getCondColor(int i){return (String)this.condColors.get(i);}
	public final String getExpression(int i){return (String)this.expressions.get(i);}
	public final void setCondColors(Vector v){this.condColors = v == null ? new Vector() : v;}
	public final void setExpressions(Vector v){this.expressions = v == null ? new Vector() : v;}
}
