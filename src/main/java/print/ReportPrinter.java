package print;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;
import form.ReportRenderer;
import item.PrintSettings;
import item.SqlScript;
import local.FieldCollector;
import printer.FilePrinter;
import script.ScriptParser;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.swing.JFrame;

/**
 * Prints the pages of a form through the Java print API: the data step runs on a copy of the
 * form, its pages are laid out and each page is drawn by the renderer (the master form under
 * it, as the exporters do) onto the printer's graphics. When the viewer holds a merged or loaded
 * URF document (isURF: a list of forms, a repeated form, a .urf/.xml), that document's pages are
 * printed on its paper instead, drawn as the exporters draw them.
 *
 * The printer is the default print service; where none is installed the job goes to the
 * stand-in printer (printer.FilePrinter), which writes PostScript to a file. With the viewer's
 * printEnabled (TYPE3) a print dialog is shown first when a display is present; without it
 * (TYPE5), or headless, the job is sent straight away.
 */
public class ReportPrinter {

	private UbiViewer viewer;
	private JFrame frame;

	public ReportPrinter(UbiViewer viewer, JFrame frame) {
		this.viewer = viewer;
		this.frame = frame;
	}

	/**
	 * Prints the form.
	 *
	 * @param pageCount copies to print (the form's print settings count; 1 when less than 1)
	 * @return the number of pages printed per copy (0 when the job was cancelled in the dialog)
	 */
	public int print(ExportContext context, int pageCount) throws PrinterException, IOException {
		try {
			return printPages(context, pageCount);
		} catch (PrinterException | IOException | RuntimeException e) {
			// The viewer swallows print errors; the message stays readable in getLastError().
			if (viewer != null)
				viewer.lastError = "ReportPrinter.print : " + e;
			throw e;
		}
	}

	private int printPages(ExportContext context, int pageCount) throws PrinterException, IOException {
		final ExportContext run = (ExportContext) context.clone();
		final ReportRenderer renderer = run.getRenderer();
		final UbiDocument doc = viewer != null && viewer.isURF ? viewer.document : null;
		// A document's pages are already laid out: the form's data step and layout are not run.
		if (doc == null) {
			prepareData(run);
			renderer.initPages(run);
		}
		final int pages = doc != null ? doc.getPageCount() : renderer.getPageCount();
		run.totalPages = pages;
		final PrintSettings ps = run.getPrintSettings();
		if (doc != null) {
			ps.setPaperWidth(doc.getPaperWidth());
			ps.setPaperHeight(doc.getPaperHeight());
			ps.setMarginLeft(doc.getMarginLeft());
			ps.setMarginTop(doc.getMarginTop());
		}
		final ExportContext master = viewer == null || doc != null ? null : viewer.masterContext;

		Printable printable = new Printable() {
			public int print(Graphics g, PageFormat pf, int pageIndex) {
				if (pageIndex >= pages)
					return NO_SUCH_PAGE;
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(ps.getMarginLeft(), ps.getMarginTop());
				if (doc != null) {
					doc.renderPage(g2, 1.0, pageIndex + 1);
					return PAGE_EXISTS;
				}
				if (master != null)
					master.getRenderer().drawMasterPage(master, g2, pageIndex + 1, run.pageInfo, 1.0);
				run.pageCache = new java.util.Hashtable();
				run.currentPage = pageIndex + 1;
				renderer.drawPage(run, g2, 0, true, 1.0, 0, 0);
				return PAGE_EXISTS;
			}
		};

		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(printable, pageFormat(job, ps));
		String title = renderer.getValue(run, ps.getTitle());
		job.setJobName(title.equals("") ? "report" : title);
		PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
		attrs.add(new Copies(Math.max(1, pageCount)));
		attrs.add(new JobName(job.getJobName(), null));

		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		OutputStream standIn = null;
		try {
			if (service == null) {
				standIn = FilePrinter.openFile();
				service = FilePrinter.open(standIn);
			}
			job.setPrintService(service);
			boolean interactive = viewer != null && viewer.printEnabled && !GraphicsEnvironment.isHeadless();
			if (interactive && !job.printDialog(attrs))
				return 0;
			job.print(attrs);
		} finally {
			if (standIn != null)
				standIn.close();
		}
		if (viewer != null && viewer.isDebug)
			System.out.println("Printed " + pages + " page(s) to " + (standIn != null ? FilePrinter.outputFile().toString() : service.getName()));
		return pages;
	}

	/** The paper of the form; a wide page is printed as landscape. */
	private static PageFormat pageFormat(PrinterJob job, PrintSettings ps) {
		PageFormat pf = job.defaultPage();
		Paper paper = new Paper();
		double w = ps.getPaperWidth();
		double h = ps.getPaperHeight();
		if (w > h) {
			paper.setSize(h, w);
			paper.setImageableArea(0, 0, h, w);
			pf.setOrientation(PageFormat.LANDSCAPE);
		} else {
			paper.setSize(w, h);
			paper.setImageableArea(0, 0, w, h);
			pf.setOrientation(PageFormat.PORTRAIT);
		}
		pf.setPaper(paper);
		return pf;
	}

	/** The data step of a run, as the export controller does it: sqlPre, data, sqlPost, fields. */
	private static void prepareData(ExportContext context) {
		runScript(context, "sqlPre");
		Vector names = new Vector();
		context.getRenderer().collectFields(names);
		for (Enumeration e = context.getMarkerTable().keys(); e.hasMoreElements();)
			names.addElement(e.nextElement());
		FieldCollector.applyDatasets(context, names);
		runScript(context, "sqlPost");
		context.getRenderer().applyFields(context);
	}

	private static void runScript(ExportContext context, String name) {
		SqlScript ss = (SqlScript) context.getSqlScripts().get(name);
		if (ss != null) {
			ScriptParser parser = new ScriptParser(context, ss.getText() + "\n/**/");
			parser.CompilationUnit();
			parser.execute();
		}
	}
}
