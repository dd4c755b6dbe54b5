package local;

import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The data step of a run: fetches the rows of each dbinfo of a form and fills its field groups,
 * globals and markers. Sources: DATA requests to UbiServer, a JDBC connection set on the viewer,
 * local data files (LDfile:/LRfile:), "array"/"vector" data, datasets set with setDataset and
 * dataset infos.
 */
public class FieldCollector {

	private FieldCollector() {
	}

	/**
	 * Reads a local data file. Returns data source name to its data text (rows separated by the
	 * viewer's rowdim, values by coldim).
	 */
	public static Hashtable loadLocalFile(UbiViewer viewer, String path, boolean isLocalDB) {
		throw new UnsupportedOperationException("FieldCollector.loadLocalFile: data layer not implemented yet");
	}

	/**
	 * Reads the local data named by spec (a file or URL). Returns dbinfo, global or marker name to
	 * its data text.
	 */
	public static Hashtable loadLocalData(UbiViewer viewer, String spec) {
		throw new UnsupportedOperationException("FieldCollector.loadLocalData: data layer not implemented yet");
	}

	/**
	 * Fetches the data of the named fields (SQL fields and marker names) of the form and sets it
	 * on the field groups of the context.
	 */
	public static void applyDatasets(ExportContext context, Vector names) {
		throw new UnsupportedOperationException("FieldCollector.applyDatasets: data layer not implemented yet");
	}
}
