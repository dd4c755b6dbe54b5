package app.html;

import nodes.Document2;

import parser.HtmlParser;

import safety.Safelist;
import safety.Cleaner;

public class HtmlCleaner {

    private HtmlCleaner() {
        // static-only; no instances
    }

    /**
     * Parse an HTML string into a {@link Document2}.
     *
     * @param htmlString Raw (potentially malicious) HTML source.
     * @return A parsed Document2 DOM root.
     */
    public static final Document2 parse(String htmlString) {
        return HtmlParser.parse(htmlString, "");
    }

    /**
     * Parse an HTML string as body content and return the resulting {@link Document2}.
     *
     * @param htmlString Raw HTML source.
     * @param baseUri  Base URI for resolving relative URLs (may be empty).
     * @return A Document2 containing the parsed body.
     */
    public static final Document2 body(String htmlString, String baseUri) {
        return HtmlParser.parseBody(htmlString, baseUri);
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
        Document2 inputDoc = body(htmlString, baseUri);
        Document2 cleanedDoc = new Cleaner(safelist).clean(inputDoc);
        return cleanedDoc.body().html();
    }
}
