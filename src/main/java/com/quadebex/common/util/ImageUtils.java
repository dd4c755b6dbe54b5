package com.quadebex.common.util;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public final class ImageUtils {

	private ImageUtils() {
	}

	/** Reads the image at a URL (scheme://...) or a file path; fails with IOException. */
	public static Image loadImage(String src) throws IOException {
		if (src == null || src.trim().length() == 0) {
			throw new IOException("no image source");
		}
		Image img = src.indexOf("://") > 0 || src.startsWith("file:") ? ImageIO.read(new URL(src)) : ImageIO.read(new File(src));
		if (img == null) {
			throw new IOException("unreadable image: " + src);
		}
		return img;
	}
}
