package document;

import java.awt.Color;
import java.awt.Font;

/**
 * Unit and colour conversions for the spreadsheet writer.
 */
public class PdfUtil {

	/** Colours every workbook knows without registering them. */
	static final Color[] STANDARD_COLORS = { Color.black, Color.white, Color.red, Color.green, Color.blue, Color.yellow,
			Color.magenta, Color.cyan };

	private PdfUtil() {
	}

	/** Points to inches (the unit of sheet margins). */
	public static double convertMargin(double points) {
		return points / 72.0;
	}

	/** True for null (no colour) and for the standard colours. */
	public static boolean isStandardColor(Color color) {
		if (color == null) return true;
		int rgb = color.getRGB() & 0xFFFFFF;
		for (int i = 0; i < STANDARD_COLORS.length; i++) {
			if ((STANDARD_COLORS[i].getRGB() & 0xFFFFFF) == rgb) return true;
		}
		return false;
	}

	/** The colour as 0xRRGGBB, or -1 for none. */
	public static int toColorIndex(Color color) {
		return color == null ? -1 : (color.getRGB() & 0xFFFFFF);
	}

	/** Points to column width units (1/256 of a character of about 5.25 points). */
	public static int convertWidth(int points) {
		return (int) Math.round(points / 5.25 * 256.0);
	}

	public static Font createFont(String name, int style, int size) {
		return new Font(name, style, size);
	}
}
