/*
 * Configures a DocumentWriter once with orientation, paper size and margins, then hands out one
 * recording graphics per page, wrapped in a PageRecorder. Callers draw into it, then call
 * finishPage, which flushes and lays out the cached objects. finishPage stores the resulting page
 * count, which applyPageCount passes on as the row offset of a graphics. Every new-page call
 * resets that count to 0, so the stored value lasts only until the next such call.
 */
package imaging;

import document.DocumentWriter;
import document.PageContent;
import document.PageSettings;
import document.PdfUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class PrintDocument {
	Image placeholderImage;
	private int pageCount;
	private DocumentWriter writer;
	private int writerId = 2007;
	private int pageWidth;
	private int pageHeight;

	public PrintDocument(String docuCode, String docuDescr, String pageOrient, String pageSize, int width, int height, double left, double top, double right, double bottom) {
		// A small image shared by all pages; RecordingGraphics uses it only to obtain font
		// metrics.
		placeholderImage = new BufferedImage(10,10, BufferedImage.TYPE_INT_RGB);
		pageCount = 0;
		pageWidth  = width;
		pageHeight = height;
		PageSettings settings = new PageSettings();
		// Any value other than exactly "Portrait" gives landscape; a null orientation throws.
		if (!pageOrient.equals("Portrait")) {
			settings.setOrientation("landscape");
		}
		// An unmatched size name leaves the PageSettings default.
		if (pageSize.equals("A5")) {
			settings.setPaperSize(11);
		} else if (pageSize.equals("A3")) {
			settings.setPaperSize(8);
		} else if (pageSize.equals("Letter")) {
			settings.setPaperSize(1);
		} else if (pageSize.equals("Legal")) {
			settings.setPaperSize(5);
		}
		settings.setTopMargin(PdfUtil.convertMargin(top));
		settings.setBottomMargin(PdfUtil.convertMargin(bottom));
		settings.setLeftMargin(PdfUtil.convertMargin(left));
		settings.setRightMargin(PdfUtil.convertMargin(right));
		writer = new DocumentWriter(writerId, docuCode, docuDescr);
		writer.setPageSettings(settings);
	}
	
	public final Graphics2D newPage(String pageNumberName, ArrayList pageColumns) {
		pageCount = 0;
		// An empty name skips naming, but a null name is still set.
		if (!"".equals(pageNumberName)) {
			PageContent pageContent = writer.getPageContent();
			pageContent.setName(pageNumberName);
		}
		RecordingGraphics grx = new RecordingGraphics(writer, placeholderImage, pageWidth, pageHeight, pageColumns);
		return new PageRecorder(grx, pageColumns);
	}
	
	public final Graphics2D newPageAt(int pageIndex, ArrayList pageColumns) {
		pageCount = 0;
		writer.selectPage(pageIndex);
		RecordingGraphics grx = new RecordingGraphics(writer, placeholderImage, pageWidth, pageHeight, pageColumns);
		return new PageRecorder(grx, pageColumns);
	}
	
	public final Graphics2D newNamedPageAt(int pageIndex, String pageName, ArrayList pageColumns) {
		pageCount = 0;
		writer.selectNamedPage(pageIndex, pageName);
		RecordingGraphics grx = new RecordingGraphics(writer, placeholderImage, pageWidth, pageHeight, pageColumns);
		return new PageRecorder(grx, pageColumns);
	}
	
	public final void finishPage(Graphics2D grx) {
		PageRecorder.flush(grx).drawPage();
		// For example, four row boundaries with offset 0 give 4 + 0 - 1 = 3.
		pageCount = PageRecorder.target(grx).getPageCount();
	}
	
	public final void applyPageCount(Graphics2D grx) {
		PageRecorder.target(grx).setOffset(pageCount);
	}
	
	public final void finishDocument(Graphics2D grx) {
		writer.finish();
	}
}
