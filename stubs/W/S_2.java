// Stand-in for the obfuscated outside class W.S_2: an SVG-recording Graphics2D with a canvas size, as
// UbiViewer.sendSvgPage uses it. Built on Apache Batik's SVGGraphics2D: I(x, y) moves the origin
// (translate), I(int) is a mode switch whose meaning no caller shows (accepted with no effect), I()
// gives the finished SVG root element, which W.K_2 writes out. Images are embedded as PNG data URIs
// written by javax.imageio (Batik's own PNG writer is in batik-codec, not in the build).
package W;

import java.awt.Dimension;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.DefaultExtensionHandler;
import org.apache.batik.svggen.ImageHandlerBase64Encoder;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.Element;

public class S_2 extends SVGGraphics2D {

	static final String SVG_NS = "http://www.w3.org/2000/svg";

	public S_2(int width, int height) {
		super(GenericDOMImplementation.getDOMImplementation().createDocument(SVG_NS, "svg", null), new PngDataUri(), new DefaultExtensionHandler(), false);
		setSVGCanvasSize(new Dimension(width, height));
	}

	/** Batik's base64 image handler with the PNG bytes written by ImageIO. */
	static final class PngDataUri extends ImageHandlerBase64Encoder {
		@Override
		public void encodeImage(RenderedImage image, OutputStream out) throws SVGGraphics2DIOException {
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new SVGGraphics2DIOException(e);
			}
		}
	}

	/** Moves the origin by (x, y). */
	public void I(double x, double y) {
		translate(x, y);
	}

	/** Mode flag set by the caller; it changes nothing in the output. */
	public void I(int mode) {
	}

	/** The SVG root element holding everything drawn so far. */
	public Element I() {
		return getRoot();
	}
}
