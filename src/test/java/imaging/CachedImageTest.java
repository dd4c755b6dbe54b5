/*
 * Checks that CachedImage, given a toolkit image still decoding from PNG bytes in the background,
 * returns PNG data holding the whole picture.
 */
package imaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** XLSX export: pictures recorded for a spreadsheet page are kept as PNG. */
class CachedImageTest {

	@Test
	void aPictureStillLoadingIsKeptWhole() throws Exception {
		BufferedImage source = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		// A blue pixel at the last column and row (29, 19) shows whether the picture was kept to
		// its final pixel.
		source.setRGB(29, 19, Color.blue.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(source, "png", png);
		// A toolkit image loads in the background.
		CachedImage cached = new CachedImage("p", 0, 0, 30, 20, Toolkit.getDefaultToolkit().createImage(png.toByteArray()));
		// Reading the returned bytes back with ImageIO lets size and corner pixel be compared with
		// the source.
		BufferedImage kept = ImageIO.read(new ByteArrayInputStream(cached.getPngData()));
		assertEquals(30, kept.getWidth());
		assertEquals(20, kept.getHeight());
		assertEquals(source.getRGB(29, 19), kept.getRGB(29, 19));
	}
}
