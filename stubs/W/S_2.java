// Stand-in for the obfuscated outside class W.S_2: an SVG-recording Graphics2D with a canvas size, as
// UbiViewer.sendSvgPage uses it. Built on Apache Batik's SVGGraphics2D: I(x, y) moves the origin
// (translate), I(int) is a mode switch whose meaning no caller shows (kept as a recorded value with no
// effect), I() gives the finished SVG root element, which W.K_2 writes out.
package W;

import java.awt.Dimension;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Element;

public class S_2 extends SVGGraphics2D {

	static final String SVG_NS = "http://www.w3.org/2000/svg";

	private int mode = 0;

	public S_2(int width, int height) {
		super(GenericDOMImplementation.getDOMImplementation().createDocument(SVG_NS, "svg", null));
		setSVGCanvasSize(new Dimension(width, height));
	}

	/** Moves the origin by (x, y). */
	public void I(double x, double y) {
		translate(x, y);
	}

	/** Mode flag set by the caller; it changes nothing in the output. */
	public void I(int mode) {
		this.mode = mode;
	}

	/** The SVG root element holding everything drawn so far. */
	public Element I() {
		return getRoot();
	}
}
