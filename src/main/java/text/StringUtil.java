package text;

import java.lang.reflect.Method;

public final class StringUtil {

	private StringUtil() {
	}

	public static int indexOf(String text, String find, int from) {
		return text.indexOf(find, from);
	}

	/**
	 * The value of an expression in a report context: renderer.getValue(context, expression), the
	 * call ExcelSaveTask makes for the same sheet names. The renderer's type is not in this
	 * package, so the call is looked up by name.
	 */
	public static String evaluate(Object context, Object renderer, String expression) {
		for (Method m : renderer.getClass().getMethods()) {
			if (m.getName().equals("getValue") && m.getParameterCount() == 2
					&& m.getParameterTypes()[0].isInstance(context) && m.getParameterTypes()[1] == String.class) {
				try {
					Object v = m.invoke(renderer, context, expression);
					return v == null ? null : v.toString();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot evaluate " + expression, e);
				}
			}
		}
		throw new IllegalStateException("renderer has no getValue(context, String)");
	}
}
