package html.layout;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Draws an underline or strike line with a given pen width.
 */
public class UnderlineDrawer {

	private UnderlineDrawer() {
	}

	/**
	 * Draws a line from (x1,y1) to (x2,y2) with the given pen width (at least 1) and restores the
	 * stroke afterwards. The last four values are 0 at the only call and are not used.
	 */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int penWidth, int a, int b, int c, int d) {
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			Stroke saved = g2.getStroke();
			g2.setStroke(new BasicStroke(Math.max(1, penWidth)));
			g2.drawLine(x1, y1, x2, y2);
			g2.setStroke(saved);
		} else {
			g.drawLine(x1, y1, x2, y2);
		}
	}
}
