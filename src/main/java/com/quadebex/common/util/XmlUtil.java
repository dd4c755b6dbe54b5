/*
 * Reads JDOM element attributes as text, booleans or ints, using the given default when the
 * element or attribute is missing, and escapes text through StringUtils.escapeXml.
 */
package com.quadebex.common.util;

import org.jdom.Element;

/** Typed reads of XML attributes; an absent or unparsable attribute gives the default. */
public final class XmlUtil {

	private XmlUtil() {
	}

	public static String getString(Element node, String name, String def) {
		String v = node == null ? null : node.getAttributeValue(name);
		return v == null ? def : v;
	}

	public static boolean getBoolean(Element node, String name, boolean def) {
		String v = getString(node, name, null);
		// Only blank text falls back to the default; other text that is not "true" in any case,
		// such as "yes", gives false.
		return v == null || v.trim().length() == 0 ? def : Boolean.parseBoolean(v.trim());
	}

	public static int getInt(Element node, String name, int def) {
		try {
			// A missing attribute becomes "", which fails parsing and so gives the default; " 12 "
			// gives 12 after trimming.
			return Integer.parseInt(getString(node, name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String escape(String s) {
		return StringUtils.escapeXml(s);
	}
}
