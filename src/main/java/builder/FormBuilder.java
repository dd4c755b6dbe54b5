package builder;

import app.report.AttributeHelper;
import com.quadebex.viewer.report.preview.UbiViewer;
import element.ReportElement;
import field.FieldItem;
import form.ExportContext;
import form.ReportRenderer;
import item.DbInfo;
import item.FieldGroup;
import item.PrintSettings;
import item.ServletInfo;
import item.SqlScript;
import model.RowBand;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Builds the form model (ExportContext) from a form's text. A form file is zlib-deflated XML;
 * the viewer inflates it and hands the text to buildFromString, or hands the inflated file to
 * buildFromFile. The format is described in README.md ("Form format"):
 *
 * <pre>
 * &lt;form name="sample"&gt;
 *   &lt;page paper="A4" width="595" height="842" orientation="Portrait" marginLeft="30" ... title="..."/&gt;
 *   &lt;params&gt;&lt;param name="region" type="STRING" default="North"/&gt;&lt;/params&gt;
 *   &lt;dbinfos&gt;
 *     &lt;dbinfo name="db1" dataSource="sales" sqlId="q1"&gt;
 *       &lt;sql&gt;SELECT ... WHERE region = #region#&lt;/sql&gt;
 *       &lt;field name="NAME"/&gt;&lt;field name="QTY" type="NUMBER"/&gt;
 *       &lt;row&gt;&lt;v&gt;Apple&lt;/v&gt;&lt;v&gt;3&lt;/v&gt;&lt;/row&gt;          (optional inline rows)
 *     &lt;/dbinfo&gt;
 *     &lt;servletinfo name="sv1" url="..."/&gt;
 *   &lt;/dbinfos&gt;
 *   &lt;globals&gt;&lt;global name="company" value="ACME"/&gt;&lt;/globals&gt;
 *   &lt;markers&gt;&lt;marker name="total"/&gt;&lt;/markers&gt;
 *   &lt;scripts&gt;&lt;script name="sqlPre"&gt;...&lt;/script&gt;&lt;/scripts&gt;
 *   &lt;bands&gt;
 *     &lt;band kind="header|title|detail|summary|footer" name="..." height="40" data="db1"&gt;
 *       &lt;text x y width height value="${NAME}" .../&gt; &lt;image .../&gt; &lt;line .../&gt; &lt;rect .../&gt;
 *     &lt;/band&gt;
 *   &lt;/bands&gt;
 * &lt;/form&gt;
 * </pre>
 */
public class FormBuilder {

	/** Item tags and the element types they become. */
	private static final String[][] ITEM_TYPES = { { "text", "TEXT" }, { "image", "IMAGE" }, { "line", "LINE" }, { "rect", "RECT" } };

	private UbiViewer viewer;
	private boolean isOutValue;

	public FormBuilder(UbiViewer viewer) {
		this(viewer, false);
	}

	/**
	 * @param isOutValue true when the common properties are not to be parsed during the build
	 */
	public FormBuilder(UbiViewer viewer, boolean isOutValue) {
		this.viewer = viewer;
		this.isOutValue = isOutValue;
	}

	/** Builds the form from its (inflated) text; null when the text holds no form. */
	public ExportContext buildFromString(String formText) throws IOException {
		if (formText == null || formText.trim().equals(""))
			return null;
		try {
			return build(new SAXBuilder().build(new StringReader(formText.trim())));
		} catch (JDOMException e) {
			throw new IOException("form: " + e.getMessage());
		}
	}

	/**
	 * Builds the form from a form file: the deflated form as stored, or its inflated XML (a file
	 * starting with '&lt;').
	 */
	public ExportContext buildFromFile(File file) throws IOException {
		InputStream in = new java.io.BufferedInputStream(new FileInputStream(file));
		try {
			in.mark(1);
			int first = in.read();
			in.reset();
			if (first != '<' && first != 0xEF)
				in = new InflaterInputStream(in);
			return build(new SAXBuilder().build(in));
		} catch (JDOMException e) {
			throw new IOException("form " + file + ": " + e.getMessage());
		} finally {
			in.close();
		}
	}

	private ExportContext build(Document doc) throws IOException {
		Element root = doc.getRootElement();
		if (!root.getName().equals("form"))
			throw new IOException("form: root element is <" + root.getName() + ">, not <form>");
		ExportContext context = new ExportContext(viewer);
		readPage(root.getChild("page"), context.getPrintSettings());
		readParams(root.getChild("params"), context);
		readDbInfos(root.getChild("dbinfos"), context);
		readValues(root.getChild("globals"), "global", context.getGlobalTable());
		readValues(root.getChild("markers"), "marker", context.getMarkerTable());
		readScripts(root.getChild("scripts"), context);
		readBands(root.getChild("bands"), context.getRenderer());
		return context;
	}

	private static void readPage(Element page, PrintSettings ps) {
		if (page == null)
			return;
		String paper = page.getAttributeValue("paper");
		if (paper != null) {
			ps.setPaperName(paper);
			ps.setPaperSize(paper);
			double[] size = paperSize(paper);
			if (size != null) {
				ps.setPaperWidth(size[0]);
				ps.setPaperHeight(size[1]);
			}
		}
		ps.setPaperWidth(number(page, "width", ps.getPaperWidth()));
		ps.setPaperHeight(number(page, "height", ps.getPaperHeight()));
		String orientation = page.getAttributeValue("orientation");
		if (orientation != null && orientation.equalsIgnoreCase(PrintSettings.LANDSCAPE)) {
			ps.setOrientation(PrintSettings.LANDSCAPE);
			if (ps.getPaperWidth() < ps.getPaperHeight()) {
				double w = ps.getPaperWidth();
				ps.setPaperWidth(ps.getPaperHeight());
				ps.setPaperHeight(w);
			}
		} else {
			ps.setOrientation(PrintSettings.PORTRAIT);
		}
		ps.setMarginLeft(number(page, "marginLeft", ps.getMarginLeft()));
		ps.setMarginTop(number(page, "marginTop", ps.getMarginTop()));
		ps.setMarginRight(number(page, "marginRight", ps.getMarginRight()));
		ps.setMarginBottom(number(page, "marginBottom", ps.getMarginBottom()));
		ps.setPageCount((int) number(page, "copies", ps.getPageCount()));
		if (page.getAttributeValue("title") != null)
			ps.setTitle(page.getAttributeValue("title"));
		if (page.getAttributeValue("orientationMode") != null)
			ps.setOrientationMode(page.getAttributeValue("orientationMode"));
	}

	/** Width and height in points of the named paper, or null for an unknown name. */
	static double[] paperSize(String paper) {
		String p = paper.toUpperCase();
		if (p.equals("A3"))
			return new double[] { 842, 1191 };
		if (p.equals("A4"))
			return new double[] { 595, 842 };
		if (p.equals("A5"))
			return new double[] { 420, 595 };
		if (p.equals("B4"))
			return new double[] { 729, 1032 };
		if (p.equals("B5"))
			return new double[] { 516, 729 };
		if (p.equals("LETTER"))
			return new double[] { 612, 792 };
		if (p.equals("LEGAL"))
			return new double[] { 612, 1008 };
		return null;
	}

	private static void readParams(Element params, ExportContext context) {
		for (Iterator it = children(params, "param"); it.hasNext();) {
			Element p = (Element) it.next();
			context.getParamSource().addParam(p.getAttributeValue("name"), p.getAttributeValue("type"), p.getAttributeValue("default"));
		}
	}

	private void readDbInfos(Element dbinfos, ExportContext context) throws IOException {
		if (dbinfos == null)
			return;
		for (Iterator it = dbinfos.getChildren().iterator(); it.hasNext();) {
			Element d = (Element) it.next();
			DbInfo info;
			if (d.getName().equals("dbinfo"))
				info = new DbInfo(required(d, "name"));
			else if (d.getName().equals("servletinfo"))
				info = new ServletInfo(required(d, "name"));
			else
				continue;
			info.setDataSource(AttributeHelper.getString(d, "dataSource"));
			info.setSqlId(d.getAttributeValue("sqlId") == null ? info.getName() : d.getAttributeValue("sqlId"));
			info.setDbCharset(AttributeHelper.getString(d, "charset"));
			info.setUrl(AttributeHelper.getString(d, "url"));
			if (info instanceof ServletInfo)
				((ServletInfo) info).setValue(AttributeHelper.getString(d, "value"));
			String sql = d.getChildText("sql");
			info.setSql(sql == null ? "" : sql.trim());
			paramNames(info.getSql(), info.getParamNames());

			// One group of the dbinfo's name holds all fields; each field also has an entry of its
			// own. All of them receive the dbinfo's whole data text.
			FieldGroup group = new FieldGroup(info.getName(), info.getName());
			int column = 0;
			for (Iterator f = children(d, "field"); f.hasNext();) {
				Element fe = (Element) f.next();
				String type = fe.getAttributeValue("type") == null ? "STRING" : fe.getAttributeValue("type");
				group.addField(new FieldItem(required(fe, "name"), column++, type));
			}
			List rowElements = d.getChildren("row");
			String[][] rows = null;
			if (!rowElements.isEmpty()) {
				rows = new String[rowElements.size()][];
				for (int r = 0; r < rows.length; r++) {
					List vs = ((Element) rowElements.get(r)).getChildren("v");
					rows[r] = new String[vs.size()];
					for (int c = 0; c < vs.size(); c++)
						rows[r][c] = ((Element) vs.get(c)).getText();
				}
				group.setRows(rows);
			}
			if (info instanceof ServletInfo)
				context.getServletTable().put(info.getName(), info);
			else
				context.getDbTable().put(info.getName(), info);
			context.getGroupTable(info.getName()).put(info.getName(), group);
			for (int i = 0; i < group.getFields().size(); i++) {
				FieldItem field = (FieldItem) group.getFields().elementAt(i);
				FieldGroup single = new FieldGroup(field.getName(), info.getName());
				single.addField((FieldItem) field.clone());
				if (rows != null)
					single.setRows(rows);
				context.getFieldTable(info.getName()).put(field.getName(), single);
			}
		}
	}

	/** Adds the #name# parameters of the SQL text, in order, each once. */
	static void paramNames(String sql, Vector names) {
		int from = 0;
		while (true) {
			int a = sql.indexOf('#', from);
			if (a < 0)
				return;
			int b = sql.indexOf('#', a + 1);
			if (b < 0)
				return;
			String name = sql.substring(a + 1, b);
			if (name.length() > 0 && name.matches("[\\w.]+")) {
				if (!names.contains(name))
					names.addElement(name);
				from = b + 1;
			} else {
				from = a + 1;
			}
		}
	}

	private static void readValues(Element section, String tag, java.util.Hashtable table) {
		for (Iterator it = children(section, tag); it.hasNext();) {
			Element e = (Element) it.next();
			String name = e.getAttributeValue("name");
			if (name == null)
				continue;
			FieldGroup g = new FieldGroup(name, "");
			g.addField(new FieldItem(name, 0, "STRING"));
			String value = e.getAttributeValue("value");
			if (value != null)
				g.setRows(new String[][] { { value } });
			table.put(name, g);
		}
	}

	private static void readScripts(Element scripts, ExportContext context) {
		for (Iterator it = children(scripts, "script"); it.hasNext();) {
			Element s = (Element) it.next();
			String name = s.getAttributeValue("name");
			if (name != null)
				context.getSqlScripts().put(name, new SqlScript(name, s.getText()));
		}
	}

	/**
	 * Bands go to the renderer as: 0 the page header, 1 the first detail band (the main band,
	 * type 1), then the others in form order. Missing header or detail bands are added empty.
	 */
	private static void readBands(Element bands, ReportRenderer renderer) throws IOException {
		RowBand header = null;
		RowBand main = null;
		Vector others = new Vector();
		int n = 0;
		for (Iterator it = children(bands, "band"); it.hasNext();) {
			Element b = (Element) it.next();
			String kind = b.getAttributeValue("kind") == null ? RowBand.DETAIL : b.getAttributeValue("kind").toLowerCase();
			if (!kind.equals(RowBand.HEADER) && !kind.equals(RowBand.TITLE) && !kind.equals(RowBand.DETAIL) && !kind.equals(RowBand.SUMMARY) && !kind.equals(RowBand.FOOTER))
				throw new IOException("form: unknown band kind \"" + kind + "\"");
			RowBand band = new RowBand(b.getAttributeValue("name") == null ? kind + (n++) : b.getAttributeValue("name"), 0, (int) number(b, "height", 0));
			band.setKind(kind);
			band.setDataName(AttributeHelper.getString(b, "data"));
			band.setPageBreak("true".equalsIgnoreCase(b.getAttributeValue("pageBreak")));
			readItems(b, band);
			if (kind.equals(RowBand.HEADER) && header == null)
				header = band;
			else if (kind.equals(RowBand.DETAIL) && main == null)
				main = band;
			else
				others.addElement(band);
		}
		if (header == null) {
			header = new RowBand("header", 0, 0);
			header.setKind(RowBand.HEADER);
		}
		if (main == null) {
			main = new RowBand("detail", 1, 0);
			main.setKind(RowBand.DETAIL);
		}
		main.setType(1);
		renderer.addBand(header);
		renderer.addBand(main);
		for (int i = 0; i < others.size(); i++)
			renderer.addBand((RowBand) others.elementAt(i));
	}

	private static void readItems(Element b, RowBand band) {
		int n = 0;
		for (Iterator it = b.getChildren().iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			String type = null;
			for (int i = 0; i < ITEM_TYPES.length; i++) {
				if (ITEM_TYPES[i][0].equals(e.getName()))
					type = ITEM_TYPES[i][1];
			}
			if (type == null)
				continue;
			String name = e.getAttributeValue("name") == null ? band.getName() + "_" + e.getName() + (n++) : e.getAttributeValue("name");
			ReportElement item = new ReportElement(type, name, (int) number(e, "x", 0), (int) number(e, "y", 0), (int) number(e, "width", 0), (int) number(e, "height", 0));
			for (Iterator a = e.getAttributes().iterator(); a.hasNext();) {
				Attribute at = (Attribute) a.next();
				item.setAttribute(at.getName(), at.getValue());
			}
			// A text's value may be given as the element's content (e.g. HTML in CDATA).
			if (item.getAttribute("value").equals("") && e.getText() != null && !e.getText().trim().equals(""))
				item.setAttribute("value", e.getText().trim());
			band.addElement(item);
		}
	}

	private static Iterator children(Element parent, String tag) {
		if (parent == null)
			return new Vector().iterator();
		return parent.getChildren(tag).iterator();
	}

	private static String required(Element e, String attr) throws IOException {
		String v = e.getAttributeValue(attr);
		if (v == null || v.equals(""))
			throw new IOException("form: <" + e.getName() + "> needs a " + attr + " attribute");
		return v;
	}

	private static double number(Element e, String attr, double dflt) {
		return ReportRenderer.number(e.getAttributeValue(attr), dflt);
	}
}
