package htmlparser;

import dom.HtmlElement;

import org.jsoup.Jsoup;

/**
 * Parses HTML (a whole page or a fragment) into the DOM the layout reads, with jsoup.
 */
public class HtmlParser {

	private HtmlParser() {
	}

	/** Parses the markup; a fragment gets html, head and body around it. */
	public static Document parse(String html) {
		return new Document(Jsoup.parse(html == null ? "" : html));
	}

	/**
	 * A parsed document.
	 */
	public static final class Document {
		private final org.jsoup.nodes.Document document;

		Document(org.jsoup.nodes.Document document) {
			this.document = document;
		}

		/** The body element. */
		public HtmlElement body() {
			return new HtmlElement(document.body());
		}
	}
}
