package source;

/**
 * A drawn object recorded for a spreadsheet page (a rectangle or an ellipse), kept by an
 * imaging.CachedImage until the page is laid out.
 */
public interface ImageSource {
}
