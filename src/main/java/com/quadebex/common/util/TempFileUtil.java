package com.quadebex.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The viewer's temporary directory for a downloaded form and the fixed file names in it. */
public final class TempFileUtil {

	private TempFileUtil() {
	}

	/** A new empty directory under java.io.tmpdir. */
	public static String createTempDir() throws IOException {
		return Files.createTempDirectory("form").toFile().getAbsolutePath();
	}

	public static String downloadPath(String dir) {
		return dir + File.separator + "download.cache";
	}

	public static String inflatedPath(String dir) {
		return dir + File.separator + "inflated.cache";
	}

	public static String jrfPath(String dir) {
		return dir + File.separator + "form.jrf";
	}

	public static String commonXmlPath(String dir) {
		return dir + File.separator + "commonitem.xml";
	}
}
