package canvas;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * A drawing surface that places text at float coordinates (an exporter's canvas). Text layout
 * takes its metrics from it and draws each run at a float position.
 */
public interface FloatGraphics {

	FontMetrics getFontMetrics(Font font);

	void drawString(String str, float x, float y);
}
