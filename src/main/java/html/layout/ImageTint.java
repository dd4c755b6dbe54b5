package html.layout;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Makes one colour of an image transparent (a chart's white background, for instance).
 */
public class ImageTint {

	private ImageTint() {
	}

	/**
	 * Returns a new ARGB image equal to src in which every pixel of the key colour is fully
	 * transparent.
	 */
	public static BufferedImage apply(BufferedImage src, Color key) {
		if (src == null) return null;
		int w = src.getWidth();
		int h = src.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int keyRgb = key == null ? 0xFFFFFF : (key.getRGB() & 0xFFFFFF);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = src.getRGB(x, y);
				if ((argb & 0xFFFFFF) == keyRgb) {
					out.setRGB(x, y, argb & 0xFFFFFF);
				} else {
					out.setRGB(x, y, argb);
				}
			}
		}
		return out;
	}
}
