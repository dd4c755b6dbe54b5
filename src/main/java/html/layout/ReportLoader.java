package html.layout;

import java.util.HashSet;
import java.util.Set;

import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * Thread-safe page-availability tracker for a URF document streamed into a UbiViewer
 * (UbiViewer.startReportLoad): the loading thread sets the page count, marks the tracker ready and
 * marks each page as it arrives; the exporters wait on {@link #isPageLoaded(int)} and free pages
 * with {@link #removePage(int)} (through UbiViewer.deleteDocumentPage).
 * <p>
 * Once loading has finished (or failed), every page that was not removed counts as loaded, so a
 * waiting exporter never blocks on a page that will not come.
 */
public class ReportLoader {

	private UbiViewer viewer;
	private boolean ready = false;
	private boolean finished = false;
	private int pageCount = 0;
	private final Set<Integer> loaded = new HashSet<Integer>();
	private final Set<Integer> removed = new HashSet<Integer>();

	public ReportLoader() {
	}

	public synchronized void setViewer(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** True once the page count is known. */
	public synchronized boolean isReady() {
		return ready;
	}

	/** Sets the page count and marks the loader ready. */
	public synchronized void setReady(int pageCount) {
		this.pageCount = Math.max(0, pageCount);
		this.ready = true;
		notifyAll();
	}

	public synchronized int getPageCount() {
		return pageCount;
	}

	/** Marks page (1-based) as available. */
	public synchronized void setPageLoaded(int page) {
		loaded.add(Integer.valueOf(page));
		notifyAll();
	}

	/** True when the page is available (or loading has ended) and it was not removed. */
	public synchronized boolean isPageLoaded(int page) {
		Integer key = Integer.valueOf(page);
		if (removed.contains(key)) {
			return false;
		}
		return loaded.contains(key) || finished;
	}

	/** Frees the page: it counts as no longer loaded. */
	public synchronized void removePage(int page) {
		Integer key = Integer.valueOf(page);
		loaded.remove(key);
		removed.add(key);
	}

	/** Ends loading (all pages read, or an error); also marks the loader ready. */
	public synchronized void finish() {
		finished = true;
		ready = true;
		notifyAll();
	}
}
