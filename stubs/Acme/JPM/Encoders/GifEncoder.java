// Stand-in for Acme.JPM.Encoders.GifEncoder (ACME Labs' GIF encoder, no served artifact). Like
// ACME's, encode() throws IOException when the image has more than 256 colours; otherwise the image
// is written as an indexed GIF through the JDK's javax.imageio GIF writer.
package Acme.JPM.Encoders;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class GifEncoder {
	private final Image image;
	private final OutputStream out;

	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException {
		BufferedImage src = toBuffered(image);
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = src.getRGB(0, 0, w, h, null, 0, w);
		HashMap<Integer, Integer> colours = new HashMap<>();
		for (int p : pixels) {
			// Alpha is masked off here and toBuffered draws onto RGB, so transparent pixels keep
			// their colour; ACME's encoder instead writes such pixels as a transparent GIF index.
			int rgb = p & 0xFFFFFF;
			if (!colours.containsKey(rgb)) {
				if (colours.size() == 256) {
					throw new IOException("too many colors for a GIF");
				}
				colours.put(rgb, colours.size());
			}
		}
		int n = Math.max(2, colours.size());
		byte[] r = new byte[n], g = new byte[n], b = new byte[n];
		for (java.util.Map.Entry<Integer, Integer> e : colours.entrySet()) {
			int rgb = e.getKey();
			int i = e.getValue();
			r[i] = (byte) (rgb >> 16);
			g[i] = (byte) (rgb >> 8);
			b[i] = (byte) rgb;
		}
		IndexColorModel cm = new IndexColorModel(8, n, r, g, b);
		BufferedImage indexed = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
		byte[] data = new byte[w * h];
		for (int i = 0; i < pixels.length; i++) {
			data[i] = (byte) (int) colours.get(pixels[i] & 0xFFFFFF);
		}
		indexed.getRaster().setDataElements(0, 0, w, h, data);
		if (!ImageIO.write(indexed, "gif", out)) {
			throw new IOException("no GIF writer");
		}
		out.flush();
	}

	private static BufferedImage toBuffered(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bi.createGraphics();
		g2.drawImage(img, 0, 0, null);
		g2.dispose();
		return bi;
	}
}
