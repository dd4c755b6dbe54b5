// Stand-in for encoder.ImageEncoder2, an outside image encoder library (pixel grabber + PNG
// encoder) that is not published anywhere; this version does the same job over javax.imageio.
package encoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageEncoder2 {

	private final BufferedImage image;

	public ImageEncoder2(BufferedImage image) {
		this.image = image;
	}

	/** The ARGB pixels of the image, row by row. */
	public int[] grabPixels() {
		int w = image.getWidth();
		int h = image.getHeight();
		return image.getRGB(0, 0, w, h, null, 0, w);
	}

	/** PNG bytes of the given pixels (image-sized), or null when encoding fails. */
	public byte[] encode(int[] pixels) {
		int w = image.getWidth();
		int h = image.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		out.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(out, "PNG", bytes);
		} catch (IOException e) {
			return null;
		}
		return bytes.toByteArray();
	}
}
