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
}
