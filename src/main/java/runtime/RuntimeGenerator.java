package runtime;

import builder.FormBuilder;
import form.ExportContext;
import form.ParamSource;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the content of a form at run time from runtime XML (setSource), into a loaded context.
 *
 * The runtime XML is form XML (README "Form format", root &lt;form&gt;) in which every section is
 * optional; builder.FormBuilder turns it into a model, and each section it holds replaces or
 * extends the loaded form's: &lt;page&gt; replaces the page settings, &lt;bands&gt; replaces all
 * bands, &lt;params&gt; add arguments (an existing name takes the new type and default),
 * &lt;dbinfos&gt; add or replace dbinfos and servletinfos with their fields and inline rows,
 * &lt;globals&gt;/&lt;markers&gt; add or replace values, &lt;scripts&gt; replace scripts of the same
 * name. The loaded form may be blank (new ExportContext(viewer)), so a complete form can come
 * from the runtime XML alone.
 */
public class RuntimeGenerator {

	private String source;

	public RuntimeGenerator() {
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Applies the runtime source to the context. option is reserved ("" from the viewer). A
	 * source that is not form XML is an IllegalArgumentException.
	 */
	public void generate(ExportContext context, String option) throws Exception {
		if (source == null || source.trim().equals(""))
			throw new IllegalArgumentException("RuntimeGenerator: no runtime source");
		Element root = new SAXBuilder().build(new StringReader(source.trim())).getRootElement();
		ExportContext rt = new FormBuilder(context.viewer, true).buildFromString(source);
		if (rt == null)
			throw new IllegalArgumentException("RuntimeGenerator: the runtime source holds no form");

		if (root.getChild("page") != null)
			context.setPrintSettings(rt.getPrintSettings());
		if (root.getChild("bands") != null)
			context.setRenderer(rt.getRenderer());
		if (root.getChild("params") != null)
			mergeParams(context.getParamSource(), rt.getParamSource());
		if (root.getChild("dbinfos") != null) {
			mergeInfos(context, rt, context.getDbTable(), rt.getDbTable());
			mergeInfos(context, rt, context.getServletTable(), rt.getServletTable());
		}
		context.getGlobalTable().putAll(rt.getGlobalTable());
		context.getMarkerTable().putAll(rt.getMarkerTable());
		context.getSqlScripts().putAll(rt.getSqlScripts());
	}

	private static void mergeParams(ParamSource to, ParamSource from) {
		Vector names = from.getNames();
		for (int i = 0; i < names.size(); i++) {
			String name = String.valueOf(names.elementAt(i));
			String type = String.valueOf(from.getTypes().elementAt(i));
			String value = String.valueOf(from.getValues().elementAt(i));
			int at = -1;
			for (int k = 0; k < to.getNames().size(); k++) {
				if (name.equalsIgnoreCase(String.valueOf(to.getNames().elementAt(k))))
					at = k;
			}
			if (at < 0) {
				to.addParam(name, type, value);
			} else {
				to.getTypes().setElementAt(type, at);
				to.getValues().setElementAt(value, at);
			}
		}
	}

	private static void mergeInfos(ExportContext to, ExportContext from, Hashtable toTable, Hashtable fromTable) {
		for (Enumeration e = fromTable.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			toTable.put(name, fromTable.get(name));
			Hashtable fields = to.getFieldTable(name);
			fields.clear();
			fields.putAll(from.getFieldTable(name));
			Hashtable groups = to.getGroupTable(name);
			groups.clear();
			groups.putAll(from.getGroupTable(name));
		}
	}
}
