package app.html;

import org.jsoup.nodes.Document;

import org.jsoup.parser.Parser;

import org.jsoup.safety.Safelist;
import org.jsoup.safety.Cleaner;

public class HtmlCleaner {

    private HtmlCleaner() {
        // static-only; no instances
    }

    /**
     * Parse an HTML string into a {@link Document}.
     *
     * @param htmlString Raw (potentially malicious) HTML source.
     * @return A parsed Document DOM root.
     */
    public static final Document parse(String htmlString) {
        return Parser.parse(htmlString, "");
    }

    /**
     * Parse an HTML string as body content and return the resulting {@link Document}.
     *
     * @param htmlString Raw HTML source.
     * @param baseUri  Base URI for resolving relative URLs (may be empty).
     * @return A Document containing the parsed body.
     */
    public static final Document body(String htmlString, String baseUri) {
        return Parser.parseBodyFragment(htmlString, baseUri);
    }

    /**
     * Parse and clean an HTML string against the given {@link Safelist}.
     * Uses an empty base URI.
     *
     * @param htmlString Raw (potentially malicious) HTML source.
     * @param safelist   The allow-list to clean against.
     * @return The cleaned HTML as a string.
     */
    public static final String clean(String htmlString, Safelist safelist) {
        return clean(htmlString, "", safelist);
    }

    /**
     * Parse and clean an HTML string against the given {@link Safelist},
     * resolving relative URLs with the supplied base URI.
     *
     * @param htmlString Raw (potentially malicious) HTML source.
     * @param baseUri    Base URI for resolving relative URLs (may be empty).
     * @param safelist   The allow-list to clean against.
     * @return The cleaned body HTML as a string.
     */
    public static final String clean(String htmlString, String baseUri, Safelist safelist) {
        Document inputDoc = body(htmlString, baseUri);
        Document cleanedDoc = new Cleaner(safelist).clean(inputDoc);
        return cleanedDoc.body().html();
    }
}
