package htmltext;

/**
 * Decodes character references in text taken from the HTML DOM.
 */
public class EntityDecoder {

	private EntityDecoder() {
	}

	/**
	 * The DOM (htmlparser.HtmlParser, over jsoup) already decodes character references when it
	 * parses, so its text comes back unchanged here. Decoding again would turn a written
	 * "&amp;lt;" into "<".
	 */
	public static String decode(String text) {
		return text;
	}
}
