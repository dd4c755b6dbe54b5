package app.report;

import java.util.Vector;

/**
 * The ordered list of a page's items or chart components, and of a document's pages.
 * setPage takes a 1-based page number.
 */
public class ItemList extends Vector
{
	public ItemList(){super();}

	public final void setPage(int pageNo, ReportPage page)
	{
		if (pageNo < 1) return;
		if (pageNo > size()) setSize(pageNo);
		set(pageNo - 1, page);
	}
	public final ReportPage getPage(int pageNo)
	{
		if (pageNo < 1 || pageNo > size()) return null;
		return (ReportPage)get(pageNo - 1);
	}
}
