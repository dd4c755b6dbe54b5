package dom;

import htmldom.HtmlTextNode;
import model.ElementList;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * An element of the HTML DOM the layout reads, a thin view over a jsoup Element.
 */
public class HtmlElement {

	private final Element element;

	public HtmlElement(Element element) {
		this.element = element;
	}

	/**
	 * The child nodes in document order: HtmlElement for elements, HtmlTextNode for text.
	 * Comments and other node kinds are left out.
	 */
	public final List getChildren() {
		List children = new ArrayList();
		for (Node node : element.childNodes()) {
			if (node instanceof Element) {
				children.add(new HtmlElement((Element) node));
			} else if (node instanceof TextNode) {
				children.add(new HtmlTextNode((TextNode) node));
			}
		}
		return children;
	}

	/** The attribute's value, or "" when the attribute is absent. */
	public final String getAttribute(String name) {
		return element.attr(name);
	}

	/** The attribute's value, or null when the attribute is absent. */
	public final String attribute(String name) {
		return element.hasAttr(name) ? element.attr(name) : null;
	}

	public final String getTagName() {
		return element.tagName();
	}

	public final String tagName() {
		return element.tagName();
	}

	/** The combined, normalised text of this element and its descendants. */
	public final String text() {
		return element.text();
	}

	/** The element children only, in a new list (changing the list leaves the DOM as it is). */
	public final ElementList children() {
		ElementList list = new ElementList();
		for (Element child : element.children()) {
			list.add(new HtmlElement(child));
		}
		return list;
	}

	/** The descendants (not this element) with the given tag name, compared ignoring case. */
	public final ArrayList getElementsByTagName(String tagName) {
		ArrayList result = new ArrayList();
		for (Element e : element.getAllElements()) {
			if (e != element && e.tagName().equalsIgnoreCase(tagName)) {
				result.add(new HtmlElement(e));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return element.outerHtml();
	}
}
