/*
 * Runs report exports: it loads the report's data, lays out every page once to count pages and
 * find merged page runs, then builds an export job for the requested format and runs it.
 * prepareData runs the "sqlPre" script, fills the datasets and runs "sqlPost". calculatePages then
 * draws each page offscreen and records page, group and break information on the shared
 * ExportContext. createExporter reads that information, together with the paper size and page
 * range held in this object's fields, to size the output and choose the job. The calls must run in
 * that order, because each step reads what the one before it left in the context and the fields.
 */
package app.export;

import script.ScriptParser;
import item.PrintSettings;
import item.SqlScript;
import model.ElementList;
import form.ExportContext;
import model.RowBand;
import local.FieldCollector;
import element.MultiDataCell;
import element.ReportElement;
import print.PrintException;
import com.quadebex.common.util.StringUtils;
import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;
import sql.parse.ExportCallback;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class ReportExportController implements ExportCallback{
	/**
	 * The context the current export works on; each export method replaces it before doing
	 * anything else.
	 */
	public ExportContext context;
	private JFrame frame;
	/**
	 * Number of laid-out pages from the last calculatePages, or the document's total for a URF
	 * viewer document; it is also the end of the range in setupExport.
	 */
	private int pageCount;
	private int pageNumber;// 페이지 카운터
	/**
	 * Page range handed to the export job; createExporter may convert it from laid-out pages to
	 * merged pages.
	 */
	private int startPage=0,endPage=0;
	/**
	 * Multiplier applied to the paper and margin values in loadPrintSettings; it stays 1 for every
	 * export here.
	 */
	private double scale;// 용지 비율
	private String format=null;
	private double paperWidth,paperHeight,marginRight,marginBottom;
	private double marginLeft,marginTop;
	private String paperName;
	private UbiViewer viewer;
	/**
	 * Copied from the viewer when the controller is built and passed only to ExcelExporter.
	 */
	private boolean adjustPage = false;
	/**
	 * The job built by the last createExporter call.
	 */
	private ExportJobBase exportJob = null;
	
	public ReportExportController(UbiViewer vw,JFrame frame){
		this.viewer = vw;
		this.frame = frame;
		this.scale = 1;
		this.adjustPage = vw.adjustpage;
	}
	private void resetPageCount(){
		pageCount = 0;
	}
	/**
	 * Looks up a named SqlScript in the context and parses and executes it; a missing script is a
	 * no-op.
	 */
	private void runScript(String string) {
		SqlScript ss = (SqlScript)context.getSqlScripts().get(string);
		if(ss!=null){

			// The parser is given the script text followed by a newline and an empty block
			// comment.
			ScriptParser parser = new ScriptParser(context,ss.getText()+"\n/**/");
			// Parse or run errors are only printed, so a failing script does not stop the export.
			try {
				parser.CompilationUnit();
				parser.execute();
			}catch (Exception ex){
				System.out.println(ex.getMessage());
			}
		}
	}
	/**
	 * Must run before calculatePages, because layout needs the filled datasets.
	 */
	private void prepareData(){
		runScript("sqlPre");
		Vector fieldVec = new Vector();
		context.getRenderer().collectFields(fieldVec);
		Hashtable varsTable = context.getMarkerTable();
		// Every variable name in the marker table is added to the renderer's field names, so the
		// datasets are filled for both.
		Enumeration en = varsTable.keys();
		String nameStr = "";
		while(en.hasMoreElements()){
			nameStr = (String)en.nextElement();
			fieldVec.addElement(nameStr);
		}
		FieldCollector.applyDatasets(context, fieldVec);
		// The post script runs after the datasets are filled and before the fields are applied to
		// the renderer.
		runScript("sqlPost");
		context.getRenderer().applyFields(context);
		//생성 끝
	}
	/**
	 * Draws every page once, with no visible output, until the renderer sets context.finished, and
	 * leaves the page count in pageCount and context.totalPages.
	 */
	private void calculatePages() {// 페이지의 수를 계산한다.

		pageNumber = 0;
		context.currentPage=0;
		context.totalPages=0;
		context.pageBreaks = new int[0];
		int oc = 0;
		int lastPageStart = 0;

		//시작 페이지를 초기화 한다.
		if(context.pageStarts == null) {
			// These lists are created only when absent; lists already on the context are appended
			// to, not cleared.
			context.pageStarts = new ArrayList();
		}
		if(context.pageNames == null) {
			context.pageNames  = new ArrayList();
		}

		context.getRenderer().initPages(context);

		context.finished = false;

		// A 10x10 offscreen image gives drawPage a Graphics2D to lay out against.
		Graphics2D g = (Graphics2D) new BufferedImage(10 , 10,
				BufferedImage.TYPE_INT_RGB).getGraphics();

		if(viewer.isDebug) System.out.println("calcPage() : "+context.finished);

		// 페이지 카운터
		while(context.finished == false ){
			// Nothing in this loop sets finished, so it ends only when drawPage sets it.
			pageNumber++;
			context.currentPage = pageNumber;

			// 그룹 밴드를 변경한다.
			if(lastPageStart != context.getRenderer().getBand(1).getType()){
				// A change in band 1's type marks a new group start; the current page and the
				// group's name are recorded.
				lastPageStart = context.getRenderer().getBand(1).getType();
				context.pageStarts.add(new Integer(context.currentPage));
				String groupName = "";
				// Type 1 takes band 1's own name; any other type t takes the name of sub-band t-2.
				if(lastPageStart==1 )
					groupName = context.getRenderer().getBand(1).getName();
				else
					groupName = context.getRenderer().getBand(1).getSubBand(lastPageStart-2).getName();
				context.pageNames.add(groupName);
			}

			//page variable을 초기화한다.
			context.pageVariables=new Hashtable();

			if(viewer.isDebug) System.out.println("drawPage() Start : "+pageNumber);
			context.getRenderer().drawPage(context,g,0,false,scale,0,0);
			if(viewer.isDebug) System.out.println("drawPage() End : "+pageNumber);
			// pageBreaks stores runs of pages: -n means n normal pages in a row, and a positive n
			// means n pages that merge side by side. For example, normal, normal, overflow,
			// normal, normal gives [-2, 2, -1].
			if(context.pageOverflow ){
				oc++;
			}
			else if(oc > 0  && context.pageOverflow==false){
				// The first page without overflow closes the run and is counted in it, so one
				// overflow page followed by a normal page stores 2.
				oc++;
			  int[] breaks = context.pageBreaks;
			  context.pageBreaks = new int[breaks.length+1];
			  System.arraycopy(breaks,0,context.pageBreaks,0,breaks.length);
			  context.pageBreaks[breaks.length] = oc;
			  oc=0;
			}
			else{
				// A new -1 entry is started when the list is empty or the last entry is a merged
				// run; otherwise the current normal run grows by one.
				if(context.pageBreaks.length==0||context.pageBreaks[context.pageBreaks.length-1]>0){
					int[] breaks = context.pageBreaks;
					context.pageBreaks = new int[breaks.length+1];
					System.arraycopy(breaks,0,context.pageBreaks,0,breaks.length);
					context.pageBreaks[breaks.length] = -1;
				}
				else{
					context.pageBreaks[context.pageBreaks.length-1]--;
				}
			}
		}
		pageCount = pageNumber;
		context.totalPages = pageNumber;

		if(viewer.isDebug) System.out.println("calcPage() END : "+pageCount);

	}
	/**
	 * Fills the paper and margin fields, scaled by scale, from the viewer's URF document when
	 * there is one, and otherwise from the context's PrintSettings.
	 */
	private void loadPrintSettings(){
		if(viewer.isURF&&viewer.document!=null){
			marginLeft = viewer.document.getMarginLeft()*scale;
			marginTop = viewer.document.getMarginTop()*scale;
			paperWidth = viewer.document.getPaperWidth()*scale;
			paperHeight= viewer.document.getPaperHeight()*scale;
			marginRight = viewer.document.getMarginRight()*scale;
			marginBottom= viewer.document.getMarginBottom()*scale;
			paperName = viewer.document.getPaperName();
			context.getPrintSettings().setMarginLeft(marginLeft);
			context.getPrintSettings().setMarginTop(marginTop);
			// The document's values are also written to PrintSettings, with width and height
			// reduced by the margins to the printable area.
			context.getPrintSettings().setPaperWidth(paperWidth-marginRight-marginLeft);
			context.getPrintSettings().setPaperHeight(paperHeight-marginBottom-marginTop);
			context.getPrintSettings().setOrientation(viewer.document.getOrientation());
			context.getPrintSettings().setTitle(viewer.document.getTitle());
		}
		else{
			PrintSettings printSetting = context.getPrintSettings();
			marginLeft = printSetting.getMarginLeft()*scale;
			marginTop = printSetting.getMarginTop()*scale;
			paperWidth = printSetting.getPaperWidth()*scale;
			paperHeight= printSetting.getPaperHeight()*scale;
			marginRight = printSetting.getMarginRight()*scale;
			marginBottom= printSetting.getMarginBottom()*scale;
			paperName = printSetting.getPaperName();
		}
	}

	// URF에서 사용되는 메인 report부분 export를 위한 함수이다.
	public final UbiDocument exportDocument(ExportContext vc) {
		// Builds a URF document in memory for pages 1..pageCount; on any exception the trace is
		// printed and null is returned.
		UbiDocument doc = null;
		try{
			context = vc;
			resetPageCount();
			prepareData();
			calculatePages();
			format = "URF";
			PrintSettings printSetting = context.getPrintSettings();
			// Unlike loadPrintSettings, these values are read without scaling.
			marginLeft = printSetting.getMarginLeft();
			marginTop = printSetting.getMarginTop();
			paperWidth = printSetting.getPaperWidth();
			paperHeight= printSetting.getPaperHeight();
			marginRight = printSetting.getMarginRight();
			marginBottom= printSetting.getMarginBottom();
			paperName = printSetting.getPaperName();
			context.formatCode = 17;
			// initPages runs again after calculatePages so that the URF task starts from the first
			// page.
			context.getRenderer().initPages(context);
			doc = new UrfExportTask(viewer,frame,context,1,pageCount,paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format).makeDocument();
			doc.setTitle(paperName);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return doc;
	}

	// URF에서 사용되는 메인 report부분 export를 위한 함수이다.
	public final int exportPageRange(ExportContext vc, int sPage, int ePage, int prevPages) {
		// Writes the given page range of this report as URF and returns the running page total,
		// prevPages plus this report's pages.
		RandomAccessFile destRaf = null;

		try{
			context = vc;
			resetPageCount();
			prepareData(); //데이터 셋팅을 한다.
			calculatePages();
			format = "URF";
			PrintSettings printSetting = context.getPrintSettings();
			marginLeft = printSetting.getMarginLeft();
			marginTop = printSetting.getMarginTop();
			paperWidth = printSetting.getPaperWidth();
			paperHeight= printSetting.getPaperHeight();
			marginRight = printSetting.getMarginRight();
			marginBottom= printSetting.getMarginBottom();
			paperName = printSetting.getPaperName();
			context.formatCode = 17;
			context.getRenderer().initPages(context);

			// This uses the viewer's exportType rather than "URF", so the type's letters reach the
			// task.
			new UrfExportTask(viewer,frame,context,1,pageCount,paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,viewer.exportType).exportPageRange(vc,sPage,ePage,prevPages);

			//ExportMode에 G가 없을 때만 xml의 pagecount를 갱신한다.
			if ( viewer.exportType.toUpperCase().indexOf('G') == -1) {
				// The XML page count is updated only after the first part, when sPage is above
				// zero.
				if(sPage > 0) {
					String xmlFileName = "";
					String reportFileName = viewer.outputPath;
					// The XML file has the same path as the output file, with its extension
					// replaced by ".xml".
					xmlFileName = reportFileName.substring(0, reportFileName.lastIndexOf(".")) + ".xml";
					String srcData = "";
					try {
						if ( xmlFileName != null && !"".equals(xmlFileName)){
							int idx = 0;
							String tmpText = "";
							destRaf = new RandomAccessFile(xmlFileName, "rw");
							// The first line is skipped; its end offset plus the position of
							// "pagecount=" in the second line gives the byte offset to overwrite.
							srcData = destRaf.readLine();
							long fPointer = destRaf.getFilePointer();
							srcData = destRaf.readLine();

							String findStr = "pagecount=";
							idx = srcData.indexOf( findStr);
							// For example, prevPages 3 and pageCount 5 give the quoted total "8",
							// padded to 20 characters by StringUtils.rpad.
							tmpText = "\"" + (prevPages + pageCount) + "\"";
							srcData = findStr + StringUtils.rpad(tmpText, 20);
							destRaf.seek(fPointer + idx);
							// Exactly 20 bytes are written in place, so the rest of the file keeps
							// its length and position.
							destRaf.write(srcData.getBytes(),0,20);
						}
					} catch(Exception e){
						System.out.println("[MultiReport]pagecount update error!");
					}finally{
						if (destRaf != null) {
							try {
								destRaf.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// This is returned even when an exception was printed, so the next call's prevPages
		// continues from here.
		return prevPages+pageCount;
	}

	/**
	 * Sets up the page range and paper values for the chosen format and runs the export through
	 * finish.
	 */
	public final void setupExport(int pageCount,String format1,String mode)
		throws PrintException,IOException,InterruptedException{
		scale = 1.0;
		int[] _pages = null;
		_pages = new int[2];
		_pages[0] = 1;
		// The range ends at the field pageCount, which calculatePages or the URF document branch
		// set earlier.
		_pages[1] = this.pageCount;
		format = format1;
		startPage = _pages[0];
		endPage = _pages[1];
		loadPrintSettings();

		finish();
	}

	/**
	 * Same as exportWithMode with mode "D".
	 */
	public final void exportFormat(ExportContext vc,int pageCount ,String format1) throws PrintException,IOException,InterruptedException{

		exportWithMode(vc, pageCount, format1,"D");

	}
	/**
	 * Exports a copy of the given context in the given format; the viewer's context points to the
	 * copy while the export runs.
	 */
	public final void exportWithMode(ExportContext vc,int pageCount ,String myformat, String mode) throws PrintException,IOException,InterruptedException{
		try{
			// Work is done on the clone, and viewer.context is switched to it because the export
			// jobs are given the viewer.
			context = (ExportContext)vc.clone();
			ExportContext oldExportContext = viewer.context;
			viewer.context = context;
			if(viewer.isURF&&viewer.document!=null){
				// With a loaded URF document, the page count comes from the document and no data
				// is loaded and no pages are laid out.
				this.pageCount = context.totalPages = viewer.document.getTotalPages(); //URF 에서 가져온 전체 페이지 개수를 입력나기.
				setupExport(viewer.document.getPageCount(),myformat,mode);
			}
			else{
				//URFIPA인데 IPA값이 false이면 데이터 셋팅과 페이지 계산을 하지 않는다.
                if(!myformat.equalsIgnoreCase("URFIPA") || (myformat.equalsIgnoreCase("URFIPA") && viewer.exportEnabled)) {
					if(viewer.isDebug) System.out.println("initPrint()");
					resetPageCount();
					if(viewer.isDebug) System.out.println("setData()");
					prepareData();
					if(viewer.isDebug) System.out.println("setData() END");

					if(myformat.equalsIgnoreCase("HTML_NO")){
					    //HTML_NO 일때는 Page돌리지 않아야함
					    context.getRenderer().setPageLimit(90000000);  
					}

					if(viewer.isDebug) System.out.println("calcPage()");
					calculatePages();
					if(viewer.isDebug) System.out.println("calcPage() END");
                }
				setupExport(pageCount,myformat,mode);
			}
			// The viewer gets its old context back, except for URFIPA with exportEnabled true,
			// where the clone stays as viewer.context.
			if(!myformat.equalsIgnoreCase("URFIPA") || (myformat.equalsIgnoreCase("URFIPA") && !viewer.exportEnabled))
			viewer.context = oldExportContext;
		}catch(Exception ex){
			System.out.println(ex.getMessage());
			// The message is printed and the same exception is thrown again to the caller.
			throw ex;
		}
	}
	/**
	 * URF skips initPages here, because its pages come from viewer.document. Format 17 writes its own
	 * output, so exportFile is not called for it.
	 */
	private void finish() throws PrintException,IOException,InterruptedException{
		if(!viewer.isURF){
			context.getRenderer().initPages(context);
		}
		createExporter();
		if(context.formatCode!=17)
		viewer.exportFile(context.formatCode,viewer.outputPath,startPage,endPage);
	}
	/**
	 * Maps the format name, case-insensitively except for the Excel_xml names, to
	 * context.formatCode and an export job. For some formats it first widens or stretches the
	 * paper and elements, using the pageBreaks runs, and then runs the job.
	 */
	public final void createExporter() throws PrintException,IOException,InterruptedException{
		// The previous export job is kept only for URFIPA when viewer.exportEnabled is false. Every other
		// format clears it first.
		if(!format.equalsIgnoreCase("URFIPA")){
		    exportJob = null;
		}
		if (format.equalsIgnoreCase("URFIPA")&& viewer.exportEnabled) {
			exportJob = null;
		}
		if(format.equalsIgnoreCase("Image")){
			context.formatCode = 2;
			exportJob = new ImageReportView(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("PDF") ){
			context.formatCode = 3;
			exportJob = new PdfView(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("Hwp")){
			context.formatCode = 19;
			exportJob = new HwpReportView(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("Hml")){
			context.formatCode = 24;
			exportJob = new HmlView(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("Pptx")){
			context.formatCode = 23;
			exportJob = new PptxView(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("Docx")){
			context.formatCode = 25;
			exportJob = new DocxExporter(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("Rtf")){
			context.formatCode = 22;
			exportJob = new RtfView(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("Excel")  ) {
			context.formatCode = 4;
			// For Excel without a URF document, the paper is widened by the widest merged run and
			// the range is converted to merged page numbers.
			if(!viewer.isURF) {
			  int repeat = maxRepeat(context.pageBreaks);
			  if(repeat>1) {
				paperWidth*=repeat;
				scaleCrosstabs(context,paperWidth);
			  }
			  // For example, with breaks [-2, 2, -1] and endPage 5, endPage becomes 4, because
			  // pages 3 and 4 count as one.
			  startPage = countPages(startPage,context.pageBreaks);
			  endPage = countPages(endPage,context.pageBreaks);
			}

			exportJob = new ExcelExporter(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format,adjustPage);
		} else if(format.equalsIgnoreCase("EXCEL_NO")
				|| format.equalsIgnoreCase("Excel_NO_FOR")
				|| format.equalsIgnoreCase("EXCEL_NO_OMIT")
				|| format.equalsIgnoreCase("EXCEL_NO_OMIT_FOR")   ){
			context.formatCode = 5;
			if(format.equalsIgnoreCase("Excel_NO_FOR")){
				context.formatCode = 6;
			}else if(format.equalsIgnoreCase("EXCEL_NO_OMIT") ){
				context.formatCode = 10;
			}else if(format.equalsIgnoreCase("EXCEL_NO_OMIT_FOR")){
				context.formatCode = 11;
			}
			// The "NO" formats put the whole report on one tall sheet: height times the number of
			// merged pages and width times the widest run.
			int repeat = maxRepeat(context.pageBreaks);
			int prSize = countPages(context.totalPages,context.pageBreaks);
			// For example, breaks [-2, 2, -1] with 5 laid-out pages give prSize 4 and repeat 2, so
			// the sheet is 4 pages high and 2 pages wide.
			paperHeight*=prSize;
			paperWidth*=repeat;
			// The returned end page is 1 plus the number of bands in the "MP" list, not a count of
			// printed pages.
			endPage = scaleReportElements(context,paperWidth,paperHeight);
			exportJob = new ExcelExporter(viewer,frame,context,1,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format,adjustPage);
		} else if( format.equalsIgnoreCase("Text") ){
			context.formatCode = 7;
			int repeat = maxRepeat(context.pageBreaks);
			if(repeat>1) {
				paperWidth*=repeat;
				scaleCrosstabs(context,paperWidth);
			}
			startPage = countPages(startPage,context.pageBreaks);
			endPage = countPages(endPage,context.pageBreaks);
			exportJob = new SheetExportJob(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("EXCEL_TEXT_NO")
				|| format.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT")
				|| format.equalsIgnoreCase("TEXT_NO")
				|| format.equalsIgnoreCase("TEXT_NO_OMIT")){
			context.formatCode = 13;
			if(format.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT")){
				context.formatCode = 14;
			}else if(format.equalsIgnoreCase("TEXT_NO")){
				context.formatCode = 8;
			}else if(format.equalsIgnoreCase("TEXT_NO_OMIT")){
				context.formatCode = 16;
			}
			int repeat = maxRepeat(context.pageBreaks);
			int prSize = countPages(context.totalPages,context.pageBreaks);
			paperHeight*=prSize;
			paperWidth*=repeat;
			endPage = scaleReportElements(context,paperWidth,paperHeight);
			exportJob = new SheetExportJob(viewer,frame,context,1,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("EXCEL_DATA")
				|| format.equalsIgnoreCase("TEXT_DATA")
				|| format.equalsIgnoreCase("DATA")	){
			context.formatCode = 15;
			if(format.equalsIgnoreCase("TEXT_DATA") || format.equalsIgnoreCase("DATA")){
				// "DATA" is renamed to "TEXT_DATA", so the job sees only that name.
				format = "TEXT_DATA";
				context.formatCode = 9;
			}
			// Data-only formats are exported as one page with zero paper size and margins.
			endPage = 1;
			paperWidth = 0;
			paperHeight= 0;
			marginRight =0;
			marginBottom= 0;
			marginLeft	= 0;
			marginTop	= 0;
			exportJob = new SheetExportJob(viewer,frame,context,1,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("URF")||format.equalsIgnoreCase("URFI")||
				format.equalsIgnoreCase("URFP")||format.equalsIgnoreCase("URFIP")||
				format.equalsIgnoreCase("URFA")||format.equalsIgnoreCase("URFIA")||
				format.equalsIgnoreCase("URFPA") ||	format.equalsIgnoreCase("URFIPA")
				|| format.equalsIgnoreCase("URFIGA") || format.equalsIgnoreCase("URFIPGA")
				|| format.equalsIgnoreCase("URFDRM") || format.equalsIgnoreCase("URFMARKANY")){
			// Every URF variant shares code 17, which finish uses to skip viewer.exportFile.
			context.formatCode = 17;
			exportJob = new UrfExportTask(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if(format.equalsIgnoreCase("HTML") ){
			context.formatCode = 20;
			exportJob = new HtmlExporter(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		}else if(format.equalsIgnoreCase("HTML_NO")
				|| format.equalsIgnoreCase("HTML_HANDY")  ){
			context.formatCode = 21;
			// HTML_NO and HTML_HANDY keep the paper size but stretch the elements to it and end at
			// the count returned by scaleReportElements.
			endPage = scaleReportElements(context,paperWidth,paperHeight);
			exportJob = new HtmlExporter(viewer,frame,context,startPage,endPage,
					paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		}else if( format.equals("Excel_xml") ){// 엑셀 2007 포멧
				context.formatCode = 26;
				if(!viewer.isURF) {
				  int repeat = maxRepeat(context.pageBreaks);
				  if(repeat>1) {
					paperWidth*=repeat;
					scaleCrosstabs(context,paperWidth);
				  }
				  startPage = countPages(startPage,context.pageBreaks);
				  endPage = countPages(endPage,context.pageBreaks);
                }

				exportJob = new ExcelExport(viewer,frame,context,startPage,endPage,
						paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		} else if( format.equals("Excel_xml_no") || format.equalsIgnoreCase("Excel_xml_no_omit") ){// 엑셀 2007 포멧 페이지 무한대

				context.formatCode = 27;
				if(format.equalsIgnoreCase("Excel_xml_no_omit")){
					context.formatCode = 28;
				}
				int repeat = maxRepeat(context.pageBreaks);
				int prSize = countPages(context.totalPages,context.pageBreaks);
				paperHeight*=prSize;
				paperWidth*=repeat;
				endPage = scaleReportElements(context,paperWidth,paperHeight);
				exportJob = new ExcelExport(viewer,frame,context,startPage,endPage,
						paperWidth,paperHeight,marginRight,marginBottom,marginLeft,marginTop,scale,format);
		}

		exportJob.export();

	}

	/**
	 * Turns a laid-out page number into a merged page number by walking the runs of pageBreaks; an
	 * empty array gives 0. Example: with [-2, 2, -1], page 3 gives 3 and page 5 gives 4.
	 */
	public static final int countPages(int srcCount, int[] breaks) { // PageBreaks 수 (이 갯수만큼으로 합쳐짐)
		int pos = 0;
		int cnt = 0;
		int prevPos = 0;
		for(int i=0;i<breaks.length;i++) {
			if (breaks[i] < 0) {
				pos += -breaks[i];
			} else {
				cnt++;
				pos += breaks[i];
			}

			// While the page lies past this run, a normal run adds all its pages and a merged run
			// adds 1. In the run that holds the page, a normal run adds only the pages up to it.
			if (srcCount > pos) {
				if (breaks[i] < 0) {
					cnt += -breaks[i];
				}
				prevPos = pos;
			} else {
				if (breaks[i] < 0) {
					cnt = cnt + (srcCount-prevPos);
				}
				break;
			}
		}
		return cnt;
	}
	/**
	 * Returns the largest positive run length in pageBreaks, or 1 if there is none; for [-2, 2,
	 * -1] it returns 2.
	 */
	public static final int maxRepeat(int[] breaks) { // 이 횟수만큼 가로로 합쳐짐.
		int mVal = 1;
		for(int i=0;i<breaks.length;i++) {
			if(mVal<breaks[i]) {
			  mVal = breaks[i];
			}
		}
		return mVal;
	}
	/**
	 * Stretches a lone element in the "MP" list, and a lone element in each of its bands, to the
	 * given size. A CROSSTAB gets both width and height, measured from its own position; any other
	 * element gets only its height. It returns 1 plus the band count.
	 */
	private int scaleReportElements(ExportContext vc,double width, double height) {
		int pageCount = 1;//항상 원본 Elemtns List는 1을 가지고 있음.
		ElementList elements = vc.getRenderer().getElementList("MP");
		RowBand band = null;
		ReportElement e = null;
		// The top-level element is resized only when the list holds exactly one.
		if(elements.size()==1) {
			e = elements.getElement(0);
			if(e.getType().equals("CROSSTAB")) {
			  e.setWidth((int)width-e.getX());
			  e.setHeight((int)height-e.getY());
			}
			else {
			  e.setHeight((int)height-e.getY());
			}
		}
		for(int i=0;i<elements.bandCount();i++) {
			pageCount++;
			band = elements.getBand(i);
			if(band.size()==1) {
				e = band.getElement(0);
				if(e.getType().equals("CROSSTAB")) {
				  e.setWidth((int)width-e.getX());
				  e.setHeight((int)height-e.getY());
				}
				else {
				  e.setHeight((int)height-e.getY());
				}
			}
		}
		return pageCount;
	}
	/**
	 * Widens every CROSSTAB in the "MP" list to end at the given width. This covers top-level
	 * elements, elements in its bands, and those inside MDC cells' lists and bands.
	 */
	private void scaleCrosstabs(ExportContext vc,double width) {
		ElementList elements = vc.getRenderer().getElementList("MP");
		ReportElement e = null;
		for(int i=0;i<elements.size();i++) {
			e = elements.getElement(i);
			if(e.getType().equals("CROSSTAB")) {
			  e.setWidth((int)width-e.getX());
			}else if(e.getType().equals("MDC")) {
			  MultiDataCell c = (MultiDataCell) e;
			  for(int j=0;j<c.count();j++) {
				ElementList l = c.getList(j);
				for(int k=0;k<l.size();k++) {
				   e = l.getElement(k);
				   if(e.getType().equals("CROSSTAB")) {
					 e.setWidth((int)width-e.getX());
				   }
				}
				for(int k=0;k<l.bandCount();k++) {
				  RowBand band = l.getBand(k);
				  for(int m=0;m<band.size();m++) {
					 e = band.getElement(m);
					 if(e.getType().equals("CROSSTAB")) {
					   // A crosstab inside an MDC's band is measured from the MDC's x, not its
					   // own.
					   e.setWidth((int)width-c.getX());
					 }
				  }
				}
			  }
			}
		}
		// The same walk is repeated for the elements inside each band of the list.
		RowBand b = null;
		for(int i=0;i<elements.bandCount();i++) {
			b = elements.getBand(i);
			for(int j=0;j<b.size();j++) {
				e = b.getElement(j);
				if(e.getType().equals("CROSSTAB")) {
				  e.setWidth((int)width-e.getX());
				}else if(e.getType().equals("MDC")) {
				  MultiDataCell c = (MultiDataCell) e;
				  for(int m=0;m<c.count();m++) {
					ElementList l = c.getList(m);
					for(int k=0;k<l.size();k++) {
					   e = l.getElement(k);
					   if(e.getType().equals("CROSSTAB")) {
						e.setWidth((int)width-e.getX());
					 }
				    }
					for(int k=0;k<l.bandCount();k++) {
					  RowBand band = l.getBand(k);
					  for(int n=0;n<band.size();n++) {
						 e = band.getElement(n);
						 if(e.getType().equals("CROSSTAB")) {
						   e.setWidth((int)width-c.getX());
						 }
					  }
					}
				  }
				}
			}
		}
	}
	/**
	 * Returns false when the "MP" list or any of its bands holds more than one element, or when
	 * any MDC element holds a CROSSTAB in its lists or their bands; otherwise it returns true.
	 */
	public static final boolean isSimpleLayout(ExportContext vc) {
		boolean retVal = true;
		ElementList elements = vc.getRenderer().getElementList("MP");
		RowBand band = null;
		ReportElement e = null;
		// More than one top-level element returns false at once, before any element is examined.
		if(elements.size()>1) {
			return false;
		}
		for(int i=0;i<elements.size();i++) {
			e = elements.getElement(i);
			if(e.getType().equals("MDC")) {
				  MultiDataCell c = (MultiDataCell) e;
				  for(int j=0;j<c.count();j++) {
					ElementList l = c.getList(j);
					for(int k=0;k<l.size();k++) {
					   e = l.getElement(k);
					   if(e.getType().equals("CROSSTAB")) {
						return false;
					   }
					}
					for(int k=0;k<l.bandCount();k++) {
					  band = l.getBand(k);
					  for(int m=0;m<band.size();m++) {
						 e = band.getElement(m);
						 if(e.getType().equals("CROSSTAB")) {
						   return false;
						 }
					  }
					}
				  }
			}
		}
		for(int i=0;i<elements.bandCount();i++) {
			band = elements.getBand(i);
			if(band.size()>1) return false;
			for(int j=0;j<band.size();j++) {
				e = band.getElement(j);
				if(e.getType().equals("MDC")) {
					  MultiDataCell c = (MultiDataCell) e;
					  for(int m=0;m<c.count();m++) {
						ElementList l = c.getList(m);
						for(int k=0;k<l.size();k++) {
						   e = l.getElement(k);
						   if(e.getType().equals("CROSSTAB")) {
							return false;
						 }
					    }
						for(int k=0;k<l.bandCount();k++) {
						  RowBand b = l.getBand(k);
						  for(int n=0;n<b.size();n++) {
							 e = b.getElement(n);
							 if(e.getType().equals("CROSSTAB")) {
							   return false;
							 }
						  }
						}
					  }
				   }
				}
			}
		// Reached only when no check above returned false.
		return retVal;
	}

	
	/**
	 * Page count left by the last calculatePages or by the URF document branch of exportWithMode.
	 */
	public final int getPageCount(){
		return pageCount;
	}

	/**
	 * The document attributes a URF export stores: a copy of the report's variables (empty when it
	 * has none).
	 */
	public static final Hashtable getAttributes(ExportContext vc) {
		Hashtable attributes = new Hashtable();
		if (vc != null && vc.getMarkerTable() != null) {
			attributes.putAll(vc.getMarkerTable());
		}
		return attributes;
	}
}
