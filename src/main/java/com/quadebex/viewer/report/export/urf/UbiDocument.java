package com.quadebex.viewer.report.export.urf;

import app.report.ItemList;
import app.report.ReportContext;
import app.report.ReportPage;
import com.quadebex.viewer.report.preview.UbiViewer;
import html.layout.FontFallbackResolver;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * The URF document: a ReportContext (style tables + pages) read from or written to a .urf/.xml
 * file, and drawn page by page (renderPage). Writing: the recording constructor, then beginPage /
 * getGraphics (a UrfGraphics) / endPage per page and close() (or writeUrf()).
 * <p>
 * Files, for an output path "dir/name.urf":
 * <ul>
 * <li>with an info table (I): "name.xml" and "name.xmlinfo". The .xml holds one segment per page
 * back to back. Plain: page 1's segment starts with the XML declaration and
 * &lt;Doc pagecount="N"...&gt;, the others hold only their page, and "&lt;/Doc&gt;" follows the
 * last one. Gzip (G): each segment is one gzip member holding a whole document
 * (&lt;Doc&gt;...&lt;/Doc&gt;; page 1 with the declaration and pagecount). Every segment carries
 * the page geometry and the style tables, so it reads on its own. The .xmlinfo holds
 * [int pages][int status, 0 = finished], then at byte 8n the long end offset of page n. A
 * recording with an info table writes each page when it ends (status 1 until close()).</li>
 * <li>without (URF, URFP, URFA, URFPA, URFDRM, URFMARKANY): "name.urf", one gzip stream of the
 * whole document; with P also one such file per page, "name_n.urf" (URFMARKANY packs them).</li>
 * </ul>
 * A/auto mode is kept in the flags only; DRM encryption (URFDRM/URFMARKANY) belongs to an outside
 * product and is not applied.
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
		// pictures of the document are kept beside it
		File dir = fileName == null ? null : new File(fileName).getAbsoluteFile().getParentFile();
		if (dir != null) this.content.basePath = dir.getPath() + File.separator;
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
		File dir = new File(path).getAbsoluteFile().getParentFile();
		if (dir != null) dir.mkdirs();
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
		try
		{
			byte[] data = readAll(new FileInputStream(f));
			boolean gz = data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
			String text = gz ? new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(data))), "UTF-8")
				: new String(data, "UTF-8");
			// one document, or (gzip page segments) several documents one after another
			int pos = 0;
			boolean ok = false;
			while (true)
			{
				int s = text.indexOf("<Doc", pos);
				if (s < 0) break;
				int e = text.indexOf("</Doc>", s);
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
		try{return in.readAllBytes();}
		finally{in.close();}
	}

	//writing************************************************************
	/** documentMode bits set by UrfExportTask from the export type's letters. */
	public static final int MODE_INFO = 1, MODE_PAGES = 2, MODE_AUTO = 4, MODE_GZIP = 8;

	public final void prepareCharts(UbiViewer viewer){this.viewer = viewer;}

	public final void beginPage(boolean newSheet, String sheetName)
	{
		if (sheetName != null && sheetName.length() > 0 && newSheet) this.defaultSheetName = sheetName;
		this.currentPage = this.content.newPage(this.content.getPageCount() + 1);
		this.graphics = new UrfGraphics(this, this.content, this.currentPage, this.scratch);
	}
	public final Graphics2D getGraphics(){return this.graphics;}
	public final void endPage() throws IOException
	{
		if (this.graphics != null) this.graphics.dispose();
		this.graphics = null;
		if (this.currentPage != null && isStreamedMode()) writeStreamedPage(this.currentPage);
		this.currentPage = null;
	}

	//streamed writing (info table)************************************
	/** End offsets of the pages written so far. */
	private final java.util.Vector streamedEnds = new java.util.Vector();

	/**
	 * A recording whose mode asks for an info table (set before the first page, as UrfExporter
	 * does) writes each page as it ends, so the .xmlinfo shows the pages written so far with
	 * status 1 while the report runs; close() finishes the files (status 0).
	 */
	private boolean isStreamedMode()
	{
		return this.documentMode instanceof Integer && (((Integer)this.documentMode).intValue() & MODE_INFO) != 0;
	}
	private void writeStreamedPage(ReportPage page) throws IOException
	{
		applyMode();
		String base = stem(this.outputPath);
		File xml = new File(base + ".xml");
		int pageNo = this.streamedEnds.size() + 1;
		if (pageNo == 1)
		{
			xml.delete();
			new File(base + ".xmlinfo").delete();
		}
		this.content.setPageNumber(page, pageNo);
		byte[] seg = segment(page, pageNo, pageNo);
		OutputStream out = new FileOutputStream(xml, true);
		try{out.write(seg);}
		finally{out.close();}
		long start = pageNo == 1 ? 0 : ((Long)this.streamedEnds.lastElement()).longValue();
		this.streamedEnds.add(Long.valueOf(start + seg.length));
		writeStreamedInfo(base, 1);
	}
	private void writeStreamedInfo(String base, int status) throws IOException
	{
		long[] ends = new long[this.streamedEnds.size()];
		for (int i = 0; i < ends.length; i++) ends[i] = ((Long)this.streamedEnds.get(i)).longValue();
		writeInfo(new File(base + ".xmlinfo"), status, ends);
	}
	/**
	 * One page as a segment of the .xml: page 1 opens the document (its head announcing headCount
	 * pages); with gzip every segment is a gzip member holding a whole document.
	 */
	private byte[] segment(ReportPage page, int pageNo, int headCount) throws IOException
	{
		ByteArrayOutputStream seg = new ByteArrayOutputStream();
		OutputStream os = this.gzip ? new GZIPOutputStream(seg) : (OutputStream)seg;
		if (pageNo == 1) os.write(this.content.docHead(headCount).getBytes("UTF-8"));
		else if (this.gzip) os.write("<Doc>\n".getBytes("UTF-8"));
		this.content.writePageBody(page, os);
		if (this.gzip) os.write("</Doc>\n".getBytes("UTF-8"));
		os.close();
		return seg.toByteArray();
	}
	/** The .xmlinfo: the page count, the status (0 finished, 1 still writing) and each page's end offset. */
	private static void writeInfo(File info, int status, long[] ends) throws IOException
	{
		DataOutputStream dout = new DataOutputStream(new FileOutputStream(info));
		try
		{
			dout.writeInt(ends.length);
			dout.writeInt(status);
			for (int i = 0; i < ends.length; i++) dout.writeLong(ends[i]);
		}
		finally{dout.close();}
	}
	/** Closes streamed files: the closing tag, the page count patched into page 1's header, status 0. */
	private void finishStreamed() throws IOException
	{
		String base = stem(this.outputPath);
		if (!this.gzip)
		{
			RandomAccessFile raf = new RandomAccessFile(base + ".xml", "rw");
			try
			{
				raf.seek(raf.length());
				raf.write("</Doc>\n".getBytes("UTF-8"));
				String head = this.content.docHead(this.streamedEnds.size());
				int at = head.indexOf("pagecount=");	// ASCII up to here: chars are bytes
				raf.seek(at);
				raf.write(head.substring(at, at + 30).getBytes("UTF-8"));
			}
			finally{raf.close();}
		}
		writeStreamedInfo(base, 0);
	}
	private final Hashtable recordedImages = new Hashtable();
	private int imageCount;

	/**
	 * Writes an image drawn on a recorded page as "stem_imgN.png" in the document's folder (once
	 * per image object) and returns the id of its ImageInfo, whose path is that file name; null
	 * when it can't be written.
	 */
	final String registerImage(Image img)
	{
		String id = (String)this.recordedImages.get(img);
		if (id != null) return id;
		try
		{
			BufferedImage bi;
			if (img instanceof BufferedImage) bi = (BufferedImage)img;
			else
			{
				bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = bi.createGraphics();
				g.drawImage(img, 0, 0, null);
				g.dispose();
			}
			String name;
			File f;
			do
			{
				name = imageStem() + "_img" + (++this.imageCount) + ".png";
				f = new File(this.content.basePath + name);
			}
			while (f.exists() && this.imageCount < 100000);
			if (!ImageIO.write(bi, "png", f)) return null;
			id = this.content.registerImage(name, 0, false, false);
			this.recordedImages.put(img, id);
			return id;
		}
		catch (Exception ex)
		{
			System.out.println("UbiDocument: image not written: " + ex.getMessage());
			return null;
		}
	}

	/** File stem of the images a recording writes beside the document. */
	final String imageStem()
	{
		String name = new File(this.outputPath == null ? "urf" : this.outputPath).getName();
		if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
		return name;
	}

	/** Takes the I/P/A/G flags from documentMode when UrfExportTask set it. */
	private void applyMode()
	{
		if (!(this.documentMode instanceof Integer)) return;
		int m = ((Integer)this.documentMode).intValue();
		this.noInfoTable = (m & MODE_INFO) == 0;
		this.physicalPage = (m & MODE_PAGES) != 0;
		this.autoMode = (m & MODE_AUTO) != 0;
		this.gzip = (m & MODE_GZIP) != 0;
	}

	/** Writes the recorded document to the output path (see the class comment for the files). */
	public final void close() throws IOException
	{
		applyMode();
		if (this.streamedEnds.size() > 0 && !this.noInfoTable) finishStreamed();
		else writeFiles(this.outputPath);
	}

	/** Writes the document with the flags as set (UbiViewer sets them from the export type). */
	public final void writeUrf() throws Exception
	{
		writeFiles(this.outputPath);
	}

	private static String stem(String path)
	{
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return dot > sep ? path.substring(0, dot) : path;
	}

	private void writeFiles(String path) throws IOException
	{
		if (!this.noInfoTable)
		{
			appendSegments(path, 0, true);
			return;
		}
		OutputStream out = new GZIPOutputStream(new FileOutputStream(path));
		try{this.content.writeToStream(out);}
		finally{out.close();}
		if (this.physicalPage)
		{
			ItemList pages = this.content.getPages();
			for (int i = 0; i < pages.size(); i++)
			{
				OutputStream po = new GZIPOutputStream(new FileOutputStream(stem(path) + "_" + (i + 1) + ".urf"));
				try
				{
					this.content.writeSinglePage((ReportPage)pages.get(i), po);
				}
				finally{po.close();}
			}
		}
	}

	/**
	 * Writes (prevPages 0) or appends (after prevPages pages already in the files) this document's
	 * pages as segments of "stem.xml", and updates "stem.xmlinfo": page count, and status 0 when
	 * finished, else 1. Pages are renumbered after prevPages.
	 */
	public final void appendSegments(String path, int prevPages, boolean finished) throws IOException
	{
		String base = stem(path);
		File xml = new File(base + ".xml");
		File info = new File(base + ".xmlinfo");
		ItemList pages = this.content.getPages();
		int total = prevPages + pages.size();
		long offset = 0;
		long[] ends = new long[total];
		if (prevPages > 0)
		{
			DataInputStream din = new DataInputStream(new FileInputStream(info));
			try
			{
				din.readInt(); din.readInt();
				for (int i = 0; i < prevPages; i++) ends[i] = din.readLong();
			}
			finally{din.close();}
			offset = ends[prevPages - 1];
		}
		else
		{
			xml.delete();
			info.delete();
		}
		RandomAccessFile raf = new RandomAccessFile(xml, "rw");
		try
		{
			raf.setLength(offset);	// drops the closing </Doc> of a plain file
			raf.seek(offset);
			for (int i = 0; i < pages.size(); i++)
			{
				ReportPage p = (ReportPage)pages.get(i);
				int pageNo = prevPages + i + 1;
				if (p != null) this.content.setPageNumber(p, pageNo);
				byte[] seg = segment(p, pageNo, total);
				raf.write(seg);
				offset += seg.length;
				ends[prevPages + i] = offset;
			}
			if (!this.gzip) raf.write("</Doc>\n".getBytes("UTF-8"));
		}
		finally{raf.close();}
		writeInfo(info, finished ? 0 : 1, ends);
	}

	//drawing************************************************************
	private final Hashtable imageCache = new Hashtable();

	/**
	 * Draws page pageNo (1-based) at the given scale: items at their place in points times scale,
	 * from the graphics' current origin (the caller moves it to the page's margins). A missing or
	 * deleted page draws nothing.
	 */
	public final void renderPage(Graphics2D g, double scale, int pageNo)
	{
		ReportPage page = this.content.getPage(pageNo);
		if (page == null || g == null) return;
		AffineTransform old = g.getTransform();
		Color oc = g.getColor();
		Font of = g.getFont();
		Stroke os = g.getStroke();
		try
		{
			if (scale > 0 && scale != 1.0) g.scale(scale, scale);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			new UrfPageRenderer(this.content, this.imageCache).drawPage(g, page);
		}
		finally
		{
			g.setTransform(old);
			g.setColor(oc);
			g.setFont(of);
			g.setStroke(os);
		}
	}
}
