/*
 * Serves report requests over TCP, one request per connection. The listening instance clones
 * itself for each accepted socket, and each clone reads a delimited parameter block, reloads the
 * config if it changed, and picks a Resources entry by RESID. It then either generates output
 * through UbiViewer or sends back files left by earlier requests. All request types share the
 * folder resultDir/resId/KEY/jrfName/EXPORTSEQ with urf, pdf and export subfolders. During
 * streamed generation an .xmlinfo file holds a page count and a status int; page, PDF and export
 * requests poll it every 100 ms until the status is 0. Optional S3 storage and a periodic cleanup
 * timer are set up once in startService and read by the clones.
 */
package com.quadebex.service;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.quadebex.common.util.ByteUtils;
import com.quadebex.common.util.PathUtils;
import com.quadebex.common.util.StringUtils;
import com.quadebex.viewer.report.preview.UbiViewer;
import app.common.LineSeparators;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Runnable because run serves two roles, either accept loop or single connection. Cloneable
 * because the accept loop copies the fully configured instance for each client with Object.clone,
 * which copies field values and references and does not deep-copy them.
 */
public class UbiService implements Runnable, Cloneable
{
	/**
	 * Chunk size, in bytes or chars, of every socket and file copy loop below; each loop allocates
	 * a new array of this size on every read.
	 */
	private final int BUFFER_SIZE         = 1024 * 8;
	private final String SLASH            = "/";	
	private final String BACKSLASH        = "\\";	
	/**
	 * Host line separator that appendLine and appendField add after each log line.
	 */
	private final String lineSeparator    = System.getProperty("line.separator");	
	private final String TAB              = "\t";

	// 작업 주기 단위(밀리초)
	private final long MINUTE_MILLIS = 60000;
	private final long HOUR_MILLIS = 3600000;
	private final long DAY_MILLIS = 86400000;
	private final long WEEK_MILLIS = 604800000;
	/**
	 * A month counts as 30 days and a year as 365 days. startService multiplies taskPeriod by one
	 * of these, so taskPeriod 2 with type WEEK gives 1,209,600,000 ms between cleanup runs.
	 */
	private final long MONTH_MILLIS = 2592000000L;
	private final long YEAR_MILLIS = 31536000000L;

	private final int DEFAULT_PAGE_NUM = -1;

	// URF 요청 TYPE
	private final int TYPE_URF            = 0;
	/**
	 * Codes 10 to 19 are export formats. They reach processExport only as REQSUBTYPE of an export
	 * job (93), because handleRequest's dispatch has no branch for them as REQTYPE.
	 */
	private final int TYPE_PDF            = 2;
	private final int TYPE_IMAGE          = 3;
	private final int TYPE_EXPORT_IMAGE   = 10;
	private final int TYPE_EXPORT_PDF     = 11;
	private final int TYPE_EXPORT_EXCEL   = 12;
	private final int TYPE_EXPORT_EXCEL2  = 13;
	private final int TYPE_EXPORT_RTF     = 14;
	private final int TYPE_EXPORT_HWP     = 15;
	private final int TYPE_EXPORT_PPTX    = 16;
	private final int TYPE_EXPORT_HML     = 17;
	private final int TYPE_EXPORT_DOCX    = 18;
	private final int TYPE_EXPORT_XLS     = 19;
	private final int TYPE_PAGE           = 91;
	private final int TYPE_TOTAL_PAGE     = 99;

	/**
	 * 93 runs an export whose format comes from REQSUBTYPE; 94 returns a file that an earlier
	 * export left in the export folder.
	 */
	private final int TYPE_EXPORT_JOB     = 93;
	private final int TYPE_EXPORT_RESULT  = 94;

	// URF 자체변환
	private final int TYPE_EXPORT_URF = 1;

	// URF 요청 매개 변수
	private final String PARAM_REQTYPE             = "REQTYPE";
	/**
	 * Keys of the Hashtable built by parseParams. Hashtable lookup is exact, so clients must send
	 * these names in this same upper case.
	 */
	private final String PARAM_KEY                 = "KEY"; 	
	private final String PARAM_JRFFILE             = "JRFFILE";	
	private final String PARAM_RESID               = "RESID";	
	private final String PARAM_ARG                 = "ARG";
	private final String PARAM_ISMULTIREPORT       = "ISMULTIREPORT";
	private final String PARAM_MULTICOUNT          = "MULTICOUNT";	
	private final String PARAM_EXPORTSEQ           = "EXPORTSEQ";	
	private final String PARAM_IMAGEID            = "IMAGEID";
	private final String PARAM_SERVICEID         = "SERVICEID";
	private final String PARAM_URFTYPE              = "URFTYPE";
	private final String PARAM_REPORTTITLE     = "REPORTTITLE";	
	private final String PARAM_SHEETNAME        = "SHEETNAME";
	private final String PARAM_SESSION            = "SESSION";		
	private final String PARAM_ISEXPORTCHARTIMAGE				= "ISEXPORTCHARTIMAGE";
	private final String PARAM_EXCELADJUSTPAGE      		 = "EXCELADJUSTPAGE";
	private final String PARAM_EXCELEXPORTLINEITEM			= "EXCELEXPORTLINEITEM";
	private final String PARAM_EXCELPRINTPAPERSIZE			= "EXCELPRINTPAPERSIZE";
	private final String PARAM_EXCELPRINTFITWIDTH				= "EXCELPRINTFITWIDTH";
	private final String PARAM_EXCELPRINTFITHEIGHT			= "EXCELPRINTFITHEIGHT";
	private final String PARAM_EXCELSHEETPERREPORT 			= "EXCELSHEETPERREPORT";
	private final String PARAM_EXCELSHEETPERMASTERPAGE  = "EXCELSHEETPERMASTERPAGE";
	private final String PARAM_EXCELSHEETPERPAGE        = "EXCELSHEETPERPAGE";
	private final String PARAM_EXCELSKIPMASTERITEM      = "EXCELSKIPMASTERITEM";
	private final String PARAM_EXCELSHEETPERPAGECOUNT   = "EXCELSHEETPERPAGECOUNT";
	private final String PARAM_HMLTABLEPROTECT					= "HMLTABLEPROTECT";
	private final String PARAM_STREAMDATA          			= "STREAMDATA";
	private final String PARAM_CLIENTTYPE          		  = "CLIENTTYPE";
	private final String PARAM_RUNTIMEDATA         			= "RUNTIMEDATA";
	private final String PARAM_DATASETINFOS      				= "DATASETINFOS";
	private final String PARAM_PAGENUM             		  = "PAGENUM";
	private final String PARAM_ISSTREAMING           		= "ISSTREAMING";
	private final String PARAM_ISVOICEYE                	="ISVOICEYE";
	private final String PARAM_FONTELEMENT                ="FONTELEMENT";
	private final String PARAM_ISSVG                      ="ISSVG";
	private final String PARAM_REQSUBTYPE                 ="REQSUBTYPE";
	private final String PARAM_REQIMAGETYPE               ="REQIMAGETYPE";
	private final String PARAM_IMAGESCALE               	="IMAGESCALE";
	private final String PARAM_TIFFTYPE               	="TIFFTYPE";
	private final String PARAM_TIFFPERPAGE               	="TIFFPERPAGE";
	private final String PARAM_EXPORTFILENAME             ="EXPORTFILENAME";
	private final String PARAM_MASTERFILENAME           	="MASTERFILENAME";
	private final String PARAM_ISREDBC			            	="ISREDBC";
	private final String PARAM_PASSWORD              			= "PASSWORD";
	private final String PARAM_DRMDOCNUMBER       			= "DRMDOCNUMBER";
	private final String PARAM_DRMDOCNAME         			= "DRMDOCNAME";
	private final String PARAM_DRMPAGENAMES       			= "DRMPAGENAMES";
	private final String PARAM_CLIENTADDR           			= "CLIENTADDR";
	private final String PARAM_CLIENTAGENT          			= "CLIENTAGENT";
	private final String PARAM_USERHEADER           			= "USERHEADER";
	private final String PARAM_ISENCRYPT           			  = "ISENCRYPT";
	private final String PARAM_ISENCRYPT64          			= "ISENCRYPT64";
	private final String PARAM_ISEFORM          			  	= "ISEFORM";

	/**
	 * Children of the config root. The constructor reads LogInfo, startService reads TaskInfo,
	 * S3Info and Redbc, and findResourceElement reads Resources on every request. processExport
	 * reads Redbc again for PDF export.
	 */
	private final String LOG_INFO_ELEMENT         = "LogInfo";
	private final String TASK_INFO_ELEMENT        = "TaskInfo";
	private final String RESOURCES_ELEMENT        = "Resources";
	private final String S3_INFO_ELEMENT          = "S3Info";
	private final String REDBC_ELEMENT            = "Redbc";

	static
	{
		// Set in the static initialiser, before the constructor or startService touch any AWT
		// class, so the font listing and later AWT use run in headless mode on a host without a
		// display.
		System.setProperty("java.awt.headless", "true");
  }
	/**
	 * Looked up in serviceDir at construction and checked again by loadConfig at the start of
	 * every request.
	 */
	private final String CONFIG_FILE_NAME         = "ubiservice.xml";

	/**
	 * Clones copy this reference and configModified, so a reload inside a clone changes only that
	 * clone's copy. The listening instance keeps the document it loaded itself.
	 */
	private Document configDocument               = null;

	/**
	 * Non-null only in the listening instance; run uses this to choose between accepting
	 * connections and serving a single socket.
	 */
	private ServerSocket serverSocket             = null;

	// 개별 작업을 수행하기 위해 사용되는 Socket
	private Socket clientSocket                   = null;

	/**
	 * In the listening instance a non-null value means startService has already run. In a clone it
	 * is the thread that serves that clone's socket.
	 */
	private Thread serverThread                   = null;

	/* 작업 대기 제한 시간 */
	private long connectionTimeout                = 1000 * 60 * 30;      
	/**
	 * Normalised service folder from the command line. It holds ubiservice.xml and is the base of
	 * the default jrf and results folders.
	 */
	private String serviceDir                     = null;
	/**
	 * lastModified of the config file at the last successful parse. It starts at 0, so the first
	 * loadConfig parses any existing file.
	 */
	private long configModified                   = 0;

	/* 결과 폴더 자동 삭제 주기 */
	private int taskPeriod                        = 0;
	/**
	 * Unit for taskPeriod. Any value other than MINUTE, HOUR, DAY, WEEK, MONTH or YEAR is replaced
	 * by DAY in startService.
	 */
	private String taskPeriodType                 = "DAY";
	/**
	 * taskPeriod multiplied by the unit length. It stays 0 when TaskInfo or its taskPeriod is
	 * missing, and then no cleanup timer is scheduled.
	 */
	private long taskPeriodMillis                 = 0;

	// 뷰어에 전달하는 게이트웨이 프로토콜 타입
	private String gatewayProtocolType            = "1";

	/*  S3 사용 여부 */
	private boolean useS3                         = false;
	/**
	 * First argument of every reflective S3 call made in this class.
	 */
	private String bucketName                     = "";

	/**
	 * The S3 client class and instance are reached only through reflection, by method name:
	 * doesBucketExist, doesObjectExist, fileDownloadAll, fileDownload, fileUploadAll and
	 * fileUpload. Each caller catches and logs lookup or invoke failures.
	 */
	private Class s3ClientClass                   = null;
	private Object s3Client                       = null;
	public static long sequence                   = 0;

	/**
	 * Main 동작 메소드
	 */
	public static final void main(String args[])
	{
		// The one required argument is the service folder and extra arguments are ignored. With
		// none, usage is printed and the JVM exits with -1.
		if(args.length != 0)
		{
			UbiService ubiService = new UbiService(args[0]);

			try
			{
				// startService returns after starting the accept thread and finishing setup. The
				// JVM then stays alive on that thread, which is non-daemon because it is created
				// from the main thread.
				ubiService.startService();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			System.out.println("------------------------------------------------------------------");	
			System.out.println(" # Execution location information is required.");
			System.out.println(" Ex) java com.quadebex.service.UbiService /user/quadebex/service/");
			System.out.println("------------------------------------------------------------------");	
			System.exit(-1);
		}
	}

	/**
	 * Requires ubiservice.xml to exist and parse in the given folder; otherwise configDocument
	 * stays null and getRootElement below throws. The LogInfo attributes are then read and passed
	 * to ServiceLogger.
	 */
	public UbiService(String _path)
	{
		serviceDir = normalizePath(_path);

		/* CONFIG 파일을 로드 한다. */
		loadConfig();

		/* LOG 설정을 읽는다. */
		String logPath       = "";
		String backupStyle   = "file";
		String backupPattern = "10MB";
		int backupSize      = 10;

		Element rootElement = configDocument.getRootElement();

		if(rootElement.hasChildren())
		{
			Element logInfoElement = rootElement.getChild(LOG_INFO_ELEMENT);

			if(logInfoElement != null)
			{
				// nullToEmpty and trim turn a missing logPath into an empty string, which selects
				// the default below.
				String tmpLogPath = StringUtils.nullToEmpty(logInfoElement.getAttributeValue("logPath")).trim();

				if(tmpLogPath == null || tmpLogPath.equals("null") || tmpLogPath.equals(""))
				{
					// The default is built from the raw argument, not serviceDir, so a trailing
					// slash gives a doubled one: /svc/ becomes /svc//logs/.
					logPath = _path + SLASH + "logs" + SLASH;
				}
				else
				{
					logPath = tmpLogPath.trim();

					if(!logPath.substring(logPath.length() - 1).equals(logPath))
					{
						logPath += SLASH;
					}
				}

				// An absent, empty or literal "null" backupStyle or backupPattern falls back to
				// file or 10MB.
				backupStyle = logInfoElement.getAttributeValue("backupStyle");

				if(backupStyle == null || backupStyle.equals("null") || backupStyle.equals(""))
				{
					backupStyle = "file";
				}

				backupPattern = logInfoElement.getAttributeValue("backupPattern");

				if(backupPattern == null || backupPattern.equals("null") || backupPattern.equals(""))
				{
					backupPattern = "10MB";
				}

				// Whenever LogInfo exists it must carry a numeric backupSize. Integer.parseInt
				// throws on null or text, and nothing in the constructor catches it.
				backupSize = Integer.parseInt(logInfoElement.getAttributeValue("backupSize"));
			}
		}

		/* LOG 설정 */
		ServiceLogger log = new ServiceLogger(this);

		try
		{
			// A failure while configuring the logger is only printed, so the service still starts.
			log.configure(logPath, backupStyle, backupPattern, backupSize);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 서비스 구동 시작
	 */
	public final synchronized void startService() throws IOException
	{
		/* Server Start. */
		if(serverThread == null)
		{
			// serverThread doubles as a started flag, so a second call does nothing. Because the
			// method is synchronized, two concurrent calls cannot both open a socket.
			Element rootElement = configDocument.getRootElement();

			// The port attribute is required. ServerSocket throws IOException if the port is
			// taken, and the exception reaches main.
			serverSocket = new ServerSocket(Integer.parseInt(rootElement.getAttributeValue("port").trim()));

			/* 설정 파일의 작업 제한 시간 */
			try
			{
				// A missing or non-numeric connectionTime keeps the default of 1,800,000 ms (30
				// minutes).
				connectionTimeout = Long.parseLong(rootElement.getAttributeValue("connectionTime").trim());
			}
			catch(Exception e)
			{

			}

			// The accept thread starts before S3, Redbc and the timer are set up. A connection
			// accepted in that window is cloned with useS3 still false.
			serverThread = new Thread(this);
			serverThread.start();

			/* ubiservice start log. */
			StringBuffer logBuffer = new StringBuffer();

			appendLine(logBuffer, "[" + currentTimestamp() + "]UBISERVICE START.");
			appendLine(logBuffer, "============================================================");

			/* 결과 폴더 자동 삭제 설정 */
			Element taskInfoElement = rootElement.getChild(TASK_INFO_ELEMENT);

			if(taskInfoElement != null)
			{
				try
				{
					// A missing or non-numeric taskPeriod leaves 0, which later disables the
					// timer.
					taskPeriod = Integer.parseInt(taskInfoElement.getAttributeValue("taskPeriod"));
				}
				catch(Exception e)
				{

				}

				try
				{
					// The two-argument getAttributeValue returns the current value, DAY, when the
					// attribute is absent.
					taskPeriodType = taskInfoElement.getAttributeValue("taskPeriodType", taskPeriodType);
				}
				catch(Exception e)
				{
				}
				finally
				{
					// The conversion runs in finally, so it happens however the read ended. For
					// example, taskPeriod 3 with HOUR gives 10,800,000 ms, and an unknown type
					// such as QUARTER becomes DAY.
					if(taskPeriodType.equals("MINUTE"))
					{
						taskPeriodMillis = taskPeriod * MINUTE_MILLIS;
					}
					else if(taskPeriodType.equals("HOUR"))
					{
						taskPeriodMillis = taskPeriod * HOUR_MILLIS;
					}
					else if(taskPeriodType.equals("DAY"))
					{
						taskPeriodMillis = taskPeriod * DAY_MILLIS;
					}
					else if(taskPeriodType.equals("WEEK"))
					{
						taskPeriodMillis = taskPeriod * WEEK_MILLIS;
					}
					else if(taskPeriodType.equals("MONTH"))
					{
						taskPeriodMillis = taskPeriod * MONTH_MILLIS;
					}
					else if(taskPeriodType.equals("YEAR"))
					{
						taskPeriodMillis = taskPeriod * YEAR_MILLIS;
					}
					else
					{
						taskPeriodType   = "DAY";
						taskPeriodMillis = taskPeriod * DAY_MILLIS;
					}
				}
			}

			// Built only for a positive period and handed the root element and the shared log
			// buffer. It is scheduled at the end of startService.
			DeleteTask deleteTask = null;

			if(taskPeriodMillis > 0)
			{
				/* TIMER. RESULTS 주기적으로 삭제 */
				deleteTask = new DeleteTask(this, rootElement, taskPeriod, taskPeriodType, logBuffer);
			}

			appendLine(logBuffer, "============================================================" +
					lineSeparator + lineSeparator);
			System.out.print(logBuffer.toString());

			/* SYSTEM ENVIRONMENT */
			System.out.println("[System Environment]");
			System.out.println("  java.home = " + System.getProperty("java.home"));
			System.out.println("  java.version = " + System.getProperty("java.version"));
			System.out.println("  java.vm.version = " + System.getProperty("java.vm.version"));
			System.out.println("  java.runtime.version = " + System.getProperty("java.runtime.version"));

			System.out.println("  sun.java2d.fontpath = " + System.getProperty("sun.java2d.fontpath"));

			/* 설치된 폰트 목록 */
			GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();

			String[] availableFontFamilyNames = localGraphicsEnvironment.getAvailableFontFamilyNames();

			System.out.println("[Installed fonts]");

			// Sorted so the printed font families appear in alphabetical order.
			Arrays.sort(availableFontFamilyNames);

			for(int i = 0; i < availableFontFamilyNames.length; i++)
			{
				System.out.println("  " + availableFontFamilyNames[i]);
			}

			System.out.println("============================================================");

			/* S3 Info. */
			Element s3InfoElement = rootElement.getChild(S3_INFO_ELEMENT);

			if(s3InfoElement != null)
			{
				// new Boolean accepts only true, in any case; any other text, such as yes or 1,
				// turns S3 off.
				String tmpUseS3 = s3InfoElement.getAttributeValue("useS3").trim();

				if(tmpUseS3 == null || tmpUseS3.equals("null") ||  tmpUseS3.equals(""))
				{
					useS3 = false;
				}
				else
				{
					useS3 = new Boolean(tmpUseS3);
				}

				if(useS3)
				{
					try
					{
						// A missing bucketName makes trim throw, and the catch leaves the name
						// empty.
						bucketName = s3InfoElement.getAttributeValue("bucketName").trim();
					}
					catch(Exception e)
					{
						bucketName = "";
					}

					String accessKey = "";
					String secretKey = "";

					/* access key. */
					try
					{
						// A missing key attribute makes trim throw inside the try, and the key
						// stays empty.
						accessKey	= StringUtils.defaultIfEmpty(s3InfoElement.getAttributeValue("accessKey").trim(),"").trim();
					}
					catch(Exception e)
					{

					}

					/* secret key. */
					try
					{
						secretKey	= StringUtils.defaultIfEmpty(s3InfoElement.getAttributeValue("secretKey").trim(),"").trim();
					}
					catch(Exception e)
					{

					}

					// A client is created only when both keys are non-empty.
					if(accessKey != null && !accessKey.equals("") && secretKey != null && !secretKey.equals(""))
					{
						appendLine(logBuffer, "[CREATE_S3_CLIENT] ACCESSKEY [" + accessKey + "], SECRETKEY [****]");

						try
						{
							// The client class is loaded by name and built with its (String,
							// String) constructor, passing access key and secret key. Any failure
							// in this block is caught below and turns S3 off.
							Class clientUtilClass = Class.forName("com.quadebex.common.aws.S3ClientUtil");

							s3ClientClass = clientUtilClass;

							Class[] constructorParam = 
								{
									String.class, String.class
								};

							Object[] inputParam =
								{	
									accessKey, secretKey
								};

							Constructor objectCreate =  
								clientUtilClass.getConstructor(constructorParam);

							s3Client =
								objectCreate.newInstance(inputParam);   

							if(s3Client != null)
							{
								appendLine(logBuffer, "[CREATE_S3_CLIENT] SUCCESS.");

								// After the client is built, the configured bucket is checked
								// once. A missing bucket turns S3 off for the whole service.
								Method method = s3ClientClass.getMethod("doesBucketExist",
										new Class[] {String.class});

								if(method != null)	
								{
									Object result = method.invoke(s3Client, new Object[]{bucketName});

									if(result != null)
									{
										// The result is read through toString, so only a value
										// that prints as true keeps S3 on.
										boolean exists = new Boolean(result.toString());

										if (!exists) 
										{
											appendLine(logBuffer, "[CREATE_S3_CLIENT] S3_BUCKET [" +
													bucketName + "] is not exist!");

											useS3 = false;
										}  
									}  
								} 
							}
							else
							{
								appendLine(logBuffer, "[CREATE_S3_CLIENT] FAILED.");
								useS3 = false;
							}
						}
						catch(Exception e)
						{
							// Any reflection failure disables S3 but lets startup continue.
							appendLine(logBuffer, "> Error : [CREATE_S3_CLIENT] EXCEPTION [" + e.getMessage() + "]");
							useS3 = false;
						}
					}

					System.out.print(logBuffer.toString());
				}
			}

			Element redbcElement = rootElement.getChild(REDBC_ELEMENT);

			if (redbcElement != null)
			{
				try
				{
					// When configXml is present, the named class is instantiated with its
					// no-argument constructor and given the trimmed value through LoadProfile1. No
					// reference to the instance is kept. Any failure is printed and startup
					// continues.
					String value = redbcElement.getAttributeValue("configXml");

					if (value != null)
					{
						System.out.println("[EzIssuerJava] LoadProfile Start");

						String configXml = value.trim();

						Class clazz = Class.forName("com.bcqre.lib.EzIssuerJava");

						Object instance = clazz.newInstance();

						Method loadProfile = 
							clazz.getMethod("LoadProfile1", String.class);

						loadProfile.invoke(instance, configXml);

						System.out.println("[EzIssuerJava] LoadProfile End");
					}
				}
				catch (Exception e)
				{
					System.out.println("[EzIssuerJava] Error : " + e.getMessage());
				}
			}

			// Scheduled last, so that its first run (at once) sees the S3 client set up above.
			if(deleteTask != null)
			{
				// Timer runs the task on its own thread: the first run starts at once (delay 0),
				// then repeats every taskPeriodMillis, for example every 86,400,000 ms for 1 DAY.
				Timer timer = new Timer();

				timer.schedule(deleteTask, 0, taskPeriodMillis);
			}
		}
	}

	/**
	 * Server Thread Logic.
	 */
	@Override
	public final void run()
	{
		// Role switch: the listening instance loops on accept forever, while each clone has
		// serverSocket cleared and clientSocket set, so it serves that one connection and ends.
		if(serverSocket != null)
		{
			Socket socket = null;

			UbiService clone = null;

			while(true)
			{
				// Exceptions from accept or clone are swallowed, and the loop goes straight back
				// to accept.
				try
				{
					/* Socket을 대기한다. */
					socket = serverSocket.accept();

					/* Clone을 생성한다. */
					clone = (UbiService)clone();

					// Clearing serverSocket is what sends the clone's run into handleConnection;
					// otherwise the clone would also loop on the shared server socket.
					clone.serverSocket = null;
					clone.clientSocket = socket;

					// Each connection gets its own thread and its own copy of the fields, and the
					// accept loop never waits for it.
					clone.serverThread = new Thread(clone);
					clone.serverThread.start();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			// Clone branch: serves the socket set by the accept loop.
			handleConnection(clientSocket);
		}
	}

	/**
	 * 요청을 읽어 처리하는 메소드
	 */
	public final void handleConnection(Socket socket)
	{
		try
		{
			// readRequest blocks until the terminator arrives or the stream ends. Only then does
			// handleRequest parse the text and reply on the same socket.
			handleRequest(socket, readRequest(socket));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// One request per connection: closing ends the reply also where nothing else closes it
			// (a streamed URF run, whose pages the client reads with 99/91, or an unknown REQTYPE).
			try
			{
				socket.close();
			}
			catch(Exception e)
			{
			}

			// A full garbage collection is requested after every connection, whether it succeeded
			// or failed.
			Runtime.getRuntime().gc();
		}
	}

	/* 설정 파일을 로드한다.*/
	private void loadConfig()
	{
		// Called once by the constructor and again at the start of every request, so an edited
		// config takes effect on the next connection without a restart.
		File file = new File(serviceDir + SLASH + CONFIG_FILE_NAME);

		if(file.exists())
		{
			if(configModified < file.lastModified())
			{
				/* 설정을 새롭게 읽음 (읽지 못하면 마지막으로 읽은 설정을 유지한다.) */
				try
				{
					// parseDocument returns null on a parse error, and then the previously loaded
					// document and timestamp stay in place.
					Document document = parseDocument(serviceDir + SLASH + CONFIG_FILE_NAME);

					if(document != null)
					{
						configDocument = document;
						configModified = file.lastModified();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a JDOM document with SAXBuilder. Parse and I/O errors are printed and null is
	 * returned.
	 */
	private Document parseDocument(String uri)
	{
		Document doc = null;

		try
		{
			SAXBuilder builder = new SAXBuilder();

			doc = builder.build(new File(uri));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * 해당 RESID 리소스 정보를 가져오는 메소드
	 */
	private Element findResourceElement(String resId)
	{
		// Requires a Resources element under the root. The first child whose trimmed id equals
		// resId is returned, or null if none matches.
		List itemList = configDocument.getRootElement().getChild(RESOURCES_ELEMENT).getChildren();

		Element element = null;

		for(int i = 0; i < itemList.size(); i++)
		{
			element = (Element)itemList.get(i);

			// resId is compared as received while the stored id is trimmed, so a requested id with
			// surrounding spaces does not match.
			if(resId.equals(element.getAttributeValue("id").trim()))
			{
				return element;
			}            
		}

		return null;
	}

	/**
	 * Request Parameter 읽기 
	 */
	private StringBuffer readRequest(Socket socket) throws IOException
	{
		int readLen = 0;

		char[] buf;

		StringBuffer src = null;
		StringBuffer readBuf = new StringBuffer();

		// The socket bytes are decoded as UTF-8. InputStreamReader keeps multi-byte characters
		// whole across read boundaries.
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));


		while ((readLen = in.read(buf = new char[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1)
		{
			readBuf.append(buf, 0, readLen);
			/* Request의 종료 구분자에 도착했을 때 종료한다. */
			src = readBuf;
			// The loop stops only when the accumulated text ends exactly with
			// LineSeparators.TERMINATOR. If more data follows the terminator in the same read,
			// reading continues until the client closes its side.
			if (src.length() >= LineSeparators.TERMINATOR.length() && src.toString().lastIndexOf(LineSeparators.TERMINATOR) == src.toString().length() - LineSeparators.TERMINATOR.length())
			{
				break;
			}
		}
		// Returns all text read, terminator included. If the stream ended first, the text has no
		// terminator and handleRequest fails on it.
		return readBuf;
	}

	/**
	 * Request Parameter 처리 동작
	 */
	private void handleRequest(Socket socket, StringBuffer src)
	{
		/* 설정을 로드한다.*/
		loadConfig();

		/* LOG AREA. */
		StringBuffer buffer = new StringBuffer();

		try
		{
			String inString = src.toString();
			// Parameters are taken from the text before the first terminator. With no terminator,
			// indexOf gives -1 and substring throws; the catch at the end prints the error and no
			// reply is written.
			String paramStr = inString.substring(0, inString.indexOf(
					LineSeparators.TERMINATOR));

			/* 매개 변수를 분석한다. */
			Hashtable params = parseParams(paramStr);

			/* REQTYPE */
			int reqType = -1;

			// An empty REQTYPE leaves -1, which matches no dispatch branch. A non-numeric value
			// throws and ends the request without a reply.
			String tmpReqType = getParam(params, PARAM_REQTYPE);

			if(!StringUtils.isEmpty(tmpReqType))
			{
				reqType = new Integer(tmpReqType);
			}

			/* RESID */
			String resId = getParam(params, PARAM_RESID);                  

			/* KEY or SESSIONID. */
			String sessionId = getParam(params, PARAM_KEY);               

			/* JRFFILE NAME. */
			String jrfFileName = getParam(params, PARAM_JRFFILE); 

			String arg = getParam(params, PARAM_ARG);                     

			String imageId = getParam(params, PARAM_IMAGEID);

			String serviceId = getParam(params, PARAM_SERVICEID);
			// The send and export methods compare this with gzip exactly. In processUrf, any value
			// other than empty, normal or gzip leaves the export mode unset.
			String urfType        = getParamOrDefault(params, PARAM_URFTYPE, 
					"normal");
			String reportTitle    = getParam(params, PARAM_REPORTTITLE);
			String sheetName      = getParam(params, PARAM_SHEETNAME);

			String multiReport    = getParamOrDefault(params, PARAM_ISMULTIREPORT, 
					"false");
			String multiCount     = getParamOrDefault(params, PARAM_MULTICOUNT, "1");
			String serialNo       = getParam(params, PARAM_EXPORTSEQ);

			String session        = getParam(params, PARAM_SESSION); 

			String userHeader     = getParam(params, PARAM_USERHEADER);

			String dataSourceUrl  = getParam(params, PARAM_STREAMDATA);

			/*  URL Parameter 암호화 여부 */
			String encryptFlag  = getParam(params, PARAM_ISENCRYPT);
			boolean isStausEncrypt = false;

			if(!encryptFlag.equals(""))
			{
				// This flag and ISENCRYPT64 below use the same Boolean parsing as every other flag
				// in this method.
				isStausEncrypt = new Boolean(encryptFlag);
			}

			/*	URL Parameter Base64 인코딩 여부 */
			encryptFlag  = getParam(params, PARAM_ISENCRYPT64);
			boolean isStausEncrypt64 = false;

			if(!encryptFlag.equals(""))
			{
				isStausEncrypt64 = new Boolean(encryptFlag);
			}

			// When both flags are true, Base64 decoding wins and decryption is skipped.
			if(isStausEncrypt64)
			{
				isStausEncrypt = false;
			}

			if(isStausEncrypt64)
			{
				// Only ARG and STREAMDATA are decoded or decrypted; every other parameter is used
				// as received.
				arg                 = StringUtils.decodeBase64(arg);
				dataSourceUrl = StringUtils.decodeBase64(dataSourceUrl);
			}
			else if(isStausEncrypt)
			{
				arg                 = StringUtils.decrypt(arg);
				dataSourceUrl = StringUtils.decrypt(dataSourceUrl);
			}

			boolean isMultiReport = false;
			int multiReportCount  = 1;

			if(!multiReport.equals(""))
			{
				// new Boolean gives true only for the text true in any case. An empty value keeps
				// the default shown before each check, and this holds for every flag parsed below.
				isMultiReport = new Boolean(multiReport);
			}

			if(!multiCount.equals(""))
			{
				// A non-numeric MULTICOUNT throws here and ends the request without a reply.
				multiReportCount = new Integer(multiCount);
			}

			boolean isExportChartImage = true;

			String exportChartImage = getParamOrDefault(params, PARAM_ISEXPORTCHARTIMAGE, 
					"true");

			if(!exportChartImage.equals(""))
			{
				isExportChartImage = new Boolean(exportChartImage);
			}

			boolean excelAdjustPage = false;

			String adjustPage = getParamOrDefault(params, PARAM_EXCELADJUSTPAGE, "false");

			if(!adjustPage.equals(""))
			{
				excelAdjustPage = new Boolean(adjustPage);
			}

			boolean excelExportLineItem = false;

			String exportLineItem = getParamOrDefault(params, PARAM_EXCELEXPORTLINEITEM,
					"false");

			if(!exportLineItem.equals(""))
			{
				excelExportLineItem = new Boolean(exportLineItem);
			}

			String paperSize     = getParamOrDefault(params, PARAM_EXCELPRINTPAPERSIZE, "");
			int fitWidth          = 0;
			String tempFitWidth  = getParamOrDefault(params, PARAM_EXCELPRINTFITWIDTH, "0");     
			if(!tempFitWidth.equals(""))
			{
				// An empty value keeps 0, and a non-numeric value throws and ends the request
				// without a reply. The fit height below follows the same rule.
				fitWidth = Integer.parseInt(tempFitWidth);
			}
			int fitHeight        = 0;
			String tempFitHeight = getParamOrDefault(params, PARAM_EXCELPRINTFITHEIGHT, "0");
			if(!tempFitHeight.equals(""))
			{
				fitHeight =  Integer.parseInt(tempFitHeight);
			}
			boolean sheetPerReport            = false;
			String temppSheetPerReport        = getParamOrDefault(params, PARAM_EXCELSHEETPERREPORT, "false");
			if(!temppSheetPerReport.equals(""))
			{
				sheetPerReport = new Boolean(temppSheetPerReport);
			}
			boolean sheetPerMasterPage        = false;
			String temppSheetPerMasterPage    = getParamOrDefault(params, PARAM_EXCELSHEETPERMASTERPAGE, "false");
			if(!temppSheetPerMasterPage.equals(""))
			{
				sheetPerMasterPage = new Boolean(temppSheetPerMasterPage);
			}
			boolean sheetPerPage        				= false;
			String temppSheetPerPage             	= getParamOrDefault(params, PARAM_EXCELSHEETPERPAGE, "false");
			if(!temppSheetPerPage.equals(""))
			{
				sheetPerPage = new Boolean(temppSheetPerPage);
			}
			boolean excelSkipMasterItem        		= false;
			String tempExcelSkipMasterItem        = getParamOrDefault(params, PARAM_EXCELSKIPMASTERITEM, "false");
			if(!tempExcelSkipMasterItem.equals(""))
			{
				excelSkipMasterItem = new Boolean(tempExcelSkipMasterItem);
			}

			int sheetPerPageCount        			= 100;
			String tempPageCount           		= getParamOrDefault(params, PARAM_EXCELSHEETPERPAGECOUNT, "100");
			if(!tempPageCount.equals(""))
			{
				// A value of 0 or below is replaced by 100, so 0 or -5 both become 100; an empty
				// value also keeps 100.
				sheetPerPageCount = Integer.parseInt(tempPageCount);

				if(sheetPerPageCount <= 0)
				{
					sheetPerPageCount = 100;
				}
			}
			boolean hmlTableProtect = false;
			String tempHmlTableProtect = getParamOrDefault(params, PARAM_HMLTABLEPROTECT, "false");
			if(!tempHmlTableProtect.equals(""))
			{
				hmlTableProtect = new Boolean(tempHmlTableProtect);
			}

			/* 보이스아이관련 설정 */
			boolean isVoiceye = false;
			String checkVoiceye = getParamOrDefault(params, PARAM_ISVOICEYE, "false");
			if(!checkVoiceye.equals(""))
			{
				isVoiceye = new Boolean(checkVoiceye);
			}

			String fontElement = getParam(params, PARAM_FONTELEMENT);

			/* SCRIPT SOURCE. */
			String clientType          = getParam(params, PARAM_CLIENTTYPE);
			String runtimeReportSrc  = getParam(params, PARAM_RUNTIMEDATA);

			if(!"".equals(runtimeReportSrc))
			{
				// Each occurrence of the two-character control sequence is replaced by its first
				// character. The same is done to STREAMDATA below, but only for the nexacro client
				// type.
				if(runtimeReportSrc.indexOf("\037\003") != -1)
				{
					runtimeReportSrc = runtimeReportSrc.replaceAll("\037\003", "\037");
				}
			}

			// This comparison ignores case, while processUrf and processExport match the client
			// type exactly.
			if("nexacro".equalsIgnoreCase(clientType))
			{
				if(!"".equals(dataSourceUrl))
				{
					if(dataSourceUrl.indexOf("\037\003") != -1)
					{
						dataSourceUrl = dataSourceUrl.replaceAll("\037\003", "\037");
					}
				}
			}

			String datasetInfos        = getParam(params, PARAM_DATASETINFOS);
			// Missing or empty PAGENUM gives -1, and a present but non-numeric one gives 0 (see
			// getIntParam).
			int requestedPage          = getIntParam(params, PARAM_PAGENUM, "-1");

			/* 스트리밍을 처리할지 여부 */
			boolean isStreaming = true;

			String checkStreaming = getParamOrDefault(params, PARAM_ISSTREAMING, "true");

			if(!checkStreaming.equals(""))
			{
				// Streaming stays on unless ISSTREAMING carries a non-empty value other than true.
				// Streaming is what makes generation write the .xmlinfo file that other request
				// types poll.
				isStreaming = new Boolean(checkStreaming);
			}

			/* Page Output */
			boolean isSvg = false;

			String svgFormat = getParamOrDefault(params, PARAM_ISSVG, "false");

			if(!"".equals(svgFormat))
			{
				isSvg = new Boolean(svgFormat);
			}

			String reqSubType = getParam(params, PARAM_REQSUBTYPE);
			String imageType = getParam(params, PARAM_REQIMAGETYPE);
			String imageScale = getParam(params, PARAM_IMAGESCALE);
			String exportFileName = getParam(params, PARAM_EXPORTFILENAME);
			boolean isTiffPerPage = false;
			String tiffPerPage = getParamOrDefault(params, PARAM_TIFFPERPAGE, "false");

			if(!"".equals(tiffPerPage))
			{
				isTiffPerPage = new Boolean(tiffPerPage);
			}

			String tiffType = getParam(params, PARAM_TIFFTYPE);

			String exportMasterFileName = getParam(params, PARAM_MASTERFILENAME);

			boolean isRedbc = false;
			String checkRedbc = getParamOrDefault(params, PARAM_ISREDBC, "false");

			if (!"".equals(checkRedbc))
			{
				isRedbc = new Boolean(checkRedbc);
			}

			boolean isEform = false;
			String checkEform = getParamOrDefault(params, PARAM_ISEFORM, "false");

			if (!"".equals(checkEform))
			{
				isEform = new Boolean(checkEform);
			}
	
			// The password reaches every export through setExportPassword. The three DRM values
			// are used only by PDF export when ISREDBC is true.
			String pwd = getParam(params, PARAM_PASSWORD);
			String drmDocNumber = getParam(params, PARAM_DRMDOCNUMBER);
			String drmDocName = getParam(params, PARAM_DRMDOCNAME);
			String drmPageNames = getParam(params, PARAM_DRMPAGENAMES);

			/*	리소스ID가 설정되지 않으면 종료함. */
			if(resId.equals(""))
			{
				// Errors go back as plain UTF-8 text of the form code#message. writeError closes
				// the socket output, and handleConnection then closes the socket.
				writeError(socket, "ER0001#Invalid Parameter\n[resid] is empty!");
				return;
			}

			/*	JRF파일이 설정되지 않으면 종료함. */
			if(jrfFileName.equals(""))
			{
				writeError(socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
				return;
			}

			if(!sheetName.equals(""))
			{
				if(reqType == TYPE_EXPORT_EXCEL)
				{
				}
				else if(reqType == TYPE_EXPORT_EXCEL2)
				{
				}
			}

			/* 변수 설정 */
			String jrfDir        = "";
			String masterFileDir = "";
			String resultDir     = "";

			// Unknown resource ids are rejected before any path is built.
			Element element = findResourceElement(resId); 

			if(element == null)
			{
				writeError(socket, "ER0001#Invalid Parameter\nresId[" + resId + "] does not exist!");
				return;
			}

			String checkUseLog = "";
			boolean useLog     = false;

			// 속성이 없으면 trim()에서 예외가 나서 catch의 기본 경로를 쓴다.
			try
			{
				/* JRF Dir. */
				jrfDir = normalizePath(element.getAttributeValue("jrfDir").trim());
			}
			catch(Exception e)
			{
				/* JRF Dir. */
				jrfDir = normalizePath(serviceDir + SLASH + "jrf");
			}

			if(jrfDir == null)
			{
				boolean isExistResource = false;

				element = findResourceElement(resId);

				if(element != null)
				{
					isExistResource = true;
				}

				if(!isExistResource)
				{
					writeError(socket, "ER0001#Invalid Parameter\nresId[" + resId + "] does not exist!");
					return;
				}
			}

			// When a folder attribute is absent, trim throws and the catch supplies the default:
			// serviceDir/jrf for jrfDir and masterFileDir, serviceDir/results for resultDir. An
			// empty attribute stays empty, because normalizePath returns blank input unchanged.
			try
			{
				/* MASTER FILE. */
				masterFileDir = normalizePath(element.getAttributeValue("masterFileDir").trim());
			}
			catch(Exception e)
			{
				/* MASTER FILE. */
				masterFileDir = normalizePath(serviceDir + SLASH + "jrf");
			}

			try
			{
				/* Result Dir. */
				resultDir = normalizePath(element.getAttributeValue("resultDir").trim());
			}
			catch(Exception e)
			{
				/* Result Dir. */
				resultDir = normalizePath(serviceDir + SLASH + "results");
			}
			
			try
			{
				// A missing useLog attribute throws inside the try and leaves logging off for this
				// request.
				checkUseLog = element.getAttributeValue("useLog");
					useLog = checkUseLog.equalsIgnoreCase("true");
			}
			catch(Exception e)
			{	
			}
			// useLog가 설정되어 있다면 로그를 남긴다.
			if(useLog)
			{
				String requestType = null;

				// The type name is only for the log. Codes without a branch, such as
				// TYPE_EXPORT_XLS, are logged as UNKNOWN.
				if(reqType == TYPE_URF)
				{
					requestType = "URF";
				}
				else if(reqType == TYPE_PDF)
				{
					requestType = "PDF";
				}
				else if(reqType == TYPE_IMAGE)
				{
					requestType = "IMAGE";
				}
				else if(reqType == TYPE_EXPORT_IMAGE)
				{
					requestType = "EXPORT_IMAGE";
				}
				else if(reqType == TYPE_EXPORT_PDF)
				{
					requestType = "EXPORT_PDF";
				}
				else if(reqType == TYPE_EXPORT_EXCEL)
				{
					requestType = "EXPORT_EXCEL";
				}
				else if(reqType == TYPE_EXPORT_EXCEL2)
				{
					requestType = "EXPORT_EXCEL2";
				}
				else if(reqType == TYPE_EXPORT_RTF)
				{
					requestType = "EXPORT_RTF";
				}
				else if(reqType == TYPE_EXPORT_HWP)
				{
					requestType = "EXPORT_HWP";
				}
				else if(reqType == TYPE_EXPORT_HML)
				{
					requestType = "EXPORT_HML";
				}
				else if(reqType == TYPE_EXPORT_PPTX)
				{
					requestType = "EXPORT_PPTX";
				}
				else if(reqType == TYPE_EXPORT_DOCX)
				{
					requestType = "EXPORT_DOCX";
				}
				else if(reqType == TYPE_PAGE)
				{
					requestType = "PAGE";
				}
				else if(reqType == TYPE_EXPORT_JOB)
				{
					requestType = "EXPORT_JOB";
				}
				else if(reqType == TYPE_EXPORT_RESULT)
				{
					requestType = "EXPORT_RESULT";
				}
				else if(reqType == TYPE_TOTAL_PAGE)
				{
					requestType = "TOTALPAGE";
				}
				else if(reqType == TYPE_EXPORT_URF)
				{
					requestType = "EXPORT_URF";
				}
				else
				{
					requestType = "UNKNOWN";
				}

				appendLine(buffer, "[" + currentTimestamp() + "]REQUEST INFO");
				appendLine(buffer, "============================================================");
				appendField(buffer, "> TYPE : ", requestType);
				appendField(buffer, "> RESID : ", resId); 
				appendField(buffer, "> KEY : ", sessionId);
				appendField(buffer, "> JRF : ", jrfFileName);
				appendField(buffer, "> MASTERFILE : ", exportMasterFileName);
				appendField(buffer, "> ARG : ", arg);
				appendField(buffer, "> MULTI-REPORT : ", isMultiReport + "");
				appendField(buffer, "> MULTI-COUNT : ", multiReportCount + "");
				appendField(buffer, "> EXPORT-SEQ : ", serialNo);
				appendField(buffer, "> TITLE : ", reportTitle);
				appendField(buffer, "> SHEET : ", sheetName);
				appendField(buffer, "> SESSION INFO : ", session);

				appendField(buffer, "> ISSTREAMING : ", isStreaming + "");

				appendField(buffer, "> STREAMDATA : ", dataSourceUrl);

				appendField(buffer, "> ClientType  : ", clientType);
				appendField(buffer, "> RuntimeData : ", runtimeReportSrc);
				appendField(buffer, "> DataetInfos : ", datasetInfos);

				// With logging on, an export job with an empty or non-numeric REQSUBTYPE throws
				// here. The catch at the end then skips the dispatch, and nothing is sent.
				if((reqType == TYPE_PDF) ||
						(reqType == TYPE_EXPORT_PDF) ||
						((reqType == TYPE_EXPORT_JOB) && (new Integer(reqSubType).intValue() ==
								TYPE_EXPORT_PDF)))
				{
					appendField(buffer, "> ISVOICEYE : ", isVoiceye + "");
				}
			}
			// An unmatched reqType reaches none of the branches, so the client gets no bytes
			// before handleConnection closes the socket.
			if(reqType == TYPE_URF)
			{
				processUrf(socket, resId, element, serviceId, urfType, sessionId, resultDir, jrfDir,
						jrfFileName, masterFileDir,exportMasterFileName, arg, isMultiReport, multiReportCount,
						isExportChartImage, excelAdjustPage, isStreaming, serialNo, session,
						userHeader, dataSourceUrl, useLog, clientType, runtimeReportSrc, datasetInfos,
						isVoiceye, isSvg, fontElement, isRedbc, isEform, buffer);
			}
			else if(reqType == TYPE_EXPORT_URF)
			{
				sendUrf(socket, resId, element, sessionId, urfType, resultDir, jrfDir, jrfFileName,
						isStreaming, serialNo, useLog, buffer);
			}
			else if(reqType == TYPE_PDF)
			{
				processPdf(socket, resId, element, sessionId, urfType, resultDir, jrfDir, jrfFileName,
						arg, isStreaming, serialNo, session, useLog, isVoiceye, buffer);
			}
			else if(reqType == TYPE_IMAGE)
			{
				sendImage(socket, resId, sessionId, resultDir, jrfDir, jrfFileName, imageId, arg, 
						isStreaming, serialNo, session, useLog, buffer); 
			}
			else if(reqType == TYPE_PAGE)
			{
				sendPageUrf(socket, resId, sessionId, urfType, resultDir, jrfFileName, serialNo, requestedPage, 
						isSvg, useLog, buffer);
			}
			else if(reqType == TYPE_EXPORT_JOB)
			{
				// From here on, reqType holds the export format rather than 93. The final log
				// check below compares this replaced value.
				reqType = new Integer(reqSubType).intValue();

				int scaleValue = 100;

				// Image export needs REQIMAGETYPE, which becomes the file extension. IMAGESCALE
				// defaults to 100, and a non-numeric value also keeps 100.
				if(reqType == TYPE_EXPORT_IMAGE)
				{
					if(StringUtils.isEmpty(imageType))
					{
						writeError(socket, "ER0001#Invalid Parameter\n[imagetype] is empty!");

						return;
					}
					else
					{
						if(!StringUtils.isEmpty(imageScale))
						{
							try
							{
								scaleValue = new Integer(imageScale).intValue();
							}
							catch(Exception e)
							{
							}
						}
					}
				}

				processExport(socket, resId, element, sessionId, urfType, resultDir, jrfDir,
						jrfFileName, arg, isStreaming, serialNo, reportTitle, sheetName,
						session, dataSourceUrl, useLog, clientType, runtimeReportSrc, datasetInfos,
						buffer, reqType, imageType, scaleValue, isExportChartImage, excelAdjustPage,
						excelExportLineItem, isVoiceye, isRedbc, pwd, drmDocNumber, drmDocName,
						drmPageNames, paperSize, fitWidth, fitHeight, sheetPerReport, sheetPerMasterPage,
						sheetPerPage, excelSkipMasterItem, sheetPerPageCount,hmlTableProtect, tiffType,
						isTiffPerPage);
			}
			else if(reqType == TYPE_EXPORT_RESULT)
			{
				sendExportFile(socket, resId, sessionId, resultDir, jrfDir, jrfFileName, exportFileName,
						serialNo, useLog, buffer);
			}
			else if(reqType == TYPE_TOTAL_PAGE)
			{
				sendTotalPageCount(socket, resId, sessionId, urfType, resultDir, jrfFileName,
						serialNo, requestedPage, useLog, buffer);
			}

			if(useLog)
			{
				appendLine(buffer, "============================================================");
				appendLine(buffer, "[" + currentTimestamp() + "]REQUEST COMPLETED." + 
						lineSeparator + lineSeparator);
			}

			// The log for image requests is built but never printed.
			if(useLog && reqType != TYPE_IMAGE)
			{
				System.out.print(buffer.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void appendLine(StringBuffer buf, String str)
	{
		// Null or empty text adds nothing, not even a bare line separator.
		if(!StringUtils.isEmpty(str))
		{
			buf.append(str + lineSeparator);
		}
	}

	private void appendField(StringBuffer buf, String str, String arg)
	{
		// The whole labelled line is left out when its value is empty, so unset parameters do not
		// appear in the request log.
		if(!StringUtils.isEmpty(arg))
		{
			buf.append(str + arg + lineSeparator);
		}
	}

	/**
	 * Request Parameter 문자열에서 매개 변수 검색 메소드
	 */
	private String getParam(Hashtable table, String name)
	{
		// Absent parameters read as an empty string, and the checks in handleRequest treat that as
		// not set.
		return getParamOrDefault(table, name, "");
	}

	private String getParamOrDefault(Hashtable table, String name, String defaultValue)
	{
		String value = (String)table.get(name);

		if(value == null)
		{
			return defaultValue;
		}

		return value;
	}

	/* INTEGER 매개 변수 처리 */
	private int getIntParam(Hashtable table, String name, String defaultValue)
	{
		String value = (String)table.get(name);

		// A present but non-numeric value gives 0, not the default. For example, PAGENUM=abc
		// yields 0, while an absent PAGENUM yields -1.
		if(value != null && !"".equals(value))
		{
			try
			{
				return new Integer(value);
			}
			catch(Exception e)
			{
				return 0;
			}
		}
		else
		{
			try
			{
				return new Integer(defaultValue);
			}
			catch(Exception e)
			{
				return 0;
			}
		}
	}

	/**
	 * Request 매개 변수 분석 메소드
	 */
	private Hashtable parseParams(String src)
	{
		// Parses text of the form O name C value O name C value, where O and C are the opening and
		// closing marker strings in the code. Each value runs up to the next opening marker, and
		// the last value runs to the end. With O and C standing for the markers, OaCxObCyz gives
		// a=x and b=yz. Text before the first marker is ignored, and a repeated name keeps its
		// later value.
		Hashtable retValue = new Hashtable();

		String name = "";
		String value = "";

		int startIndex = 0;
		int endIndex = 0;

		int beginIndex = 0;
		// Both markers have the same length, so this one length is used to step past either of
		// them.
		int sepLen = "\u001b[\u001d".length();

		int nameValueFlag         = 0;
		int nameValueFlagBeginPos = 0;

		while((startIndex = src.indexOf("\u001b[\u001d", beginIndex)) >= 0)
		{
			endIndex = src.indexOf("\u001b]\u001d", startIndex);

			// Reaching a new opening marker closes the previous value, so a value can never
			// contain an opening marker.
			if(nameValueFlag == 1)
			{
				value = src.substring(nameValueFlagBeginPos, startIndex);

				retValue.put(name, value);
			}

			// An opening marker with no closing marker after it stops parsing. The name is cleared
			// so the tail after the loop is not stored.
			if(endIndex < 0)
			{
				name = "";
				break;
			}

			name = src.substring((startIndex + sepLen), endIndex);

			nameValueFlag = 1;

			nameValueFlagBeginPos = endIndex + sepLen;

			beginIndex = endIndex + sepLen;
		}

		// The last pair is stored only if its value is non-empty. A block that ends right after a
		// closing marker leaves that name absent, which getParam reads as an empty string anyway.
		if(nameValueFlagBeginPos > 0 && nameValueFlagBeginPos < src.length() && !name.equals(""))
		{
			value = src.substring(nameValueFlagBeginPos, src.length());

			retValue.put(name, value);
		}

		return retValue;
	}

	/**
	 * ERROR  메시지 보내는 메소드
	 */
	private void writeError(Socket socket, String message)
	{
		// Writes the message as UTF-8 text with no length prefix or end marker. Closing the writer
		// closes the socket stream and so the socket, so nothing else can be sent afterwards.
		BufferedWriter bWriter = null;

		try
		{
			bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

			bWriter.write(message);
			bWriter.flush();
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				if (bWriter != null)
				{
					// Closing the writer closes the socket output stream, which in Java also
					// closes the socket itself.
					bWriter.close();
					bWriter = null;
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/*
	 * 해당 JRF 보고서에 대한 전체 페이지 정보를 전송합니다.(URF 파일 정보)
	 */
	private void sendTotalPageCount(Socket socket, String resId, String sessionId, String urfType,
			String resultDir, String jrfFileName, String serialNo, int requestedPage, boolean useLog,
			StringBuffer buffer)
	{
		// Reports progress of a streamed run. It polls the .xmlinfo file every 100 ms and sends
		// ^pageCount#status each time, stopping after the first message whose status is 0.
		if(useLog)
		{
			appendLine(buffer, "------------------------------------------------------------");
			appendLine(buffer, "> REQ TOTAL PAGE COUNT START.");
		}

		String jrfName = "";

		// 확장자 제거
		if(jrfFileName.lastIndexOf(",") < 0)
		{
			// Example: JRFFILE reports/sales.jrf becomes reports/sales here and sales after the
			// folder strip below. With RESID R1, KEY abc and EXPORTSEQ 7, the info file is
			// resultDir/R1/abc/sales/7/urf/sales.xmlinfo.
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			// For a comma list, the first entry is cut at the first dot of the whole string. For
			// example, a.jrf,b.jrf gives a.jrf and then a.
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우
		if(jrfName.lastIndexOf('/') > 0)
		{
			// Only the last path segment is kept. A name whose only slash is at index 0 keeps that
			// slash.
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		// Must match the path built in processUrf for the same RESID, KEY, JRFFILE and EXPORTSEQ,
		// or the info file is not found.
		String exportPath = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) +
			SLASH + jrfName + SLASH + serialNo;

		BufferedWriter bWriter      = null;
		BufferedOutputStream bWrite = null;

		String xmlInfoPath = exportPath + "/" + "urf" + "/" + jrfName + ".xmlinfo";

		RandomAccessFile rAccessFile = null;

		try
		{
			// A missing info file throws FileNotFoundException here. The error is only logged, and
			// the client gets no bytes.
			rAccessFile = new RandomAccessFile(xmlInfoPath, "r");

			if(!urfType.equals("gzip"))
			{
				bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			}
			else
			{
				bWrite = new BufferedOutputStream(socket.getOutputStream());
			}

			boolean isFirst = true;

			/* URF 생성이 끝날 때까지 페이지 상태를 보낸다. */
			while(true)
			{
				rAccessFile.seek(0);

				// The info file starts with two big-endian ints, written by the generator: page
				// count at offset 0 and write status at offset 4.
				int pageNum         = rAccessFile.readInt();
				int urfWriteStatus  = rAccessFile.readInt();

				if(!urfType.equals("gzip"))
				{
					if(isFirst)
					{
						// Before the first status message, one zero char (plain) or one zero byte
						// (gzip) is sent; either way the client receives a single zero byte first.
						char[] dummyHeader = new char[1];

						bWriter.write(dummyHeader);
						bWriter.flush();

						isFirst = false;
					}             

					// Messages are concatenated with no separator other than the leading ^. For
					// example, ^3#1^5#1^8#0 means 8 pages and done.
					bWriter.write("^" + pageNum + "#" + urfWriteStatus);
					bWriter.flush();

				}
				else
				{
					if(isFirst)
					{
						byte[] dummyHeader = new byte[1];

						bWrite.write(dummyHeader);
						bWrite.flush();

						isFirst = false;
					}             

					String pageInfo = new String("^" + pageNum + "#" +
							urfWriteStatus);

					bWrite.write(pageInfo.getBytes());
					bWrite.flush();
				}

				// There is no time limit; polling continues every 100 ms for as long as the status
				// stays non-zero.
				if(urfWriteStatus == 0)
				{
					if(useLog)
					{
						appendLine(buffer, "> Transfer.");
					}

					break;
				}

				Thread.currentThread();
				Thread.sleep(100);
			}
		}
		catch(Exception e)
		{
			if(useLog)
			{
				appendLine(buffer, "> Error : " + e.getMessage());
			}
		}
		finally
		{
			try
			{
				if (bWriter != null)
				{
					bWriter.close();
					bWriter = null;
				}
			}
			catch (Exception e)
			{
			}

			try
			{
				if (bWrite != null)
				{
					bWrite.close();
					bWrite = null;
				}
			}
			catch (Exception e)
			{
			}

			if(rAccessFile != null)
			{
				try
				{
					rAccessFile.close();
					rAccessFile = null;
				}
				catch(IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}

	/* 
	 * Stream 환경에서 해당 페이지 URF 파일을 보냅니다.(.xml 파일 중 해당 페이지만 보냄)  
	 */
	private void sendPageUrf(Socket socket, String resId, String sessionId, String urfType,
			String resultDir, String jrfFileName, String serialNo, int requestedPage, boolean isSvg,
			boolean useLog, StringBuffer buffer)
	{
		// Sends one page of a streamed run, either as SVG through UbiViewer or as raw bytes cut
		// from the .xml file using the offsets in .xmlinfo. It waits until the requested page has
		// been written.
		if(useLog)
		{
			appendLine(buffer, "------------------------------------------------------------");
			appendLine(buffer, "> REQ PAGE URF START.");
		}

		String jrfName = "";

		// 확장자 제거 
		if(jrfFileName.lastIndexOf(",") < 0)
		{
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우
		if(jrfName.lastIndexOf('/') > 0)
		{
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		String exportPath     = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) +
			SLASH + jrfName + SLASH + serialNo;
		String urfDir         = exportPath + "/" + "urf" + "/";
		String exportFullPath = urfDir + jrfName + ".xml";
		String xmlInfoPath    = urfDir + jrfName + ".xmlinfo";

		BufferedWriter bWriter          = null;
		FileInputStream fileInputStream = null;
		BufferedOutputStream bWrite     = null;

		// SVG 포맷 분기
		if(isSvg)
		{
			// SVG path: the viewer writes straight to the socket. Error text is written only when
			// sendSvgPage returns false or throws.
			if(useLog)
			{
				appendLine(buffer, "> Transfer.");
			}

			String err      = "";
			UbiViewer viewer = null;

			try
			{
				viewer = new UbiViewer(false, false);

				// The viewer writes straight to the socket, so error text sent afterwards may
				// follow partial SVG output.
				if(!viewer.sendSvgPage(socket.getOutputStream(), exportFullPath, xmlInfoPath, requestedPage))
				{
					err = viewer.getLastError();
				}

				viewer = null;
			}
			catch(Exception e)
			{
				if(useLog) appendLine(buffer, "> Error : " + e.getMessage());

				err = "ER0203#" + 
					e.getMessage() + " - " + jrfFileName;
			}

			if(!"".equals(err))
			{
				try
				{
					bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
								"UTF-8"));

					bWriter.write(err);
					bWriter.flush();
				}
				catch(Exception e)
				{
				}
				finally
				{
					try
					{
						if(bWriter != null)
						{
							bWriter.close();
							bWriter = null;
						}
					}
					catch(Exception e)
					{
					}
				}
			}

			if(useLog)
			{
				appendLine(buffer, "> REQ PAGE END.");
			}

			return;
		}

		RandomAccessFile rAccessFile = null;
		long startPosition           = -1;
		long readSize                = -1;
		long readLen                 = 0;
		boolean exitCondition        = false;

		try
		{
			// The offsets follow the two ints: the long at byte 8k is the end offset of page k, so
			// page k spans from the long at 8(k-1), or from 0 for page 1, up to the long at 8k.
			rAccessFile = new RandomAccessFile(xmlInfoPath, "r");

			/* 요청한 페이지가 생성될 때까지 대기한다. */
			while(!exitCondition)
			{
				rAccessFile.seek(0);

				int pageNum        = rAccessFile.readInt();
				int urfWriteStatus = rAccessFile.readInt();

				// requestedPage must not exceed the final page count, because this loop exits only
				// once pageNum reaches it, even after the status has gone to 0.
				if(pageNum < requestedPage)
				{
					try
					{
						Thread.currentThread();
						Thread.sleep(100);
					}
					catch(Exception e)
					{
					}
				}
				else
				{
					long nextPage = 0;
					exitCondition = true;

					// Page 1 starts at 0, and its end is the long at byte 8.
					if(requestedPage == 1)
					{
						startPosition = 0;

						rAccessFile.seek(8);

						nextPage = rAccessFile.readLong();
					}
					else
					{
						// Example: page 3 seeks to 16, reading the end of page 2 as start and then
						// the end of page 3 at byte 24.
						rAccessFile.seek(8 * (requestedPage - 1));

						startPosition = rAccessFile.readLong();
						nextPage      = rAccessFile.readLong();
					}

					// Example: offsets 5120 and 9216 give 4096 bytes to send.
					readSize = nextPage - startPosition;
				}
			}

			if(urfType.equals("gzip"))
			{
				int fileSize = 0;
				byte[] buf   = null;
				FileInputStream fis = null;

				try
				{
					fis = new FileInputStream(exportFullPath);
					// skip moves to the page start. In gzip mode the page's compressed bytes are
					// sent unchanged, with no added header.
					fis.skip(startPosition);

					bWrite = new BufferedOutputStream(socket.getOutputStream());

					// Each read asks for at most the bytes still due, so exactly readSize bytes go
					// out before the loop breaks.
					while((fileSize = fis.read((buf = new byte[BUFFER_SIZE]), 0, (int)Math.min(BUFFER_SIZE,
									readSize))) != -1)
					{
						bWrite.write(buf, 0, fileSize);

						readSize = readSize - fileSize;             

						if(readSize == 0)
						{
							break;
						}
					}

					bWrite.flush();	             
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally 
				{
					try 
					{
						if (bWrite != null)
						{
							bWrite.close();
							bWrite = null;
						}
					}
					catch (Exception e) 
					{
					}	          

					if (fis != null) 
					{
						fis.close(); 
					}
				}
			}
			else
			{
				// .xml 파일 중 해당 페이지만 보냄 
				String xmlText = readFileRange(exportFullPath, startPosition, readSize);

				// readFileRange returns an empty string on any read error, and that is reported as
				// ER0202.
				if(xmlText != null && !xmlText.trim().equals(""))
				{
					bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

					bWriter.write(xmlText);
					bWriter.flush();
				}
				else
				{
					bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

					String msg = "Generate Error - " + jrfFileName;

					bWriter.write("ER0202#" + msg);
					bWriter.flush();
				}
			}

			if(useLog)
			{
				appendLine(buffer, "> Transfer.");
			}
		}
		catch(Exception e)
		{
			if(useLog)
			{
				appendLine(buffer, "> Error : " + e.getMessage());
			}

			try
			{
				bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
							"UTF-8"));  

				String msg = new String(e.getMessage() + " - " + jrfFileName);

				bWriter.write("ER0203#" + msg);
				bWriter.flush();
			}
			catch(Exception e1)
			{
			}
		}
		finally
		{
			try
			{
				if(bWriter != null)
				{
					bWriter.close();
					bWriter = null;
				}
			}
			catch(Exception e)
			{
			}

			try
			{
				if(bWrite != null)
				{
					bWrite.close();
					bWrite = null;
				}
			}
			catch(Exception e)
			{
			}

			try
			{
				if(fileInputStream != null)
				{
					fileInputStream.close();
					fileInputStream = null;
				}
			}
			catch(Exception e)
			{
			}

			if(rAccessFile != null)
			{
				try
				{
					rAccessFile.close();
					rAccessFile = null;
				}
				catch(IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}

		if(useLog)
		{
			appendLine(buffer, "> REQ PAGE END.");
		}
	}

	/*
	 *  결과 URF 파일 보내기(전체페이지)
	 */
	private void sendUrf(Socket socket, String resId, Element element, String sessionId, String urfType,
			String resultDir, String jrfDir, String jrfFileName, boolean isStreaming, String serialNo,
			boolean useLog, StringBuffer buffer)
	{
		// Sends a whole URF run. If the local .xml is missing and S3 is on, the folder is first
		// downloaded from S3. A streamed run is sent page by page after the info status reaches 0;
		// a non-streamed run goes out as one deflated stream.
		String jrfName = "";

		// 확장자 제거 
		if(jrfFileName.lastIndexOf(",") < 0)
		{
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우																					
		if(jrfName.lastIndexOf('/') > 0)
		{
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		String exportPath     = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) +
			SLASH + jrfName + SLASH + serialNo;
		String exportFullPath = exportPath + "/" + "urf" + "/" + jrfName + ".xml";
		String xmlInfoPath    = exportPath + "/" + "urf" + "/" + jrfName + ".xmlinfo";

		/* 로컬에 URF 파일이 없으면 S3에서 다운로드 */
		if(useS3)
		{
			// S3 is checked only when the local .xml is missing, and the whole urf prefix is
			// copied into the local urf folder. Every failure is logged and the method goes on
			// with whatever exists locally.
			if (!new File(exportFullPath).exists())
			{
				try
				{
					Method method = s3ClientClass.getMethod("doesObjectExist",
							new Class[] {String.class, String.class});

					if(method != null)	
					{
						// The object key mirrors the local layout under results/, without a
						// leading slash and ending in a slash, so it can serve as a folder prefix
						// for fileDownloadAll.
						String objKey = "results/" + resId + SLASH + 
							sessionId.trim() + SLASH + jrfName + SLASH + serialNo + SLASH + "urf" + SLASH;

						Object result = method.invoke(s3Client, new Object[]{bucketName, objKey + 
									jrfName + ".xml"});

						if(result != null)
						{
							boolean exists = new Boolean(result.toString());

							if (exists) 
							{
								File dirFile = new File(exportPath + SLASH + "urf" + SLASH);

								if (!dirFile.exists() && !dirFile.mkdirs()) 
								{
									appendLine(buffer, "> Error : [OUTPUT_URF] URF DIRECTORY " + 
											"CREATE FAIL.");
								}

								// Downloads everything under the urf prefix, so the .xmlinfo
								// arrives along with the .xml.
								method = s3ClientClass.getMethod("fileDownloadAll",
										new Class[] {String.class, String.class, String.class});

								if(method != null)	
								{
									result = method.invoke(s3Client, new Object[]{bucketName, objKey, 
											exportPath + SLASH + "urf" + SLASH});
								}
							}
							else
							{
								appendLine(buffer, "> Error : [OUTPUT_URF] S3 URF FILE DOES NOT EXIST.");
							}
						}
					}
				}
				catch(Exception e)
				{
					appendLine(buffer, "> Error : [OUTPUT_URF] S3 FILE DOWNLOAD FAIL - EXCEPTION [" + 
							e.getMessage() + "]");
				}
			}
		}

		RandomAccessFile rAccessFile = null;

		if(isStreaming)
		{		
			// Streaming requires both the .xml and the .xmlinfo; a missing file is reported as
			// ER0208 before any data is sent.
			File urfFile = new File(exportFullPath);

			if(!urfFile.exists())
			{
				writeError(socket, "ER0208#URF File not found.");

				return;
			}

			File urfInfoFile = new File(xmlInfoPath);

			if(!urfInfoFile.exists())
			{
				writeError(socket, "ER0208#Info File not found.");

				return;
			}

			try
			{
				rAccessFile = new RandomAccessFile(xmlInfoPath, "r");			

				boolean exitCondition = false;

				/* URF 생성이 끝날 때까지 대기한다. */
				while(!exitCondition)
				{
					// Waits for status 0 with no time limit. Read errors end the wait silently,
					// and sending then goes ahead.
					rAccessFile.seek(0);
					int pageNum        = rAccessFile.readInt();
					int urfWriteStatus = rAccessFile.readInt();
					if(urfWriteStatus == 0)
					{
						exitCondition = true;
					}
					else
					{
						Thread.currentThread();
						Thread.sleep(100);
					}
				}
			}
			catch(Exception e)
			{
			}
			finally
			{
				if(rAccessFile != null)
				{
					try
					{
						rAccessFile.close();
						rAccessFile = null;
					}
					catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}

		FileInputStream fileInputStream = null;
		BufferedOutputStream bWrite     = null;

		try
		{
			// Data is sent only while SO_KEEPALIVE is off on the accepted socket; otherwise the
			// method writes nothing.
			if(socket.isConnected() && !socket.getKeepAlive())
			{
				int len = 0;
				byte[] buf  = null;

				if(isStreaming)
				{
					// The page count is read once after generation has finished, so it is the
					// final count.
					rAccessFile = new RandomAccessFile(xmlInfoPath, "r");

					rAccessFile.seek(0);

					int pageNum = rAccessFile.readInt();

					long startPoint            = -1;
					long readSize              = -1;
					long readLen               = 0;
					fileInputStream = new FileInputStream(exportFullPath);
					bWrite = new BufferedOutputStream(socket.getOutputStream());

					// Frame layout: 4-byte page count, then for each page a 4-byte page number, a
					// 4-byte length and that many deflated bytes.
					bWrite.write(ByteUtils.toBytes(pageNum), 0, 4);

					// No seek is needed, because page i starts at the stored end of page i-1.
					// Reading readSize bytes per page therefore walks the file in order from
					// offset 0.
					for(int i = 1; i <= pageNum; i++)
					{
						long lastPosition = 0;

						if(i == 1)
						{
							startPoint = 0;

							rAccessFile.seek(8);

							lastPosition = rAccessFile.readLong();
						}
						else
						{
							rAccessFile.seek(8 * (i - 1));

							startPoint = rAccessFile.readLong();
							lastPosition = rAccessFile.readLong();
						} 

						readSize = lastPosition - startPoint;

						String xmlData = "";

						ByteArrayOutputStream bOut = new ByteArrayOutputStream();
						int fileSize = 0;
						long seekSize = readSize;

						// The read length is capped at the bytes left for this page, so one page's
						// bytes never run into the next.
						while((fileSize = fileInputStream.read(buf =
										new byte[BUFFER_SIZE], 0, (int)Math.min(BUFFER_SIZE, seekSize))) > 0)
						{
							bOut.write(buf, 0, fileSize);

							seekSize = seekSize - fileSize;

							if(seekSize == 0)
							{
								break;
							}
						}

						bOut.close();

						// 페이지 전송
						xmlData = "";

						StringBuffer latestXmlData = new StringBuffer();

						// Each page range is unzipped on its own, so in gzip mode every page must
						// be stored as a complete gzip stream.
						if(urfType.equals("gzip"))
						{
							ByteArrayInputStream bis  = new ByteArrayInputStream (bOut.toByteArray());
							GZIPInputStream gis       = new GZIPInputStream (bis);
							BufferedInputStream bin   = new BufferedInputStream(gis);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();

							byte[] chunk = null;
							int ch = 0;

							while((ch = bin.read(chunk = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) > 0)
							{
								bos.write(chunk, 0, ch);
							}

							bin.close();

							gis.close();

							bos.close();
							bis.close();

							xmlData = new String(bos.toByteArray(), "UTF-8");
							latestXmlData.append(xmlData);
						}
						else
						{
							// Matches readFileRange: page 1 is sent as stored, later pages get an
							// opening Doc tag, and every page gets a closing Doc tag.
							if(i > 1)
							{
								latestXmlData.append("<Doc>");
							}

							latestXmlData.append(new String(bOut.toByteArray(), "UTF-8"));
							latestXmlData.append("</Doc>");
						}

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// Every page is re-compressed with zlib-format deflate at the highest
						// level, whatever the stored form was.
						DeflaterOutputStream dos  = new DeflaterOutputStream(bos, new Deflater(Deflater.BEST_COMPRESSION));

						if(latestXmlData.length() > 0)
						{
							dos.write(latestXmlData.toString().getBytes("utf-8"));
						}

						dos.close();
						bos.close();

						dos = null;

						// The length is taken after the deflater is closed, so it includes the
						// final compressed block.
						int dosLen = bos.size();

						// Page numbers start at 1. A page whose XML is empty is sent with length 0
						// and no data.
						bWrite.write(ByteUtils.toBytes(i), 0, 4);
						bWrite.write(ByteUtils.toBytes(dosLen), 0, 4);

						if(dosLen > 0)
						{
							bWrite.write(bos.toByteArray(), 0, dosLen);
						}

						bWrite.flush();
					}          
				}
				else
				{
					// Non-streamed runs go out as one deflate stream with no framing. In gzip mode
					// UbiViewer writes into this stream; otherwise the .xml is copied in raw.
					DeflaterOutputStream dos = new DeflaterOutputStream(socket.getOutputStream(),
							new Deflater(Deflater.BEST_COMPRESSION));

					if (urfType.equals("gzip"))
					{
						String errorMsg = "";
						UbiViewer viewer = null;

						try
						{
							viewer = new UbiViewer(false, false);

							// On failure an ER0208 text is written through writeError after
							// anything the viewer had already deflated.
							if(!viewer.sendGzipUrf(dos, exportFullPath, xmlInfoPath, isStreaming))
							{
								errorMsg = viewer.getLastError();
							}

							viewer = null;
						}
						catch(Exception e)
						{
							if(useLog) appendLine(buffer, "> Error : " + e.getMessage());

							errorMsg = e.getMessage() + " - " + jrfFileName;
						}

						if (!"".equals(errorMsg))
						{
							writeError(socket, "ER0208#" + errorMsg);
							return;
						}
					}
					else
					{					
						// The file is copied in chunks into the deflater, and closing it finishes
						// the stream and closes the socket.
						fileInputStream = new FileInputStream(exportFullPath);

						while((len = fileInputStream.read(buf = new byte[BUFFER_SIZE], 0, BUFFER_SIZE))
								!= -1)
						{
							dos.write(buf, 0, len);
						}

						dos.close();	            	
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

			if(useLog)
			{
				appendLine(buffer, "> Error : " + e.getMessage());
			}

			String errHead = "ER0208#";
			String msg = new String(e.getMessage() + " - " + jrfFileName);

			writeError(socket, errHead + msg);
		}
		finally
		{
			try
			{
				if(bWrite != null)
				{
					bWrite.close();
					bWrite = null;
				}
			}
			catch(Exception e)
			{
			}

			try
			{
				if(fileInputStream != null)
				{
					fileInputStream.close();
					fileInputStream = null;
				}
			}
			catch(Exception e)
			{
			}

			try
			{
				if(rAccessFile != null)
				{
					rAccessFile.close();
					rAccessFile = null;
				}
			}
			catch(Exception e)
			{
			}          
		}
	}

	/*	URF 생성 요청 처리 */
	private void processUrf(Socket socket,
			String resId,
			Element element,
			String serviceId,
			String urfType,
			String sessionId,
			String resultDir,
			String jrfDir,
			String jrfFileName,
			String masterFileDir,
			String exportMasterFileName,
			String arg,
			boolean isMultiReport,
			int multiReportCount,
			boolean isExportChartImage,
			boolean excelAdjustPage,
			boolean isStreaming,
			String serialNo,
			String session,
			String userHeader,
			String dataSourceUrl,
			boolean useLog,
			String clientType,
			String runtimeReportSrc,
			String datasetInfos,
			boolean isVoiceye,
			boolean isSvg,
			String fontElement,
			boolean isRedbc,
			boolean isEform,
			StringBuffer buffer)
	{
		// Generates a report. It checks the JRF, clears earlier output, configures a UbiViewer
		// from the resource element and request, and runs it either inline (streaming or SVG) or
		// on a ReportRunThread with a timeout. After optional S3 upload, it sends the .xml in the
		// non-streamed case.
		if(useLog)
		{
			appendLine(buffer, "------------------------------------------------------------");
			appendLine(buffer, "> URF START.");
		}

		String jrfName = "";

		// 확장자 제거 (jrf 1개, jrf 여러개)
		int cutStart = jrfFileName.lastIndexOf(",");

		if(cutStart < 0)
		{
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우
		if(jrfName.lastIndexOf('/') > 0)
		{
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		String exportPath = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) + 
			SLASH + jrfName + SLASH + serialNo;
		// S3 prefix for this run's urf folder. Unlike the download keys, it starts with a slash.
		String s3fileUploadPath = "/results/" + resId + SLASH + sessionId.trim() +
			SLASH + jrfName + SLASH + serialNo + SLASH + "urf";

		/* 1.JRF 파일 존재 확인 */
		boolean jrfExists = false;         
		String notFoundFileFullPath = "";

		String checkUrl    = jrfFileName.toUpperCase();
		String checkJrfDir = jrfDir.toUpperCase();

		if( (("".equals(jrfDir)) &&
					((checkUrl.indexOf("HTTP://") == 0) || (checkUrl.indexOf("HTTPS://") == 0)) || 
					(checkJrfDir.indexOf("HTTP://") == 0)  || (checkJrfDir.indexOf("HTTPS://") == 0)))
		{
			jrfExists = true;
		}
		else
		{
			// JRF 멀티 문서 Check 
			if(isMultiReport || cutStart > 0)
			{
				// Each comma-separated name is looked up under jrfDir. The scan stops at the first
				// missing file and records its absolute path.
				String [] multiJrfArr  = jrfFileName.split(",");
				for(int i = 0;  i < multiJrfArr.length; i++)
				{
					File jrfFile = new File(normalizePath(jrfDir) + SLASH + multiJrfArr[i]);

					if(!jrfFile.exists())
					{
						notFoundFileFullPath = jrfFile.getAbsolutePath();
						break;
					}
				}

				jrfExists = true;
			}
			else
			{
				File jrfFile = new File(normalizePath(jrfDir) + SLASH + jrfFileName);

				jrfExists = jrfFile.exists();
				notFoundFileFullPath = jrfFile.getAbsolutePath();
			}
		}

		/* 2.결과 파일 Path */
		String exportFullPath = null;
		String xmlFullPath = null;
		String xmlInfoFullFilePath   = null;

		if(jrfExists)
		{
			// URF 결과 파일 경로
			exportFullPath           = exportPath + "/" + "urf" + "/" + jrfName+".urf";  
			// The generated .xml is what the send branch below and the other request types read;
			// the .urf path is only deleted here and handed to setExportParams.
			xmlFullPath              = exportPath + "/" + "urf" + "/" + jrfName+".xml";
			xmlInfoFullFilePath      = exportPath + "/" + "urf" + "/" + jrfName+".xmlinfo";

			// 기존 결과 파일이 있다면 삭제한다.
			File f          = new File(exportFullPath);

			if(f.exists())
			{
				f.delete();
			}

			f = new File(xmlFullPath);

			if(f.exists())
			{
				f.delete();
			}

			if(isStreaming)
			{
				// Removed only for streamed runs, so that pollers do not read a page count or
				// status left at this path by an earlier run.
				f = new File(xmlInfoFullFilePath);

				if(f.exists())
				{
					f.delete();
				}
			}

			f = new File(xmlFullPath);

			// URF 결과 디렉토리 생성
			File exportDir  = new File(exportPath + "/" + "urf" + "/");  

			if(!exportDir.exists())
			{
				boolean isSuccess = exportDir.mkdirs();

				if(!isSuccess)
				{
					if (useLog)
					{
						appendLine(buffer, "> URF Directory creation fail : " + exportPath + "urf" + "/");
					}
					else
					{
						System.out.println("URF Directory creation fail : " + exportPath + "urf" + "/");
					}
				}
			}

			// URF File Creator.(UBIVIEWER) 
			UbiViewer viewer = new UbiViewer(false, false);

			/* 1. 리소스 설정 - 없으면 true */
			{
				boolean resourceFlag = true;

				try
				{
					// resource="false" gives fixed; any other value gives true. A missing
					// attribute throws inside the try and also gives true.
					resourceFlag = !element.getAttributeValue("resource").equals(
							"false");
				}
				catch(Exception e)
				{
				}

				if(!resourceFlag)
				{
					viewer.resource = "fixed";
				}
				else
				{
					viewer.resource = "true";
				}
			}

			/* 2. URL 설정 */
			viewer.fileURL          = element.getAttributeValue("fileUrl");
			viewer.servletRootURL   = element.getAttributeValue("servletRoot");
			viewer.servletURL1      = "";
			viewer.servletURL2      = "";

			/* 3. UBISERVER URL */
			viewer.ubiServerURL    = element.getAttributeValue("ubiserverUrl");

			/* 4. JRF 디렉터리 설정 */
			viewer.jrfFileDir = jrfDir+ "/";
			viewer.jrfFileName    = jrfFileName;

			/* 보고서 매개 변수 설정 */
			viewer.arg = arg;	

			// A non-empty STREAMDATA replaces the resource's dataSource and marks the data as
			// local to the request.
			if(dataSourceUrl != null && !dataSourceUrl.equals("null") && !dataSourceUrl.equals(""))
			{
				viewer.servletURL2      = "";
				viewer.isLocalData      = true;
				viewer.dataSource = dataSourceUrl;
			}
			else
			{
				viewer.dataSource = element.getAttributeValue("dataSource");
			}

			/* 로컬 데이터 원본 처리 */
			String checkLocalFile = element.getAttributeValue("isLocalFile");

			// isLocalFile is true unless the attribute says false, in any case.
			if(checkLocalFile != null && checkLocalFile.equalsIgnoreCase("false"))
			{
				viewer.isLocalFile = false;
			}
			else
			{
				viewer.isLocalFile = true;
			}

			viewer.exectype = "TYPE6";

			try
			{
				// Both values are read in one try, so a missing coldim also leaves rowdim unset.
				viewer.coldim  = element.getAttributeValue("coldim").trim();
				viewer.rowdim  = element.getAttributeValue("rowdim").trim();
			}
			catch(Exception e)
			{
			}

			// 멀티 리포트
			viewer.isMultiReport = isMultiReport;
			viewer.multiCount            = multiReportCount;

			viewer.session               = session;
			viewer.sessionid           = sessionId;

			viewer.userHeader            = userHeader;

			viewer.gatewayProtocolType   = gatewayProtocolType;

			viewer.serviceId             = serviceId;

			viewer.isVoiceye             = isVoiceye;

			if(isVoiceye)
			{
				// When the ISVOICEYE flag is on, the resource must carry voiceyeClassName. A
				// missing attribute throws out of processUrf, and handleRequest's catch then
				// prints it with no reply.
				viewer.voiceyeClassName = element.getAttributeValue("voiceyeClassName").trim();
			}

			/*	HTTP 연결 클래스 설정 */
			String checkHttpClassName = "";
			try
			{
				// An absent or empty attribute leaves the viewer's own HTTP connection handling
				// unchanged.
				checkHttpClassName = StringUtils.defaultIfEmpty(
						element.getAttributeValue("httpConnectionClassName"),"").trim();

				if(!"".equals(checkHttpClassName))
				{
					viewer.setHttpConnectionClassName(checkHttpClassName);	
				}
			}
			catch(Exception e)
			{
			}

			viewer.fontElement = fontElement;

			/* Master File 설정 */
			viewer.masterFileDir  = masterFileDir;
			  viewer.masterFileName = exportMasterFileName;

			viewer.isRedbc = isRedbc;
			viewer.isEForm      = isEform;

			// MetaData Server Url
			try
			{
				viewer.metaDataUrl = element.getAttributeValue("metaDataUrl").trim();
			}
			catch(Exception e)
			{
			}

			/* SCRIPT SOURCE. */
			if(clientType!=null && !"".equals(clientType))
			{
				// Matched exactly, unlike the case-insensitive check in handleRequest. Dataset
				// infos are passed only for the nexacro client type.
				if(clientType.equals("nexacro"))
				{
					viewer.clientType = "nexacro";

					if(runtimeReportSrc != null && !runtimeReportSrc.equals(""))
					{
						viewer.isRuntimeReport = true;
						viewer.runtimeReportSrc = runtimeReportSrc;
					}

					viewer.datasetInfos = datasetInfos;
				}
				else if(clientType.equals("spreadjs"))
				{
					viewer.clientType = "spreadjs";

					if(runtimeReportSrc != null && !runtimeReportSrc.equals(""))
					{
						viewer.isRuntimeReport = true;
						viewer.runtimeReportSrc = runtimeReportSrc;
					}
				}
			}

			// 차트 이미지 EXPORT 설정 
			try
			{
				viewer.isExportChartImage = isExportChartImage;
			}
			catch(Exception e)
			{
			}

			try
			{
				viewer.adjustpage = excelAdjustPage;
			}
			catch(Exception e)
			{
			}

			/* URF 출력 형식 */
			if(urfType != null && !urfType.equals("") && !urfType.equals("normal"))
			{
				// Export mode by type and streaming: normal or empty gives URFIPA when streaming
				// and URFIA when not; gzip gives URFIPGA and URFIGA. The mode strings are passed
				// through as they stand.
				if(urfType.equals("gzip"))
				{
					if(isStreaming)
					{
						viewer.setExportParams("URFIPGA", exportFullPath);
					}
					else
					{
						viewer.setExportParams("URFIGA", exportFullPath);
					}
				}
			}
			else
			{
				if(isStreaming)
				{
					viewer.setExportParams("URFIPA", exportFullPath);
				}
				else
				{
					viewer.setExportParams("URFIA", exportFullPath);
				}
			}

			if(useLog)
			{
				appendLine(buffer, "> Create.");
			}

			ReportRunThread run = null;	

			/* 보고서 데이터 생성 루틴(URF) */
			String errorMsg = "";

			int urfWritePageNum          = 0;
			long startPosition           = 0;
			long readSize                = 0;
			boolean isStrResult          = true;

			// Inline run: the viewer writes pages to the socket itself on this thread, with no
			// timeout.
			if(isStreaming || isSvg)
			{
				try
				{
					viewer.isStreaming    = true;
					viewer.isSvg          = isSvg;
					viewer.socketOutput   = socket.getOutputStream();
					viewer.loadReport();
					errorMsg              = viewer.getLastError();
				}
				catch(Exception e)
				{	
					errorMsg    = e.getMessage();
				}
			}
			else
			{
				/* 제한 시간이 지나면 작업 Thread를 강제로 종료한다. */
				run = new ReportRunThread(this, viewer);

				// Non-streamed runs go on a separate thread so that this thread can enforce
				// connectionTimeout.
				run.start();

				long startTime = System.currentTimeMillis();

				try
				{
					while(true)
					{
						// Elapsed time is checked before each 10-second join, so a run can last up
						// to about timeout plus 10 s. With the default that is about 1,810,000 ms
						// before it is stopped.
						if(System.currentTimeMillis() - startTime > connectionTimeout)
						{
							appendLine(buffer, "> Connection Timeout.");

							isStrResult = false;

							run.interrupt();
							run.stop();

							break;
						}

						run.join(10000);

						if(!run.isAlive())
						{
							break;
						}
					}

					// An empty result means success for the send block below.
					errorMsg       = run.getResult();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					Runtime.getRuntime().gc();
				}
			}

			// S3 폴더 업로드 
			if(useS3 && new File(xmlFullPath).exists())
			{
				// Uploads the whole local urf folder once generation has left an .xml, whether or
				// not errors were reported.
				appendLine(buffer, "[S3_FILE_UPLOAD] URF FILE UPLOAD START");
				appendLine(buffer, "[S3_FILE_UPLOAD] LOCALPATH [" + exportPath + 
						SLASH + "urf" + "]");
				appendLine(buffer, "[S3_FILE_UPLOAD] S3_UPLOADPATH [" + s3fileUploadPath + "]");

				try
				{
					Method method = s3ClientClass.getMethod("fileUploadAll",
							new Class[] {String.class, String.class, String.class});

					if(method != null)
					{
						method.invoke(s3Client, new Object[]{bucketName, s3fileUploadPath, 
								exportPath + SLASH + "urf"});
						appendLine(buffer, "[S3_FILE_UPLOAD] URF FILE UPLOAD END");
					}
				}
				catch(Exception e)
				{
					appendLine(buffer, "> Error : [S3_FILE_UPLOAD] EXCEPTION [" + e.getMessage() + "]");
				}
			}

			BufferedWriter bWriter          = null;
			FileInputStream fileInputStream = null;
			BufferedOutputStream bWrite     = null;

			try
			{
				// Timed-out runs and streamed runs send nothing here. A streamed run was already
				// written to the socket by the viewer.
				if (!isStreaming
						&& isStrResult
						&& socket.isConnected()
						&& !socket.getKeepAlive() 
					 )
				{
					if(useLog)
					{
						appendLine(buffer, "> Transfer.");
					}

					// 에러가 없을 경우
					if("".equals(errorMsg))
					{
						// JRF가 있다면
						if(jrfExists)
						{
							f = new File(xmlFullPath);

							// URF XML 파일이 있다면 전송합니다.
							if(f.exists())
							{
								// In gzip mode the .xml is sent byte for byte. Otherwise it is
								// read as UTF-8 text and written back as UTF-8.
								if(!isStreaming && urfType.equals("gzip"))
								{
									int len = 0;
									byte[] buf = null;

									fileInputStream = new FileInputStream(xmlFullPath);
									bWrite = new BufferedOutputStream(socket.getOutputStream());

									while((len = fileInputStream.read(buf = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1)
									{
										bWrite.write(buf, 0, len);
									}

									bWrite.flush();	   
								}
								else
								{
									String xmlData = "";

									if(isStreaming && urfWritePageNum == 1)
									{		
										xmlData = readFileRange(xmlFullPath, startPosition, readSize);
									}
									else
									{
										xmlData = readFileText(xmlFullPath);
									}

									if(xmlData != null && !xmlData.trim().equals(""))
									{
										bWriter = new BufferedWriter(new OutputStreamWriter(
													socket.getOutputStream(), "UTF-8"));
										bWriter.write(xmlData);
										bWriter.flush();
									}
									else
									{
										bWriter = new BufferedWriter(new OutputStreamWriter(
													socket.getOutputStream(), "UTF-8"));
										String msg = "Generate Error - " + jrfFileName;
										bWriter.write("ER0202#" + msg);
										bWriter.flush();
									}
								}
							}
							// URF XML 파일이 없다면 종료합니다.
							else
							{
								// Closing the output stream closes the socket, so the client sees
								// an empty reply.
								socket.getOutputStream().close();
							}
						}
						else
						{
							bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
										"UTF-8"));  

							// Reached only when no error was reported but the single JRF was
							// missing, so the path recorded by the check is sent back.
							String msg = normalizePath(notFoundFileFullPath) + " not found.";

							bWriter.write("ER0201#" + msg);
							bWriter.flush();
						}
					}
					else
					{
						bWriter = new BufferedWriter(new OutputStreamWriter(
									socket.getOutputStream(), "UTF-8"));
						bWriter.write("ER0201#" + errorMsg);
						bWriter.flush();
					}
				}
			}
			catch(Exception e)
			{
				if(useLog)
				{
					appendLine(buffer, "> Error : " + e.getMessage());
				}

				try
				{
					bWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
								"UTF-8"));  

					String msg = new String(e.getMessage() + " - " + jrfFileName);
					bWriter.write("ER0203#" + msg);
					bWriter.flush();
				}
				catch(Exception e1)
				{
				}
			}
			finally
			{
				try
				{
					if(bWriter != null)
					{
						bWriter.close();
						bWriter = null;
					}
				}
				catch(Exception e)
				{
				}

				try
				{
					if(bWrite != null)
					{
						bWrite.close();
						bWrite = null;
					}
				}
				catch(Exception e)
				{
				}

				try
				{
					if(fileInputStream != null)
					{
						fileInputStream.close();
						fileInputStream = null;
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		else
		{
			// The JRF check failed, so nothing was generated and no earlier output was deleted.
			String msg = normalizePath(notFoundFileFullPath) + " not found.";

			writeError(socket, "ER0201#" + msg);
		}

		if(useLog)
		{
			appendLine(buffer, "> URF END.");
		}
	}

	private void processPdf(Socket socket, String resId, Element element, String sessionId, String urfType,
			String resultDir, String jrfDir, String jrfFileName, String arg, boolean isStreaming,
			String serialNo, String session, boolean useLog, boolean isVoiceye, StringBuffer buffer)
	{
		// Converts the .xml of an earlier URF run into a PDF. It downloads from S3 if needed,
		// waits for a streamed run to finish, renders on a ReportRunThread with a timeout, and
		// replies with a 4-byte big-endian length followed by the file.
		if(useLog)
		{
			appendLine(buffer, "------------------------------------------------------------");
			appendLine(buffer, "> PDF START.");
		}

		String jrfName = "";

		if(jrfFileName.lastIndexOf(",") < 0)
		{										   
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우
		if(jrfName.lastIndexOf('/') > 0)
		{
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		String exportPath        = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) + SLASH + jrfName+SLASH+serialNo;
		String xmlResultFullPath = exportPath + "/" + "urf" + "/" + jrfName + ".xml";
		String xmlInfoFullFilePath = exportPath + "/" + "urf" + "/" + jrfName+".xmlinfo";

		/* S3에서 URF 파일 다운로드 처리 */
		if(useS3)
		{
			// Same S3 fallback as in sendUrf: the whole urf prefix is copied down only when the
			// local .xml is missing.
			if (!new File(xmlResultFullPath).exists())
			{
				try
				{
					Method method = s3ClientClass.getMethod("doesObjectExist",
							new Class[] {String.class, String.class});

					if(method != null)	
					{
						String objKey = "results/" + resId + SLASH + 
							sessionId.trim() + SLASH + jrfName + SLASH + serialNo + SLASH + "urf" + SLASH;

						Object result = method.invoke(s3Client, new Object[]{bucketName, objKey + 
									jrfName + ".xml"});

						if(result != null)
						{
							boolean exists = new Boolean(result.toString());

							if (exists) 
							{
								File dirFile = new File(exportPath + SLASH + "urf" + SLASH);

								if (!dirFile.exists() && !dirFile.mkdirs()) 
								{
									appendLine(buffer, "> Error : [OUTPUT_PDF] URF DIRECTORY " + 
											"CREATE FAIL.");
								}

								method = s3ClientClass.getMethod("fileDownloadAll",
										new Class[] {String.class, String.class, String.class});

								if(method != null)	
								{
									result = method.invoke(s3Client, new Object[]{bucketName, objKey, 
											exportPath + SLASH + "urf" + SLASH});
								}
							}
							else
							{
								appendLine(buffer, "> Error : [OUTPUT_PDF] S3 URF FILE DOES NOT EXIST.");
							}
						}
					}
				}
				catch(Exception e)
				{
					appendLine(buffer, "> Error : [OUTPUT_PDF] S3 FILE DOWNLOAD FAIL - EXCEPTION [" + 
							e.getMessage() + "]");
				}
			}
		}

		// PDF 결과 파일 경로 
		String exportFullPath    = exportPath + "/" + "pdf" + "/" + jrfName+"_"+serialNo+".pdf"; 		

		// PDF 결과 디렉토리 생성
		File exportDir  = new File(exportPath + "/" + "pdf" + "/");  

		// The PDF is written to the pdf folder as jrfName_EXPORTSEQ.pdf. For example, jrfName
		// sales with EXPORTSEQ 7 gives pdf/sales_7.pdf.
		if(!exportDir.exists())
		{
			boolean isSuccess = exportDir.mkdirs();

			if(!isSuccess)
			{
				if (useLog)
				{
					appendLine(buffer, "> PDF Directory creation fail : " + exportPath + "/" +
							"pdf");
				}
				else
				{
				   System.out.println("PDF Directory creation fail : " + exportPath + "/" + "pdf");
				}   
			}	
		}

		// Stream전송 모드 인 경우 URF 생성이 끝날 때까지 대기
		if(isStreaming)
		{
			RandomAccessFile rAccessFile = null;

			try
			{
				// With no info file this throws and the wait is skipped, so rendering starts from
				// whatever .xml exists.
				rAccessFile = new RandomAccessFile(xmlInfoFullFilePath,
						"r");

				boolean exitCondition = false;

				while(!exitCondition)
				{
					rAccessFile.seek(0);

					int pageNum        = rAccessFile.readInt();
					int urfWriteStatus = rAccessFile.readInt();

					if(urfWriteStatus == 0)
					{
						exitCondition = true;
					}
					else
					{
						Thread.currentThread();
						Thread.sleep(100);
					}
				}
			}
			catch(Exception e)
			{
			}
			finally
			{
				if(rAccessFile != null)
				{
					try
					{
						rAccessFile.close();
						rAccessFile = null;
					}
					catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}

		// 생성된 URF 파일로 PDF를 만든다.
		UbiViewer viewer = new UbiViewer(false, false);

		/* URL 정보 설정 */
		viewer.servletRootURL        = element.getAttributeValue("servletRoot").trim();
		viewer.servletURL1           = "";
		viewer.servletURL2           = "";

		// JRF File Setting.
		viewer.jrfFileDir    = "";
		// The viewer reads the generated .xml instead of a JRF. With jrfFileDir empty, the full
		// path is used as given.
		viewer.setJrfFileName(xmlResultFullPath);
		viewer.arg           = arg;
		viewer.exectype= "TYPE6";
		viewer.setExportParams("PDF", exportFullPath);

		viewer.session               = session;

		viewer.sessionid           = sessionId;

		//보이스아이 true/false설정	
		viewer.isVoiceye             = isVoiceye;

	   // MetaData Server Url
		try
		{
			viewer.metaDataUrl = element.getAttributeValue("metaDataUrl").trim();
		}
		catch(Exception e)
		{
		}


		/* PDF 파일 암호화 클래스 설정 */
		String fileDrmClassName = "";

		try
		{
			// An absent or empty fileDrmClassName becomes an empty string before it is passed to
			// the viewer.
			fileDrmClassName = StringUtils.defaultIfEmpty(element.getAttributeValue("fileDrmClassName"),"");
		}
		catch(Exception e)
		{

		}

		viewer.setFileDrmClassName(fileDrmClassName.trim());

		/*	HTTP 연결 클래스 설정 */
		try
		{
			String checkHttpClassName = StringUtils.defaultIfEmpty(
					element.getAttributeValue("httpConnectionClassName"),"").trim();

			if(!"".equals(checkHttpClassName))
			{
				viewer.setHttpConnectionClassName(checkHttpClassName);	
			}
		}
		catch(Exception e)
		{
		}

		// Windows가 아닌 경우 폰트 경로 설정 
		if(System.getProperty("os.name").indexOf("Win") == -1)
		{
			// On hosts whose os.name lacks Win, fonts come from sun.java2d.fontpath. If that is
			// empty, java.home/lib/fonts is used.
			if(StringUtils.nullToEmpty(System.getProperty("sun.java2d.fontpath")).equals(""))
			{
				viewer.setFontPath(normalizePath(System.getProperty("java.home"))+SLASH+"lib"+
						SLASH+"fonts");
			}
			else
			{
				viewer.setFontPath(normalizePath(System.getProperty("sun.java2d.fontpath")));
			}
		} 

		if(useLog)
		{
			appendLine(buffer, "> Create.");
		}

		ReportRunThread run = new ReportRunThread(this, viewer);

		/* gzip 스트리밍 */
		if(urfType.equals("gzip") && isStreaming)
		{
			// In gzip streaming mode the run thread also gets the .xml and .xmlinfo paths.
			ReportRunThread.setUseGZip(run, true);
			ReportRunThread.setReportPath(run, xmlResultFullPath);
			ReportRunThread.setInfoPath(run, xmlInfoFullFilePath);   
		}

		FileInputStream fileInputStream = null;
		BufferedOutputStream bWrite     = null;
		boolean isTimeOut               = false;

		run.start();

		long startTime = System.currentTimeMillis();

		/* Main thread. */
		try
		{
			while(true)
			{
				// Same timeout rule as processUrf: the elapsed time is checked before each
				// 10-second join.
				if(System.currentTimeMillis() - startTime > connectionTimeout)
				{
					appendLine(buffer, "> Connection Timeout.");

					isTimeOut = true;

					/* 제한 시간 내에 PDF가 생성되지 않으면 쓰레드를 강제로 종료한다. */
					run.interrupt();
					run.stop();

					break;
				}
				else
				{
					run.join(10000);

					if(!run.isAlive())
					{
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(viewer != null)
			{
				viewer = null;
			}

			if(run != null)
			{
				run = null;
			}
		}

		try
		{
			// After a timeout nothing is sent, and the client sees the connection close.
			if(!isTimeOut && socket.isConnected() && !socket.getKeepAlive())
			{					 
				int len = 0;
				byte[] buf  = null;

				if(useLog)
				{
					appendLine(buffer, "> Transfer.");
				}

				/* 파일 길이와 PDF 내용을 전송한다. */
				File pdfFile = new File(exportFullPath);

				// If no PDF was produced, opening it throws before the length is written, so the
				// client gets no bytes.
				long expLen = pdfFile.length();

				fileInputStream = new FileInputStream(exportFullPath);
				bWrite = new BufferedOutputStream(socket.getOutputStream());

				// Big-endian length header. For example, a 70,000-byte file sends 00 01 11 70.
				bWrite.write(intToBytes((int)expLen));

				while((len = fileInputStream.read((buf = new byte[BUFFER_SIZE]), 0, BUFFER_SIZE))
						!= -1)
				{
					bWrite.write(buf, 0, len);
				}

				bWrite.flush();	              
			}	
		}
		catch(SocketException e)
		{
		}
		catch(Exception e)
		{
			if(useLog)
			{
				appendLine(buffer, "> Error : " + e.getMessage());
			}
			else
			{
				e.printStackTrace();
			}
		}
		finally 
		{
			try 
			{
				if (bWrite != null)
				{
					bWrite.close();
					bWrite = null;
				}
			}
			catch (Exception e) 
			{
			}

			if (fileInputStream != null) 
			{
				try 
				{
					fileInputStream.close();
					fileInputStream = null;
				}
				catch (Exception e) 
				{
				}
			}	    	           	         
		}

		if(useLog)
		{
			appendLine(buffer, "> PDF END.");
		}
	}

	/**
	 * Image File Send(Output).
	 */
	private void sendImage(Socket socket, String resId, String sessionId, String resultDir, String jrfDir,
			String jrfFileName, String imageId, String arg, boolean isStreaming, String serialNo,
			String session, boolean useLog, StringBuffer buffer)
	{
		// Sends one image file, named by IMAGEID, from the run's urf folder, downloading the
		// folder from S3 first when the .xml is missing locally. The reply is %IMAGE, a 4-byte
		// big-endian length and the bytes.
		String jrfName = "";

		// 확장자 제거 
		if(jrfFileName.lastIndexOf(",") < 0)
		{
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우
		if(jrfName.lastIndexOf('/') > 0)
		{
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		String exportPath = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) +
			SLASH + jrfName + SLASH + serialNo;
		// IMAGEID is joined onto the urf folder as given; the check below decides whether it is
		// sent.
		String exportFullPath = exportPath + "/" + "urf" + "/" + imageId;

		/* S3에서 Urf 파일 다운로드 */
		if(useS3)
		{
			// The local .xml, not the image, decides whether S3 is consulted.
			File f = new File(exportPath + "/" + "urf" + "/" + jrfName + ".xml");

			if(!f.exists())
			{
				try
				{
					Method method = s3ClientClass.getMethod("doesObjectExist",
							new Class[] {String.class, String.class});

					if(method != null)	
					{
						String objKey = "results/" + resId + SLASH +
							sessionId.trim() + SLASH + jrfName + SLASH + serialNo + SLASH + "urf" + SLASH;

						Object result = method.invoke(s3Client, new Object[]{bucketName, objKey +
									jrfName + ".xml"});

						if(result != null)
						{
							boolean exists = new Boolean(result.toString());

							if (exists) 
							{
								File dirFile = new File(exportPath + SLASH + "urf" + SLASH);

								if (!dirFile.exists() && !dirFile.mkdirs()) 
								{
									appendLine(buffer, "> Error : [OUTPUT_IMAGE] URF DIRECTORY CREATE " +
											"FAIL.");
								}

								method = s3ClientClass.getMethod("fileDownloadAll",
										new Class[] {String.class, String.class, String.class});

								if(method != null)	
								{
									result = method.invoke(s3Client, new Object[]{bucketName, objKey, 
											exportPath + SLASH + "urf" + SLASH});
								}
							}
							else
							{
								appendLine(buffer, "> Error : [OUTPUT_IMAGE] S3 URF FILE DOES NOT EXIST.");
							}
						}
					}
				}
				catch(Exception e)
				{
					appendLine(buffer, "> Error : [OUTPUT_IMAGE] S3 FILE DOWNLOAD FAIL - EXCEPTION [" +
							e.getMessage() + "]");
				}
			}
		}

		FileInputStream fileInputStream = null;
		BufferedOutputStream bWrite     = null;

		try
		{
			int len = 0;
			byte[] buf = null;

			bWrite = new BufferedOutputStream(socket.getOutputStream());

			File fileCheck = null;

			// The file is sent only if it exists and PathUtils.isInsideFolder accepts it against
			// the urf folder. Otherwise nothing is written, and the connection closes empty.
			if((fileCheck = new File(exportFullPath)).exists() && exportFullPath != null &&
					new File(exportFullPath).exists() && PathUtils.isInsideFolder(exportPath + "/" + "urf", exportFullPath))
			{
				long expLen = fileCheck.length();

				// The six-character %IMAGE marker comes before the length, so the client can tell
				// an image from error text.
				bWrite.write("%IMAGE".getBytes());
				bWrite.write(intToBytes((int)expLen));
				fileInputStream = new FileInputStream(exportFullPath);

				while((len = fileInputStream.read(buf = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1)
				{
					bWrite.write(buf, 0, len);
				}

				bWrite.flush();
			}

			fileCheck = null;
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (bWrite != null)
				{
					bWrite.close();
					bWrite = null;
				}
			}
			catch (Exception e) 
			{
			}

			if (fileInputStream != null) 
			{
				try 
				{
					fileInputStream.close();
					fileInputStream = null;
				}
				catch (Exception e) 
				{
				}	          
			}	    	           	         
		}
	}

	/*
	 *  Export 요청 처리 
	 */
	private void processExport(
			Socket socket,
			String resId,
			Element element,
			String sessionId, 
			String urfType,
			String resultDir,
			String jrfDir,
			String jrfFileName,
			String arg,	
			boolean isStreaming,
			String serialNo,
			String reportTitle,
			String sheetName,
			String session,
			String dataSourceUrl,
			boolean useLog,
			String clientType,
			String runtimeReportSrc,
			String datasetInfos,
			StringBuffer buffer,
			int reqType,
			String imageTypeScan,
			int imageScale,
			boolean isExportChartImage,
			boolean excelAdjustPage,                       
			boolean excelExportLineItem,
			boolean isVoiceye,
			boolean isRedbc,
			String pwd,
			String drmDocNumber,
			String drmDocName,
			String drmPageNames,
			String excelPrintPaperSize,
			int excelPrintfitWidth,
			int excelPrintfitHeight,
			boolean excelSheetPerReport,
			boolean excelSheetPerMasterPage,
			boolean excelSheetPerPage,
			boolean excelSkipMasterItem,
			int excelSheetPerPageCount,
			boolean hml_TableProtect,
			String tiffType,
			boolean isTiffPerPage)
	{
		// Produces an export file in the run's export folder and reports its name. The Excel 2
		// format regenerates from the JRF; every other format renders from the .xml of an earlier
		// URF run. The reply is one zero byte, then ^filename#name or an ER0201 text.
		if(useLog)
		{
			appendLine(buffer, "------------------------------------------------------------");
			appendLine(buffer, "> EXPORT START.");
		}

		String jrfName = "";

		if(jrfFileName.lastIndexOf(",") < 0)
		{
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우
		if(jrfName.lastIndexOf('/') > 0)
		{
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		String exportPath = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) +
			SLASH + jrfName + SLASH + serialNo;
		// Upload prefix for the export file. sendExportFile later looks for the file under the
		// matching results/.../export key.
		String s3fileUploadPath = "/results/" + resId + SLASH + sessionId.trim() +
			SLASH + jrfName + SLASH + serialNo + SLASH + "export";

		// stream 방식: URF 생성이 끝날 때까지 대기
		if(isStreaming)
		{
			// Waits for status 0 as the other pollers do, with no time limit. A missing info file
			// skips the wait.
			String xmlInfoPath = exportPath + "/" + "urf" + "/" + jrfName+".xmlinfo";
			RandomAccessFile rAccessFile = null;
			boolean exitCondition        = false;

			try
			{
				rAccessFile = new RandomAccessFile(xmlInfoPath, "r");

				while(!exitCondition)
				{
					rAccessFile.seek(0);

					int pageNum = rAccessFile.readInt();
					int urfWriteStatus = rAccessFile.readInt();

					if(urfWriteStatus == 0 )
					{
						exitCondition = true;
					}
					else
					{
						Thread.currentThread();
						Thread.sleep(100);
					}
				}
			}
			catch(Exception e)
			{
			}
			finally
			{
				if(rAccessFile != null)
				{
					try
					{
						rAccessFile.close();
						rAccessFile = null;
					}
					catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}

		// 결과 파일 디렉토리	
		File exportDir = new File(exportPath + "/" + "export" + "/");

		// Render input for every format except Excel 2; the .xmlinfo path is passed to the viewer
		// alongside it.
		String checkUrfName = exportPath + "/" + "urf" + "/" + jrfName + ".xml";
		String checkInfoName = exportPath + "/" + "urf" + "/" + jrfName + ".xmlinfo";

		/* S3에서 Urf 파일 다운로드 */
		if(useS3)
		{
			File f = new File(checkUrfName);

			if(!f.exists())
			{
				try
				{
					Method method = s3ClientClass.getMethod("doesObjectExist",
							new Class[] {String.class, String.class});

					if(method != null)	
					{
						String objKey = "results/" + resId + SLASH + 
							sessionId.trim() + SLASH + jrfName + SLASH + serialNo + SLASH + "urf" + SLASH;

						Object result = method.invoke(s3Client, new Object[]{bucketName, objKey + jrfName +
									".xml"});

						if(result != null)
						{
							boolean exists = new Boolean(result.toString());

							if (exists) 
							{
								File dirFile = new File(exportPath + SLASH + "urf" + SLASH);

								if (!dirFile.exists() && !dirFile.mkdirs()) 
								{
									appendLine(buffer, "> Error : [OUTPUT_EXPORT_JOB] URF DIRECTORY " + 
											"CREATE FAIL.");
								}

								method = s3ClientClass.getMethod("fileDownloadAll",
										new Class[] {String.class, String.class, String.class});

								if(method != null)	
								{
									result = method.invoke(s3Client, new Object[]{bucketName, objKey, 
											exportPath + SLASH + "urf" + SLASH});
								}
							}
							else
							{
								appendLine(buffer, "> Error : [OUTPUT_EXPORT_JOB] S3 URF FILE DOES NOT " + 
										"EXIST.");
							}
						}
					}
				}
				catch(Exception e)
				{
					appendLine(buffer, "> Error : [OUTPUT_EXPORT_JOB] S3 FILE DOWNLOAD FAIL - EXCEPTION [" +
							e.getMessage() + "]");
				}
			}
		}
		File exportFile      = null;

		String exportFullPath = null;
		String fileName       = jrfName;
		// Default folder type passed to the viewer as htmlType. It changes only for HWP.
		String extString      = "hml";

		/* PDF */
		if(reqType == TYPE_EXPORT_PDF)
		{
			fileName += ".pdf";
		}
		/* EXCEL */
		else if(reqType == TYPE_EXPORT_EXCEL)
		{
			fileName += ".xlsx";
		}
		else if(reqType == TYPE_EXPORT_EXCEL2)
		{
			fileName += ".xlsx";
		}
		/* RTF */
		else if(reqType == TYPE_EXPORT_RTF)
		{
			fileName += ".rtf";
		}
		/* HWP */
		else if(reqType == TYPE_EXPORT_HWP)
		{
			// HWP is produced by the HML branch, with htmlType hwp and a .hwp name. For example,
			// sales becomes export/sales.hwp.
			reqType  = TYPE_EXPORT_HML;
			fileName += ".hwp";
			extString  = "hwp";
		}
		/* HML */
		else if(reqType == TYPE_EXPORT_HML)
		{
			fileName += ".hml";
		}
		else if(reqType == TYPE_EXPORT_PPTX)
		{
			fileName += ".pptx";
		}
		else if(reqType == TYPE_EXPORT_DOCX)
		{
			fileName += ".docx";
		}
		else if(reqType == TYPE_EXPORT_XLS)
		{
			fileName += ".xls";
		}
		else if(reqType == TYPE_EXPORT_IMAGE)
		{
			// The image extension is the requested REQIMAGETYPE, for example sales.png. The name
			// reported to the client later becomes sales.zip.
			fileName += "." + imageTypeScan;
		}

		exportFullPath = exportPath + "/" + "export" + "/" + fileName;

		exportFile = new File(exportFullPath);

		// 기존 결과물 파일 삭제
		if(exportFile.exists())
		{
			// The earlier file with the same name is removed first, so a failed run cannot leave
			// an old result to be reported.
			exportFile.delete();
		}

		// 결과 디렉토리가 없으면 만들어 준다.
		if(!exportDir.exists())
		{
			boolean isSuccess = exportDir.mkdirs();

			if(!isSuccess)
			{
				if (useLog)
				{
					appendLine(buffer, "> Export Directory creation fail : " + exportPath + "/" + "export");
				}
				else
				{
					System.out.println("Export Directory creation fail : " + exportPath + "/" + "export");
				}
			}
		}

		String checkFileDrmClassName = "";

		try
		{
			checkFileDrmClassName = StringUtils.defaultIfEmpty(element.getAttributeValue("fileDrmClassName"),"");
		}
		catch(Exception e)
		{
		}

		String fileDrmClassName = checkFileDrmClassName.trim();

		UbiViewer viewer = new UbiViewer(false, false);

		// 결과 파일 암호 
		viewer.setExportPassword(pwd);

		// Excel 2 builds its own viewer setup from the JRF, like processUrf. Every other format
		// reads the generated .xml.
		if(reqType == TYPE_EXPORT_EXCEL2)
		{
			/* 1. 리소스 설정 - 없으면 true */
			{
				boolean resourceFlag = true;

				try
				{
					resourceFlag = !element.getAttributeValue("resource").equals(
							"false");
				}
				catch(Exception e)
				{
				}

				// Unlike processUrf, only false changes viewer.resource; any other value leaves
				// the viewer default.
				if(!resourceFlag)
				{
					viewer.resource = "fixed";
				}
			}

			/* 2. URL 설정 */
			viewer.fileURL          = element.getAttributeValue("fileUrl").trim();
			// Here fileUrl, servletRoot, ubiserverUrl and dataSource are trimmed, so a resource
			// lacking any of them throws out of processExport. processUrf passes these through
			// untrimmed.
			viewer.servletRootURL   = element.getAttributeValue("servletRoot").trim();
			viewer.servletURL1      = "";
			viewer.servletURL2      = "";

			/* 3. UBISERVER URL */
			viewer.ubiServerURL    = element.getAttributeValue("ubiserverUrl").trim();

			/* 4. JRF 디렉터리 설정 */
			viewer.jrfFileDir       = jrfDir + "/";
			viewer.jrfFileName      = jrfFileName;

			viewer.arg              = arg;

			if(dataSourceUrl != null && !dataSourceUrl.equals("null") &&
					!dataSourceUrl.equals(""))
			{
				viewer.servletURL2  = "";
				viewer.isLocalData  = true;
				viewer.dataSource   = dataSourceUrl;
			}
			else
			{
				viewer.dataSource = element.getAttributeValue("dataSource").trim();
			}

			try
			{
				// MetaData Server Url
				viewer.metaDataUrl = element.getAttributeValue("metaDataUrl").trim();
			}
			catch(Exception e)
			{
			}

			/* local file에서 읽을 지 여부 설정 */
			String checkLocalFile = element.getAttributeValue("isLocalFile");

			if(checkLocalFile != null && checkLocalFile.equalsIgnoreCase("false"))
			{
				viewer.isLocalFile = false;
			}
			else
			{
				viewer.isLocalFile = true;
			}

			/* Script. */
			if(clientType != null && clientType.equals("nexacro"))
			{
				viewer.clientType = "nexacro";

				if(runtimeReportSrc != null && !runtimeReportSrc.equals(""))
				{
					viewer.isRuntimeReport = true;
					viewer.runtimeReportSrc = runtimeReportSrc;
				}        

				viewer.datasetInfos = datasetInfos;
			}

			/* 실행 모드 */
			viewer.exectype = "TYPE6";

			try
			{
				viewer.coldim = element.getAttributeValue("coldim").trim();
				viewer.rowdim = element.getAttributeValue("rowdim").trim();
			}
			catch(Exception e)
			{
			}

			// 엑셀 EXPORT sheetName 지원
			if(!sheetName.equals(""))
			{
				viewer.sheetName = sheetName;
			}

			try
			{
				viewer.adjustpage = excelAdjustPage;
				viewer.excelExportLineItem = excelExportLineItem;
				viewer.isExportChartImage = isExportChartImage;

				// 인쇄 설정
				viewer.excelPrintPaperSize = excelPrintPaperSize;
				viewer.excelPrintfitWidth = excelPrintfitWidth;
				viewer.excelPrintfitHeight = excelPrintfitHeight;
			}
			catch(Exception e)
			{
			}

			if(excelSkipMasterItem)
			{
				// 마스터 아이템 무시 
				viewer.setExportParams("EXCEL_XML_NO_OMIT", exportFullPath);
			}
			else
			{
				// Two mode strings select Excel output: the first skips master items and the
				// second keeps them. Both are passed through unchanged.
				viewer.setExportParams("EXCEL_xml_no", exportFullPath);
			}
		}
		else
		{
			viewer.servletRootURL   = element.getAttributeValue("servletRoot").trim();
			viewer.servletURL1      = "";
			viewer.servletURL2      = "";

			/* 생성된 URF 파일을 입력으로 사용 */
			viewer.jrfFileDir       = "";
			// The rendered .xml stands in for the JRF, as in processPdf.
			viewer.setJrfFileName(checkUrfName);
			viewer.exectype = "TYPE6";

			/* 보고서 매개 변수 설정 */
			viewer.arg = arg;

			try
			{
				// MetaData Server Url
				viewer.metaDataUrl = element.getAttributeValue("metaDataUrl").trim();
			}
			catch(Exception e)
			{
			}

			try
			{
				viewer.excelExportLineItem = excelExportLineItem;
				viewer.isExportChartImage = isExportChartImage;
				viewer.adjustpage = excelAdjustPage;

				viewer.isVoiceye = isVoiceye;

				if(isVoiceye)
				{
					viewer.voiceyeClassName = element.getAttributeValue("voiceyeClassName").trim();
				}

				// 인쇄 및 시트 설정
				viewer.excelPrintPaperSize = excelPrintPaperSize;
				viewer.excelPrintfitWidth = excelPrintfitWidth;
				viewer.excelPrintfitHeight = excelPrintfitHeight;
				viewer.excelSheetPerReport = excelSheetPerReport;
				viewer.excelSheetPerMasterPage = excelSheetPerMasterPage;
				viewer.excelSheetPerPage = excelSheetPerPage;
				viewer.excelSheetPerPageCount = excelSheetPerPageCount;
				viewer.hml_TableProtect = hml_TableProtect;

				// Tells the HML branch whether to write hml or hwp.
				viewer.htmlType = extString;
			}
			catch(Exception e)
			{
			}

			/* 다국어 설정 */
			{
				// When multiLanguageSupport is set, it goes through Boolean parsing; when it is
				// absent or empty, the viewer default stays.
				String multiLanguageSupport = element.getAttributeValue("multiLanguageSupport");

				if(StringUtils.isEmpty(multiLanguageSupport))
				{
				}
				else
				{
					multiLanguageSupport = multiLanguageSupport.trim();

					try
					{
						viewer.setMultiLanguageSupport(new Boolean(multiLanguageSupport).booleanValue());
					}
					catch(Exception e)
					{
					}
				}
			}

			/* PDF. */
			if(reqType == TYPE_EXPORT_PDF)
			{
				/*	DRM */
				viewer.isRedbc = isRedbc;

				if (isRedbc)
				{
					viewer.drmDocNumber = drmDocNumber;
					viewer.drmDocName = drmDocName;
					viewer.drmPageNames = drmPageNames;

					// With ISREDBC on, the copy-protect file name and barcode type come from the
					// Redbc config element and default to empty strings.
					Element redbcElement = configDocument.getRootElement().getChild(REDBC_ELEMENT);

					if (redbcElement != null)
					{
						viewer.drmCopyProtectFileName = 
							StringUtils.defaultIfEmpty(redbcElement.getAttributeValue ("drmCopyProtectFileName"),"");
						viewer.drmBarcodeType = 
							StringUtils.defaultIfEmpty(redbcElement.getAttributeValue ("drmBarcodeType"),"");
					}
				}

				viewer.setExportParams("PDF", exportFullPath);
			}
			/* RTF. */
			else if(reqType == TYPE_EXPORT_RTF)
			{
				viewer.setExportParams("RTF", exportFullPath);
			}
			/* IMAGE. */
			else if(reqType == TYPE_EXPORT_IMAGE)
			{
				if(imageTypeScan.equals("tif"))
				{
					// Only the exact type tif passes TIFFTYPE to the viewer.
					viewer.setExportParams("IMAGE", exportFullPath, tiffType);
				}
				else
				{
					viewer.setExportParams("IMAGE", exportFullPath);
				}

				// IMAGE SCALE 설정 
				viewer.setImageScale(imageScale);

				// Image export is zipped, which is why the reported file name below ends in .zip.
				viewer.isZipExportFile = true;

				if(isTiffPerPage)
				{
					viewer.isTiffPerPage = true;
				}	               
			}
			/* HML. */
			else if(reqType == TYPE_EXPORT_HML)
			{
				viewer.setExportParams("HML", exportFullPath);
			}
			/* PPTX. */
			else if(reqType == TYPE_EXPORT_PPTX)
			{
				viewer.setExportParams("PPTX", exportFullPath);
			}
			/* DOCX. */
			else if(reqType == TYPE_EXPORT_DOCX)
			{
				viewer.setExportParams("DOCX", exportFullPath);	               
			}
			/* EXCEL XML. */
			else if(reqType == TYPE_EXPORT_EXCEL || reqType == TYPE_EXPORT_XLS)
			{
				// 엑셀 EXPORT sheetName 지원
				if(!sheetName.equals(""))
				{
					viewer.sheetName = sheetName;
				}

				// XLS uses the EXCEL mode and Excel 1 uses EXCEL_xml; both can take SHEETNAME.
				if(reqType == TYPE_EXPORT_XLS)
				{
					viewer.setExportParams("EXCEL", exportFullPath);
				}
				else
				{
					viewer.setExportParams("EXCEL_xml", exportFullPath);
				}	               
			}
		}

		// The session id is set only when KEY is non-empty.
		if(sessionId != null && !"".equals(sessionId))
		{
			viewer.sessionid = sessionId;	
		}

		// Windows가 아닌 경우 폰트 경로 설정 
		if(System.getProperty("os.name").indexOf("Win") == -1)
		{
			if(StringUtils.nullToEmpty(System.getProperty("sun.java2d.fontpath")).equals(""))
			{
				viewer.setFontPath(normalizePath(System.getProperty("java.home"))+SLASH+"lib"+
						SLASH+"fonts");
			}
			else
			{
				viewer.setFontPath(normalizePath(System.getProperty("sun.java2d.fontpath")));
			}
		}           

		/* 파일 암호화 클래스 */
		viewer.setFileDrmClassName(fileDrmClassName);

		/*	HTTP 연결 클래스 설정 */
		String checkHttpClassName = "";
		try
		{
			checkHttpClassName = StringUtils.defaultIfEmpty(
					element.getAttributeValue("httpConnectionClassName"),"").trim();

			if(!"".equals(checkHttpClassName))
			{
				viewer.setHttpConnectionClassName(checkHttpClassName);	
			}
		}
		catch(Exception e)
		{
		}

		if(useLog)
		{
			appendLine(buffer, "> Create.");
		}

		/* 보고서 데이터 생성 루틴 */
		String errorMsg = "";

		try
		{
		   // The viewer gets the socket stream as well, so it can write to the client during
		   // generation.
		   viewer.socketOutput         = socket.getOutputStream();

			// 작업 시작을 알리는 1바이트 헤더
			boolean headerSent = false;

			if(!headerSent)
			{
				// One zero byte tells the client that work has started, before generation, which
				// may be long.
				socket.getOutputStream().write(new byte[1]);
				socket.getOutputStream().flush();
				headerSent  = true;
			}

			// For the Excel formats except Excel 2, gzip streaming reads the compressed run
			// through RetrieveGZipUrf. All other Excel cases go through loadReport.
			if(reqType == TYPE_EXPORT_EXCEL2 || reqType == TYPE_EXPORT_EXCEL || reqType == TYPE_EXPORT_XLS)
			{
				// Gzip
				if((reqType != TYPE_EXPORT_EXCEL2) && (urfType.equals("gzip")) && isStreaming)
				{
					viewer.RetrieveGZipUrf(checkUrfName, checkInfoName, true);
				}
				else
				{
					viewer.loadReport();
				}
			}
			else
			{
				// Every non-Excel format renders through startReportLoad with the .xml, the
				// .xmlinfo, the streaming flag and the URF type.
				viewer.startReportLoad(checkUrfName, checkInfoName, isStreaming, urfType);
			}

			errorMsg = viewer.getLastError();
		}
		catch(Exception e)
		{
			errorMsg   = e.getMessage();
		}

		// An empty error text counts as success: the file is uploaded if S3 is on, then the name
		// is sent.
		if("".equals(errorMsg))
		{
			// 결과물 S3 업로드 
			if(useS3)
			{
				try
				{
					Method method = s3ClientClass.getMethod("fileUpload",
							new Class[] {String.class, String.class, File.class});

					if(method != null)	
					{
						// Upload failures are only logged, and the client is still told the file
						// name.
						method.invoke(s3Client, new Object[]{bucketName, s3fileUploadPath, new File(
									exportFullPath)});

						Thread.currentThread();
						Thread.sleep(100);
					}
				}
				catch(Exception e)
				{
					appendLine(buffer, "> Error : [OUTPUT_EXPORT_JOB] S3 EXPORT FILE UPLOAD FAILED. - EXCEPTION [" +
							e.getMessage() + "]");
				}
			}

			try
			{
				// 이미지의 경우 zip.
				if (reqType == TYPE_EXPORT_IMAGE)
				{
					// For image export the client receives jrfName.zip, not the image name used
					// for the export path.
					fileName = jrfName + ".zip";
					socket.getOutputStream().write(("^filename#" + fileName).getBytes("UTF-8"));
				}
				else
				{
					socket.getOutputStream().write(("^filename#" + fileName).getBytes("UTF-8"));
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					if (socket.getOutputStream() != null)
					{
						// Closing the socket output stream closes the socket, and the client
						// treats that as the end of ^filename#.
						socket.getOutputStream().close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// ER0201 follows the zero byte already sent, so the client must skip that byte before
			// reading the error text.
			writeError(socket, "ER0201#" + errorMsg);
		}

		if(useLog)
		{
			appendLine(buffer, "> EXPORT END.");
		}
	}

	private void sendExportFile(Socket socket, String resId, String sessionId, String resultDir,
			String jrfDir, String jrfFileName, String exportFileName, String serialNo, boolean useLog,
			StringBuffer buffer)
	{
		// Returns a finished export file named by EXPORTFILENAME, downloading it from S3 first
		// when it is missing locally. Names outside the export folder are answered as not found.
		if(useLog)
		{
			appendLine(buffer, "------------------------------------------------------------");
			appendLine(buffer, "> EXPORT(File Transfer) START.");
		}

		String jrfName = "";

		// 확장자 제거 
		if(jrfFileName.lastIndexOf(",") < 0)
		{
			jrfName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
		}
		else
		{
			jrfName = jrfFileName.substring(0, jrfFileName.indexOf(",")).substring(0,
					jrfFileName.indexOf("."));
		}

		jrfName = normalizePath(jrfName);

		// JRF 하위 디렉토리 가있을 경우
		if(jrfName.lastIndexOf('/') > 0)
		{
			jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
		}

		String exportPath = normalizePath(resultDir + SLASH + resId + SLASH + sessionId.trim()) +
			SLASH + jrfName + SLASH + serialNo;
		// EXPORTFILENAME is appended as given; isInsideFolder below decides whether it is used.
		String exportFullPath = exportPath + "/" + "export" + "/" + exportFileName;

		File exportFile = null;

		exportFile = new File(exportFullPath);

		// export 폴더 밖을 가리키는 이름(".." 포함)은 파일이 없는 것으로 응답한다.
		boolean isInside = PathUtils.isInsideFolder(exportPath + "/" + "export", exportFullPath);

		// S3 is consulted only for names that pass the folder check and are missing locally.
		if(isInside && !exportFile.exists() && useS3)
		{
			try
			{
				Method method = s3ClientClass.getMethod("doesObjectExist",
						new Class[] {String.class, String.class});

				if(method != null)	
				{
					// Matches the key written by processExport's upload, minus its leading slash;
					// the slash is added back for fileDownload below.
					String objKey = "results/" + resId + SLASH + sessionId.trim() + 
						SLASH + jrfName + SLASH + serialNo + SLASH + "export";

					Object result = method.invoke(s3Client, new Object[]{bucketName, objKey + "/" + 
								exportFileName});

					if(result != null)
					{
						boolean exists = new Boolean(result.toString());

						if (exists) 
						{
							File dirFile = new File(exportPath + SLASH + "export" + SLASH);

							if (!dirFile.exists() && !dirFile.mkdirs()) 
							{
								appendLine(buffer, "> Error : [OUTPUT_FILE] EXPORT DIRECTORY CREATE FAIL.");
							}

							method = s3ClientClass.getMethod("fileDownload",
									new Class[] {String.class, String.class, String.class, String.class});

							if(method != null)	
							{
								// The download goes into the local export folder, so
								// exportFile.exists() below can see it.
								result = method.invoke(s3Client, new Object[]{bucketName, SLASH + objKey, 
										exportFileName, exportPath + SLASH + "export" + SLASH});
							}
						}
						else
						{
							appendLine(buffer, "> Error : [OUTPUT_PDF] S3 URF FILE DOES NOT EXIST.");
						}
					}
				}
			}
			catch(Exception e)
			{
				appendLine(buffer, "> Error : [OUTPUT_FILE] S3 EXPORT FILE DOWNLOAD FAIL - EXCEPTION [" +
						e.getMessage() + "]");
			}
		}

		// Raw file bytes are sent with no header. The client ends the read when the connection
		// closes.
		if(isInside && exportFile.exists())
		{
			FileInputStream fileInputStream = null;
			BufferedOutputStream bWrite     = null;

			try
			{
				if(socket.isConnected() && !socket.getKeepAlive())
				{
					int len = 0;
					byte[] buf = null;

					if(useLog)
					{
						appendLine(buffer, "> Transfer.");
					}

					fileInputStream = new FileInputStream(exportFile);

					bWrite = new BufferedOutputStream(socket.getOutputStream());

					while((len = fileInputStream.read(buf = new byte[BUFFER_SIZE], 0, BUFFER_SIZE))
							!= -1)
					{
						bWrite.write(buf, 0, len);
					}

					bWrite.flush();	              
				}	
			}
			catch(Exception e)
			{
				if(useLog)
				{
					appendLine(buffer, "> Error : " + e.getMessage());
				}
				else
				{
					e.printStackTrace();
				}
			}
			finally
			{
				try
				{
					if(bWrite != null)
					{
						bWrite.close();
						bWrite = null;
					}
				}
				catch(Exception e)
				{
				}

				if(fileInputStream != null)
				{
					try
					{
						fileInputStream.close();
						fileInputStream = null;
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		else
		{
			// Also used for names the folder check rejected, so those look exactly like missing
			// files.
			writeError(socket, "ER0201#File not found(" + exportFileName + ")!");
		}

		if(useLog)
		{
			appendLine(buffer, "> EXPORT(File Transfer) END.");
		}
	}

	/* 파일의 지정 구간을 <Doc> 태그로 감싸 읽는다. */
	private synchronized String readFileRange(String path, long startPosition, long readSize)
	{
		// Reads readSize bytes from startPosition and returns them as UTF-8 text wrapped in Doc
		// tags. synchronized locks only this instance, and each connection has its own clone, so
		// calls from different connections are not serialised.
		long readFileSize            = readSize;
		FileInputStream fis          = null;
		int fileSize                 = 0;
		byte[] buf                   = null;
		ByteArrayOutputStream bOut   = new ByteArrayOutputStream();
		String xmlData               = "";

		try
		{
			fis = new FileInputStream(new File(path));

			fis.skip(startPosition);

			// Only ranges that start after offset 0 get an opening tag. For example, start 0 gives
			// bytes plus a closing tag, while start 5120 gives an opening tag, the bytes and a
			// closing tag.
			if (startPosition != 0) 
			{
				bOut.write("<Doc>".getBytes());
			}

			while((fileSize = fis.read((buf = new byte[BUFFER_SIZE]), 0, (int)Math.min(BUFFER_SIZE,
							 							readFileSize))) > 0)
			{
				bOut.write(buf, 0, fileSize);
				readFileSize = readFileSize - fileSize;

				if(readFileSize == 0)
				{
					break;
				}
			}

			// Every range gets a closing tag, including page 1.
			bOut.write("</Doc>".getBytes());

			// On any error the method returns an empty string, which callers report as ER0202.
			xmlData = bOut.toString("UTF-8");

			bOut.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		return xmlData;
	}

	private synchronized String readFileText(String path)
	{
		// Reads the whole file as UTF-8 and trims it. If opening fails, the result is an empty
		// string.
		StringBuffer fileString = new StringBuffer();
		BufferedReader bReader = null;

		try
		{
			bReader = null;

			int len = 0;
			char [] cBuff;

			// URF 파일은 무조건 "UTF-8"로 읽어 들인다.
			bReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)),
						"UTF-8"));

			while ((len = bReader.read(cBuff = new char[BUFFER_SIZE], 0, BUFFER_SIZE))!= -1 )
			{
				fileString.append(cBuff, 0, len);
			}

			bReader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bReader != null)
			{
				try
				{
					bReader = null;
				}
				catch (Exception e)
				{
				}
			}
		}

		// Trimming removes whitespace around the document, so a file of only whitespace reads as
		// empty and callers send ER0202.
		return fileString.toString().trim();
	}

	/**
	 * String 값이 설정되었는지 확인한다.
	 */
	private boolean isEmptyString(String str)
	{
		// Null, empty and whitespace-only strings count as empty.
		if(str == null)
		{
			return true;
		}

		return str.trim().length() == 0;
	}

	/**
	 * Path의 구분자를 "/"로 고치고 마지막 슬러시는 제거한다.
	 */
	private String normalizePath(String path)
	{
		// Turns backslashes into slashes and strips trailing slashes. For example, C:\data\jrf\
		// becomes C:/data/jrf. Null or blank input is returned unchanged.
		if(!isEmptyString(path))
		{
			/* '\'를 '/'로 교체한다.*/
			path = PathUtils.replace(path, BACKSLASH, SLASH);

			/* '/'가 마지막에 붙어 있으면 제거한다. */
			while(path.lastIndexOf(SLASH) == path.length() - 1)
			{
				path = path.substring(0, path.lastIndexOf(SLASH));
			}
		}

		return path;
	}

	/**
	 * 현재 시간을 반환한다.
	 */
	private String currentTimestamp()
	{
		Date currentTime = null;
		String nowDate   = null;

		try
		{
			currentTime = new Date(System.currentTimeMillis());
			// Two-digit year, month and day with slashes, then 24-hour time with seconds.
			nowDate = (new SimpleDateFormat("yy/MM/dd HH:mm:ss")).format(currentTime);
		}
		catch (Exception e)
		{
			nowDate = "";
		}

		return nowDate;
	}

	public final byte[] intToBytes(int value)
	{
		// Big-endian encoding. For example, 70000 (0x00011170) becomes 00 01 11 70. Negative
		// values keep their two's-complement bytes.
		byte[] retBuf = new byte[4];

		retBuf[0] = (byte)((value >>24) & 0xff);
		retBuf[1] = (byte)((value >>16) & 0xff);
		retBuf[2] = (byte)((value >>8) & 0xff);
		retBuf[3] = (byte)(value & 0xff);

		return retBuf;
	}

	/* 같은 패키지의 다른 클래스에서 사용하는 접근 메소드 */
	static final void appendLog(UbiService service, StringBuffer buffer, String str)
	{
		// Each helper reads the given instance's own fields. A caller holding a clone sees the
		// values copied at clone time, not S3 settings made later on the listening instance.
		service.appendLine(buffer, str);
	}

	static final String timestamp(UbiService service)
	{
		return service.currentTimestamp();
	}

	static final boolean isUseS3(UbiService service)
	{
		// Returns false for an instance cloned before startService finished setting up S3.
		return service.useS3;
	}

	static final Class getS3ClientClass(UbiService service)
	{
		return service.s3ClientClass;
	}

	static final String getBucketName(UbiService service)
	{
		return service.bucketName;
	}

	static final Object getS3Client(UbiService service)
	{
		return service.s3Client;
	}

	static final Element findResource(UbiService service, String resId)
	{
		return service.findResourceElement(resId);
	}

	static final String getServiceDir(UbiService service)
	{
		return service.serviceDir;
	}

	static final String normalize(UbiService service, String path)
	{
		return service.normalizePath(path);
	}

	static final String getLineSeparator(UbiService service)
	{
		return service.lineSeparator;
	}
}
