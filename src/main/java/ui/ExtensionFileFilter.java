/*
 * A Swing FileFilter that lists every directory, so the user can still move between folders, and
 * only the files whose names end with the extension.
 */
package ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A save-dialog filter for one file extension (given with its dot, e.g. ".pdf").
 */
public class ExtensionFileFilter extends FileFilter {
	private final String extension;
	private final String description;

	public ExtensionFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public boolean accept(File f) {
		if (f == null) {
			return false;
		}
		if (f.isDirectory()) {
			return true;
		}
		// Both names are lower-cased, so "REPORT.PDF" passes a ".pdf" filter.
		return f.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description;
	}
}
