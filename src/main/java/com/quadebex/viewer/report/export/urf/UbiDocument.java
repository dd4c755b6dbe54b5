package com.quadebex.viewer.report.export.urf;

import app.report.ItemList;
import app.report.ReportContext;
import app.report.ReportPage;
import com.quadebex.viewer.report.preview.UbiViewer;
import html.layout.FontFallbackResolver;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The URF document: a ReportContext (style tables + pages) read from or written to a .urf/.xml
 * file. Writing: the recording constructor, then beginPage / getGraphics (a UrfGraphics) /
 * endPage per page and close(). The file holds one self-contained XML document per page
 * (gzip-compressed per page when gzip is set); the info table beside it (".xmlinfo") holds the
 * page count in its first long and the end offset of page n at byte 8*n.
 */
public class UbiDocument
{
	public boolean xmlMode;
	public boolean noInfoTable;
	public boolean physicalPage;
	public boolean autoMode;
	public boolean gzip;
	/** HTML export: pad/break between pages. */
	public boolean pageBreaks;
	public Object documentMode;
	public boolean encrypt;
	public boolean extendedMode;
	public Object documentOption;
	public Object attributes;

	private String fileName;
	private String outputPath;
	private ReportContext content = new ReportContext();
	private UbiViewer viewer;
	private boolean multiLanguage;
	private FontFallbackResolver fontResolver;
	private boolean fontRevision;
	private String serviceId = "";
	private String title = "";
	private String defaultSheetName = "";
	private String paperSize = "";
	private String orientation = "Portrait";
	private Object printOptions;
	private Image scratch;
	private ReportPage currentPage;
	private UrfGraphics graphics;

	public UbiDocument(String fileName)
	{
		this.fileName = fileName;
		this.outputPath = fileName;
	}

	/** Recording document of the URF exporter (sizes in points). */
	public UbiDocument(Image scratch, String path, int pageWidth, int pageHeight, int marginRight, int marginBottom,
		int marginLeft, int marginTop, Object paperSize, Object orientation, Object printOptions) throws IOException
	{
		this(path);
		this.scratch = scratch;
		this.content.setPageSize(pageWidth, pageHeight);
		this.content.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		this.paperSize = paperSize == null ? "" : String.valueOf(paperSize);
		this.orientation = orientation == null ? "Portrait" : String.valueOf(orientation);
		this.printOptions = printOptions;
		File f = new File(path).getAbsoluteFile().getParentFile();
		if (f != null) this.content.basePath = f.getPath() + File.separator;
	}

	//settings***********************************************************
	public final void setViewer(UbiViewer viewer){this.viewer = viewer;}
	public final ReportContext getContent(){return this.content;}
	public final void setMultiLanguage(boolean b){this.multiLanguage = b;}
	public final void setFontResolver(FontFallbackResolver r){this.fontResolver = r;}
	public final void setOutputPath(String path){this.outputPath = path;}
	public final void setFontRevision(boolean b){this.fontRevision = b;}
	public final void setServiceId(String id){this.serviceId = id == null ? "" : id;}
	public final void setTitle(String t){this.title = t == null ? "" : t; this.content.setTitle(this.title);}
	public final String getTitle(){return this.content.getTitle();}
	public final void setDefaultSheetName(String name){this.defaultSheetName = name == null ? "" : name;}
	public final String getSheetName(){return this.defaultSheetName;}

	//geometry***********************************************************
	public final double getWidth(){return this.content.getPageWidth();}
	public final double getHeight(){return this.content.getPageHeight();}
	public final double getOriginX(){return this.content.getMarginLeft();}
	public final double getOriginY(){return this.content.getMarginTop();}
	public final double getPaperWidth(){return this.content.getPageWidth();}
	public final double getPaperHeight(){return this.content.getPageHeight();}
	public final double getMarginLeft(){return this.content.getMarginLeft();}
	public final double getMarginTop(){return this.content.getMarginTop();}
	public final double getMarginRight(){return this.content.getMarginRight();}
	public final double getMarginBottom(){return this.content.getMarginBottom();}
	public final String getPaperName(){return this.title;}
	public final String getPaperSize(){return this.paperSize;}
	public final String getOrientation(){return this.orientation;}

	//pages**************************************************************
	public final int getPageCount(){return this.content.getPageCount();}
	public final int getTotalPages(){return this.content.getTotalPages();}
	public final void setTotalPages(int n){this.content.setTotalPages(n);}
	public final ItemList getPageList(){return this.content.getPages();}
	public final void putPage(int pageNo, UbiDocument page){if (page != null) this.content.putPage(pageNo, page.content);}
	public final void appendDocument(UbiDocument other){if (other != null) this.content.appendContext(other.content);}
	public final void appendFile(String path)
	{
		UbiDocument d = new UbiDocument(path);
		d.xmlMode = this.xmlMode;
		if (d.open()) appendDocument(d);
	}
	public final void prepare(){}
	public final void sortRepeatPages(){}
	public final void rewind(){}
	public final boolean hasMultipleReports(){return false;}
	public final int[] getColumnWidths(int report){return new int[0];}
	public final String getMasterPageName(int page){return this.defaultSheetName;}
	public final boolean isMasterPageStart(int page){return page == 1;}
	public final int getReportStartPage(int report){return 1;}
	public final int getReportPageCount(int report){return getPageCount();}
	public final String getReportName(int report){return this.defaultSheetName;}

	//reading************************************************************
	/** Reads one document (or page segment) and appends its pages. */
	public final boolean load(Reader reader)
	{
		try
		{
			Document doc = new SAXBuilder().build(reader);
			Element root = doc.getRootElement();
			ReportContext c = ReportContext.fromXml(root);
			if (this.content.getPageCount() == 0 && this.content.getFonts().size() == 0)
			{
				c.basePath = this.content.basePath;
				this.content = c;
			}
			else this.content.appendContext(c);
			return true;
		}
		catch (Exception ex)
		{
			System.out.println("UbiDocument.load: " + ex.getMessage());
			return false;
		}
	}

	/** Opens the file: a plain XML document, or a run of (gzip) page segments. */
	public final boolean open()
	{
		File f = new File(this.fileName);
		if (!f.exists()) return false;
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir != null) this.content.basePath = dir.getPath() + File.separator;
		try
		{
			byte[] data = readAll(new FileInputStream(f));
			boolean gz = data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
			String text = gz ? new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(data))), "UTF-8")
				: new String(data, "UTF-8");
			// one or more <Urf> documents one after another
			int pos = 0;
			boolean ok = false;
			while (true)
			{
				int s = text.indexOf("<Urf", pos);
				if (s < 0) break;
				int e = text.indexOf("</Urf>", s);
				if (e < 0) break;
				ok |= load(new StringReader(text.substring(s, e + 6)));
				pos = e + 6;
			}
			return ok;
		}
		catch (IOException ex)
		{
			System.out.println("UbiDocument.open: " + ex.getMessage());
			return false;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) bo.write(b, 0, n);
			return bo.toByteArray();
		}
		finally{in.close();}
	}

	//writing************************************************************
	public final void prepareCharts(UbiViewer viewer){this.viewer = viewer;}

	public final void beginPage(boolean newSheet, String sheetName)
	{
		if (sheetName != null && sheetName.length() > 0 && newSheet) this.defaultSheetName = sheetName;
		this.currentPage = this.content.newPage(this.content.getPageCount() + 1);
		this.graphics = new UrfGraphics(this.content, this.currentPage, this.scratch);
	}
	public final Graphics2D getGraphics(){return this.graphics;}
	public final void endPage()
	{
		if (this.graphics != null) this.graphics.dispose();
		this.graphics = null;
		this.currentPage = null;
	}

	/** Writes the document to the output path (and its info table unless noInfoTable). */
	public final void close() throws IOException
	{
		writeFile(this.outputPath, this.gzip || !this.xmlMode, !this.noInfoTable);
	}

	public final void writeUrf() throws Exception
	{
		writeFile(this.outputPath, this.gzip, !this.noInfoTable);
	}

	private void writeFile(String path, boolean compress, boolean info) throws IOException
	{
		ItemList pages = this.content.getPages();
		long[] ends = new long[pages.size()];
		long offset = 0;
		OutputStream out = new FileOutputStream(path);
		try
		{
			for (int i = 0; i < pages.size(); i++)
			{
				ReportPage p = (ReportPage)pages.get(i);
				ByteArrayOutputStream seg = new ByteArrayOutputStream();
				if (p != null)
				{
					if (compress)
					{
						GZIPOutputStream gz = new GZIPOutputStream(seg);
						this.content.writePageSegment(p, gz);
						gz.finish();
					}
					else this.content.writePageSegment(p, seg);
				}
				seg.writeTo(out);
				offset += seg.size();
				ends[i] = offset;
			}
		}
		finally{out.close();}
		if (info)
		{
			String base = path.lastIndexOf('.') > 0 ? path.substring(0, path.lastIndexOf('.')) : path;
			DataOutputStream dout = new DataOutputStream(new FileOutputStream(base + ".xmlinfo"));
			try
			{
				dout.writeLong(pages.size());
				for (int i = 0; i < ends.length; i++) dout.writeLong(ends[i]);
			}
			finally{dout.close();}
		}
	}

	//drawing************************************************************
	/** Draws page pageNo (1-based) at the given scale; filled by the URF renderer (issue [E]). */
	public final void renderPage(Graphics2D g, double scale, int pageNo)
	{
		throw new UnsupportedOperationException("UbiDocument.renderPage: URF page renderer not built yet");
	}
}
