package text;

public final class StringUtil {

	private StringUtil() {
	}

	public static int indexOf(String text, String find, int from) {
		return text.indexOf(find, from);
	}

	/** The value of an expression in a report context, as ExcelSaveTask gets its sheet names. */
	public static String evaluate(form.ExportContext context, form.ReportRenderer renderer, String expression) {
		return renderer.getValue(context, expression);
	}

	/** s escaped as XML text and attribute value; control characters dropped (a tab too unless keepTab). */
	public static String xmlText(String s, boolean keepTab) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default:
				if (c >= 32 || keepTab && c == '\t') {
					b.append(c);
				}
			}
		}
		return b.toString();
	}
}
