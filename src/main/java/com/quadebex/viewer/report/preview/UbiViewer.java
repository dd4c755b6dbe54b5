/*
 * Builds and outputs reports: it loads a form (from a server, a local path, an HTTP URL or the
 * classpath) into an ExportContext, binds data sources and "#"-separated arguments to it, and then
 * prints or exports according to exectype. loadReport is the central entry point. It builds an
 * optional master form, then either merges several forms or repeated copies of one form into a
 * single UbiDocument, opens a URF or XML document directly, or loads a single form, and finally
 * calls dispatchExecType. Separate paths read URF files that are stored as gzip or XML page
 * segments indexed by an info file, and either rebuild a document from them, stream them to an
 * output, or render one page as SVG. All of these share state through public fields such as
 * context, document, paramTable, outputPath and lastError, so callers set parameters and export
 * options before calling loadReport or the export methods.
 */
package com.quadebex.viewer.report.preview;

import app.export.ReportExportController;
import app.report.ReportPage;

import builder.CommonPropertyParser;
import builder.FormBuilder;

import codec.Base64Encoder;

import drm.BarcodeMaker;

import error.ReportFormException;

import form.ExportContext;
import form.ParamSource;

import html.layout.FontEntry;
import html.layout.FontFallbackResolver;
import html.layout.ReportLoader;

import item.DbInfo;
import item.FieldGroup;
import item.PrintSettings;
import item.ServletInfo;
import item.SqlScript;

import local.FieldCollector;

import print.ReportPrinter;

import redbc.RedbcHandler;

import runtime.RuntimeGenerator;

import script.ScriptParser;

import sql.parse.ExportCallback;
import sql.parse.Log;
import sql.parse.ReservedNames;

import transfer.StreamCodec;

import voice.VoiceyeHelper;

import com.quadebex.common.util.TempFileUtil;
import com.quadebex.common.util.DefaultHttpConnection;
import com.quadebex.common.util.ExportEndImpl;
import com.quadebex.common.util.HttpConnectionImpl;
import com.quadebex.common.util.PathUtils;
import com.quadebex.common.util.StringUtils;
import com.quadebex.common.util.Tokenizer;
import com.quadebex.common.util.UnicodeUtils;
import com.quadebex.viewer.report.export.urf.UbiDocument;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.util.SVGConstants;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.JFrame;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 보고서 출력을 위한 최종 수신 클래스
 */
public class UbiViewer implements ExportCallback {

	/** 환경 파일이 저장된 URL */
	public String fileURL;

	public String servletRootURL;

	/** 보고서 양식을 받아오기 위한 서버의 URL */
	public String servletURL1;

	/**
	 * Selects the local data source when isLocalData is set: a value beginning with LDfile or
	 * LRfile names a local file from the eighth character on, "vector" converts localDataMap, and
	 * "array" leaves it untouched.
	 */
	public String servletURL2;

	/** 보고서 양식 파일이 저장되는 디렉토리 */
	public String jrfFileDir;

	/** 보고서 양식 파일 이름 */
	public String jrfFileName;

	/**
	 * When masterFileName is not empty, loadMasterForm builds this form from masterFileDir (a
	 * trailing slash is added if missing) at the start of every loadReport, and applyArgInfo
	 * passes arguments to it as well.
	 */
	public String masterFileDir = "";
	public String masterFileName = "";

	public String scopeOption = "all";

	/** 데이터 관련 인수 문자열 */
	public String dataSource;

	/** 호출형식 */
	public String exectype;

	/** 각종 인수 정보 문자열 */
	public String arg;

	public boolean isUTF8 = false;

	/** 데이터 압축 여부 - true : 압축, false : 압축안함 */
	public boolean isDeflater = false;

	/** base64 encoding 여부 - true : encoding, false : no encoding */
	public boolean isBase64 = false;

	public boolean addFlag = true;

	public int elementLimit = 100;

	public boolean allocateFlag = true;

	public boolean appendFlag = true;

	/**
	 * When isDeflater is false, requestReportForm runs the form and common file names through
	 * UnicodeUtils.encode before URL-encoding them; isDeflater takes precedence over this flag.
	 */
	public boolean isUnicode = false;

	/**
	 * Changed through setExportDS, which turns any negative value into -1.0.
	 */
	public double exportDataScale = 1.0;

	/** 다수 보고서 출력 */
	public boolean isMultiReport = false;

	/** 다수 보고서 출력시 보고서 양식 출력 매수. */
	public int multiCount = 1;

	/** 다수 보고서 출력 상태. */
	public boolean multiLoaded = false;

	/** 보고서 관련 리소스 처리 방식 */
	public String resource;

	public String rgbColor = "255,255,255";

	/** 보고서 제목 */
	public String reportTitle = "";

	/** 엑셀 출력 시 Sheet이름 */
	public String sheetName = "";

	/** 마지막으로 읽어 들인 양식 파일 이름 */
	public String lastFormName = "";

	/** 기본 서버 URL */
	public String ubiServerURL;

	/** 보고서 양식 파일을 로컬에서 읽는지 여부 */
	public boolean isLocalFile = false;

	/** 데이터를 로컬에서 읽는지 여부 */
	public boolean isLocalData = false;

	/** 요청한 Client 단말 종류 */
	public String clientType = "";

	/** Runtime 정보 생성 모드 여부 */
	public boolean isRuntimeReport = false;

	/** Runtime을 생성하기 위한 XML Source 정보 */
	public String runtimeReportSrc = "";

	/** datasetinfos 인수 */
	public String datasetInfos = "";

	/** datasetInfos가 변환되는 ArrayList */
	public ArrayList datasetList = null;

	public boolean ignoreCase = false;

	public boolean createFile = false;

	/** Row, column으로 사용하는 구분자 */
	public String rowdim = "^n";
	/**
	 * Both delimiters pass through replaceControlTokens whenever the constructor or setParameters
	 * sets them, so a value such as "TAB" becomes a tab character, while the defaults "^n" and
	 * "^t" contain no such name and stay as they are.
	 */
	public String coldim = "^t";

	/**
	 * These three are filled together from the three-element array that CommonPropertyParser
	 * returns; once any of them is non-null, neither parse method runs again for this viewer.
	 */
	public Properties commonProps;
	public Properties extraProps;
	public Properties labelProps = null;

	public String fontElement = null;

	public String defaultFont = "Dialog";

	/**
	 * createReportForm resets these image paths to their /work defaults before every form build
	 * and switches all of them to "/" when resource is "fixed".
	 */
	public String imageBaseDir = "/work/images/";

	public String imageDir = "/work/images/";
	public String commonImageDir = "/work/commonimages/";
	public String commonImagePath = "/work/commonimages/";
	/**
	 * Resolved against jrfFileDir, or, in "fixed" resource mode, replaced by "/commonitem.xml" and
	 * resolved against fileURL.
	 */
	public String commonItemPath = "property/commonitem.xml";

	/**
	 * 자기 자신의 참조
	 */
	public UbiViewer viewer;

	public JFrame viewerFrame;

	public ViewerHandler handler;

	/**
	 * 보고서 Context
	 */
	public ExportContext context;
	/**
	 * Built by loadMasterForm at the start of each loadReport; it is null when no master name is
	 * set or when building the master form failed.
	 */
	public ExportContext masterContext;

	/**
	 * 다수 보고서 출력을 위한 ExportContext 배열
	 */
	public ExportContext[] contexts;

	/**
	 * startReport and initialize set this to false, which sends applyParamTable to its name.N
	 * branch.
	 */
	public boolean paramsEnabled = true;

	/**
	 * 출력 기능 사용 여부
	 */
	public boolean printEnabled = true;

	/**
	 * Copied from the form's print settings by initPageCount and passed to ReportPrinter.print.
	 */
	private int pageCount;
	/**
	 * Overwritten with the print settings' orientation mode each time loadFormData has a form.
	 */
	public String pageOrientation = "D";

	public boolean statusFlag = false;

	/**
	 * onCopyProtect and the exportReport and exportReportResizing methods clear this before
	 * exporting.
	 */
	public boolean execPrint = true;

	public boolean checkExists = true;

	/**
	 * Holds the common-property XML text that createReportForm fills and parseCommonProperties
	 * reads; "" means there are no common properties to parse.
	 */
	private String commonXml = "";
	/**
	 * Holds the form text that createReportForm hands to FormBuilder.buildFromString.
	 */
	private String formData = "";

	/**
	 * Maps a dataset id to its data: setDataset stores the value framed as char 30 + type + char
	 * 30 + data, nexacro clients store the whole dataSource under "nexacro_localdata", and
	 * convertLocalData replaces each value with a String[][].
	 */
	public Hashtable localDataMap = null;

	private boolean initFlag = false;

	/** true이면 양식 파일을 ClassLoader 리소스로 읽는다 */
	private boolean bundleMode = false;

	/** Export용 path */
	public String outputPath = null;

	/** Export Type */
	public String exportType;

	public boolean exportAsOrgImage = false;

	/** 이미지 압축 포멧 */
	public String imageCompression = "PACKBITS";

	/** 이미지 크기 비율 */
	public double imageScale = 1;

	/** Export 시 암호 */
	public String exportPassword;

	public boolean exportFlag = false;

	public Connection connection = null;

	/**
	 * loadReport clears all three caches through clearCaches after each form in a multi-form run,
	 * so cached objects never carry over from one form to the next.
	 */
	public Hashtable nameCache = null;
	public Hashtable objectCache = null;
	public Hashtable pageCache = null;

	/* arginfos 정보 저장 */
	public Hashtable paramTable = null;

	/**
	 * In multi-form loading, chooses between requestFormInTempDir, which uses the status-framed
	 * server protocol, and loadFormInTempDir, which uses makeReportForm.
	 */
	public boolean useDocNumber = false;

	/**
	 * Set to the whole dataSource when that string has exactly one "#"-separated token; while it
	 * is non-empty, applyDbInfos gives every DbInfo this value instead of looking up per-name
	 * entries.
	 */
	public String dataClass = "";

	/*
	 * Temporary Directory.
	 */
	public String tempDir = "";

	/* URF */
	public boolean isURF = false;
	/**
	 * The document being output: it is opened from a URF or XML file, rebuilt from gzip pages, or
	 * merged from several exported forms in loadReport.
	 */
	public UbiDocument document = null;

	/* 디버그 플래그 */
	public boolean isDebug = false;

	/**
	 * Passed to document.setFontRevision before a merged document is written or dispatched.
	 */
	public boolean fontRevision = true;

	/**
	 * Reset to "" at the start of loadReport, sendGzipUrf and sendSvgPage; on failure it holds an
	 * exception message or one of the literal texts set in this class.
	 */
	public String lastError = "";

	/**
	 * Page count of the last output: set from the merged document, the running total of streamed
	 * ranges, or the exporter after execExport; the URFMARKANY merge uses it as its page count.
	 */
	private int totalPage = 0;

	public boolean includeImage = false;

	public boolean isHtmlPageBreak = false;

	/**
	 * Handed to the merged document through setServiceId before it is written or dispatched.
	 */
	public String serviceId = ""; // URF Service Id

	/**
	 * True when a single .jrf form is output multiCount times with URF mode still set from an
	 * earlier call; the merged document is then sorted with sortRepeatPages.
	 */
	public boolean repeatPages = false; // 반복 출력일 경우.

	public boolean excelExportLineItem = false;
	public boolean adjustpage = false;
	public String excelPrintPaperSize = "";
	public int excelPrintfitWidth = 0;
	public int excelPrintfitHeight = 0;

	public boolean excelSheetPerReport = false;

	public boolean excelSheetPerMasterPage = false;

	public boolean excelSheetPerPage = false;

	public int excelSheetPerPageCount = 100;

	public boolean hml_TableProtect = false;

	public String htmlType = "hml";

	public boolean isZipExportFile = false;

	public boolean isTiffPerPage = false;

	public String session = "";
	public String sessionid = "";
	public String extraInfo = "";

	public String gatewayProtocolType = "1";

	public boolean isExportChartImage = true;

	/**
	 * Together with exportType, decides whether a TYPE6 run keeps outputPath: only "URFIPA" with
	 * this flag set keeps it.
	 */
	public boolean exportEnabled = true;

	private ReportExportController[] exportHandlers = null;

	private UbiDocument messageDoc = null;
	private boolean outputFlag = false;

	/**
	 * When set, the first document load creates voiceyeHelper and prepares it with the document
	 * content; later loads reuse the same helper.
	 */
	public boolean isVoiceye = false;
	private VoiceyeHelper voiceyeHelper = null;
	public String voiceyeClassName = "";

	/** 스트리밍 모드 */
	public boolean isStreaming = false;

	public boolean isSvg = false;

	public OutputStream socketOutput = null;

	public String extraKey = "";

	/** Redbc 보고서 여부 */
	public boolean isRedbc = false;

	/** Redbc 보고서 처리 용 핸들러 */
	public RedbcHandler redbcHandler = null;

	/** DRM barcode maker, created by the PDF export when isRedbc is set. */
	public BarcodeMaker barcodeMaker = null;

	/*
	 * DRM관련 Parameter
	 */
	public String drmDocNumber = "";
	public String drmDocName = "";
	public String drmPageNames = "";
	public String drmCopyProtectFileName = "";
	public String drmBarcodeType = "";
	/** Meta-data server URL given by UbiService; no class in the tree reads it. */
	public String metaDataUrl = "";
	/** User header (k^tv^nk^tv) that the data client sends as the userHeader DATA parameter. */
	public String userHeader = "";
	/** 접속(client) IP */
	public String clientAddr = "";
	/** 접속(client) User Agent */
	public String clientAgent = "";
	/**
	 * The class name last given to setHttpConnectionClassName, kept even when loading that class
	 * fails.
	 */
	private String httpClassName = "";

	// HttpConnectionImpl class
	public HttpConnectionImpl httpConnection = new DefaultHttpConnection();

	/**
	 * e-document 여부
	 */
	public boolean isEForm = false;

	/**
	 * DRM Interface Class
	 */
	private String fileDrmClassName = "";

	/**
	 * 다국어 보고서인 경우, Language별로 사용될 글꼴 설정 모듈
	 */
	public FontFallbackResolver fontResolver = new FontFallbackResolver();

	/**
	 * Multi Language Font Support 여부
	 */
	public boolean multiLanguage = false;

	public boolean isFastMode = true;

	public boolean loading = false;
	/**
	 * Created by startReportLoad in thread mode; setPageData and deleteDocumentPage use it, so
	 * they need that call to have run first.
	 */
	public ReportLoader loader = null;

	/**
	 * Created on the first execExport and reused by later calls, so getPageCount reflects the last
	 * export.
	 */
	private ReportExportController reportExporter = null;

	public String clientInfo = "";

	static {
		// Runs when the class is initialized, before any AWT image or Batik SVG call in this
		// class, so that graphics work without a display.
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Sets nothing up: font tables, the self reference and paramsEnabled stay at their defaults
	 * until initialize or startReport runs.
	 */
	public UbiViewer() {
	}

	public UbiViewer(boolean initFlag) {
		this(initFlag, false);
	}

	/**
	 * bundleMode is stored before initialize so that any later form read in this viewer goes
	 * through getResourceAsStream; initFlag is only stored.
	 */
	public UbiViewer(boolean initFlag, boolean bundleMode) {
		this.initFlag = initFlag;
		this.bundleMode = bundleMode;
		initialize();
	}

	/**
	 * 보고서 관련 정보를 주어 보고서 처리자 생성
	 * @param fileURL 보고서 환경 파일이 저장된 URL
	 * @param servletURL1 보고서 양식을 받아오기 위한 URL
	 * @param servletURL2 보고서 데이터 정보를 받아오기 위한 URL
	 * @param jrfFileDir  보고서 양식 파일이 저장되는 디렉토리
	 * @param jrfFileName 보고서 양식 파일 이름
	 * @param dataSource 보고서 데이터 관련 인수 문자열
	 */
	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource) {
		// Uses the defaults arg "", exectype "TYPE2", resource "auto" and exists false; like every
		// constructor in this chain, it ends up running startReport immediately.
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, "", "TYPE2", "auto", false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, "TYPE2", "auto", false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, "auto", false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isUTF8) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isUTF8, boolean isDeflater) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, isDeflater, "^n", "^t");
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isUTF8, boolean isDeflater, String rowdim, String coldim) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, isDeflater, rowdim, coldim, false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isUTF8, boolean isDeflater, String rowdim, String coldim, boolean isUnicode) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, isDeflater, rowdim, coldim, isUnicode, false);
	}

	public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isUTF8, boolean isDeflater, String rowdim, String coldim, boolean isUnicode, boolean isBase64) {
		// Unlike setParameters, this constructor also sets ubiServerURL and isLocalFile, and it
		// finishes by calling startReport, so building the object loads the form and dispatches
		// it.
		this.isUnicode = isUnicode;

		this.fileURL = fileURL;
		this.servletURL1 = servletURL1;
		// The form URL is the server the form is asked from; without one the form is read from jrfFileDir.
		this.ubiServerURL = servletURL1;
		// An empty or null form URL means createReportForm reads jrfFileDir plus the form name
		// directly from a file, an HTTP URL or the classpath.
		this.isLocalFile = servletURL1 == null || servletURL1.equals("");
		this.servletURL2 = servletURL2;
		this.jrfFileDir = jrfFileDir;
		this.jrfFileName = jrfFileName;
		this.dataSource = dataSource;
		this.arg = arg;
		this.checkExists = exists;

		// Only TYPE3 and TYPE5 are kept; any other value becomes TYPE2, whose handler does
		// nothing, so a constructed viewer prints only for those two types.
		if (exectype.equals("TYPE3") || exectype.equals("TYPE5")) {
			this.exectype = exectype;
		} else {
			this.exectype = "TYPE2";
		}

		this.resource = resource;

		this.isUTF8 = isUTF8;

		this.rowdim = replaceControlTokens(rowdim);
		this.coldim = replaceControlTokens(coldim);

		this.isBase64 = isBase64;

		startReport();
	}

	/**
	 * 시작 클래스.
	 * @param args 설정 문자열 배열
	 */
	public static final void main(String[] args) {
		// Argument counts of 6 to 10 map onto the matching constructors, and any other count does
		// nothing; with ten arguments only the exact text "true" sets exists.
		if (args == null) {
			new UbiViewer(true);
		} else {
			int argLen = args.length;

			if (argLen == 6) {
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5]);
			} else if (argLen == 7) {
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
			} else if (argLen == 8) {
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
			} else if (argLen == 9) {
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]);
			} else if (argLen == 10) {
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9].equals("true"));
			}
		}
	}

	/**
	 * 인수에 따른 설정 및 보고서 처리 시작
	 */
	public final void startReport() {
		// Order matters: the self reference and font tables must exist before the form is built,
		// and the form must be built before dispatch. Exceptions from dispatch are swallowed, so
		// failures show up only in lastError or in the log.
		viewer = this;

		paramsEnabled = false;

		initFontTables();

		logStart();

		if (!loadFormData()) {
			return;
		}

		if (!loadCommonProperties()) {
			return;
		}

		try {
			dispatchExecType();
		} catch (Exception e) {}
	}

	/**
	 * Does the setup part of startReport without loading anything, for viewers that call
	 * loadReport later.
	 */
	public final void initialize() {
		paramsEnabled = false;
		viewer = this;

		initFontTables();
	}

	/**
	 * Dropping the references lets the next form start with empty caches.
	 */
	private void clearCaches() {
		nameCache = null;
		objectCache = null;
		pageCache = null;
	}

	/*
	 * 글꼴 테이블 설정
	 */
	private static final synchronized void initFontTables() {
		// The method is static and synchronized, and it fills the shared table only when it is
		// missing or empty, so concurrent viewers do not build it twice.
		if (ReservedNames.fontTable == null || ReservedNames.fontTable.size() < 1) {
			ReservedNames.fontTable = new Hashtable();

			for (int i = 0; i < FONT_NAMES.length; i++) {
				ReservedNames.fontTable.put(FONT_NAMES[i], new FontEntry(FONT_NAMES[i]));
			}
		}

		// Filled once per JVM with 16 fixed names; a list that already holds entries is left
		// unchanged.
		if (ReservedNames.fontList.size() == 0) {
			ReservedNames.fontList.addElement("ANTIQUE OLIVE");
			ReservedNames.fontList.addElement("ARIAL");
			ReservedNames.fontList.addElement("ARIAL NARROW");
			ReservedNames.fontList.addElement("BOOK ANTIQUA");
			ReservedNames.fontList.addElement("BOOKMAN OLD STYLE");
			ReservedNames.fontList.addElement("GARAMOND");
			ReservedNames.fontList.addElement("GEORGIA");
			ReservedNames.fontList.addElement("PALATINO LINOTYPE");
			ReservedNames.fontList.addElement("TAHOMA");
			ReservedNames.fontList.addElement("TIMES NEW ROMAN");
			ReservedNames.fontList.addElement("TREBUCHET MS");
			ReservedNames.fontList.addElement("VERDANA");
			ReservedNames.fontList.addElement("COMIC SANS MS");
			ReservedNames.fontList.addElement("COURIER NEW");
			ReservedNames.fontList.addElement("HY\uad81\uc11cB");
			ReservedNames.fontList.addElement("LUCIDA SANS UNICODE");
		}
	}

	/**
	 * 폼정보, 공통속성 취득 후 인수 정보 적용
	 */
	public final void loadPage() {
		// Runs the same form and property steps as startReport but then applies the arguments
		// instead of dispatching, so nothing is printed or exported.
		if (!loadFormData()) {
			return;
		}

		if (!loadCommonProperties()) {
			return;
		}

		applyArgInfo();
	}

	/**
	 * gzip 으로 저장된 페이지들을 읽어 하나의 문서로 처리
	 */
	public final boolean RetrieveGZipUrf(String xmlName, String infoName, boolean isEForm) {
		// Returns false only for a missing file name, a first page that fails to load, or an
		// exception during dispatch; pages after the first that fail to load are silently skipped.
		if (xmlName == null || "".equals(xmlName) || infoName == null || "".equals(infoName)) {
			return false;
		}

		int nTotalPageCount = 0;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(infoName, "r");
			raf.seek(0);
			// The page count is the int at offset 0 of the info file; if reading it fails the
			// count stays 0 and only page 1 is loaded.
			nTotalPageCount = raf.readInt();
		} catch (Exception e) {

		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException eIo) {
					eIo.printStackTrace();
				}
			}
		}
		document = loadDocumentPage(xmlName, infoName, 1);
		if (document == null) {
			return false;
		}
		// Pages are appended in order, from 2 up to the count, so the merged document keeps the
		// file order.
		if (nTotalPageCount > 1) {
			for (int i = 2; i <= nTotalPageCount; i++) {
				UbiDocument tempDocument = loadDocumentPage(xmlName, infoName, i);
				if (tempDocument != null)
					document.appendDocument(tempDocument);
			}
		}
		if (document != null) {
			try {
				context = new ExportContext(this);
				document.setViewer(this);

				// isURF is set before dispatch so the export path treats the content as an
				// already-laid-out document.
				isURF = true;

				if (isVoiceye && voiceyeHelper == null) {
					voiceyeHelper = new VoiceyeHelper(this);
					voiceyeHelper.prepare(document.getContent());
				}

				dispatchExecType();
			} catch (Exception e) {
				lastError = e.getMessage();
				if (isDebug) {
					e.printStackTrace();
					System.out.println("Load Report Error : " + lastError);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads one page's byte range from the info file and parses that gzip segment as an XML-mode
	 * UbiDocument; it returns null when either file is missing or nothing could be decoded.
	 */
	private UbiDocument loadDocumentPage(String xmlName, String infoName, int nPage) {
		File fileXml = new File(xmlName);
		if (!fileXml.exists()) {
			return null;
		}
		File fileUrfInfo = new File(infoName);
		if (!fileUrfInfo.exists()) {
			return null;
		}

		// info 파일에서 해당 페이지의 시작/끝 offset을 읽는다.
		long lStart = -1;
		long lEnd = -1;
		long lSize = 0;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(fileUrfInfo, "r");
			// The info file holds longs at offsets 8, 16, 24 and so on; the long at 8*k ends page
			// k and starts page k+1. Page 1 starts at 0, and page 3, for example, reads its start
			// at offset 16 and its end at offset 24.
			if (nPage == 1) {
				lStart = 0;
				raf.seek(8);
				lEnd = raf.readLong();
			} else {
				raf.seek(8 * (nPage - 1));
				lStart = raf.readLong();
				lEnd = raf.readLong();
			}
			// If reading the info file fails, both offsets stay -1 and the size is 0, so nothing
			// is read and null is returned.
			lSize = lEnd - lStart;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException eIo) {
					eIo.printStackTrace();
				}
			}
		}

		String strBufXmlXsl = null;
		StringReader srXmlXsl = null;
		UbiDocument docReturn = null;
		try {
			// readGzipSegment returns "" on any failure, so docReturn stays null in that case.
			strBufXmlXsl = readGzipSegment(fileXml, lStart, lSize);
			if (strBufXmlXsl != null && !strBufXmlXsl.equals("")) {
				srXmlXsl = new StringReader(strBufXmlXsl);
				docReturn = new UbiDocument(xmlName);
				if (docReturn != null) {
					docReturn.xmlMode = true;
					docReturn.load(srXmlXsl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return docReturn;
	}

	/**
	 * Copies exactly lSize bytes starting at lStart, gunzips only those bytes and decodes them as
	 * UTF-8. Slicing first matters because the XML file holds one gzip member per page, and
	 * decoding from lStart to the end of the file would also pull in the following pages. Errors
	 * are printed and give "".
	 */
	private String readGzipSegment(File file, long lStart, long lSize) {
		StringBuffer sbText = new StringBuffer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.skip(lStart);
			byte[] data = null;
			int length = 0;
			long lTempSize = lSize;

			// Each read asks for at most the remaining size, so the last chunk stops at the
			// segment end; for a 10000-byte segment the reads are 8192 and then 1808.
			while ((length = fis.read(data = new byte[8192], 0, (int) Math.min(8192, lTempSize))) > 0) {
				bos.write(data, 0, length);
				lTempSize -= length;
				if (lTempSize == 0)
					break;
			}

			byte[] baXml = bos.toByteArray();
			bos.close();

			ByteArrayInputStream bis = new ByteArrayInputStream(baXml);
			GZIPInputStream gzipIs = new GZIPInputStream(bis);
			BufferedInputStream bisTemp = new BufferedInputStream(gzipIs);
			ByteArrayOutputStream bosTemp = new ByteArrayOutputStream();

			data = null;
			length = 0;
			// The whole member is inflated into memory before decoding, so multi-byte UTF-8
			// characters are never split between buffers.
			while ((length = bisTemp.read(data = new byte[8192], 0, 8192)) > 0) {
				bosTemp.write(data, 0, length);
			}
			bisTemp.close();
			gzipIs.close();
			bis.close();
			bosTemp.close();

			sbText.append(bosTemp.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		return sbText.toString().trim();
	}

	// transfer
	public final boolean sendGzipUrf(OutputStream os, String xmlName, String infoName, boolean isEForm) {
		// Writes the decompressed XML to os and always closes os before returning. For
		// e-documents, the per-page segments are stitched into a single Doc element; otherwise the
		// whole file is one gzip stream.
		lastError = "";
		File fileXml = new File(xmlName);
		if (!fileXml.exists()) {
			lastError = "XML File not found.";
			return false;
		}
		if (isEForm) {
			File fileUrfInfo = new File(infoName);
			if (!fileUrfInfo.exists()) {
				lastError = "Info File not found.";
				return false;
			}
		}

		long lStart = -1;
		long lEnd = -1;
		long lSize = 0;
		RandomAccessFile raf = null;
		String strBufXmlXsl = null;
		try {
			if (isEForm) {
				int nTotalPageCount = 0;
				raf = new RandomAccessFile(infoName, "r");
				raf.seek(0);
				// The loop writes each page as soon as it is decoded, so os receives the document
				// in page order without holding it all in memory.
				nTotalPageCount = raf.readInt();

				for (int i = 1; i <= nTotalPageCount; i++) {
					if (i == 1) {
						lStart = 0;
						raf.seek(8);
						lEnd = raf.readLong();
					} else {
						raf.seek(8 * (i - 1));
						lStart = raf.readLong();
						lEnd = raf.readLong();
					}
					lSize = lEnd - lStart;
					strBufXmlXsl = readGzipSegment(fileXml, lStart, lSize);
					if (strBufXmlXsl != null && !strBufXmlXsl.equals("")) {
						if (i == 1) {
							// The first page carries the pagecount attribute, which is rewritten
							// to the real total: the label plus the next 20 characters are
							// replaced with the label and the quoted total (for 5 pages, "5" in
							// quotes) passed through StringUtils.rpad with 20.
							String PAGECNT = "pagecount=";
							int nStart = strBufXmlXsl.indexOf(PAGECNT);
							String strTemp = strBufXmlXsl.substring(nStart, nStart + PAGECNT.length() + 20);
							String strTemp2 = "\"" + nTotalPageCount + "\"";

							strBufXmlXsl = strBufXmlXsl.replaceFirst(strTemp, PAGECNT + StringUtils.rpad(strTemp2, 20));
						}

						// With 3 pages, page 1 loses its last closing Doc tag, page 2 loses both
						// its opening and closing tags, and page 3 loses its opening tag, so one
						// root element wraps everything. A single page is written whole.
						if (nTotalPageCount > 1) {
							String DOC_END = "</Doc>";
							int nDocEndPos = strBufXmlXsl.lastIndexOf(DOC_END);

							if (i == 1) {
								strBufXmlXsl = strBufXmlXsl.substring(0, nDocEndPos);
							} else if (i == nTotalPageCount) {
								String DOC_START = "<Doc>";
								strBufXmlXsl = strBufXmlXsl.replaceFirst(DOC_START, "");
							} else {
								String DOC_START = "<Doc>";
								strBufXmlXsl = strBufXmlXsl.substring(0, nDocEndPos).replaceFirst(DOC_START, "");
							}
						}

						os.write(strBufXmlXsl.getBytes("UTF-8"));
						os.flush();
					}
				}
			} else {
				// Non-e-document files are one gzip stream, so the whole file length is decoded in
				// one piece.
				strBufXmlXsl = readGzipSegment(fileXml, 0, fileXml.length());
				if (strBufXmlXsl != null && !strBufXmlXsl.equals("")) {
					os.write(strBufXmlXsl.getBytes("UTF-8"));
					os.flush();
				}
			}
		} catch (Exception e) {
			lastError = e.getMessage();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException eIo) {
					lastError = eIo.getMessage();
					return false;
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException eio) {
					lastError = eio.getMessage();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * determine which type of file is this
	 */
	private int detectFileType(String jrfFileNm) {
		// Returns 0 for a single form of another type, 1 for a .urf file, 2 for .xml, 3 for a
		// comma list and 4 for a comma list ending in .urf. The extension comes from the last dot
		// in the whole string, so "a.jrf,b.urf" gives 4, "a.urf,b.jrf" gives 3 and "a.jrf,b.xml"
		// gives 2.
		int nType = 0;

		Tokenizer st = new Tokenizer(jrfFileNm, ",");
		if (st.countTokens() > 1) {
			nType = 3;
		}

		int nDot = jrfFileNm.lastIndexOf('.');
		String temp = "";
		if (nDot > 0) {
			temp = jrfFileNm.substring(nDot + 1, jrfFileNm.length());
		}

		if (temp.toLowerCase().equals("urf")) {
			if (nType == 3) {
				nType = 4;
			} else {
				nType = 1;
			}
		} else if (temp.toLowerCase().equals("xml")) {
			nType = 2;
		}

		return (nType);
	}

	/**
	 * for urf type
	 */
	public final void loadUrfDocument(String name, boolean isXml) {
		// The multi-language settings and the XML flag must be set before loadReportDocument opens
		// the file.
		document = new UbiDocument(name);
		document.setMultiLanguage(multiLanguage);
		document.setFontResolver(fontResolver);
		document.xmlMode = isXml;
		loadReportDocument();
	}

	/**
	 * Dispatches only when open succeeds; it returns nothing, so callers see failures only through
	 * lastError.
	 */
	private void loadReportDocument() {
		if (document != null && document.open()) {
			try {
				context = new ExportContext(this);
				document.setViewer(this);

				if (isVoiceye && voiceyeHelper == null) {
					voiceyeHelper = new VoiceyeHelper(this);
					voiceyeHelper.prepare(document.getContent());
				}

				dispatchExecType();
			} catch (Exception e) {
				lastError = e.getMessage();
				if (isDebug) {
					e.printStackTrace();
					System.out.println("loadReport Error : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * 환경 정보 설정 및 보고서 출력의 모든 과정이 통합되는 메소드
	 */
	public final boolean loadReport() {
		// Returns false when a form cannot be built or written, or when dispatch throws; on
		// success jrfFileName is restored to the caller's value in the multi-form paths. Call
		// setParameters and setExportParams first, because every branch reads those fields.
		lastError = "";

		// The master form is rebuilt on every call, so a changed master name or argument takes
		// effect the next time.
		masterContext = loadMasterForm();

		if (!isRuntimeReport) {

			datasetList = null;

			// Records are separated by char 28 and fields within a record by char 29; only records
			// with exactly four fields are kept, and empty records or records with any other field
			// count are dropped.
			if (datasetInfos != null && !datasetInfos.equals("")) {
				datasetList = new ArrayList();

				// 데이터셋 구분자(0x1C)와 항목 구분자(0x1D)
				int startIndex = 28;
				int endIndex = 29;

				String[] datasets = null;
				String[] dataset = null;

				try {
					datasets = datasetInfos.split("" + (char) startIndex);
					for (int i = 0; i < datasets.length; i++) {
						if (!datasets[i].equals("")) {
							dataset = datasets[i].split("" + (char) endIndex);

							if (dataset.length == 4) {
								datasetList.add(dataset);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// For nexacro clients, a dataSource containing this prefix is local data, so it is
			// stored whole in localDataMap instead of being parsed as name#value pairs.
			String prefix = "LOCALDATASET:" + (char) 30;
			if (clientType.equals("nexacro") && this.dataSource != null && this.dataSource.indexOf(prefix) >= 0) {
				if (localDataMap == null) {
					localDataMap = new Hashtable();
				}

				localDataMap.put("nexacro_localdata", this.dataSource);
			}

			// If a previous call left URF mode on and this call names a single .jrf that is not
			// already a multi report, the form is repeated: it becomes a multi report of
			// multiCount copies with repeatPages set.
			if (isURF && (this.jrfFileName.substring(this.jrfFileName.length() - 4).compareToIgnoreCase(".jrf") == 0)
					&& this.jrfFileName.indexOf(",") < 0 && !isMultiReport) {
				isURF = false;
				repeatPages = true;
				isMultiReport = true;
			} else
				repeatPages = false;

			int type = detectFileType(this.jrfFileName);
			// isURF is cleared once repeat mode has been decided; each branch below sets it again
			// as it needs.
			isURF = false;

			// TYPE3 to TYPE6 are kept as they are; any other exectype falls back to TYPE2, whose
			// handler does nothing.
			if (exectype.equals("TYPE3") || exectype.equals("TYPE5") || exectype.equals("TYPE4") || exectype.equals("TYPE6")) {
			} else {
				exectype = "TYPE2";
			}

			if (isDebug) {
				System.out.println("Start Report..");
				Date nowDate = new Date();
				System.out.println("1:" + nowDate);
			}

			// A single form of type 0 flagged as a multi report is handled as type 3; in every
			// other case the multi flag is cleared, so it never carries over to URF or XML files.
			if (type == 0 && isMultiReport) {
				type = 3;
			} else {
				isMultiReport = false;
			}

			// The multi path covers comma-separated form lists, lists of URF files and repeated
			// single forms, and always returns from inside this block.
			if (type == 3 || type == 4 || repeatPages) {
				multiLoaded = true;

				Tokenizer st2 = new Tokenizer(dataSource, "#");

				if (st2.countTokens() == 1) {
					dataClass = dataSource;
				}

				// dbTable is parsed once and shared by all forms, while paramTable is parsed again
				// for each form below.
				Hashtable dbTable = parseArgTable(dataSource);
				paramTable = parseArgTable(arg);

				UbiDocument temp = null;

				ArrayList jrfFileList = null;
				int count = 0;
				// count is multiCount copies of the same form, or the number of comma-separated
				// names, so "a.jrf, b.jrf" gives 2.
				if (isMultiReport) {
					count = multiCount;
				} else {
					jrfFileList = splitFileList(jrfFileName);
					count = jrfFileList.size();
				}

				// 파라미터 설정.
				String outPathTrue = outputPath;
				String tempFile = this.jrfFileName;

				// A fresh blank context stands in while the forms are processed; each form is made
				// current only while it is exported, and this one is put back afterwards.
				this.context = new ExportContext(this);
				ExportContext tempContext = this.context;

				String fName = "";
				// When the form name equals the previous one, each form is cloned from contexts
				// instead of being rebuilt (a slot left empty by a failed build is built again).
				// contexts is only reallocated, with count slots, when the name changes or it
				// holds fewer than count forms.
				boolean bRep = false;
				// 반복인 경우
				if (lastFormName.equals(this.jrfFileName) && contexts != null && contexts.length >= count) {
					bRep = true;
				} else {
					contexts = new ExportContext[count];
				}

				// Recording the name now is what lets the next call with the same name take the
				// clone path.
				lastFormName = this.jrfFileName;

				// Running page total for streaming: each exportPageRange call receives it and
				// returns the new total.
				int nPageCnt = 0;
				for (int j = 0; j < count; j++) {

					// The first list entry becomes jrfFileName for the rest of the loop; the
					// caller's value comes back from tempFile.
					if (j == 0 && !isMultiReport) {
						this.jrfFileName = (String) jrfFileList.get(j);
					}

					// This branch runs only for type 4 (a list of URF files): the first file is
					// opened as the document and the others are appended to it, with each path
					// built from jrfFileDir.
					if (type != 3 && !repeatPages) {
						// URF 파일 목록을 하나의 문서로 합친다.
						outputPath = jrfFileDir + jrfFileList.get(j).toString().trim();
						if (j == 0) {
							temp = new UbiDocument(outputPath);
							temp.open();
						} else {
							temp.appendFile(outputPath);
						}
					} else {

						ExportContext eachContext = null;
						// Moves this form's name.N parameters to plain names before the form is
						// filled, in a table read anew so no earlier form's copies remain.
						paramTable = parseArgTable(arg);
						applyParamTable(j, true);

						// A cloned form skips the server or file round trip entirely.
						if (bRep && contexts[j] != null) {
							eachContext = (ExportContext) contexts[j].clone();
						} else {

							if (!isMultiReport) {
								fName = jrfFileList.get(j).toString().trim();
							} else {
								fName = this.jrfFileName;
							}

							// A build exception is logged and stored in lastError, and the null
							// check that follows turns it into a false return.
							try {
								if (useDocNumber) {
									eachContext = requestFormInTempDir(fName);
								} else {
									eachContext = loadFormInTempDir(fName);
								}
							} catch (Exception e) {
								Log.error("[Make ReportForm Error] : " + e.getMessage());
								lastError = e.getMessage();
							}
							// The slot keeps a clone rather than the instance that is filled with
							// data and arguments below, and a failed build stores null so the next
							// call builds that slot again.
							contexts[j] = (eachContext == null) ? null : (ExportContext) eachContext.clone();
						}

						// On a missing form, jrfFileName is restored before returning; outputPath
						// is not restored on this path.
						if (eachContext == null) {
							Log.error("File not found : " + ((fName.equals("")) ? "" : fName));
							this.jrfFileName = tempFile;
							return false;
						}

						// The shared data-source table is applied to both the database and the
						// servlet entries of each form.
						applyDbInfos(eachContext.getDbTable(), dbTable);
						applyDbInfos(eachContext.getServletTable(), dbTable);

						if (paramTable != null) {
							setArgInfos(eachContext, eachContext.getParamSource(), paramTable);
						}

						eachContext.viewer = this;

						if (eachContext.getParamSource() == null) {
							return false;
						}

						// The form is current only while ReportExportController runs and is
						// swapped back right after the export.
						context = eachContext;

						ReportExportController export = new ReportExportController(this, null);
						// Streaming writes each form's pages as they are produced and builds no
						// merged document; otherwise the first export starts the merged document
						// and later exports are appended, with totalPage updated after each one.
						if (isStreaming) {
							nPageCnt = export.exportPageRange(context, j, count, nPageCnt);
							totalPage = nPageCnt;
						} else if (j == 0) {
							temp = export.exportDocument(eachContext);
							temp.prepare();
							totalPage = temp.getPageCount();
						} else {
							temp.appendDocument(export.exportDocument(eachContext));
							totalPage = temp.getPageCount();
						}

						context = tempContext;

						// The caches are cleared after every form so nothing cached for one form
						// is reused by the next.
						clearCaches();
					}
				}

				outputPath = outPathTrue;

				// The merged document replaces any earlier one and gets the same language, font
				// and viewer settings that a single document would get.
				if (temp != null) {
					if (document != null) {
						document = null;
					}
					document = temp;

					document.setMultiLanguage(multiLanguage);
					document.setFontResolver(fontResolver);
					document.setViewer(this);

					if (repeatPages) {
						document.sortRepeatPages();
					}
				}

				if (type == 4) {
					type = 3;
				}
				// The merged result counts as URF from here on, for dispatch and for later calls
				// to loadReport.
				isURF = true;

				// Streamed forms were written range by range (exportPageRange); no merged document.
				if (isStreaming && temp == null) {
					this.outputPath = null;
					this.jrfFileName = tempFile;
					return true;
				}

				// These settings must be on the document before writeUrf or dispatch reads them.
				document.setOutputPath(this.outputPath);
				document.setFontRevision(fontRevision);
				document.setServiceId(serviceId);

				// URF 형태의 Export: 출력 형식 이름의 I, P, A, G 문자와 URFMARKANY 여부로 문서 옵션을 정한다.
				String upperExportType = (this.exportType == null) ? "" : this.exportType.toUpperCase();

				// As an example of the letter test: "URFIPA" turns on the info table, physical
				// pages and auto mode, while "URFMARKANY" contains an A (auto) and gets physical
				// pages from the explicit check. The letters in "URF" itself match none of the
				// four.
				if (upperExportType.indexOf("URF") > -1) {
					// A path with no dot gets ".urf" appended, so "out" becomes "out.urf".
					if (this.outputPath.indexOf('.') < 0) {
						this.outputPath = this.outputPath + ".urf";
					}
					document.setOutputPath(this.outputPath);

					boolean noInfoTable = true;
					boolean isGZip = false;
					boolean isPage = false;
					boolean isAuto = false;

					if (upperExportType.indexOf('I') > -1) {
						noInfoTable = false;
					}

					if (upperExportType.indexOf('P') > -1) {
						isPage = true;
					}

					if (upperExportType.indexOf('A') > -1) {
						isAuto = true;
					}

					if (upperExportType.indexOf('G') > -1) {
						isGZip = true;
					}

					if (this.exportType.compareToIgnoreCase("URFMARKANY") == 0) {
						isPage = true;
					}

					document.noInfoTable = noInfoTable;
					document.physicalPage = isPage;
					document.autoMode = isAuto;
					document.gzip = isGZip;

					try {
						// If writing fails, the method returns false before the MARKANY merge, and
						// jrfFileName keeps the first list entry.
						document.writeUrf();
					} catch (Exception e) {
						lastError = e.getMessage();
						if (isDebug) {
							e.printStackTrace();
							System.out.println("loadReport Error : " + e.getMessage());
						}
						return false;
					}

					// 페이지별 URF 파일을 [페이지 수][각 페이지 길이 + 내용] 형태의 하나의 파일로 합친다.
					if (this.exportType.compareToIgnoreCase("URFMARKANY") == 0) {
						if (isDebug) {
							System.out.println("Make Makrany Urf");
						}

						FileOutputStream os = null;

						// The merged file replaces the file at outputPath; the page files are
						// looked up as name_1.urf, name_2.urf and so on, next to it.
						File pageFile = new File(this.outputPath);
						String reportName = pageFile.getPath();
						String extension = ".urf";

						if (reportName.lastIndexOf(".") != -1 && reportName.substring(reportName.lastIndexOf("."), reportName.length()).equals(extension)) {
							reportName = reportName.substring(0, reportName.lastIndexOf("."));
						} else if (reportName.lastIndexOf(".") != -1 && reportName.substring(reportName.lastIndexOf("."), reportName.length()).equals(".urf")) {
							extension = ".urf";
						}

						try {
							byte[] buffer;
							// Layout for 2 pages: a big-endian int 2, then for each page a 4-byte
							// length followed by that page's bytes. Each page file is deleted once
							// it has been copied, and on any error the merged file is deleted.
							int pageCount = this.totalPage;

							os = new FileOutputStream(pageFile);
							os.write(intToBytes(pageCount));

							for (int i = 1; i <= pageCount; i++) {
								String eachName = reportName + "_" + i + extension;
								File eachPageFile = new File(eachName);
								os.write(intToBytes((int) eachPageFile.length()));

								FileInputStream is = new FileInputStream(eachPageFile);
								int length;
								while ((length = is.read(buffer = new byte[10240], 0, 10240)) != -1) {
									os.write(buffer, 0, length);
								}
								is.close();
								eachPageFile.delete();
							}

						} catch (Exception e) {
							pageFile.delete();
							lastError = e.getMessage();
							if (isDebug) {
								e.printStackTrace();
								System.out.println("Load Report Error : " + e.getMessage());
							}
							return false;
						} finally {
							if (os != null) {
								try {
									os.close();
								} catch (Exception e) {}
							}
						}
					}

					// A URF export ends here without dispatching: the file has already been
					// written, so outputPath is cleared for the next call.
					this.outputPath = null;
					this.jrfFileName = tempFile;
					return true;
				}

				try {
					// Non-URF exports dispatch on the merged document; if dispatch throws,
					// jrfFileName is not restored on that path.
					dispatchExecType();
				} catch (Exception e) {
					lastError = e.getMessage();
					if (isDebug) {
						e.printStackTrace();
						System.out.println("loadReport Error : " + e.getMessage());
					}
					return false;
				}

				this.jrfFileName = tempFile;

				return true;
			}

			// A single URF or XML file is opened and dispatched by loadUrfDocument; this returns
			// true even when opening or dispatch fails, which is recorded only in lastError.
			if (type == 1 || type == 2) {
				isURF = true;
				if (type == 1)
					loadUrfDocument(this.jrfFileName, false);
				else if (type == 2)
					loadUrfDocument(this.jrfFileName, true);
				return true;
			}

			// A single form goes through the normal form, data and property load and then reaches
			// the shared dispatch at the end of the method.
			if (!loadFormData()) {
				return false;
			}

			if (!loadCommonProperties()) {
				return false;
			}

		} else if ("nexacro".equalsIgnoreCase(clientType) || "spreadjs".equalsIgnoreCase(clientType)) {
			try {
				// With no form name the runtime source alone makes the form, on a blank context.
				context = (this.jrfFileName == null || this.jrfFileName.equals("")) ? new ExportContext(this) : makeReportForm(this.jrfFileName);

				if (context == null) {
					return false;
				}

				// Generation errors are only printed when debugging, and the dispatch below still
				// runs on whatever context exists. Runtime reports for other client types skip
				// this block and dispatch with the current context.
				RuntimeGenerator runtime = new RuntimeGenerator();

				runtime.setSource(runtimeReportSrc);
				runtime.generate(context, "");
			} catch (Exception e) {
				if (isDebug)
					System.out.println("Nexacro[Runtime] Generate Error : " + e.getMessage());
			}
		}

		try {
			dispatchExecType();
			return true;
		} catch (Exception e) {
			lastError = e.getMessage();
			if (isDebug) {
				e.printStackTrace();
				System.out.println("loadReport Error : " + e.getMessage());
			}
			return false;
		}
	}

	public final String getLastError() {
		return lastError;
	}

	/**
	 * 환경 정보 설정 및 보고서 출력의 모든 과정이 통합되는 메소드
	 */
	public final void loadReport(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode) {
		// Every byte[] overload fills in defaults, decodes the arguments with the charset named by
		// decode, and then runs loadReport.
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, "auto".getBytes());
	}

	public final void loadReport(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, false);
	}

	public final void loadReport(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, false);
	}

	public final void loadReport(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, isUTF8, false);
	}

	public final void loadReport(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8, boolean isDeflater) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, isUTF8, isDeflater, "^n".getBytes(), "^t".getBytes());
	}

	public final void loadReport(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8, boolean isDeflater, byte[] rowdim, byte[] coldim) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, isUTF8, isDeflater, rowdim, coldim, false);
	}

	public final void loadReport(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8, boolean isDeflater, byte[] rowdim, byte[] coldim, boolean isUnicode) {
		// Clearing the context makes loadFormData rebuild the form even when the name is
		// unchanged.
		context = null;
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, isUTF8, isDeflater, rowdim, coldim, isUnicode);
		loadReport();
	}

	/**
	 * 보고서 정보 Clear
	 */
	public final void unloadReport() {
		// Only the form is dropped; the document, caches and other settings stay.
		context = null;
		System.gc();
	}

	private void logStart() {
		if (isDebug) {
			System.out.println("Start Report..");
		}
	}

	/**
	 * 환경 정보 설정
	 */
	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode) {
		// Byte-array inputs are decoded with the charset in decode and go through the same
		// defaults as the String overloads.
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, "auto".getBytes());
	}

	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, false);
	}

	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, false);
	}

	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, isUTF8, false);
	}

	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8, boolean isDeflater) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, isUTF8, isDeflater, "^n".getBytes(), "^t".getBytes());
	}

	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8, boolean isDeflater, byte[] rowdim, byte[] coldim) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, decode, resource, exists, isUTF8, isDeflater, rowdim, coldim, false);
	}

	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8, boolean isDeflater, byte[] rowdim, byte[] coldim, boolean isUnicode) {
		try {
			// Every array is decoded with the same charset. An unknown charset is only logged and
			// leaves all fields unchanged. localDataMap is passed as null, so an existing map is
			// dropped.
			setParameters(new String(fileURL, decode), new String(servletURL1, decode), new String(servletURL2, decode), new String(jrfFileDir, decode), new String(jrfFileName, decode), new String(dataSource, decode), new String(arg, decode), new String(exectype, decode), new String(resource, decode), exists, null, isUTF8, isDeflater, new String(rowdim, decode), new String(coldim, decode), isUnicode);
		} catch (UnsupportedEncodingException e) {
			Log.error("UbiViewer setParameters : " + e.getMessage());
		}
	}

	public final void setParameters(byte[] fileURL, byte[] servletURL1, byte[] servletURL2, byte[] jrfFileDir, byte[] jrfFileName, byte[] dataSource, byte[] arg, byte[] exectype, String decode, byte[] resource, boolean exists, boolean isUTF8, boolean isDeflater, byte[] rowdim, byte[] coldim, boolean isUnicode, boolean isBase64) {
		try {
			setParameters(new String(fileURL, decode), new String(servletURL1, decode), new String(servletURL2, decode), new String(jrfFileDir, decode), new String(jrfFileName, decode), new String(dataSource, decode), new String(arg, decode), new String(exectype, decode), new String(resource, decode), exists, null, isUTF8, isDeflater, new String(rowdim, decode), new String(coldim, decode), isUnicode, isBase64);
		} catch (UnsupportedEncodingException e) {
			Log.error("UbiViewer setParameters : " + e.getMessage());
		}
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, "auto", false, null);
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, null);
	}

	/**
	 * dataSource 없이 환경 정보 설정
	 */
	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String arg, String exectype, String resource, boolean exists, Hashtable localDataMap) {
		// Same as the full overload with an empty dataSource, so data binding relies on
		// localDataMap or the form's own settings.
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, "", arg, exectype, resource, exists, localDataMap);
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, Hashtable localDataMap) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, localDataMap, false);
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, Hashtable localDataMap, boolean isUTF8) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, localDataMap, isUTF8, false);
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, Hashtable localDataMap, boolean isUTF8, boolean isDeflater) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, localDataMap, isUTF8, isDeflater, "^n", "^t");
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, Hashtable localDataMap, boolean isUTF8, boolean isDeflater, String rowdim, String coldim) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, localDataMap, isUTF8, isDeflater, rowdim, coldim, false);
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, Hashtable localDataMap, boolean isUTF8, boolean isDeflater, String rowdim, String coldim, boolean isUnicode) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, localDataMap, isUTF8, isDeflater, rowdim, coldim, isUnicode, false);
	}

	public final void setParameters(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, Hashtable localDataMap, boolean isUTF8, boolean isDeflater, String rowdim, String coldim, boolean isUnicode, boolean isBase64) {
		// Stores exectype as given; loadReport normalizes it later. ubiServerURL and isLocalFile
		// are left as they were, and createReportForm reads those, not servletURL1.
		this.isDeflater = isDeflater;

		this.isUnicode = isUnicode;

		this.fileURL = fileURL;
		this.servletURL1 = servletURL1;
		this.servletURL2 = servletURL2;
		this.jrfFileDir = jrfFileDir;
		this.jrfFileName = jrfFileName;
		this.dataSource = dataSource;
		this.arg = arg;
		this.exectype = exectype;
		this.resource = resource;
		this.checkExists = exists;

		this.localDataMap = localDataMap;

		this.isUTF8 = isUTF8;

		this.rowdim = replaceControlTokens(rowdim);
		this.coldim = replaceControlTokens(coldim);

		this.isBase64 = isBase64;
	}

	/**
	 * Export 설정
	 */
	public final void setExportParams(String exportType) {
		// Picks the output file name from jrfFileName up to its first dot; for "sales.jrf" and
		// "excel_xml" the path is "sales.xlsx". Types without an extension here keep the existing
		// outputPath, and the two-argument overload fixes the final spelling of the type.
		String helpType = exportType.toLowerCase();
		String jrfFileNm = this.jrfFileName.substring(0, this.jrfFileName.indexOf("."));

		if (helpType.equals("image")) {
			helpType = "Image";
			this.outputPath = jrfFileNm + ".jpg";
		} else if (helpType.equals("pdf")) {
			helpType = "PDF";
			this.outputPath = jrfFileNm + ".pdf";
		} else if (helpType.equals("excel")) {
			helpType = "Excel";
			this.outputPath = jrfFileNm + ".xls";
		} else if (helpType.equals("excel_no")) {
			helpType = "Excel_NO";
			this.outputPath = jrfFileNm + ".xls";
		} else if (helpType.equals("excel_xml")) {
			helpType = "Excel_xml";
			this.outputPath = jrfFileNm + ".xlsx";
		} else if (helpType.equals("excel_xml_no")) {
			helpType = "Excel_xml_no";
			this.outputPath = jrfFileNm + ".xlsx";
		} else if (helpType.equals("text")) {
			helpType = "Text";
		} else if (helpType.equals("pptx")) {
			helpType = "Pptx";
		} else if (helpType.equals("docx")) {
			helpType = "Docx";
		} else if (helpType.equals("hwp")) {
			helpType = "Hwp";
		} else if (helpType.equals("hml")) {
			helpType = "Hml";
		} else if (helpType.equals("text_no")) {
			helpType = "Text_NO";
		} else if (helpType.equals("data")) {
			helpType = "Data";
		}

		this.setExportParams(helpType, this.outputPath);
	}

	/**
	 * An unknown charset is only logged, and the export settings stay unchanged.
	 */
	public final void setExportParams(byte[] exportType, byte[] path, String decode) {
		try {
			setExportParams(new String(exportType, decode), new String(path, decode));
		} catch (UnsupportedEncodingException e) {
			Log.error("UbiViewer setExportParams : " + e.getMessage());
		}
	}

	public final void setExportParams(String exportType, String path) {
		// Matching ignores case; any other value is stored lower-cased, so "URFIPA" becomes
		// "urfipa". This still works because loadReport upper-cases the type and dispatch compares
		// it ignoring case.
		String upperType = exportType.toLowerCase();

		if (upperType.equals("image")) {
			upperType = "Image";
		} else if (upperType.equals("pdf")) {
			upperType = "PDF";
		} else if (upperType.equals("pptx")) {
			upperType = "PPTX";
		} else if (upperType.equals("hwp")) {
			upperType = "HWP";
		} else if (upperType.equals("hml")) {
			upperType = "HML";
		} else if (upperType.equals("rtf")) {
			upperType = "RTF";
		} else if (upperType.equals("docx")) {
			upperType = "DOCX";
		} else if (upperType.equals("excel")) {
			upperType = "Excel";
		} else if (upperType.equals("excel_no")) {
			upperType = "Excel_NO";
		} else if (upperType.equals("text")) {
			upperType = "Text";
		} else if (upperType.equals("text_no")) {
			upperType = "Text_NO";
		} else if (upperType.equals("data")) {
			upperType = "Data";
		} else if (upperType.equals("html")) {
			upperType = "HTML";
		} else if (upperType.equals("html_no")) {
			upperType = "HTML_NO";
		} else if (upperType.equals("excel_xml")) {
			upperType = "Excel_xml";
		} else if (upperType.equals("excel_xml_no")) {
			upperType = "Excel_xml_no";
		}

		this.exportType = upperType;
		this.outputPath = path;
	}

	/**
	 * The compression name is stored as given, after the type and path are set.
	 */
	public final void setExportParams(String exportType, String path, String imageCompression) {
		setExportParams(exportType, path);
		this.imageCompression = imageCompression;
	}

	public final void setExportPassword(String password) {
		this.exportPassword = password;
	}

	/**
	 * The value is a percentage: 150 becomes a scale of 1.5.
	 */
	public final void setImageScale(int scale) {
		this.imageScale = scale / 100.0;
	}

	/**
	 * Form-Data 로딩
	 */
	private boolean loadFormData() {
		// The form is rebuilt only when the name differs from lastFormName or there is no context,
		// so repeated calls with the same form reuse it. Any build failure leaves a blank context
		// and returns false, and any data-binding failure also returns false.
		try {
			if (isDebug) {
				System.out.println("Receiving Report Form..");
				Date nowDate = new Date();
				System.out.println("2: " + nowDate);
			}

			try {
				if (!lastFormName.equals(this.jrfFileName) || context == null) {
					context = makeReportForm(this.jrfFileName);
					if (context == null) {
						return false;
					}
					lastFormName = this.jrfFileName;
				}
				pageOrientation = context.getPrintSettings().getOrientationMode();
			} catch (Exception e) {
				lastError = "Can't receive Form";
				System.out.println("Can't receive Form");
				context = new ExportContext(this);
				return false;
			}

			Tokenizer st2 = new Tokenizer(dataSource, "#");

			if (st2.countTokens() == 1) {
				dataClass = dataSource;
			}

			Hashtable dbTable = null;

			String prefix = "LOCALDATASET:" + (char) 30;

			// For nexacro local data the text goes into localDataMap, and dbTable stays null.
			if (clientType.equals("nexacro") && this.dataSource != null && this.dataSource.indexOf(prefix) >= 0) {
				if (localDataMap == null) {
					localDataMap = new Hashtable();
				}

				localDataMap.put("nexacro_localdata", this.dataSource);
			} else {
				dbTable = parseArgTable(dataSource);
			}

			// Local data comes from a file named after a six-letter prefix and one separator
			// character, so "LDfile:/d/a.txt" reads "/d/a.txt"; LDfile also marks it as a local
			// database. With no servletURL2, the data is parsed from dataSource itself.
			if (isLocalData) {
				if (servletURL2 != null && !servletURL2.equals("")) {
					if (servletURL2.length() > 6 && (servletURL2.substring(0, 6).equalsIgnoreCase("LDfile") || servletURL2.substring(0, 6).equalsIgnoreCase("LRfile"))) {
						boolean isLocalDB = false;
						if (servletURL2.substring(0, 6).equalsIgnoreCase("LDfile")) {
							isLocalDB = true;
						}
						applyDbInfos(context.getDbTable(), dbTable);
						applyDbInfos(context.getServletTable(), dbTable);
						Hashtable localInfo = FieldCollector.loadLocalFile(this, servletURL2.substring(7), isLocalDB);
						applyLocalFileData(context.getDbTable(), localInfo);
						applyLocalFileData(context.getServletTable(), localInfo);
					} else if (servletURL2.equalsIgnoreCase("array")) {
					} else if (servletURL2.equalsIgnoreCase("vector")) {
						convertLocalData(localDataMap);
					}
				} else {
					Hashtable localInfo = FieldCollector.loadLocalData(this, dataSource);

					applyLocalData(context.getDbTable(), localInfo);
					applyLocalData(context.getServletTable(), localInfo);
				}
			} else {
				applyDbInfos(context.getDbTable(), dbTable);
				applyDbInfos(context.getServletTable(), dbTable);
			}

			// Runs after the data has been bound, so pageCount comes from the form's final print
			// settings.
			initPageCount();

			return true;
		} catch (Exception e) {
			lastError = "Can't receive Form";
			System.out.println(" Can't receive Form ");
			return false;
		}
	}

	/**
	 * Load Property 처리
	 */
	private boolean loadCommonProperties() {
		// Always returns true; a parsing problem is only printed by parseCommonProperties.
		if (isDebug) {
			System.out.println("Receiving Common Properties..");
			Date nowDate = new Date();
			System.out.println("3: " + nowDate);
		}

		parseCommonProperties();
		return true;
	}

	/**
	 * exectype에 따른 각종 처리 분기
	 */
	private void dispatchExecType() throws DocumentException, IOException, InterruptedException {
		// TYPE1, TYPE2 and TYPE4 do nothing, TYPE3 prints, TYPE5 prints with printing disabled,
		// TYPE6 exports, and any other value does nothing.
		if (exectype.equals("TYPE1")) {
			onCreateFile();
		} else if (exectype.equals("TYPE2")) {
			onDataSource();
		} else if (exectype.equals("TYPE3")) {
			onDatasetInfos();
		} else if (exectype.equals("TYPE4")) {
			onDelete();
		} else if (exectype.equals("TYPE5")) {
			onBarcodeType();
		} else if (exectype.equals("TYPE6")) {
			try {
				onCopyProtect();
				// After a TYPE6 export, outputPath is kept only for "URFIPA" with exportEnabled
				// set; otherwise it is cleared for the next call.
				if (!exportType.equalsIgnoreCase("URFIPA") ||
						(exportType.equalsIgnoreCase("URFIPA") && !exportEnabled)) {
					outputPath = null;
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	private void onCreateFile() {
	}

	private void onDataSource() {
	}

	private void onDatasetInfos() {
		// 현재 설정된 정보를 이용하여 보고서 출력
		execPrint();
	}

	private void onDelete() {
	}

	private void onBarcodeType() {
		// Clearing printEnabled before execPrint is what sets this path apart from TYPE3.
		printEnabled = false;
		execPrint();
	}

	/**
	 * Export only: the print flag is cleared first and then execExport runs with the current
	 * exportType and outputPath.
	 */
	private void onCopyProtect() throws DocumentException, IOException, InterruptedException {
		// Print를 실행하지 않는다.
		execPrint = false;
		execExport();
	}

	/*
	 * 임시 디렉토리를 바꾸어 양식을 만든 뒤 원래 디렉토리로 되돌린다.
	 */
	private ExportContext loadFormInTempDir(String strProcessId) throws IOException {

		// Every build gets a fresh temporary directory, and the previous value is restored in
		// finally even when the build throws, so only the build sees the new directory.
		String savedTempDir = tempDir;

		try {
			this.tempDir = TempFileUtil.createTempDir();
			return makeReportForm(strProcessId);
		} catch (Exception e) {
			throw e;
		} finally {
			this.tempDir = savedTempDir;
		}
	}

	/**
	 * Same directory swap as loadFormInTempDir, but the form comes through requestReportForm.
	 */
	private ExportContext requestFormInTempDir(String strProcessId) throws ReportFormException, IOException {

		String savedTempDir = tempDir;

		try {
			this.tempDir = TempFileUtil.createTempDir();
			return requestReportForm(strProcessId);
		} catch (Exception e) {
			throw e;
		} finally {
			this.tempDir = savedTempDir;
		}
	}

	/*
	 * 서버에 양식을 요청하여 ExportContext 생성
	 */
	private ExportContext requestReportForm(String strProcessId) throws ReportFormException, IOException {

		// Posts the form and common file names, then reads a status byte: on 1 it downloads a
		// compressed stream to a cache file, inflates it, and reads tagged sections that write the
		// form and common XML files, which are built and then deleted. Status 0 and 2 throw
		// ReportFormException carrying the server message, and any other status returns null.
		ExportContext newContext = null;

		formData = "";
		commonXml = "";
		int intSize = 0;

		commonItemPath = "property/commonitem.xml";

		String jrxmlCommonURL = "";

		// In "fixed" mode all image paths become "/" and the common file is looked up under
		// fileURL; otherwise it is resolved under jrfFileDir.
		if (resource != null && resource.equalsIgnoreCase("fixed")) {
			imageBaseDir = "/";
			commonImageDir = "/";
			imageDir = "/";
			commonImagePath = "/";
			commonItemPath = "/commonitem.xml";
			jrxmlCommonURL = fileURL + commonItemPath;
		} else {
			jrxmlCommonURL = jrfFileDir + commonItemPath;
		}

		try {
			URL url = new URL(servletURL1);
			URLConnection conn = null;
			StringBuffer dataBuf = new StringBuffer();

			// Compression takes precedence over Unicode encoding; exactly one of the three
			// encodings is applied to both names before URL-encoding.
			if (this.isDeflater) {
				dataBuf.append("jrfFileName=");
				dataBuf.append(URLEncoder.encode(StringUtils.compress(jrfFileDir + strProcessId)));
				dataBuf.append("&");
				dataBuf.append("commonFileName=");
				dataBuf.append(URLEncoder.encode(StringUtils.compress(jrxmlCommonURL)));
			} else {
				if (this.isUnicode) {
					dataBuf.append("jrfFileName=");
					dataBuf.append(URLEncoder.encode(UnicodeUtils.encode(jrfFileDir + strProcessId, true)));
					dataBuf.append("&");
					dataBuf.append("commonFileName=");
					dataBuf.append(URLEncoder.encode(UnicodeUtils.encode(jrxmlCommonURL, true)));
				} else {
					dataBuf.append("jrfFileName=");
					dataBuf.append(URLEncoder.encode(jrfFileDir + strProcessId));
					dataBuf.append("&");
					dataBuf.append("commonFileName=");
					dataBuf.append(URLEncoder.encode(jrxmlCommonURL));
				}
			}

			conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			OutputStream out = null;

			try {
				out = conn.getOutputStream();
				StreamCodec.writeString(out, dataBuf.toString());
			} catch (Exception e) {
				throw e;
			} finally {
				if (out != null) {
					try { out.close(); } catch (Exception e) { Log.error("UbiViewer makeReportForm : " + e.getMessage()); }
				}
			}

			InputStream is = null;

			try {
				is = conn.getInputStream();

				// 응답 상태: 0 라이선스 오류, 1 성공, 2 캐시 디렉토리 오류
				int status = StreamCodec.read(is);

				StringBuffer msgBuf = new StringBuffer();

				switch (status) {
					case 1:
						// One byte follows the status and is read and discarded before the size
						// field.
						StreamCodec.read(is);

						// The size is used only to compute the download ratio, which is capped at
						// 1.
						intSize = StreamCodec.readSize(is);

						String cacheFileName = TempFileUtil.downloadPath(this.tempDir);

						FileOutputStream fos = null;

						try {
							File file = new File(cacheFileName);

							file.createNewFile();

							fos = new FileOutputStream(file);

							int dngolLength = 0;
							float num = 0.0f;

							while (true) {
								byte[] streamBuf = new byte[8168];

								int buflen = is.read(streamBuf, 0, 8168);

								if (buflen == -1) {
									break;
								}

								fos.write(streamBuf, 0, buflen);
								dngolLength += buflen;
								num = (float) dngolLength / intSize;
								if (num > 1) {
									num = 1;
								}
							}
						} catch (Exception e) {
							System.out.println("Cannot create Download cache files[" + cacheFileName + "]");
							throw e;
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (Exception e) {
									Log.error("UbiViewer makeReportForm : " + e.getMessage());
								}
							}

							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e) {
									Log.error("UbiViewer makeReportForm : " + e.getMessage());
								}
							}
						}

						File cacheFile = new File(cacheFileName);
						String cacheDeflaterFileName = TempFileUtil.inflatedPath(this.tempDir);

						try {
							// The download file is deleted in finally whether or not inflating
							// succeeded.
							StreamCodec.decompress(cacheFile, cacheDeflaterFileName);
						} catch (Exception e) {
							throw e;
						} finally {
							if (cacheFile != null) {
								cacheFile.delete();
							}
						}

						File cacheDeflaterFile = new File(cacheDeflaterFileName);

						FileInputStream fis = null;

						String strCMFile = "";

						try {
							fis = new FileInputStream(cacheDeflaterFile);

							String serviceString = "";
							String fileErrStr = "";
							String trDebugStr = "";

							// 0 서비스 구분, 1 오류, 2 디버그, 4 양식 파일, 5 공통 XML
							while (true) {
								status = StreamCodec.read(fis);

								if (status == -1) {
									break;
								}

								// Status 0 records the service name, 4 writes the form file, 5
								// writes the common XML, 1 prints an error and throws only when
								// the service is "form", and 2 prints debug text. The loop ends at
								// end of stream.
								switch (status) {
									case 0:
										serviceString = StreamCodec.readString(fis);
										break;
									case 4:
										String strJrfFile = TempFileUtil.jrfPath(this.tempDir);

										try {
											StreamCodec.saveToFile(fis, strJrfFile);
										} catch (Exception e) {
											System.out.println("JRF FILE \uc0dd\uc131 \uc2e4\ud328");
										}
										break;
									case 1:
										fileErrStr = StreamCodec.readString(fis);
										System.out.println("ERROR ####################");
										System.out.println(fileErrStr);
										System.out.println("##########################");

										if (serviceString.equals("form")) {
											throw new ReportFormException("FORM \uc0dd\uc131 \uc2e4\ud328");
										}
										break;
									case 5:
										String commonFileName = TempFileUtil.commonXmlPath(this.tempDir);

										try {
											StreamCodec.saveToFile(fis, commonFileName);
											strCMFile = commonFileName;
										} catch (Exception e) {
											strCMFile = "";
											System.out.println("COMMONXML FILE \uc0dd\uc131 \uc2e4\ud328");
										}
										break;
									case 2:
										trDebugStr = StreamCodec.readString(fis);

										System.out.println("DEBUG ####################");
										System.out.println(trDebugStr);
										System.out.println("##########################");
										break;
								}
							}
						} catch (Exception e) {
							throw e;
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (Exception e) {
									Log.error("UbiViewer : " + e.getMessage());
								}
							}

							if (cacheDeflaterFile != null) {
								cacheDeflaterFile.delete();
							}
						}

						try {
							cacheDeflaterFile = new File(TempFileUtil.jrfPath(this.tempDir));
							// The form file written by section 4 is built and then deleted even if
							// the build throws.
							newContext = new FormBuilder(viewer).buildFromFile(cacheDeflaterFile);
						} catch (Exception e) {
							throw e;
						} finally {
							if (cacheDeflaterFile != null) {
								cacheDeflaterFile.delete();
							}
						}

						// Parses the common file written by section 5 only when no properties
						// exist yet; that method deletes the file, and the check that follows
						// removes it as well.
						parseCommonPropertyFile();

						// 공통 XML 임시 파일 삭제
						if (strCMFile != null && !strCMFile.equals("")) {
							File fCMFile = new File(strCMFile);
							fCMFile.delete();
						}
						break;
					case 0:
						msgBuf.append("[LICENSE_ERROR]\r\n");

						// A following byte of 1 means a message string comes next; it is appended
						// after the error tag.
						if (StreamCodec.read(is) == 1) {
							msgBuf.append(StreamCodec.readString(is));
						}

						throw new ReportFormException(msgBuf.toString());
					case 2:
						msgBuf.append("[CACHEDIR_FAIL]\r\n");

						if (StreamCodec.read(is) == 1) {
							msgBuf.append(StreamCodec.readString(is));
						}

						throw new ReportFormException(msgBuf.toString());
					default:
						break;
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (is != null) {
					try { is.close(); } catch (Exception e) { Log.error("UbiViewer : " + e.getMessage()); }
				}
			}

		} catch (Exception e) {
			throw e;
		}

		return newContext;
	}

	/**
	 * Builds, binds data to, passes arguments to, and fills the datasets of the master form; it
	 * returns null when there is no master name or on any failure. jrfFileDir is swapped to
	 * masterFileDir only for the build and is always restored.
	 */
	private ExportContext loadMasterForm() {

		ExportContext newContext = null;
		String savedJrfDir = this.jrfFileDir;

		try {
			if (masterFileName != null && !"".equals(masterFileName)) {
				if (masterFileDir != null && !"".equals(masterFileDir)) {
					this.jrfFileDir = masterFileDir;

					// A missing trailing slash is added, so "/forms" becomes "/forms/" before the
					// name is appended.
					if (!"/".equals(this.jrfFileDir.substring(this.jrfFileDir.length() - 1))) {
						this.jrfFileDir += "/";
					}
				}

				// A null result from the build fails on the next access and ends in the catch,
				// which returns null.
				newContext = makeReportForm(masterFileName);

				Tokenizer st2 = new Tokenizer(dataSource, "#");

				if (st2.countTokens() == 1) {
					dataClass = dataSource;
				}

				Hashtable dbTable = null;
				String prefix = "LOCALDATASET:" + (char) 30;
				if (clientType.equals("nexacro") && this.dataSource != null && this.dataSource.indexOf(prefix) >= 0) {
					if (localDataMap == null) {
						localDataMap = new Hashtable();
					}

					localDataMap.put("nexacro_localdata", this.dataSource);
				} else {
					dbTable = parseArgTable(dataSource);
				}

				applyDbInfos(newContext.getDbTable(), dbTable);
				applyDbInfos(newContext.getServletTable(), dbTable);

				Hashtable argTable = parseArgTable(arg);

				setArgInfos(newContext, newContext.getParamSource(), argTable);
				applyDataSets(newContext);
			}
		} catch (Exception e) {
			System.out.println("[ERROR]Make MasterReportForm : " + e.getMessage());
			newContext = null;
		}

		this.jrfFileDir = savedJrfDir;

		return newContext;
	}

	/**
	 * sqlPre/sqlPost 스크립트를 실행하고 데이터셋을 적용한다.
	 * @param context ExportContext
	 */
	private void applyDataSets(ExportContext context) {
		// The order is required: the sqlPre script runs first, then field names from the renderer
		// plus every marker key are collected and filled by FieldCollector, then sqlPost runs, and
		// finally the renderer applies the filled fields to the form.
		runScript(context, "sqlPre");
		Vector sqlNames = new Vector();
		context.getRenderer().collectFields(sqlNames);

		Hashtable localTable = context.getMarkerTable(); // marker table

		for (Enumeration keys = localTable.keys(); keys.hasMoreElements(); ) {
			String localKey = ((String) keys.nextElement());
			sqlNames.addElement(localKey);
		}

		FieldCollector.applyDatasets(context, sqlNames);
		runScript(context, "sqlPost");
		context.getRenderer().applyFields(context);
	}

	/**
	 * localDataMap 이 초기화가 되어 있지 않으면 초기화 한다.
	 */
	private void ensureLocalDataMap() {
		// setDataset relies on this so that the first dataset can be stored without a map created
		// beforehand.
		if (localDataMap == null) {
			localDataMap = new Hashtable();
		}
	}

	/**
	 * 데이터타입 이름을 정규화한다.
	 *
	 * @param datatype 데이터타입
	 * @return String 데이터타입 (비어 있으면 "STREAM", 알 수 없으면 "")
	 */
	private String normalizeDataType(String datatype) {
		// Matching ignores case and returns the canonical spelling from DATA_TYPES; a null or
		// empty type becomes "STREAM", and any other unknown value returns "", which setDataset
		// rejects.
		String type = "";

		if (datatype == null || "".equals(datatype)) {
			type = "STREAM";
		}

		if (datatype != null) {
			for (int i = 0; i < DATA_TYPES.length; i++) {
				if (datatype.equalsIgnoreCase(DATA_TYPES[i])) {
					type = DATA_TYPES[i];
					break;
				}
			}
		}

		return type;
	}

	/**
	 * @param sqlid 동적 데이터 파라미터 id
	 * @param data 동적 데이터 문자열
	 */
	public final void setDataset(String sqlid, String data) {
		// Shortcut for a STREAM dataset.
		setDataset(sqlid, data, "STREAM");
	}

	/**
	 * @param sqlid 동적 데이터 파라미터 id
	 * @param data 동적 데이터 문자열
	 * @param datatype 데이터타입
	 */
	public final void setDataset(String sqlid, String data, String datatype) {
		// An unknown type is printed and the dataset is not stored. Otherwise the value is framed
		// with char 30, so "ds1" with STREAM stores char 30, STREAM, char 30, then the data. A
		// second call with the same id replaces the first.
		ensureLocalDataMap();

		String type = normalizeDataType(datatype);
		if ("".equals(type)) {
			System.out.println("[setDatasetFile]IllegalParameterException - Incorrect datatype");
			System.out.println("                sqlid: " + sqlid + ", datatype: " + datatype);
			return;
		}

		StringBuffer buf = new StringBuffer();
		buf.append((char) 30 + type + (char) 30);
		buf.append(data);
		localDataMap.put(sqlid, buf.toString());
	}

	private void runScript(ExportContext context, String propertyName) {
		SqlScript sql = (SqlScript) context.getSqlScripts().get(propertyName);

		if (sql != null) {
			ScriptParser sp = new ScriptParser(context, sql.getText() + "\n/**/");
			try {
				sp.CompilationUnit();
				sp.execute();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Builds a form that is not marked as an output value, the case that also parses common
	 * properties.
	 */
	private ExportContext makeReportForm(String makeURL) throws IOException {
		return createReportForm(makeURL, false);
	}

	/**
	 * ExportContext 생성
	 */
	private ExportContext createReportForm(String makeURL, boolean isOutValue) throws IOException {
		// Resets the form text, the common XML and the image paths before loading, so no value
		// from the previous form survives. Remote forms come back as a status byte followed by two
		// length-prefixed compressed blocks; local forms are a zlib stream followed by a plain
		// common XML file. The form text is then built with FormBuilder.
		ExportContext context = null;
		formData = "";
		commonXml = "";
		imageBaseDir = "/work/images/";
		imageDir = "/work/images/";
		commonImageDir = "/work/commonimages/";
		commonImagePath = "/work/commonimages/";
		commonItemPath = "property/commonitem.xml";
		boolean localFlag = isLocalFile;

		try {
			InputStream inSock = null;
			// Remote loading posts to ubiServerURL, which only the constructor sets; setParameters
			// changes only servletURL1.
			if (!localFlag) {
				URL url = new URL(ubiServerURL);
				String name = jrfFileDir + makeURL;
				String jrxmlCommonURL = jrfFileDir + commonItemPath;
				Base64Encoder encoder = new Base64Encoder();
				// File names are UTF-8 bytes passed through Base64Encoder and URL-encoded. The parameter
				// names procid, filename and commonFileName go through the same step, and only the
				// value FORM is sent as is.
				name = URLEncoder.encode(encoder.encode(name.getBytes("UTF-8")));
				jrxmlCommonURL = URLEncoder.encode(encoder.encode(jrxmlCommonURL.getBytes("UTF-8")));

				String param = URLEncoder.encode(encoder.encode("procid".getBytes()));
				String param2 = URLEncoder.encode(encoder.encode("filename".getBytes()));
				String param3 = URLEncoder.encode(encoder.encode("commonFileName".getBytes()));
				param = param + "=FORM&" + param2 + "=" + name + "&" + param3 + "=" + jrxmlCommonURL + "&";

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				DataOutputStream rds2 = new DataOutputStream(conn.getOutputStream());
				rds2.writeBytes(param);
				rds2.flush();
				rds2.close();
				inSock = conn.getInputStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedInputStream bis = new BufferedInputStream(inSock);

				int nLength = 8192;
				int nWro = 0;

				// A first byte of 0 means the rest of the stream is a compressed error message,
				// which goes to lastError and yields null.
				try {
					// 첫 바이트가 0이면 나머지는 오류 메시지이다.
					byte[] flag;
					bis.read(flag = new byte[1], 0, 1);

					if (flag[0] == 0) {
						byte[] buf;
						while ((nWro = bis.read(buf = new byte[nLength])) != -1) {
							baos.write(buf, 0, nWro);
						}
						baos.close();

						String tempStrFormData = UnicodeUtils.decode(StringUtils.decompress(baos.toByteArray()));

						lastError = "ReportForm.makeReportForm : " + tempStrFormData;
						System.out.println(lastError);
						return null;
					}

					// [길이 4바이트][양식 데이터][길이 4바이트][공통 XML]
					byte[] lengthBytes;
					bis.read(lengthBytes = new byte[4]);
					int len = toInt(lengthBytes);

					byte[] buf;
					// Reads in chunks of at most the remaining length, so 20000 bytes arrive as
					// 8192, 8192 and 3616.
					while ((nWro = bis.read(buf = new byte[Math.min(nLength, len)])) != 0) {
						len -= nWro;
						baos.write(buf, 0, nWro);
						if (len <= 0) break;
					}

					formData = UnicodeUtils.decode(StringUtils.decompress(baos.toByteArray()));
					baos.reset();

					bis.read(lengthBytes = new byte[4]);
					len = toInt(lengthBytes);
					// A zero length means the server sent no common XML, so commonXml stays "".
					if (len > 0) {
						while ((nWro = bis.read(buf = new byte[Math.min(nLength, len)])) != 0) {
							len -= nWro;
							baos.write(buf, 0, nWro);
						}
						commonXml = UnicodeUtils.decode(StringUtils.decompress(baos.toByteArray()));
					}
				} catch (Exception e) {
					lastError = "ReportForm.makeReportForm : " + e.toString();
					System.out.println(lastError);
					return null;
				} finally {
					if (inSock != null) {
						inSock.close();
						inSock = null;
					}
				}

			} else {
				String formPath = jrfFileDir + makeURL;

				try {
					StringBuffer strBuffer = new StringBuffer();

					// The source is chosen in order: a classpath resource in bundle mode, then an
					// http or https URL (matched ignoring case), then a plain file path.
					if (isBundleMode()) {
						inSock = getClass().getResourceAsStream(formPath);
					} else if ((formPath.length() >= 7 && formPath.substring(0, 7).equalsIgnoreCase("HTTP://")) || (formPath.length() >= 8 && formPath.substring(0, 8).equalsIgnoreCase("HTTPS://"))) {
						inSock = new URL(formPath).openStream();
					} else {
						inSock = new FileInputStream(formPath);
					}

					// Local form files are zlib-compressed UTF-8 (the form format); the common XML
					// below is read as plain text.
					BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(new InflaterInputStream(inSock, new Inflater())), "UTF-8"));
					int size = 0;
					int nLength = 8192;
					char[] buf2 = null;

					while ((size = br.read(buf2 = new char[nLength], 0, nLength)) != -1) {
						strBuffer.append(new String(buf2, 0, size));
					}

					formData = strBuffer.toString();
				} catch (Exception e) {
					throw e;
				} finally {
					if (inSock != null) {
						inSock.close();
						inSock = null;
					}
				}

				String jrxmlCommonURL;
				if (resource != null && resource.equalsIgnoreCase("fixed")) {
					imageBaseDir = "/";
					imageDir = "/";
					commonImageDir = "/";
					commonImagePath = "/";
					commonItemPath = "/commonitem.xml";
					jrxmlCommonURL = fileURL + commonItemPath;
				} else {
					jrxmlCommonURL = jrfFileDir + commonItemPath;
				}

				try {
					StringBuffer strBuffer = new StringBuffer();

					if (isBundleMode()) {
						inSock = getClass().getResourceAsStream(jrxmlCommonURL);
					} else if ((jrxmlCommonURL.length() >= 7 && jrxmlCommonURL.substring(0, 7).equalsIgnoreCase("HTTP://")) || (jrxmlCommonURL.length() >= 8 && jrxmlCommonURL.substring(0, 8).equalsIgnoreCase("HTTPS://"))) {
						inSock = new URL(jrxmlCommonURL).openStream();
					} else {
						inSock = new FileInputStream(jrxmlCommonURL);
					}

					// No charset is named here, so the common XML is decoded with the platform
					// default, unlike the form text, which is read as UTF-8.
					BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(inSock)));
					int size = 0;
					int nLength = 8192;
					char[] buf2 = null;
					while ((size = br.read(buf2 = new char[nLength], 0, nLength)) != -1) {
						strBuffer.append(new String(buf2, 0, size));
					}
					// A missing or unreadable common file only leaves commonXml empty; the form is
					// still built.
					commonXml = strBuffer.toString().trim();
				} catch (Exception e) {
					commonXml = "";
				} finally {
					if (inSock != null) {
						inSock.close();
						inSock = null;
					}
				}
			}

			if (isDebug) {
				System.out.println("[formString]");
			}

			try {
				if (!isOutValue) {
					// Common properties are parsed at most once per viewer, and never for
					// output-value builds.
					if (commonXml != null && !commonXml.equals("") && commonProps == null && extraProps == null && labelProps == null) {
						parseCommonProperties();
					}
				}

				context = new FormBuilder(viewer, isOutValue).buildFromString(formData);

			} catch (Exception e) {
				throw e;
			} finally {
				if (context == null) System.out.println("Fail on form creation");
			}

			return context;
		} catch (OptionalDataException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads the four bytes as a big-endian int, so {0, 0, 1, 0} gives 256; intToBytes does the
	 * reverse.
	 */
	private static int toInt(byte[] arr) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.BIG_ENDIAN);
		return buf.getInt();
	}

	/**
	 * COMMON PROPERTY Info Parsing
	 */
	private void parseCommonProperties() {
		// Returns at once if any property set already exists or there is no common XML; the
		// parser's three results become the common, extra and label properties.
		if (commonProps != null || extraProps != null || labelProps != null)
			return;
		try {
			if (commonXml == null || commonXml.equals(""))
				return;

			Properties[] temp = CommonPropertyParser.parse(commonXml, this);

			if (temp != null) {
				commonProps = temp[0];
				extraProps = temp[1];
				labelProps = temp[2];
			}
		} catch (Exception e) {
			System.out.println("(COMMON PROPERTY) Exception : " + e);
		}
	}

	/**
	 * 내려받은 공통 XML 파일에서 COMMON PROPERTY Info Parsing
	 */
	private void parseCommonPropertyFile() {
		// Reads the common XML file written by the download into the three property sets, ignores
		// any error, and always deletes the file.
		if (commonProps != null || extraProps != null || labelProps != null)
			return;

		File tempFile = null;
		try {
			tempFile = new File(TempFileUtil.commonXmlPath(this.tempDir));

			Properties[] temp = CommonPropertyParser.parseFile(tempFile, this);
			if (temp != null) {
				commonProps = temp[0];
				extraProps = temp[1];
				labelProps = temp[2];
			}
		} catch (Exception e) {
		} finally {
			if (tempFile != null) {
				try {
					tempFile.delete();
				} catch (Exception e) {
				}
			}
		}
	}

	private void initPageCount() {
		PrintSettings printSettings = context.getPrintSettings();
		printSettings.getOrientation();
		pageCount = printSettings.getPageCount();
	}

	/**
	 * 출력 실행하기 위한 메소드.
	 */
	public final void execPrint() {
		// Arguments are applied again from arg right before printing; print exceptions are
		// swallowed.
		applyArgInfo();

		ReportPrinter exec = new ReportPrinter(this, null);
		try {
			exec.print(context, pageCount);
		} catch (Exception ex) {
		}
	}

	/**
	 * 파일 생성하기 위한 메소드.
	 */
	public final void execExport() throws DocumentException, IOException, InterruptedException {

		// Arguments are applied first so the export sees the current parameters; totalPage then
		// takes the exporter's page count.
		if (isDebug) {
			System.out.println("execExport Start");
			Date nowDate = new Date();
			System.out.println("4: " + nowDate);
		}

		applyArgInfo();

		if (isDebug) {
			System.out.println("setArginfo End");
		}

		if (reportExporter == null) {
			reportExporter = new ReportExportController(this, null);
		}

		if (isDebug) {
			System.out.println("startExport Call");
		}

		reportExporter.exportFormat(context, context.layoutPageCount, exportType);
		totalPage = reportExporter.getPageCount();
	}

	/**
	 * 보고서 ARGINFO 처리
	 */
	public final void applyArgInfo() {
		// arg is parsed again on every call, so a change made through setArg takes effect here;
		// the master form, if present, receives the same values.
		Hashtable argTable = parseArgTable(arg);
		applyFormArgs(context.getParamSource(), argTable);

		if (masterContext != null) {
			ParamSource masterParamSource = masterContext.getParamSource();
			setArgInfos(masterContext, masterParamSource, argTable);
		}
	}

	/**
	 * Image Loading
	 * @param name String
	 * @return Image
	 */
	public final Image loadImage(String name, boolean flag) {
		// Loads an image from the class's resource path; it returns null when the resource is
		// missing or flag is true.
		Image image = null;
		URL url = this.getClass().getResource(name);
		if (url != null && !flag) image = Toolkit.getDefaultToolkit().getImage(url);
		return image;
	}

	/**
	 * Reads "#"-separated name/value pairs with both parts trimmed: "id#A#year#2020" gives {id=A,
	 * year=2020}. A final name with no value is dropped, and a repeated name keeps its last value.
	 */
	private Hashtable parseArgTable(String args) {
		Hashtable dbTable = new Hashtable();

		if (args != null && !"".equals(args)) {

			Tokenizer st2 = new Tokenizer(args, "#");

			while (st2.hasMoreTokens()) {
				String name = st2.nextToken();
				if (st2.hasMoreTokens()) {
					String value = st2.nextToken();
					dbTable.put(name.trim(), value.trim());
				}
			}
		}

		return dbTable;
	}

	/**
	 * dbinfos 설정
	 * @param imageProp Hashtable
	 */
	private void applyDbInfos(Hashtable imageProp, Hashtable dbTable) {
		// With no dataClass, each table name that also exists in the form gets its own value and
		// other names are ignored; with a dataClass, every entry in the form gets that one value.
		// Errors are only printed.
		try {
			if (dataClass.equals("")) {
				for (Enumeration keys = dbTable.keys(); keys.hasMoreElements();) {
					String key = keys.nextElement().toString().trim();
					DbInfo element = (DbInfo) imageProp.get(key);

					if (element != null) {
						element.setDataSource((String) dbTable.get(key));
					}
				}
			} else {
				for (Enumeration keys = imageProp.keys(); keys.hasMoreElements();) {
					Object key = keys.nextElement();
					((DbInfo) imageProp.get(key.toString())).setDataSource(dataClass);
				}
			}
		} catch (Exception e) {
			System.out.println("error on setting dbinfos : " + e.getMessage());
		}
	}

	/**
	 * Form-Data에 arginfos 처리 Data 적용
	 */
	private void applyFormArgs(ParamSource paramSource, Hashtable argTable) {
		// The arguments go to the current context's servlet table and to the given parameter list.
		setArgInfos(context, paramSource, argTable);
	}

	/**
	 * ARGINFOS처리
	 * @param context ExportContext
	 * @param argTable Hashtable
	 */
	private void setArgInfos(ExportContext context, ParamSource paramSource, Hashtable argTable) {
		// Servlet entries of type "Servlet" take the argument with the same key. The parameter
		// values are rebuilt in name order, with missing names becoming "": names [id, year] with
		// {id=A} give ["A", ""].
		try {
			Hashtable eachTable = context.getServletTable();
			if (eachTable != null) {
				Enumeration keys = eachTable.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					ServletInfo ibf = (ServletInfo) eachTable.get(key);
					if (ibf.getType().equals("Servlet") && argTable.get(key) != null) {
						ibf.setValue((String) argTable.get(key));
					}
				}
			}
			Vector paramKeys = paramSource.getNames();
			Vector paramValues = paramSource.getValues();
			paramValues.removeAllElements();

			for (int i = 0; i < paramKeys.size(); i++) {
				String key = paramKeys.elementAt(i).toString();
				paramValues.addElement((argTable.get(key) == null) ? "" : (String) argTable.get(key));
			}
		} catch (Exception e) {
			System.out.println("error on setting arginfos");
		}
	}

	/**
	 * 로컬 파일에서 읽은 데이터를 양식 항목에 적용
	 */
	public final void applyLocalFileData(Hashtable imageTable, Hashtable xDataBaseTable) {
		// Data is bound through each entry's data-source name: when that name is a key in the
		// local table, all field and group entries of the entry receive it. Global and marker
		// entries whose name equals a data key then get that key's data. Errors are ignored.
		try {
			Enumeration keys = imageTable.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString().trim();
				String ds = ((DbInfo) imageTable.get(key)).getDataSource();

				if (xDataBaseTable.get(ds) != null) {
					Hashtable fieldTable = context.getFieldTable(key);
					Enumeration fieldKeys = fieldTable.keys();
					while (fieldKeys.hasMoreElements()) {
						FieldGroup fgItem = (FieldGroup) fieldTable.get(fieldKeys.nextElement().toString().trim());
						if (fgItem != null) {
							fgItem.setData((String) xDataBaseTable.get(ds));
						}
					}

					Hashtable groupTable = context.getGroupTable(key);
					Enumeration groupKeys = groupTable.keys();
					while (groupKeys.hasMoreElements()) {
						FieldGroup fgItem = (FieldGroup) groupTable.get(groupKeys.nextElement().toString().trim());
						if (fgItem != null) {
							fgItem.setData((String) xDataBaseTable.get(ds));
						}
					}
				}
			}

			// global variable
			Enumeration dataKeys = xDataBaseTable.keys();
			while (dataKeys.hasMoreElements()) {
				String key = dataKeys.nextElement().toString().trim();

				Hashtable globalTable = context.getGlobalTable();
				Enumeration globalKeys = globalTable.keys();
				while (globalKeys.hasMoreElements()) {
					globalKeys.nextElement().toString().trim();
					FieldGroup fgItem = (FieldGroup) globalTable.get(key);
					if (fgItem != null) {
						fgItem.setData((String) xDataBaseTable.get(key));
						break;
					}
				}

				Hashtable markerTable = context.getMarkerTable();
				Enumeration markerKeys = markerTable.keys();
				while (markerKeys.hasMoreElements()) {
					markerKeys.nextElement().toString().trim();
					FieldGroup fgItem = (FieldGroup) markerTable.get(key);
					if (fgItem != null) {
						fgItem.setData((String) xDataBaseTable.get(key));
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 로컬 데이터를 양식 항목에 적용
	 * @param dbInfos Hashtable
	 */
	public final void applyLocalData(Hashtable imageTable, Hashtable dbInfos) {

		// Local keys that name a database entry fill that entry's fields and groups and skip the
		// global step; any other key fills a global or marker entry with the same name. An empty
		// or null table does nothing.
		if (dbInfos == null || dbInfos.size() < 1)
			return;

		try {
			Enumeration keys = dbInfos.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString().trim();

				if ((DbInfo) imageTable.get(key) != null) {
					Hashtable fieldTable = context.getFieldTable(key);
					Enumeration fieldKeys = fieldTable.keys();
					while (fieldKeys.hasMoreElements()) {
						FieldGroup fgItem = (FieldGroup) fieldTable.get(fieldKeys.nextElement().toString().trim());
						if (fgItem != null) {
							fgItem.setData((String) dbInfos.get(key));
						}
					}

					Hashtable groupTable = context.getGroupTable(key);
					Enumeration groupKeys = groupTable.keys();
					while (groupKeys.hasMoreElements()) {
						FieldGroup fgItem = (FieldGroup) groupTable.get(groupKeys.nextElement().toString().trim());
						if (fgItem != null) {
							fgItem.setData((String) dbInfos.get(key));
						}
					}
					continue;
				}

				// global variable
				Hashtable globalTable = context.getGlobalTable();
				Enumeration globalKeys = globalTable.keys();
				while (globalKeys.hasMoreElements()) {
					globalKeys.nextElement().toString().trim();
					FieldGroup fgItem = (FieldGroup) globalTable.get(key);
					if (fgItem != null) {
						fgItem.setData((String) dbInfos.get(key));
						break;
					}
				}

				Hashtable markerTable = context.getMarkerTable();
				Enumeration markerKeys = markerTable.keys();
				while (markerKeys.hasMoreElements()) {
					markerKeys.nextElement().toString().trim();
					FieldGroup fgItem = (FieldGroup) markerTable.get(key);
					if (fgItem != null) {
						fgItem.setData((String) dbInfos.get(key));
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * -1 is kept as a marker value, and any other negative value is turned into -1.0, so -0.5
	 * becomes -1.0 while 0.8 is kept.
	 */
	public final void setExportDS(double exportDS) {
		if (exportDS != -1 && exportDS < 0) {
			this.exportDataScale = -1.0;
		} else {
			this.exportDataScale = exportDS;
		}
	}

	public final void setServletURL1(String servletURL1) {
		this.servletURL1 = servletURL1;
	}

	public final void setServletURL2(String servletURL2) {
		this.servletURL2 = servletURL2;
	}

	public final void setJrfFileDir(String jrfFileDir) {
		this.jrfFileDir = jrfFileDir;
	}

	public final void setJrfFileName(String jrfFileName) {
		this.jrfFileName = jrfFileName;
	}

	public final void setArg(String arg) {
		this.arg = arg;
	}

	public final void setExectype(String exectype) {
		this.exectype = exectype;
	}

	public final void setResource(String resource) {
		this.resource = resource;
	}

	public final String getFileURL() {
		return this.fileURL;
	}

	public final String getJrfFileName() {
		return this.jrfFileName;
	}

	public final void setUTF8(boolean isUTF8) {
		this.isUTF8 = isUTF8;
	}

	public final void setServletRootURL(String url) {
		this.servletRootURL = url;
	}

	public final void setDeflater(boolean isDeflater) {
		this.isDeflater = isDeflater;
	}

	/**
	 * base64 encoding 적용 여부
	 * @param isBase64
	 */
	public final void setBase64(boolean isBase64) {
		this.isBase64 = isBase64;
	}

	public final void setUnicode(boolean isUnicode) {
		this.isUnicode = isUnicode;
	}

	public final void setURF(boolean isURF) {
		this.isURF = isURF;
	}

	/**
	 * 스크린 렌더링에 사용될 font 경로 설정
	 */
	public final synchronized void setFontPath(String path) {
		ReservedNames.fontPath = path;
	}

	/**
	 * Looks for "windows" and then "winnt" in the lower-cased library path and keeps the text from
	 * three characters before the match: "c:\windows\system32" gives "c:\windows\Fonts". If
	 * neither is found, the index runs past the two-entry array and the catch returns the fixed
	 * default.
	 */
	public final static String getFontsDirectory() {
		try {
			String fontsPath = System.getProperty("java.library.path").toLowerCase();
			String[] code = new String[] {"windows", "winnt"};

			int i = 0;
			boolean flag = true;

			while (flag) {
				int pos;
				if ((pos = fontsPath.indexOf(code[i++])) != -1) {
					fontsPath = fontsPath.substring(pos - 3, pos + code[i - 1].length());
					break;
				}
			}

			return fontsPath + "\\Fonts";
		} catch (Exception e) {}

		return "C:\\windows\\Fonts";
	}

	/**
	 * Vector 로 전달된 로컬 데이터를 String[][] 로 바꾼다.
	 */
	public final void convertLocalData(Hashtable localDataMap) {
		// Each value must be a Vector of String[] rows; the map is replaced by a new one holding
		// String[][] values under the same keys.
		Hashtable tempTable = new Hashtable();

		Enumeration keys = localDataMap.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Vector vectorTab = (Vector) localDataMap.get(key);

			int vecSize = vectorTab.size();

			String[][] arraySrc = new String[vecSize][];

			for (int i = 0; i < vecSize; i++) {
				arraySrc[i] = (String[]) vectorTab.elementAt(i);
			}

			tempTable.put(key, arraySrc);
		}

		this.localDataMap = tempTable;
	}

	public final boolean isBundleMode() {
		return bundleMode;
	}

	public final int getTotalPage() {
		return totalPage;
	}

	/**
	 * Landscape, Portrait 여부 리턴
	 * @return String
	 */
	public final String getOrientation() {
		// Returns "" when no form is loaded.
		if (context == null) {
			return "";
		} else {
			return context.getPrintSettings().getOrientation();
		}
	}

	/**
	 * Works on a clone of the current form and points outputPath at filePath before exporting, so
	 * the loaded form can be exported again later.
	 */
	public final void exportReportResizing(String arg, String exportType, String filePath) throws DocumentException, IOException, InterruptedException {
		ExportContext clonedContext = (ExportContext) context.clone();

		/* ARGINFO 처리 */
		setArg(arg);
		Hashtable argTable = parseArgTable(arg);
		applyFormArgs(clonedContext.getParamSource(), argTable);

		execPrint = false;
		// exportWithMode's last parameter is a mode it never reads; the file goes to outputPath.
		outputPath = filePath;
		ReportExportController exporter = new ReportExportController(this, null);
		exporter.exportWithMode(clonedContext, clonedContext.layoutPageCount, exportType, filePath);
	}

	public final void exportReportResizing(String exportType, String filePath) throws DocumentException, IOException, InterruptedException {
		ExportContext clonedContext = (ExportContext) context.clone();

		execPrint = false;
		// exportWithMode's last parameter is a mode it never reads; the file goes to outputPath.
		outputPath = filePath;
		ReportExportController exporter = new ReportExportController(this, null);
		exporter.exportWithMode(clonedContext, clonedContext.layoutPageCount, exportType, filePath);
	}

	/**
	 * 출력
	 * @param exportType
	 * @throws DocumentException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public final void exportReport(String arg, String exportType) throws DocumentException, IOException, InterruptedException {
		// Applies the given arguments to the clone's parameter list and exports it; the viewer's
		// own form keeps its parameter values.
		ExportContext clonedContext = (ExportContext) context.clone();

		/* ARGINFO 처리 */
		setArg(arg);
		Hashtable argTable = parseArgTable(arg);
		applyFormArgs(clonedContext.getParamSource(), argTable);

		execPrint = false;
		ReportExportController exporter = new ReportExportController(this, null);
		exporter.exportFormat(clonedContext, clonedContext.layoutPageCount, exportType);
	}

	/**
	 * Exports a clone with its current parameters, with printing turned off.
	 */
	public final void exportReport(String exportType) throws DocumentException, IOException, InterruptedException {
		ExportContext clonedContext = (ExportContext) context.clone();

		execPrint = false;
		ReportExportController exporter = new ReportExportController(this, null);
		exporter.exportFormat(clonedContext, clonedContext.layoutPageCount, exportType);
	}

	public final void setBundle(boolean bundle) {
		bundleMode = bundle;
	}

	/**
	 * TAB, ENTER 등의 이름을 제어 문자로 바꾼다.
	 */
	public final static String replaceControlTokens(String tokens) {
		// Replaces each name wherever it appears, so "CARRIAGE-RETURNENTER" becomes "\r\n" and a
		// string without these names comes back unchanged.
		if (tokens.indexOf("TAB") != -1) {
			tokens = PathUtils.replace(tokens, "TAB", "\t");
		}

		if (tokens.indexOf("ENTER") != -1) {
			tokens = PathUtils.replace(tokens, "ENTER", "\n");
		}

		if (tokens.indexOf("BACKSPACE") != -1) {
			tokens = PathUtils.replace(tokens, "BACKSPACE", "\b");
		}

		if (tokens.indexOf("CARRIAGE-RETURN") != -1) {
			tokens = PathUtils.replace(tokens, "CARRIAGE-RETURN", "\r");
		}

		if (tokens.indexOf("FORM-FEED") != -1) {
			tokens = PathUtils.replace(tokens, "FORM-FEED", "\f");
		}

		return tokens;
	}

	public final void setDebugMode(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public final String getClientInfo() {
		return this.clientInfo;
	}

	/**
	 * Landscape gives 1 for a first page that is not the last, 0 for a page that is both, 2 for a
	 * last page and 1 for a middle page. Portrait gives 4 for first, 3 for first and last, 5 for
	 * last and 6 for middle.
	 */
	public final int computeOrientationCode(boolean isLandscape, boolean isFirstPage, boolean isLastPage) {
		int code = 0;

		if (isLandscape) {
			if (isFirstPage) {
				if (!isLastPage) {
					code = 1;
				}
			} else {
				code = 1;

				if (isLastPage) {
					code = 2;
				}
			}
		} else {
			code = 6;

			if (isFirstPage) {
				code = 4;

				if (isLastPage) {
					code = 3;
				}
			} else if (isLastPage) {
				code = 5;
			}
		}

		return code;
	}

	/**
	 * 파일에 대한 list를 만든다.
	 */
	private ArrayList splitFileList(String files) {
		// "a.jrf, b.jrf" gives ["a.jrf", "b.jrf"], with each entry trimmed.
		ArrayList list = new ArrayList();

		Tokenizer st = new Tokenizer(files, ",");
		int counter = st.countTokens();

		for (int i = 0; i < counter; i++) {
			list.add(i, st.nextElement().toString().trim());
		}

		return list;
	}

	/**
	 * 페이지에 대한 파라메터 처리를 한다.
	 */
	private Hashtable parseParameterTable(String args, int idx) {
		// Tokens are taken as name/value pairs; a final name with no value is stored as "". Names
		// containing a dot are checked against idx and stored without the suffix.
		Hashtable dbTable = new Hashtable();

		if (args != null) {
			Tokenizer st2 = new Tokenizer(args, "#");
			int counter = st2.countTokens();
			int seq;

			for (int i = 0; i < counter; i += 2) {
				String name = st2.nextElement().toString().trim();

				if ((seq = name.indexOf(".")) > 0) {
					if (Integer.parseInt(name.substring(seq + 1, name.length() - seq - 1)) - 1 != idx) {
						continue;
					}
					name = name.substring(0, seq);
				}

				if (i + 1 >= counter) {
					dbTable.put(name, "");
				} else {
					dbTable.put(name, st2.nextElement().toString().trim());
				}
			}
		}

		return dbTable;
	}

	/**
	 * "이름.번호" 형식의 파라미터 중 해당 양식 번호의 값을 이름으로 등록한다.
	 */
	private void applyParamTable(int idx, boolean isReport) {
		// loadReport always passes true, so there the second branch runs, and only when paramTable
		// has entries.
		if (!exectype.equals("TYPE0") && paramsEnabled && !isReport) {
			if (paramTable == null) {
				paramTable = parseParameterTable(arg, idx);
			}
		} else if ((isMultiReport || isReport) && paramTable != null && !paramTable.isEmpty() && paramTable.size() > 0) {
			new Hashtable();
			// Keys name.N with N - 1 == idx are copied to plain name, so N is 1-based. With
			// id.1#A#id.2#B and idx 1, id becomes B. The copies are put into paramTable.
			Vector dbArr = new Vector();
			Vector dbParam = new Vector();

			for (Enumeration keys = paramTable.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				String value = (String) paramTable.get(key);
				int seq = key.indexOf(".");

				if (seq > 0 && Integer.parseInt(key.substring(seq + 1, key.length())) - 1 == idx) {
					dbArr.add(key.substring(0, seq));
					dbParam.add(value);
				}
			}

			for (int i = 0; i < dbArr.size(); i++) {
				paramTable.put(dbArr.get(i), dbParam.get(i));
			}
		}
	}

	/**
	 * 여러 PDF 파일을 하나의 PDF 파일로 합친다.
	 *
	 * @param targetFile 타겟 PDF이름
	 * @param fileArr 원본 PDF 이름들 배열
	 * @return 성공여부 true/false
	 */
	public final boolean pdfMerge(String targetFile, String[] fileArr) {

		// The first file's first page (with rotation) sets the page size, and every page of every
		// file is copied in order, so inputs with 3 and 2 pages give 5. A form present in an input
		// is copied too, and any failure returns false.
		if (targetFile == null || fileArr == null || fileArr.length < 1)
			return false;

		try {
			int counter = 0;
			Document document = null;
			PdfCopy writer = null;

			for (int i = 0; i < fileArr.length; i++) {
				File tempFile = new File(fileArr[i]);
				FileInputStream fis = new FileInputStream(tempFile);

				byte byteArray[] = new byte[(int) tempFile.length()];
				fis.read(byteArray);
				fis.close();

				PdfReader parser = new PdfReader(byteArray);
				int pageCount = parser.getNumberOfPages();
				counter += pageCount;

				if (i == 0) { // 첫번째 파일 세팅
					document = new Document(parser.getPageSizeWithRotation(1));
					writer = new PdfCopy(document, new FileOutputStream(targetFile));
					document.open();
				}

				int j = 0;
				while (j < pageCount) {
					j++;
					writer.addPage(writer.getImportedPage(parser, j));
				}

				if (parser.getAcroForm() != null) writer.copyAcroForm(parser);
			}

			if (document != null) document.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final VoiceyeHelper getVoiceyeHelper() {
		return this.voiceyeHelper;
	}

	/**
	 * 1페이지만 SVG로 output stream에 전송하는 기능.
	 * @param os
	 * @param xmlName
	 * @param infoName
	 * @param pageNum
	 * @return
	 */
	public final boolean sendSvgPage(OutputStream os, String xmlName, String infoName, int pageNum) {
		// The page is read as plain UTF-8 XML, or gunzipped when its segment is a gzip member.
		lastError = "";
		// Renders the page at twice the document size, so a page 600 wide gets a 1200-wide SVG
		// canvas, with the origin shifted by the same factor, and writes the SVG XML to os.
		File fileXml = new File(xmlName);
		if (!fileXml.exists()) {
			lastError = "XML File not found.";
			return false;
		}

		File fileUrfInfo = new File(infoName);
		if (!fileUrfInfo.exists()) {
			lastError = "Info File not found.";
			return false;
		}

		long lStart = -1;
		long lEnd = -1;
		long lSize = 0;
		RandomAccessFile raf = null;
		String strBufXmlXsl = null;
		try {
			raf = new RandomAccessFile(fileUrfInfo, "r");
			if (pageNum == 1) {
				lStart = 0;
				raf.seek(8);
				lEnd = raf.readLong();
			} else {
				raf.seek(8 * (pageNum - 1));
				lStart = raf.readLong();
				lEnd = raf.readLong();
			}
			// Offsets are read from the info file the same way loadDocumentPage reads them.
			lSize = lEnd - lStart;
			// readXmlSegment wraps the bare page text so it parses as a full document.
			// A gzip URF (URFTYPE gzip) keeps each page as a gzip member holding a whole document.
			strBufXmlXsl = isGzipSegment(fileXml, lStart) ? readGzipSegment(fileXml, lStart, lSize) : readXmlSegment(fileXml, lStart, lSize);
			if (strBufXmlXsl != null && !strBufXmlXsl.equals("")) {

				// load xml/xsl
				StringReader sr = new StringReader(strBufXmlXsl);
				document = new UbiDocument(xmlName);
				if (document != null) {
					document.setMultiLanguage(multiLanguage);
					document.setFontResolver(fontResolver);
					document.xmlMode = true;
					// Rendering and writing happen only when the document loads; rendering errors
					// are recorded in lastError.
					if (document.load(sr)) {
						try {
							context = new ExportContext(this);
							document.setViewer(this);

							document.setFontRevision(true);

							if (isVoiceye && voiceyeHelper == null) {
								voiceyeHelper = new VoiceyeHelper(this);
								voiceyeHelper.prepare(document.getContent());
							}

							// go svg
							double dPageExpand = 2.0;
							SVGGraphics2D fgSVG = new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation().createDocument(SVGConstants.SVG_NAMESPACE_URI, "svg", null));
							fgSVG.setSVGCanvasSize(new Dimension((int) (document.getWidth() * dPageExpand), (int) (document.getHeight() * dPageExpand)));
							fgSVG.translate(document.getOriginX() * dPageExpand, document.getOriginY() * dPageExpand);

							document.renderPage(fgSVG, dPageExpand, 1);

							TransformerFactory.newInstance().newTransformer().transform(new DOMSource(fgSVG.getRoot()), new StreamResult(os));

						} catch (Exception e) {
							lastError = e.getMessage();
							if (isDebug) {
								System.out.println("loadReport Error : " + e.getMessage());
							}
						}
					}
				}
				sr.close();
			}
		} catch (Exception e) {
			lastError = e.getMessage();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException eIo) {
					lastError = eIo.getMessage();
					return false;
				}
			}
		}

		return true;
	}

	/** True when the segment at lStart starts with the gzip magic bytes. */
	private static boolean isGzipSegment(File file, long lStart) {
		// read returns -1 at end of file, so a segment at the end of the file, or an unreadable
		// one, counts as not gzip.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(lStart);
			return raf.read() == 0x1f && raf.read() == 0x8b;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the segment as UTF-8 XML and always appends a closing Doc tag; pages after the first
	 * also get an XML declaration and an opening Doc tag in front. Read errors are rethrown.
	 */
	private String readXmlSegment(File file, long lStart, long lSize) throws IOException {
		StringBuffer sbText = new StringBuffer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.skip(lStart);
			byte[] data = null;
			int length = 0;

			if (lStart != 0) {
				sbText.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Doc>");
			}

			long lTempSize = lSize;
			// The bytes are decoded once, so a character split across two reads stays whole.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((length = fis.read(data = new byte[8192], 0, (int) Math.min(8192, lTempSize))) > 0) {
				bos.write(data, 0, length);
				lTempSize -= length;
				if (lTempSize == 0)
					break;
			}

			sbText.append(bos.toString("UTF-8"));
			sbText.append("</Doc>");
		} catch (Exception e) {
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {}
			}
		}

		return sbText.toString().trim();
	}

	/**
	 * HttpConnectionImpl 구현 클래스 설정
	 * @param httpClassName
	 */
	public final void setHttpConnectionClassName(String httpClassName) {
		// The class is loaded by name and instantiated with its no-argument constructor; if that
		// fails, the error is printed and the previous connection stays.
		this.httpClassName = httpClassName;

		if (httpClassName != null && !"".equals(httpClassName)) {
			try {
				Class hcClass = Class.forName(httpClassName);
				if (hcClass != null) {
					httpConnection = (HttpConnectionImpl) hcClass.newInstance();
				}
			} catch (Exception e) {
				System.out.println("[setHttpConnectionClassName Error] " + e);
			}
		}
	}

	public final void setFileDrmClassName(String fileDrmClassName) {
		this.fileDrmClassName = fileDrmClassName;
	}

	/**
	 * 설정된 DRM 클래스의 인스턴스를 만든다.
	 */
	public final ExportEndImpl getFileDrmClass() {
		// Returns a new instance on every call, or null when no class name is set or it cannot be
		// instantiated.
		if (fileDrmClassName == null || "".equals(fileDrmClassName)) {
			return null;
		}
		try {
			Class clazz = Class.forName(fileDrmClassName);

			if (clazz == null) return null;
			return (ExportEndImpl) clazz.newInstance();
		} catch (Exception e) {
			System.out.println("[getFileDrmClass Error] " + e);
		}

		return null;
	}

	/**
	 * 출력 완료된 파일들을 DRM 클래스에 넘긴다.
	 */
	public final boolean exportFile(int exportFlag, String outputFile, int startPage, int endPage) {
		// For image output (flag 2), the type comes from the extension, and a range of several
		// pages lists one file per page: "out.png" for pages 1 to 3 gives out_1.png to out_3.png.
		// Other flags map to a type name. It returns true when there is no file or no DRM class.
		if (outputFile != null && !"".equals(outputFile)) {
			ExportEndImpl exportEnd = getFileDrmClass();

			if (exportEnd != null) {
				try {
					String type = "";
					String[] tempFiles;

					// A .tif file is handed over as one file, .jpg becomes "JPEG", and other
					// extensions are upper-cased without the dot, so ".png" gives "PNG".
					if (exportFlag == 2) {
						String strExt = (outputFile.substring(outputFile.lastIndexOf("."))).toLowerCase();
						if (strExt != null && !"".equals(strExt)) {
							strExt = strExt.toLowerCase();
						}
						if (strExt.equals(".tif")) {
							type = "TIFF";
							tempFiles = new String[] {outputFile};
						} else {
							if (strExt.equals(".jpg")) {
								type = "JPEG";
							} else if (strExt.length() > 2) {
								type = strExt.substring(1).toUpperCase();
							}
							int fileCount = endPage - startPage + 1;
							tempFiles = new String[fileCount];

							if (fileCount == 1) {
								tempFiles[0] = outputFile;
							} else {
								String strFileName = outputFile.substring(0, outputFile.lastIndexOf("."));

								for (int i = 0; i < fileCount; i++) {
									tempFiles[i] = strFileName + "_" + (i + 1) + strExt;
								}
							}
						}
					} else {
						switch (exportFlag) {
							case 3:
								type = "PDF";
								break;
							case 4:
							case 5:
							case 6:
							case 10:
							case 11:
							case 15:
								type = "XLS";
								break;
							case 7:
							case 8:
							case 9:
							case 16:
								type = "TEXT";
								break;
							case 17:
							case 18:
								type = "URF";
								break;
							case 19:
								type = "HWP";
								break;
							case 20:
							case 21:
								type = "HTML";
								break;
							case 22:
								type = "RTF";
								break;
							case 23:
								type = "PPTX";
								break;
							case 24:
								type = "HML";
								break;
							case 25:
								type = "DOCX";
								break;
							case 26:
							case 27:
							case 28:
								type = "XLSX";
								break;
							default:
								break;
						}
						tempFiles = new String[] {outputFile};
					}
					// paramTable from the last load is handed to the DRM class together with the
					// file list.
					return exportEnd.exportEnd(type, "", tempFiles, paramTable);
				} catch (Exception e) {
					System.out.println("[ExportEnd Error] " + e.getMessage());
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * UnicodeRange를 이용한 다국어 글꼴 지원 여부 설정
	 * @param isMultiLanguage
	 */
	public final void setMultiLanguageSupport(boolean isMultiLanguage) {
		this.multiLanguage = isMultiLanguage;
	}

	/**
	 * 다국어 지원 글꼴 이름 설정
	 * @param language
	 * @param fontName
	 */
	public final void addLanguageFontName(String language, String fontName) {
		// The language key is trimmed and upper-cased and the font name trimmed; empty values are
		// ignored and errors swallowed.
		try {
			if (language == null || "".equals(language) || fontName == null || "".equals(fontName)) {
				return;
			}

			String strLang = language.trim().toUpperCase();
			String strFName = fontName.trim();

			fontResolver.addFontName(strLang, strFName);
		} catch (Exception e) {}
	}

	/**
	 * Unicode range로 다국어 글꼴 지원 범위 등록
	 * @param language
	 * @param startRange
	 * @param endRange
	 */
	public final void addLanguageUnicodeRange(String language, char startRange, char endRange) {
		// The range is registered under the same upper-cased language key that addLanguageFontName
		// uses.
		try {
			if (language == null || "".equals(language)) return;

			String strLang = language.trim().toUpperCase();

			fontResolver.addUnicodeRange(strLang, startRange, endRange);
		} catch (Exception e) {}
	}

	/**
	 * Writes the int big-endian, most significant byte first, so 256 becomes {0, 0, 1, 0}; toInt
	 * reads this order back.
	 */
	private byte[] intToBytes(int iSource) {
		byte[] bLocalArr = new byte[4];

		bLocalArr[0] = (byte) ((iSource >> 24) & 0xFF);
		bLocalArr[1] = (byte) ((iSource >> 16) & 0xFF);
		bLocalArr[2] = (byte) ((iSource >> 8) & 0xFF);
		bLocalArr[3] = (byte) (iSource & 0xFF);

		return bLocalArr;
	}

	/**
	 * reportLoading
	 * normal or thread
	 * @param jrfName
	 * @param jrfFileName
	 * @param boundThread
	 * @param bizTransaction
	 */
	public final void startReportLoad(String jrfName, String jrfFileName, boolean boundThread, String bizTransaction) {
		// In thread mode, a ReportLoader and a loading thread are started, then the method polls
		// every 10 ms until the loader is ready and every 100 ms until page 1 has loaded, and only
		// then exports. Without thread mode it just calls loadReport.
		if (boundThread) {
			try {
				loading = true;
				isURF = true;
				loader = new ReportLoader();

				loader.setViewer(this);

				ReportLoadThread thread = new ReportLoadThread(this, this, jrfName, jrfFileName, bizTransaction);

				thread.start();

				while (!loader.isReady()) { Thread.sleep(10); }

				if (loader.getPageCount() > 0) {
					while (!loader.isPageLoaded(1)) { Thread.sleep(100); }

					context = new ExportContext(this);
					document.setViewer(this);

					if (isVoiceye && voiceyeHelper == null) {
						voiceyeHelper = new VoiceyeHelper(this);
						voiceyeHelper.prepare(document.getContent());
					}

					execExport();
				}

				loading = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadReport();
		}
	}

	/**
	 * setPageData
	 * pageNo가 1이면 문서를 만들고, 그 외에는 해당 페이지 문서를 등록한다.
	 */
	public final boolean setPageData(int pageNo, String stringData) {
		// Page 1 must arrive first: it creates or reuses the document and sizes the page list to
		// the loader's count. Later pages are parsed separately and stored at their page number.
		// The loader from startReportLoad must exist.
		boolean success;

		if (pageNo == 1) {

			if (document == null) {
				document = new UbiDocument(jrfFileName);
			}

			success = document.load(new StringReader(stringData));
			document.setTotalPages(loader.getPageCount());
			document.getPageList().setSize(loader.getPageCount());
		} else {
			UbiDocument tempDocument = new UbiDocument(jrfFileName);
			success = tempDocument.load(new StringReader(stringData));
			document.putPage(pageNo, tempDocument);
		}

		return success;
	}

	/**
	 * 페이지 삭제 요청에 따른 처리 부분
	 */
	public final void deleteDocumentPage(int pageNo) {
		// Clears the page's slot in the document and removes it from the loader, which must
		// already exist.
		if (isDebug) {
			System.out.println("[deleteHtmlDocumentPage] page: " + pageNo);
		}

		if (document != null) {
			document.getPageList().setPage(pageNo, (ReportPage) null);
		}

		loader.removePage(pageNo);
	}

	/**
	 * Where the exported file is delivered besides the local path; "" means the local file is the
	 * result. Nothing in the tree sets a destination, so this is always "".
	 */
	public final String getDestination() {
		return "";
	}

	/**
	 * Returns the message it stores, so a caller can record an error and return it in one step.
	 */
	static final String setLastError(UbiViewer viewer, String lastError) {
		viewer.lastError = lastError;
		return lastError;
	}
}
