package app.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jsoup.safety.Safelist;
import org.junit.jupiter.api.Test;

/** L1: HTML cleaned to a safe list. */
class HtmlCleanerTest {

	@Test
	void scriptsAndHandlersGoAllowedMarkupStays() {
		String dirty = "<p onclick=\"steal()\">Hi <script>alert(1)</script><b>there</b>"
				+ " <a href=\"javascript:alert(1)\">bad</a> <a href=\"https://example.org/a\" onmouseover=\"x()\">good</a>"
				+ "<img src=\"x.png\" onerror=\"y()\"></p><style>p{}</style>";
		assertEquals("<p>Hi <b>there</b> <a rel=\"nofollow\">bad</a> <a href=\"https://example.org/a\" rel=\"nofollow\">good</a></p>",
				HtmlCleaner.clean(dirty, Safelist.basic()).replace("\n", ""));
		// A wider list keeps images, but never their handlers.
		assertEquals("<img src=\"https://example.org/x.png\">", HtmlCleaner.clean("<img src=\"https://example.org/x.png\" onerror=\"y()\">", Safelist.basicWithImages()));
		// Only text survives the empty list.
		assertEquals("Hi there", HtmlCleaner.clean("<div><i>Hi</i> <u>there</u></div>", Safelist.none()));
	}

	@Test
	void relativeLinksNeedTheBaseUri() {
		String html = "<a href=\"page.html\">p</a>";
		// Without a base URI a relative link cannot be checked against the allowed protocols.
		assertEquals("<a rel=\"nofollow\">p</a>", HtmlCleaner.clean(html, Safelist.basic()));
		// Resolved against the base it is kept (and, being on the base's own host, not marked nofollow).
		assertEquals("<a href=\"https://example.org/docs/page.html\">p</a>",
				HtmlCleaner.clean(html, "https://example.org/docs/", Safelist.basic()));
	}
}
