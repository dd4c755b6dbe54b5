// Stand-in for tiff.TiffEncoder, an outside TIFF encoder (no served artifact). It writes one
// multi-page TIFF through the JDK's own javax.imageio TIFF writer (Java 9+). compression takes the
// TIFF tag values (BaselineTIFFTagSet.COMPRESSION_*): none, CCITT T.4 (Group 3 2D), CCITT T.6 (Group 4),
// JPEG, PackBits.
package tiff;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class TiffEncoder {

	private TiffEncoder() {
	}

	public static void save(List<BufferedImage> pages, OutputStream out, int compression, int dpi) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
		if (!writers.hasNext()) {
			throw new IOException("no TIFF writer");
		}
		ImageWriter writer = writers.next();
		String type = null;
		boolean binary = false;
		boolean rgb = false;
		switch (compression) {
		case BaselineTIFFTagSet.COMPRESSION_CCITT_T_4:
			type = "CCITT T.4";
			binary = true;
			break;
		case BaselineTIFFTagSet.COMPRESSION_CCITT_T_6:
			type = "CCITT T.6";
			binary = true;
			break;
		case BaselineTIFFTagSet.COMPRESSION_JPEG:
			type = "JPEG";
			rgb = true;
			break;
		case BaselineTIFFTagSet.COMPRESSION_PACKBITS:
			type = "PackBits";
			break;
		default:
			type = null;
		}
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (BufferedImage page : pages) {
				BufferedImage img = binary ? convert(page, BufferedImage.TYPE_BYTE_BINARY)
						: rgb ? convert(page, BufferedImage.TYPE_INT_RGB) : page;
				ImageWriteParam param = writer.getDefaultWriteParam();
				if (type != null) {
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionType(type);
				} else {
					param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
				}
				IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param);
				if (dpi > 0) {
					TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
					BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
					long[][] res = new long[][] { { dpi, 1 } };
					dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, res));
					dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, res));
					dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
							BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
					meta = dir.getAsMetadata();
				}
				writer.writeToSequence(new IIOImage(img, null, meta), param);
			}
			writer.endWriteSequence();
		} finally {
			ios.flush();
			writer.dispose();
		}
	}

	private static BufferedImage convert(BufferedImage src, int type) {
		if (src.getType() == type) {
			return src;
		}
		BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), type);
		Graphics2D g = dst.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, src.getWidth(), src.getHeight());
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}
}
