package html.layout;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Multi-language font fallback: each language (an upper-case key such as "KO") has a font name
 * and Unicode ranges. A character inside a registered range is drawn with its language's font;
 * any other character the current font lacks is drawn with the first registered font that has it.
 */
public class FontFallbackResolver {

	/** language -> font name */
	private final Hashtable fontNames = new Hashtable();
	/** languages in the order their fonts were registered */
	private final ArrayList languages = new ArrayList();
	/** registered ranges, in registration order */
	private final ArrayList ranges = new ArrayList();
	/** font name -> Font at size 12, for glyph checks */
	private final Hashtable fontCache = new Hashtable();

	private static final class Range {
		final String language;
		final char start;
		final char end;

		Range(String language, char start, char end) {
			this.language = language;
			this.start = start <= end ? start : end;
			this.end = start <= end ? end : start;
		}

		boolean contains(char c) {
			return c >= start && c <= end;
		}
	}

	public FontFallbackResolver() {
	}

	/** Sets the font used for a language (a later call replaces the earlier name). */
	public synchronized void addFontName(String language, String fontName) {
		if (language == null || fontName == null) return;
		if (!fontNames.containsKey(language)) languages.add(language);
		fontNames.put(language, fontName);
	}

	/** Adds a Unicode range (both ends inclusive) to a language. */
	public synchronized void addUnicodeRange(String language, char start, char end) {
		if (language == null) return;
		ranges.add(new Range(language, start, end));
	}

	/**
	 * False when the character lies in a registered range whose language font is not this font,
	 * or when the font has no glyph for it. Control characters always count as displayable.
	 */
	public synchronized boolean canDisplay(Font font, char c) {
		if (c < ' ') return true;
		String rangeFont = rangeFontName(c);
		if (rangeFont != null && font != null && !sameFont(font, rangeFont)) return false;
		return font == null || font.canDisplay(c);
	}

	/**
	 * The font name to draw the character with: the font of the language whose range holds it,
	 * else the first registered font that has the glyph, else "".
	 */
	public synchronized String fallbackFontName(char c) {
		String rangeFont = rangeFontName(c);
		if (rangeFont != null) return rangeFont;
		for (Iterator it = languages.iterator(); it.hasNext();) {
			String name = (String) fontNames.get(it.next());
			if (name != null && fontFor(name).canDisplay(c)) return name;
		}
		return "";
	}

	private String rangeFontName(char c) {
		for (int i = 0; i < ranges.size(); i++) {
			Range r = (Range) ranges.get(i);
			if (r.contains(c)) {
				String name = (String) fontNames.get(r.language);
				if (name != null && !"".equals(name)) return name;
			}
		}
		return null;
	}

	private Font fontFor(String name) {
		Font f = (Font) fontCache.get(name);
		if (f == null) {
			f = new Font(name, Font.PLAIN, 12);
			fontCache.put(name, f);
		}
		return f;
	}

	private static boolean sameFont(Font font, String name) {
		return name.equalsIgnoreCase(font.getName()) || name.equalsIgnoreCase(font.getFamily())
				|| name.equalsIgnoreCase(font.getFontName());
	}
}
