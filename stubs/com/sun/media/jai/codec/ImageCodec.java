// Stand-in for com.sun.media.jai.codec.ImageCodec of the old JAI codec library (no served
// artifact). The encoders it makes write through the JDK's javax.imageio writers.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public abstract class ImageCodec {

	/** An encoder for the format name ("PNG", "JPEG", "BMP", "GIF", "TIFF") writing to out. */
	public static ImageEncoder createImageEncoder(String name, OutputStream out, ImageEncodeParam param) {
		final String format = name.toLowerCase();
		return image -> {
			if (!ImageIO.write(image, format, out)) {
				throw new IOException("no writer for " + format);
			}
		};
	}
}
