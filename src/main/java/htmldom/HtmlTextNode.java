package htmldom;

import org.jsoup.nodes.TextNode;

/**
 * A text node of the HTML DOM the layout reads, a thin view over a jsoup TextNode.
 */
public class HtmlTextNode {

	private final TextNode node;

	public HtmlTextNode(TextNode node) {
		this.node = node;
	}

	/** The text as written (entities already decoded), keeping tabs and line breaks. */
	public final String getText() {
		return node.getWholeText();
	}

	@Override
	public String toString() {
		return getText();
	}
}
