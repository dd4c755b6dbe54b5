package pdfwriter;

import com.lowagie.text.pdf.DefaultFontMapper;

import java.io.File;

/**
 * Maps AWT fonts to PDF fonts (OpenPDF DefaultFontMapper) from the font files of the directories
 * added.
 */
public class FontMapper extends DefaultFontMapper {

	public FontMapper() {
		super();
	}

	/**
	 * Registers every font file under dir. Several directories may be given, separated by the
	 * platform's path separator. A missing directory adds nothing.
	 */
	public void addFontPath(String dir) {
		if (dir == null || dir.length() == 0) {
			return;
		}
		String[] dirs = dir.split(java.util.regex.Pattern.quote(File.pathSeparator));
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i].length() > 0 && new File(dirs[i]).isDirectory()) {
				insertDirectory(dirs[i]);
			}
		}
	}
}
