/*
 * Holds one keyed, positioned rectangle in one of three forms: a value with priority and status,
 * an Image that is encoded to PNG bytes during construction, or an ImageSource kept as given. For
 * a toolkit image, encoding first blocks on a MediaTracker shared by all instances until its
 * pixels arrive. It then redraws the image into an ARGB BufferedImage so that ImageIO can write it
 * as PNG.
 */
package imaging;

import encoder.ImageEncoder2;

import source.ImageSource;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class CachedImage {


	/**
	 * Shared by every instance and always used with ID 0, so one wait covers every image
	 * registered under that ID at that moment.
	 */
	private static final MediaTracker tracker = new MediaTracker(new TrackerComponent());
	public String key;
	/**
	 * These defaults of -1 and 0 stay in place unless the value constructor sets them.
	 */
	public int priority = -1;
	public int status = 0;
	public int x, y, width, height;

	public String value;
	public Image image = null;
	/**
	 * Set only by the Image constructor; it is null for the other two, or when PNG writing fails.
	 */
	byte[] pngData = null;
	
	public ImageSource source = null;
	
	/**
	 * Builds a value entry; image, pngData and source stay null.
	 */
	public CachedImage(String key,int x, int y, int width, int height,int priority, int status, String  value) {
		super();
		this.key = key;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

		this.priority = priority;
		this.status = status;
		this.value = value;
	}

	/**
	 * Converts the image to a BufferedImage if needed and encodes it as PNG.
	 */
	private static byte[] encodePng(Image input) {
		byte[] result = null;
		BufferedImage bufferedImage = null;
		if (!(input instanceof BufferedImage)) {
			// A toolkit image may still be loading: its size is known and its pixels can be
			// drawn only once it is complete.
			track(input);
			bufferedImage = new BufferedImage(input.getWidth(null), input.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bufferedImage.createGraphics();
			g.drawImage(input, null, null);
		} else
			bufferedImage = (BufferedImage) input;

		if (bufferedImage instanceof BufferedImage) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				// If writing throws, the warning is printed and null is returned, so pngData ends
				// up null and the constructor does not fail.
				ImageIO.write(bufferedImage, "PNG", baos);
				result = baos.toByteArray();
			} catch (Exception ex) {
				System.out.println("Warning : " + ex.toString());
				ex.printStackTrace();
			} finally {
				try {
					if (baos != null)
						baos.close();
				} catch (Exception e1) {
				}
			}
		} else {
			ImageEncoder2 encoder = new ImageEncoder2(bufferedImage);
			result = encoder.encode(encoder.grabPixels());
		}
		return result;
	}
	public CachedImage(String key, int x, int y, int width, int height,
			Image image) {
		super();
		
		this.key = key;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.image = image;
		// Encoding runs here, so a null image throws NullPointerException.
		this.pngData = encodePng(image);
	}
	
	/**
	 * Leaves all image work to the source; pngData stays null.
	 */
	public CachedImage(String key, int x, int y, int width, int height,
			ImageSource source) {
		super();
		this.key = key;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.source = source;		
	}

	// waits until the image is fully loaded
	private static void track(Image input) {
		try {
			tracker.addImage(input, 0);
			tracker.waitForID(0);
			// Removing the image after the wait keeps the shared tracker from holding it once it
			// has loaded.
			tracker.removeImage(input, 0);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
	public final String getKey() {
		return key;
	}
	public final int getX() {
		return x;
	}
	public final int getY() {
		return y;
	}
	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
	public final String getValue() {
		return value;
	}
	/**
	 * Returns the stored array itself, so changes made by a caller show up in this entry.
	 */
	public final byte[] getPngData() {
		return pngData;
	}

	public final ImageSource getSource() { 
		return source;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getStatus() {
		return status;
	}

}
