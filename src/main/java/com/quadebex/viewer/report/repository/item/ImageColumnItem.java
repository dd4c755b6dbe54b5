package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * A viewer image item: the value is the image's path or URL; the image is drawn in the item's
 * box, at its own size (originalSize), scaled to fit keeping its proportions (fixedRate), or
 * stretched to the box.
 */
public class ImageColumnItem extends TextItem {

	protected boolean originalSize;
	protected boolean fixedRate;
	private Image image;
	private String imageSource;

	public ImageColumnItem(String type, String name, Point position, Point size, Color foreground, Hashtable properties,
			boolean border, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
			boolean underline, boolean strike, int thickness, int r17, int r18, String r19, String r20, String r21,
			String r22, int r23, boolean r24, String r25, Hashtable r26, String r27, String direction, Hashtable r29,
			boolean r30, int r31) {
		super(type, name, position, size, foreground, properties, border, background, transparent, value, font, hAlign,
				vAlign, underline, strike, thickness, r17, r18, r19, r20, r21, r22, r23, r24, r25, r26, r27, direction,
				r29, r31);
	}

	public void setOriginalSize(boolean originalSize) {
		this.originalSize = originalSize;
	}

	public void setFixedRate(boolean fixedRate) {
		this.fixedRate = fixedRate;
	}

	/** Loads the image named by the value (a URL with a scheme, else a file path); null if it cannot. */
	protected Image loadImage() {
		if (value == null || value.length() == 0)
			return null;
		if (image != null && value.equals(imageSource))
			return image;
		imageSource = value;
		image = null;
		try {
			if (value.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(value).exists())
				image = ImageIO.read(new URL(value));
			else
				image = ImageIO.read(new File(value));
		} catch (Exception e) {
			image = null;
		}
		return image;
	}

	protected void drawContent(Graphics2D g, int left, int top, int w, int h, double scale) {
		Image img = loadImage();
		if (img == null)
			return;
		int iw = img.getWidth(null);
		int ih = img.getHeight(null);
		if (iw <= 0 || ih <= 0)
			return;
		int dw = w, dh = h, dx = left, dy = top;
		if (originalSize) {
			dw = (int) Math.round(iw * scale);
			dh = (int) Math.round(ih * scale);
		} else if (fixedRate) {
			double r = Math.min((double) w / iw, (double) h / ih);
			dw = (int) Math.round(iw * r);
			dh = (int) Math.round(ih * r);
			dx = left + (w - dw) / 2;
			dy = top + (h - dh) / 2;
		}
		g.drawImage(img, dx, dy, dw, dh, null);
	}
}
