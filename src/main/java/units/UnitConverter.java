package units;

/**
 * Unit conversions of the report engine. Border widths are kept in points; toPoints gives the
 * CSS value the HTML writers print (width 1 prints 0.35pt, i.e. units * 25.4 / 72).
 */
public class UnitConverter
{
	private UnitConverter(){}

	public static double toPoints(short units){return units * 25.4 / 72.0;}
}
