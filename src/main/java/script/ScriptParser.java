package script;

import form.ExportContext;
import form.ParamSource;
import item.DbInfo;
import item.FieldGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parser and interpreter of a form's sqlPre/sqlPost script: CompilationUnit() parses the text,
 * execute() runs it against the context. sqlPre runs before the data fetch, sqlPost after it.
 *
 * The language: statements "target = expression", separated by ';' or by line breaks, with
 * comments between /* and *&#47; or after // to the end of the line.
 * <ul>
 * <li>targets: param.NAME (a report argument), global.NAME, marker.NAME (the form's globals and
 * markers), sql.NAME (the query of dbinfo NAME), datasource.NAME (its data source id), or a plain
 * NAME: the argument, global or marker of that name, in that order;</li>
 * <li>expressions: 'text' or "text", numbers, the same names (their current value), + - * /,
 * parentheses and unary minus; + adds when both sides are numbers and joins text otherwise;</li>
 * <li>functions: rows(NAME) (row count of dbinfo NAME's data), value(NAME, row, column) (a value
 * of its data, both 1-based), if(a, b, c) (b when a is a non-empty text other than "0" and
 * "false", else c), eq(a, b) ("1" when both are the same text, else "0").</li>
 * </ul>
 * A syntax error is an IllegalArgumentException from CompilationUnit(); a target that names
 * nothing is one from execute().
 */
public class ScriptParser {

	private ExportContext context;
	private String source;
	private ArrayList tokens;
	private int pos;
	private ArrayList statements;

	public ScriptParser(ExportContext context, String source) {
		this.context = context;
		this.source = source;
	}

	/** Parses the whole script. */
	public void CompilationUnit() {
		tokens = tokenize(source == null ? "" : source);
		pos = 0;
		statements = new ArrayList();
		while (!peek(EOF)) {
			if (accept(";"))
				continue;
			Object[] target = name();
			expect("=");
			statements.add(new Object[] {target, expression()});
		}
	}

	/** Runs the parsed script. */
	public void execute() {
		if (statements == null)
			CompilationUnit();
		for (int i = 0; i < statements.size(); i++) {
			Object[] st = (Object[]) statements.get(i);
			assign((Object[]) st[0], format(eval(st[1])));
		}
	}

	// ---------------------------------------------------------------- tokens

	private static final String EOF = "\u0000EOF";

	/** A token: String[] {kind, text}; kinds: "n" name, "s" string, "d" number, "o" operator. */
	private static ArrayList tokenize(String s) {
		ArrayList list = new ArrayList();
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (s.startsWith("/*", i)) {
				int end = s.indexOf("*/", i + 2);
				if (end < 0)
					throw new IllegalArgumentException("script: unclosed comment");
				i = end + 2;
			} else if (s.startsWith("//", i)) {
				while (i < n && s.charAt(i) != '\n')
					i++;
			} else if (c == '\'' || c == '"') {
				StringBuffer buf = new StringBuffer();
				int j = i + 1;
				while (true) {
					if (j >= n)
						throw new IllegalArgumentException("script: unclosed text at " + i);
					char d = s.charAt(j);
					if (d == c) {
						if (j + 1 < n && s.charAt(j + 1) == c) {
							buf.append(c);
							j += 2;
							continue;
						}
						break;
					}
					buf.append(d);
					j++;
				}
				list.add(new String[] {"s", buf.toString()});
				i = j + 1;
			} else if (Character.isDigit(c)) {
				int j = i;
				while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'))
					j++;
				list.add(new String[] {"d", s.substring(i, j)});
				i = j;
			} else if (Character.isLetter(c) || c == '_') {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.'))
					j++;
				list.add(new String[] {"n", s.substring(i, j)});
				i = j;
			} else if ("=;+-*/(),".indexOf(c) >= 0) {
				list.add(new String[] {"o", String.valueOf(c)});
				i++;
			} else {
				throw new IllegalArgumentException("script: unexpected '" + c + "' at " + i);
			}
		}
		list.add(new String[] {"o", EOF});
		return list;
	}

	private String[] current() {
		return (String[]) tokens.get(pos);
	}

	private boolean peek(String op) {
		String[] t = current();
		return t[0].equals("o") && t[1].equals(op);
	}

	private boolean accept(String op) {
		if (peek(op)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String op) {
		if (!accept(op))
			throw new IllegalArgumentException("script: '" + op + "' expected before '" + current()[1] + "'");
	}

	// ---------------------------------------------------------------- grammar
	// nodes: {"lit", value} | {"ref", scope, name} | {"op", op, left, right} | {"neg", x} | {"fn", name, args[]}

	private Object[] name() {
		String[] t = current();
		if (!t[0].equals("n"))
			throw new IllegalArgumentException("script: a name expected before '" + t[1] + "'");
		pos++;
		String text = t[1];
		int dot = text.indexOf('.');
		if (dot > 0) {
			String scope = text.substring(0, dot).toLowerCase();
			if (scope.equals("param") || scope.equals("global") || scope.equals("marker") || scope.equals("sql") || scope.equals("datasource"))
				return new Object[] {"ref", scope, text.substring(dot + 1)};
		}
		return new Object[] {"ref", "", text};
	}

	private Object[] expression() {
		Object[] left = term();
		while (peek("+") || peek("-")) {
			String op = current()[1];
			pos++;
			left = new Object[] {"op", op, left, term()};
		}
		return left;
	}

	private Object[] term() {
		Object[] left = factor();
		while (peek("*") || peek("/")) {
			String op = current()[1];
			pos++;
			left = new Object[] {"op", op, left, factor()};
		}
		return left;
	}

	private Object[] factor() {
		String[] t = current();
		if (accept("-"))
			return new Object[] {"neg", factor()};
		if (accept("(")) {
			Object[] e = expression();
			expect(")");
			return e;
		}
		if (t[0].equals("s") || t[0].equals("d")) {
			pos++;
			return new Object[] {"lit", t[1]};
		}
		if (t[0].equals("n")) {
			Object[] ref = name();
			if (accept("(")) {
				ArrayList args = new ArrayList();
				if (!accept(")")) {
					do {
						args.add(expression());
					} while (accept(","));
					expect(")");
				}
				return new Object[] {"fn", ((String) ref[2]).toLowerCase(), args};
			}
			return ref;
		}
		throw new IllegalArgumentException("script: a value expected before '" + t[1] + "'");
	}

	// ---------------------------------------------------------------- evaluation

	private Object eval(Object node) {
		Object[] n = (Object[]) node;
		String kind = (String) n[0];
		if (kind.equals("lit"))
			return n[1];
		if (kind.equals("ref"))
			return read((String) n[1], (String) n[2]);
		if (kind.equals("neg")) {
			BigDecimal d = number(eval(n[1]));
			if (d == null)
				throw new IllegalArgumentException("script: minus of a text");
			return d.negate();
		}
		if (kind.equals("fn"))
			return call((String) n[1], (ArrayList) n[2]);
		String op = (String) n[1];
		Object a = eval(n[2]);
		Object b = eval(n[3]);
		BigDecimal x = number(a), y = number(b);
		if (op.equals("+") && (x == null || y == null))
			return format(a) + format(b);
		if (x == null || y == null)
			throw new IllegalArgumentException("script: '" + op + "' needs numbers");
		if (op.equals("+"))
			return x.add(y);
		if (op.equals("-"))
			return x.subtract(y);
		if (op.equals("*"))
			return x.multiply(y);
		if (y.signum() == 0)
			throw new IllegalArgumentException("script: division by zero");
		return x.divide(y, 10, BigDecimal.ROUND_HALF_UP);
	}

	private Object call(String fn, ArrayList args) {
		if (fn.equals("if") && args.size() == 3) {
			String c = format(eval(args.get(0)));
			boolean yes = !c.equals("") && !c.equals("0") && !c.equalsIgnoreCase("false");
			return eval(args.get(yes ? 1 : 2));
		}
		Object[] v = new Object[args.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = eval(args.get(i));
		if (fn.equals("eq") && v.length == 2)
			return format(v[0]).equals(format(v[1])) ? "1" : "0";
		if (fn.equals("rows") && v.length == 1) {
			String[][] rows = rowsOf(format(v[0]));
			return new BigDecimal(rows == null ? 0 : rows.length);
		}
		if (fn.equals("value") && v.length == 3) {
			String[][] rows = rowsOf(format(v[0]));
			BigDecimal r = number(v[1]), c = number(v[2]);
			if (rows == null || r == null || c == null)
				return "";
			int ri = r.intValue() - 1, ci = c.intValue() - 1;
			if (ri < 0 || ri >= rows.length || ci < 0 || ci >= rows[ri].length)
				return "";
			return rows[ri][ci];
		}
		throw new IllegalArgumentException("script: unknown function " + fn + "/" + v.length);
	}

	/** The rows of a group split at the viewer's rowdim and coldim (FieldGroup defaults them). */
	private String[][] groupRows(FieldGroup g) {
		return context.viewer == null ? g.getRows(null, null) : g.getRows(context.viewer.rowdim, context.viewer.coldim);
	}

	/** The rows of the first field group of a dbinfo (or of a global/marker of that name) that has data. */
	private String[][] rowsOf(String name) {
		Vector tables = new Vector();
		tables.addElement(context.getFieldTable(name));
		tables.addElement(context.getGroupTable(name));
		for (int t = 0; t < tables.size(); t++) {
			for (Enumeration e = ((Hashtable) tables.elementAt(t)).elements(); e.hasMoreElements();) {
				FieldGroup g = (FieldGroup) e.nextElement();
				String[][] rows = groupRows(g);
				if (rows != null)
					return rows;
			}
		}
		FieldGroup g = single(name);
		return g == null ? null : groupRows(g);
	}

	private FieldGroup single(String name) {
		FieldGroup g = (FieldGroup) context.getGlobalTable().get(name);
		return g != null ? g : (FieldGroup) context.getMarkerTable().get(name);
	}

	private static BigDecimal number(Object v) {
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		String s = String.valueOf(v).trim();
		if (s.equals(""))
			return null;
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String format(Object v) {
		if (v instanceof BigDecimal) {
			BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		return v == null ? "" : v.toString();
	}

	/** The value of a single-value group: its first value. */
	private String valueOf(FieldGroup g) {
		String[][] rows = groupRows(g);
		if (rows == null)
			return "";
		return rows.length > 0 && rows[0].length > 0 ? rows[0][0] : "";
	}

	private Object read(String scope, String name) {
		ParamSource ps = context.getParamSource();
		if (scope.equals("param") || (scope.equals("") && ps != null && ps.getValue(name) != null))
			return ps == null || ps.getValue(name) == null ? "" : ps.getValue(name);
		if (scope.equals("sql") || scope.equals("datasource")) {
			DbInfo info = dbInfo(name);
			if (info == null)
				return "";
			return scope.equals("sql") ? info.getSql() : info.getDataSource();
		}
		FieldGroup g = scope.equals("global") ? (FieldGroup) context.getGlobalTable().get(name)
				: scope.equals("marker") ? (FieldGroup) context.getMarkerTable().get(name) : single(name);
		if (g == null)
			throw new IllegalArgumentException("script: unknown name " + (scope.equals("") ? "" : scope + ".") + name);
		return valueOf(g);
	}

	private DbInfo dbInfo(String name) {
		Object o = context.getDbTable().get(name);
		if (o == null)
			o = context.getServletTable().get(name);
		return (DbInfo) o;
	}

	private void assign(Object[] target, String value) {
		String scope = (String) target[1];
		String name = (String) target[2];
		ParamSource ps = context.getParamSource();
		if (scope.equals("param") || (scope.equals("") && ps != null && ps.getValue(name) != null)) {
			int i = indexOf(ps.getNames(), name);
			if (i < 0) {
				ps.addParam(name, "STRING", value);
			} else {
				while (ps.getValues().size() <= i)
					ps.getValues().addElement("");
				ps.getValues().setElementAt(value, i);
			}
			return;
		}
		if (scope.equals("sql") || scope.equals("datasource")) {
			DbInfo info = dbInfo(name);
			if (info == null)
				throw new IllegalArgumentException("script: no dbinfo " + name);
			if (scope.equals("sql"))
				info.setSql(value);
			else
				info.setDataSource(value);
			return;
		}
		Hashtable table = scope.equals("global") ? context.getGlobalTable() : scope.equals("marker") ? context.getMarkerTable() : null;
		FieldGroup g;
		if (table == null) {
			g = single(name);
			if (g == null)
				throw new IllegalArgumentException("script: unknown name " + name);
		} else {
			g = (FieldGroup) table.get(name);
			if (g == null) {
				g = new FieldGroup(name, "");
				table.put(name, g);
			}
		}
		g.setData(value);
		g.setRows(new String[][] { { value } });
	}

	private static int indexOf(Vector names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase(String.valueOf(names.elementAt(i))))
				return i;
		}
		return -1;
	}
}
