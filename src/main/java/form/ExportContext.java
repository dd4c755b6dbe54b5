package form;

import com.quadebex.viewer.report.preview.UbiViewer;
import item.DbInfo;
import item.FieldGroup;
import item.PrintSettings;
import item.SqlScript;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A loaded form and the state of one run over it: the form model (print settings, data sources,
 * arguments, field tables, scripts, bands through the renderer) and the page state the
 * controller and the exporters read and set while pages are laid out and drawn.
 *
 * FormBuilder fills it; a blank one (new ExportContext(viewer)) is also used for URF documents.
 * clone() gives an independent copy (model and page state), so a form loaded once can be
 * filled and exported many times.
 *
 * Tables (all Hashtable, name to value):
 * <ul>
 * <li>db table: dbinfo name to DbInfo; servlet table: name to ServletInfo;</li>
 * <li>field table / group table of a dbinfo: field or group name to FieldGroup;</li>
 * <li>global table and marker table: name to FieldGroup (single values);</li>
 * <li>sheet groups / extra groups: sheet id to FieldGroup (data-only export);</li>
 * <li>sql scripts: "sqlPre" / "sqlPost" to SqlScript.</li>
 * </ul>
 */
public class ExportContext implements Cloneable {

	/** The viewer this form runs in. */
	public UbiViewer viewer;

	/** Pages of the last layout (set by the renderer's initPages; 0 until then). */
	public int layoutPageCount;

	/** Page being laid out or drawn (1-based). */
	public int currentPage;
	/** Pages of the report, set after the page count pass. */
	public int totalPages;
	/** Total page count of the body report (set by initPages), copied to the master form before
	 *  it is drawn; ${pages} shows it. */
	public int pageInfo;
	/** Export format code set by ReportExportController (2 image, 3 PDF, 17 URF ...). */
	public int formatCode;
	/** Export mode flag of the URF writer (18 = streamed). */
	public int exportMode;
	/** Overflow runs of the page count pass (see ReportExportController.calculatePages). */
	public int[] pageBreaks = new int[0];
	/** Pages where a new group starts (Integer) and the group names, index for index. */
	public ArrayList pageStarts;
	public ArrayList pageNames;
	/** Pages where a new master page starts and the master page names (sheet names). */
	public ArrayList masterPageStarts = new ArrayList();
	public ArrayList masterPageNames = new ArrayList();
	/** Set by drawPage after the last page. */
	public boolean finished;
	/** Set by drawPage when the page overflowed sideways. */
	public boolean pageOverflow;
	/** Page variables (page number, sums ...) of the page being drawn. */
	public Hashtable pageVariables = new Hashtable();
	/** Per-page cache of the renderer; the exporters reset it before each page. */
	public Hashtable pageCache = new Hashtable();
	/** Rows of the data-only export. */
	public DataStore dataStore = new DataStore();

	private ReportRenderer renderer = new ReportRenderer();
	private PrintSettings printSettings = new PrintSettings();
	private ParamSource paramSource = new ParamSource();
	private Hashtable dbTable = new Hashtable();
	private Hashtable servletTable = new Hashtable();
	private Hashtable fieldTables = new Hashtable();
	private Hashtable groupTables = new Hashtable();
	private Hashtable globalTable = new Hashtable();
	private Hashtable markerTable = new Hashtable();
	private Hashtable sheetGroups = new Hashtable();
	private Hashtable extraGroups = new Hashtable();
	private Hashtable sqlScripts = new Hashtable();

	public ExportContext(UbiViewer viewer) {
		this.viewer = viewer;
	}

	public ReportRenderer getRenderer() {
		if (renderer != null)
			renderer.owner = this;
		return renderer;
	}

	public void setRenderer(ReportRenderer renderer) {
		this.renderer = renderer;
	}

	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	public void setPrintSettings(PrintSettings printSettings) {
		this.printSettings = printSettings;
	}

	public ParamSource getParamSource() {
		return paramSource;
	}

	/** dbinfo name to DbInfo. */
	public Hashtable getDbTable() {
		return dbTable;
	}

	/** servlet data source name to ServletInfo. */
	public Hashtable getServletTable() {
		return servletTable;
	}

	/** Field name to FieldGroup for the fields of one dbinfo (created empty on first use). */
	public Hashtable getFieldTable(String dbName) {
		return tableOf(fieldTables, dbName);
	}

	/** Group name to FieldGroup for the groups of one dbinfo (created empty on first use). */
	public Hashtable getGroupTable(String dbName) {
		return tableOf(groupTables, dbName);
	}

	private static Hashtable tableOf(Hashtable tables, String dbName) {
		Hashtable t = (Hashtable) tables.get(dbName);
		if (t == null) {
			t = new Hashtable();
			tables.put(dbName, t);
		}
		return t;
	}

	/** Global name to FieldGroup. */
	public Hashtable getGlobalTable() {
		return globalTable;
	}

	/** Marker (report variable) name to FieldGroup; the names are fetched with the SQL fields. */
	public Hashtable getMarkerTable() {
		return markerTable;
	}

	/** Sheet id to FieldGroup: the sheets of the data-only export. */
	public Hashtable getSheetGroups() {
		return sheetGroups;
	}

	/** Sheet id to FieldGroup: further data groups of the data-only export. */
	public Hashtable getExtraGroups() {
		return extraGroups;
	}

	/** Script name ("sqlPre", "sqlPost") to SqlScript. */
	public Hashtable getSqlScripts() {
		return sqlScripts;
	}

	/**
	 * A deep copy: model tables, arguments, print settings, bands and page state are copied; the
	 * viewer is shared.
	 */
	public Object clone() {
		ExportContext copy;
		try {
			copy = (ExportContext) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		copy.renderer = renderer == null ? null : (ReportRenderer) renderer.clone();
		copy.printSettings = printSettings == null ? null : (PrintSettings) printSettings.clone();
		copy.paramSource = paramSource == null ? null : (ParamSource) paramSource.clone();
		copy.dbTable = copyTable(dbTable);
		copy.servletTable = copyTable(servletTable);
		copy.fieldTables = copyTable(fieldTables);
		copy.groupTables = copyTable(groupTables);
		copy.globalTable = copyTable(globalTable);
		copy.markerTable = copyTable(markerTable);
		copy.sheetGroups = copyTable(sheetGroups);
		copy.extraGroups = copyTable(extraGroups);
		copy.sqlScripts = copyTable(sqlScripts);
		copy.pageBreaks = pageBreaks == null ? null : (int[]) pageBreaks.clone();
		copy.pageStarts = pageStarts == null ? null : new ArrayList(pageStarts);
		copy.pageNames = pageNames == null ? null : new ArrayList(pageNames);
		copy.masterPageStarts = masterPageStarts == null ? null : new ArrayList(masterPageStarts);
		copy.masterPageNames = masterPageNames == null ? null : new ArrayList(masterPageNames);
		copy.pageVariables = pageVariables == null ? null : new Hashtable(pageVariables);
		copy.pageCache = pageCache == null ? null : new Hashtable(pageCache);
		copy.dataStore = dataStore == null ? null : (DataStore) dataStore.clone();
		return copy;
	}

	private static Hashtable copyTable(Hashtable table) {
		if (table == null)
			return null;
		Hashtable copy = new Hashtable();
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			copy.put(k, copyValue(table.get(k)));
		}
		return copy;
	}

	private static Object copyValue(Object v) {
		if (v instanceof Hashtable)
			return copyTable((Hashtable) v);
		if (v instanceof DbInfo)
			return ((DbInfo) v).clone();
		if (v instanceof FieldGroup)
			return ((FieldGroup) v).clone();
		if (v instanceof SqlScript)
			return ((SqlScript) v).clone();
		return v;
	}
}
