// Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder of old JDKs (removed in JDK 7). It writes
// through the JDK's javax.imageio JPEG writer; images with alpha are flattened onto white first,
// because that writer rejects alpha.
package com.sun.image.codec.jpeg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
	private final OutputStream out;

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	public void encode(BufferedImage image) throws IOException {
		encode(image, null);
	}

	public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
		BufferedImage rgb = image;
		// Alpha images are flattened onto white here, unlike the old JDK codec, which wrote them
		// as four-channel JPEGs that most readers show with wrong colours.
		if (image.getColorModel().hasAlpha() || image.getType() == BufferedImage.TYPE_BYTE_INDEXED
				|| image.getType() == BufferedImage.TYPE_CUSTOM) {
			rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext()) {
			throw new IOException("no JPEG writer");
		}
		ImageWriter writer = writers.next();
		ImageWriteParam wp = writer.getDefaultWriteParam();
		if (param != null) {
			wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			wp.setCompressionQuality(param.getQuality());
		}
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(rgb, null, null), wp);
		} finally {
			ios.flush();
			writer.dispose();
		}
	}
}
