/*
 * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3.
 */
package app.util;

public class MathUtil
{
	public final static int round( double num)
	{
		if(num < 0)
			return (int)(num - 0.5D);
		return (int)(num + 0.5D);
	}
}
