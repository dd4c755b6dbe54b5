// Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam of old JDKs (removed in JDK 7): the
// quality setting of a JPEG encoder.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	private float quality = 0.75f;

	JPEGEncodeParam() {
	}

	/** quality 0.0 .. 1.0; the writer used here always writes baseline JPEG. */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = Math.max(0f, Math.min(1f, quality));
	}

	public float getQuality() {
		return quality;
	}
}
