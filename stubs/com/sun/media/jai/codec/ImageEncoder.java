// Stand-in for com.sun.media.jai.codec.ImageEncoder of the old JAI codec library (no served
// artifact): encodes an image to the stream it was made for.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageEncoder {

	void encode(RenderedImage image) throws IOException;
}
