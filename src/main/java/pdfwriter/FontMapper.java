package pdfwriter;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Maps AWT fonts to PDF fonts (OpenPDF DefaultFontMapper) from the font files of the directories
 * added. TrueType/OpenType fonts are embedded with Identity-H encoding, so any script (Hangul
 * included) is written. Java's logical fonts (Dialog, SansSerif, Serif, Monospaced, DialogInput)
 * are mapped to a registered font of the same kind, so the PDF text has the widths the layout
 * measured with; without a registered font the standard PDF fonts are used. Characters the
 * mapped font has no glyph for (Hangul in a Latin face) are drawn in a registered font that has
 * them (fallbackFont, used by MeasuredGraphics), Korean faces first.
 */
public class FontMapper extends DefaultFontMapper {

	/** Faces tried for the logical fonts, most likely first. */
	private static final String[] SANS = { "DejaVu Sans", "Liberation Sans", "Arial", "NanumGothic", "Noto Sans", "Helvetica" };
	private static final String[] SERIF = { "DejaVu Serif", "Liberation Serif", "Times New Roman", "NanumMyeongjo", "Noto Serif" };
	private static final String[] MONO = { "DejaVu Sans Mono", "Liberation Mono", "Courier New", "NanumGothicCoding", "Noto Sans Mono" };

	/** Font directories of the platforms, used when the directories given hold no font. */
	private static final String[] SYSTEM_DIRS = { "/usr/share/fonts", "/usr/local/share/fonts", "C:\\Windows\\Fonts",
			"/Library/Fonts", "/System/Library/Fonts" };

	/** Faces tried first for characters the mapped font lacks. */
	private static final String[] FALLBACK_FACES = { "NanumGothic", "NanumBarunGothic", "Malgun Gothic", "Gulim", "Dotum",
			"Noto Sans CJK KR", "Noto Sans KR", "UnDotum", "Baekmuk Gulim", "NanumMyeongjo", "Batang" };

	/** Registered font name by character (null value: no registered font has it). */
	private final HashMap fallbackByChar = new HashMap();
	/** AWT fonts read from the registered font files, by file. */
	private final HashMap awtFonts = new HashMap();

	public FontMapper() {
		super();
	}

	private BaseFont baseFont(String registered) {
		BaseFontParameters p = getBaseFontParameters(registered);
		if (p == null) {
			return null;
		}
		try {
			return BaseFont.createFont(p.fontName, p.encoding, p.embedded, p.cached, p.ttfAfm, p.pfb);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A font of font's style and size for drawing text in a registered font that has a glyph for
	 * each of its characters (spaces aside), or null when there is none.
	 */
	public synchronized Font fallbackFont(Font font, String text) {
		String found = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			Character key = Character.valueOf(c);
			if (!fallbackByChar.containsKey(key)) {
				fallbackByChar.put(key, findFace(c));
			}
			String face = (String) fallbackByChar.get(key);
			if (face == null) {
				return null;
			}
			if (found == null) {
				found = face;
			} else if (!found.equals(face)) {
				BaseFont bf = baseFont(found);
				if (bf == null || !bf.charExists(c)) {
					return null;
				}
			}
		}
		if (found == null) {
			return null;
		}
		if (font.isBold() && getBaseFontParameters(found + " Bold") != null) {
			found = found + " Bold";
		}
		// the font read from the registered file: its name maps back to that file
		Font awt = awtFont(getBaseFontParameters(found).fontName);
		return awt == null ? null : awt.deriveFont(font.getSize2D());
	}

	private Font awtFont(String fontName) {
		String path = fontName.indexOf(".ttc,") > 0 ? fontName.substring(0, fontName.indexOf(".ttc,") + 4) : fontName;
		if (!awtFonts.containsKey(path)) {
			Font f = null;
			try {
				f = Font.createFont(Font.TRUETYPE_FONT, new File(path));
			} catch (Exception e) {
				f = null;
			}
			awtFonts.put(path, f);
		}
		return (Font) awtFonts.get(path);
	}

	private String findFace(char c) {
		List names = new ArrayList();
		for (int i = 0; i < FALLBACK_FACES.length; i++) {
			names.add(FALLBACK_FACES[i]);
		}
		List registered = new ArrayList(getMapper().keySet());
		Collections.sort(registered);
		names.addAll(registered);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			BaseFont bf = baseFont(name);
			if (bf != null && bf.charExists(c)) {
				return name;
			}
		}
		return null;
	}

	/**
	 * Registers every font file under dir. Several directories may be given, separated by the
	 * platform's path separator. When they register no font (none given, missing or empty), the
	 * platform's font directories are registered instead.
	 */
	public void addFontPath(String dir) {
		int count = 0;
		if (dir != null && dir.length() > 0) {
			String[] dirs = dir.split(java.util.regex.Pattern.quote(File.pathSeparator));
			for (int i = 0; i < dirs.length; i++) {
				if (dirs[i].length() > 0 && new File(dirs[i]).isDirectory()) {
					count += insertDirectory(dirs[i]);
				}
			}
		}
		if (count == 0 && getMapper().isEmpty()) {
			for (int i = 0; i < SYSTEM_DIRS.length; i++) {
				insertTree(new File(SYSTEM_DIRS[i]), 0);
			}
		}
	}

	private void insertTree(File dir, int depth) {
		if (!dir.isDirectory() || depth > 4) {
			return;
		}
		insertDirectory(dir.getPath());
		File[] subs = dir.listFiles();
		if (subs == null) {
			return;
		}
		for (int i = 0; i < subs.length; i++) {
			if (subs[i].isDirectory()) {
				insertTree(subs[i], depth + 1);
			}
		}
	}

	/**
	 * The registered font of that name; a logical font name ("SansSerif.bold") gives a registered
	 * face of its kind and style.
	 */
	@Override
	public BaseFontParameters getBaseFontParameters(String name) {
		BaseFontParameters p = super.getBaseFontParameters(name);
		if (p == null && name != null) {
			p = logical(name);
		}
		if (p != null && p.fontName != null) {
			String file = p.fontName.toLowerCase();
			if (file.endsWith(".ttf") || file.endsWith(".otf") || file.indexOf(".ttc,") > 0) {
				p.encoding = BaseFont.IDENTITY_H;
			}
		}
		return p;
	}

	private BaseFontParameters logical(String name) {
		int dot = name.indexOf('.');
		String family = (dot < 0 ? name : name.substring(0, dot)).toLowerCase();
		String style = dot < 0 ? "plain" : name.substring(dot + 1).toLowerCase();
		String[] faces;
		if (family.equals("dialog") || family.equals("sansserif")) {
			faces = SANS;
		} else if (family.equals("serif")) {
			faces = SERIF;
		} else if (family.equals("monospaced") || family.equals("dialoginput")) {
			faces = MONO;
		} else {
			return null;
		}
		String[] suffixes;
		if (style.equals("bold")) {
			suffixes = new String[] { " Bold" };
		} else if (style.equals("italic")) {
			suffixes = new String[] { " Oblique", " Italic" };
		} else if (style.equals("bolditalic")) {
			suffixes = new String[] { " Bold Oblique", " Bold Italic" };
		} else {
			suffixes = new String[] { "", " Regular", " Book" };
		}
		for (int i = 0; i < faces.length; i++) {
			for (int j = 0; j < suffixes.length; j++) {
				BaseFontParameters p = super.getBaseFontParameters(faces[i] + suffixes[j]);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
