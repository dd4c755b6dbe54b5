/*
 * Renders an HTML admin console for one servlet request, and does all of it inside the
 * constructor. It copies settings from ServerConfig and the request into fields, picks a page
 * builder by cmd, and prints the assembled page once as UTF-8. Only the login form and the login
 * check run without the session admin flag; every other command needs that flag set to SUCCESS by
 * loginCheck. Logged-in pages are header() output followed by home() or property(), so header
 * opens the document and the builder closes it. Forms post back to the same request URI with cmd,
 * view and modify, which drive the next rendering.
 */
package admin;

import app.license.LicenseReader;
import app.report.config.DataSourceConfig;
import app.report.config.LogInfoConfig;
import app.report3.ServerConfig;

import com.quadebex.common.util.ByteUtils;
import com.quadebex.common.util.PathUtils;
import com.quadebex.common.util.StringUtils;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

/**
 * One instance serves one request. The constructor does all the work, and the other methods only
 * return markup strings built from the fields, so every field must be filled before a page builder
 * runs. Some fields also change while pages are built: home sets isCloud, and property rewrites
 * the data source fields, urfType and connectionTime.
 */
public class AdminPage {
	
	// 0. Variables
	private ServerConfig serverConfig = null;
	/**
	 * Shown and editable only in the Environment panel of the property page; the constructor takes
	 * it from the environment settings.
	 */
	private String  xslPath = null;
	/**
	 * Chooses which option of the useLog select is preselected in the LogInfo panel: False when
	 * false, True when true.
	 */
	private boolean useLog = false;
	/**
	 * Written into the rowSize input of the LogInfo panel; the page script refuses an empty or
	 * negative value before it submits.
	 */
	private int     rowSize = 0;
	/**
	 * Compared with equals against every GMT option in the LogInfo panel, so it must not be null.
	 * A null value throws inside property's try block, which prints the stack trace and returns
	 * the page cut off at that point.
	 */
	private String  timeZone = null;
	private LogInfoConfig logInfo;
	
	/**
	 * Joins directories with file names for the File checks on the home page, and joins imagePath
	 * with image file names in the styles, so the same character serves both file paths and URLs.
	 */
	private final String separator = "/";				// "\\" or "/"
	/**
	 * Appended after each emitted line to keep the HTML source readable. It follows the server
	 * platform, so line endings differ between hosts; browsers accept either form.
	 */
	private final String newline = System.getProperty("line.separator");
	/**
	 * The three file names below are appended to the property, license and log directories. The
	 * home page shows a directory in the error class when its file is absent, and the license file
	 * is also the one handed to LicenseReader.
	 */
	private final String serverXmlName = "ubiserver.xml";
	private final String licenseXmlName = "License.xml";
	private final String serverLogName = "ubiserver.log";

	/**
	 * basePath is shown and checked on the home page. libPath is used only to derive propertyPath
	 * in the constructor.
	 */
	private String  basePath = null;
	private String  propertyPath = null;
	private String  libPath = null;
	/**
	 * Placeholder that the constructor replaces with serverConfig.getVersion() before any page is
	 * built.
	 */
	private String  version = "4,0,0,0";
	/**
	 * Shown as the WAS type on the home page; the constructor fills it from getLicenseName.
	 */
	private String  wasType = null;
	/**
	 * Filled from getLicenseDir. It is shown as the host name on the home page and is passed to
	 * LicenseReader together with the license file.
	 */
	private String  hostName = null;
	/**
	 * Request URI used as the action of every generated form and as the redirect target, so each
	 * posted form comes back to this same endpoint.
	 */
	private String  actionUrl = null;
	/**
	 * The initial value is replaced by the environment osCharset in the constructor. The property
	 * form requires it to be non-empty before saving.
	 */
	private String  osCharset = "KSC5601";
	/**
	 * Selects which option of the info select is preselected in the LogInfo panel.
	 */
	private boolean info = true;
	
	/**
	 * Holds the configured admin password in its encoded form. loginCheck and the Environment
	 * panel both pass it through StringUtils.decode before they use it.
	 */
	private String  adminPassword = null;
	/**
	 * Base URL for every background image in the styles and on the login page. The constructor
	 * fills it from the configured image URI or from baseUrl.
	 */
	private String  imagePath = null;
	/**
	 * The request URL with its last nine characters cut off; it is used only to build the fallback
	 * imagePath.
	 */
	private String  baseUrl = null;
	
	/**
	 * The data source fields below are scratch values. property overwrites them for each data
	 * source in turn while it emits that source's panel, so after the loop they hold the last
	 * source enumerated.
	 */
	private String  connType = "direct";
	private String  dataSourceName = null;
	private String  vendor = null;
	private String  driverClassName = null;
	private String  url = null;
	private String  dataSourceId = null;
	private String  dbPassword = null;
	private String  dbUserName = null;
	private String  dbCharset = null;
	
	/**
	 * Directory that holds the license file. The constructor derives it by cutting the file name
	 * off the configured license path.
	 */
	private String  licensePath = null;
	
	/**
	 * Log settings copied from LogInfoConfig. backupPattern is read either as a date format or as
	 * a size with a two-letter unit, depending on backupStyle.
	 */
	private String  logPath = null;
	private int     backupSize = 0;
	private String  backupPattern = null;
	private String  backupStyle = null;
	
	/**
	 * Defaults for the service panel when there is no service info; when service info exists,
	 * property overwrites both from it. 1800000 ms is 1,800,000 / 60,000 = 30 minutes.
	 */
	private String  urfType ="normal";
	private int     connectionTime = 1800000;
	
	/**
	 * Session of the current request. Its admin attribute gates every command except login and
	 * login.check.
	 */
	private HttpSession session = null;
	/**
	 * Set only by home, and only when the license service type is Cloud; it decides whether the
	 * domain name row is shown.
	 */
	private boolean isCloud = false;
	
	/**
	 * UTF-8 writer around the response stream. It is closed and set to null at the end of the
	 * constructor.
	 */
	PrintWriter writer = null;
	/**
	 * Collects the whole page so that it is printed in a single call. If the dispatch throws
	 * before that call, nothing is written.
	 */
	StringBuffer output = new StringBuffer();
	
	// 1. constructor
	@SneakyThrows
	public AdminPage(ServerConfig serverConfig, String cmd, String view, String modify, HttpServletRequest request, HttpServletResponse response) {
		// The request encoding is set before any parameter is read, so posted fields such as the
		// password are decoded as UTF-8. The content type announces the same charset the writer
		// below encodes with.
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		// Output goes through the raw output stream, where the content-type charset is not
		// applied, so the writer encodes as UTF-8 itself. Text stays buffered until the flush.
		writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8"));
		
		this.serverConfig = serverConfig;
		
		// The log settings, host name, WAS type and version are copied once here. The page
		// builders read only these fields for those values, not ServerConfig.
		useLog = this.serverConfig.getPaths().getLogInfo().getUseLog();
		// hostName comes from getLicenseDir and wasType from getLicenseName. Both are shown as
		// stored on the home page, and hostName is also handed to LicenseReader.
		hostName = this.serverConfig.getLicenseDir();
		wasType = this.serverConfig.getLicenseName();
		version = this.serverConfig.getVersion();
			
		basePath = this.serverConfig.getBasePath();
		libPath = this.serverConfig.getLibPath();
		// Drops the last 13 characters of libPath to get the directory that should hold
		// serverXmlName. A libPath shorter than 13 characters throws here, before the try, so the
		// request fails. Example: a 30-character libPath leaves its first 17 characters.
		propertyPath = libPath.substring(0, libPath.length()-13);
		
		// One LogInfoConfig supplies every log field. The rowSize and backupSize ints and the info
		// boolean fill the LogInfo panel's inputs and selects.
		logInfo = this.serverConfig.getPaths().getLogInfo();
		// logPath is displayed, and it is also joined with serverLogName for the existence check
		// on the home page.
		logPath = this.logInfo.getLogPath();
		timeZone = logInfo.getTimeZone();
		// The shape of backupPattern depends on backupStyle; property splits it into size and unit
		// only for the file style.
		backupPattern = logInfo.getBackupPattern();
		backupStyle = this.logInfo.getBackupStyle();
		info = this.logInfo.getInfo();
		rowSize = this.logInfo.getRowSize();
		backupSize = this.logInfo.getBackupSize();
		// xslPath comes from the environment settings, the same source as the image URI, the admin
		// password, osCharset and the license path read below.
		xslPath = this.serverConfig.getPaths().getEnvironment().getXslPath();
		
		// Cuts the last nine characters off the full request URL to get the base for the fallback
		// image path. Example: a 40-character request URL yields its first 31 characters, and the
		// fixed image subpath is appended to them.
		baseUrl = request.getRequestURL().substring(0, request.getRequestURL().length() - 9);
		// ByteUtils.nvl chooses between the configured admin image URI and the fallback built from
		// baseUrl; the chosen value styles every page and is shown in the Environment panel.
		imagePath = ByteUtils.nvl(this.serverConfig.getPaths().getEnvironment().getAdminImgUri(), baseUrl + "ubi4/image");
		// The password is kept in its encoded form here; only loginCheck and the Environment panel
		// decode it.
		adminPassword = this.serverConfig.getPaths().getEnvironment().getAdmin();
		
		// A null or empty configured password is replaced by a built-in encoded default, so
		// loginCheck and the Environment panel always have a non-empty value to decode.
		if(adminPassword == null || adminPassword.equals("")) {
			adminPassword = "YWRtaW4=";
		}
			
		// osCharset is taken as configured. A null value would be concatenated into the osCharset
		// input as the text null.
		osCharset = this.serverConfig.getPaths().getEnvironment().getOsCharset();
		// The next line cuts 11 characters, the length of licenseXmlName, off the configured
		// license file path. Example: a path ending in conf/License.xml becomes one ending in
		// conf/, and home then appends separator and the name again; java.io.File treats the
		// doubled separator as one. A path shorter than 11 characters throws before the try.
		licensePath = this.serverConfig.getPaths().getEnvironment().getLicensePath();
		licensePath = licensePath.substring(0, licensePath.length()-11); // strip the trailing "License.xml"

		
		// getSession creates a session when none exists, so the gate below can always read the
		// admin attribute and loginCheck can always write it.
		session = request.getSession();
		actionUrl = request.getRequestURI();
		actionUrl = ByteUtils.nullToEmpty(actionUrl);
		
		// Logic
		StringBuffer sb = new StringBuffer();
		
		// Exceptions thrown by the dispatch or by header are swallowed. output is then never
		// printed, and the client receives an empty UTF-8 page once the writer is closed.
		try {	
			// Command names are matched exactly and case-sensitively. A null cmd throws a
			// NullPointerException that the catch below swallows, which gives an empty response.
			if(cmd.equals("login")) {
				output.append(this.login(request, response));
			} 
			else if(cmd.equals("login.check")) {
				// loginCheck must run before any gated command, because it is the only place that
				// sets the session admin attribute.
				output.append(this.loginCheck(request, response, sb));
			}
			else {
				// Only the exact value SUCCESS opens the gated commands. FAIL, any other value, or
				// no attribute at all falls through to the redirect.
				if(((String) session.getAttribute("UBIADMIN")) != null && ((String) session.getAttribute("UBIADMIN")).equals("SUCCESS")) {
					// A logged-in request with a command not listed below appends nothing, so an
					// empty body is printed.
					if(cmd.equals("home")) {
						// header opens html, head and body, and the builders close body and html,
						// so the two calls must stay paired and in this order.
						output.append(this.header(cmd, "", "")).append(this.home(request, response, sb));
					}
					else if(cmd.equals("property")) {
						// A plain property request always opens on the basic (Environment) sub-tab
						// and passes empty tab and modify values, so no saved or deleted alert
						// appears.
						output.append(this.header(cmd, "", "")).append(this.property("basic", request, response, sb));
					}
					else if(cmd.equals("property.save")) {
						// Every modify value other than delete, including an empty one, becomes
						// save, so header emits the saved alert after any property.save post.
						// Example: an empty modify gives save, and delete stays delete. A null
						// modify throws and yields an empty response.
						if(!modify.equals("delete")) modify = "save";
						// view is passed to header as tab, which marks the property tab as
						// current, and to property so the posted sub-tab opens again.
						output.append(this.header(cmd, view, modify)).append(this.property(view, request, response, sb));
					}
				}
				else {
					// Without a valid session, every command other than the two login ones returns
					// only a script that reloads the parent window at the endpoint URI.
					output.append(this.redirect(request, response));					
				}	
			}
			
			// The page is printed once, after it is fully built; flush pushes the buffered UTF-8
			// bytes into the response.
			writer.print(output.toString());
			writer.flush();
			
		} catch (Exception e) {
		}
		
		// Close runs whether or not the dispatch threw. Errors from close are ignored, and the
		// field is cleared in finally.
		if(writer != null) {
			try {
				writer.close();
			} catch(Exception e) {
				
			} finally {
				writer = null;
			}			
		}
		
	}

	/**
	 * Returns a bare script, not a full document, that points parent.window at actionUrl.
	 * actionUrl comes from getRequestURI and so carries no query string, which means the reload
	 * sends no cmd of its own.
	 */
	private String redirect(HttpServletRequest request, HttpServletResponse response) {
		StringBuffer sb = new StringBuffer();
		
		// The script body is wrapped in HTML comment markers; every script block this class emits
		// uses the same wrapper.
		sb.append("<script language='javascript'>").append(newline);
		sb.append("<!--").append(newline);
		sb.append(newline);
		sb.append("   parent.window.location = '" + actionUrl + "';").append(newline);
		sb.append(newline);
		sb.append("//-->").append(newline);
		sb.append("</script>").append(newline);
		
		return sb.toString();
	}
	/**
	 * Standalone login document that header does not wrap. It carries its own styles, a password
	 * input named admin and a hidden cmd of login.check, which are exactly the field and the
	 * command loginCheck expects.
	 */
	private String login(HttpServletRequest request, HttpServletResponse response) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>").append(newline);
		sb.append("<head>").append(newline);
		sb.append("<style type='text/css'>").append(newline);
		sb.append("<!--").append(newline);
		sb.append("   body { margin:0px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .loginbox { background-color:#FFFFFF; border:1px solid #BDBDBD; color:#330000; width:130px; }").append(newline);
		sb.append("   .loginbutton { background-color:#666666; border:1px solid #FFFFFF; color:#FFFFFF; width:50px; height:25px; cursor:hand; }").append(newline);
		sb.append("-->").append(newline);
		sb.append("</style>").append(newline);
		sb.append("<title>UbiAdmin</title>").append(newline);
		sb.append("</head>").append(newline);
		// onload focuses the password field through the form name login and the input name admin,
		// so renaming either one breaks the focus.
		sb.append("<body style='margin:0px' onload='document.login.admin.focus()'>").append(newline);
		sb.append("   <div id='loginDiv' align='center'>").append(newline);
		sb.append("   <table width='100%' height='100%' border='0'>").append(newline);
		sb.append("      <tr>").append(newline);
		sb.append("         <td height='100%' align='center' valign='middle'>").append(newline);
		// Posting to actionUrl brings the password back to this endpoint, where the constructor
		// routes login.check without checking the session.
		sb.append("            <form name='login' method='post' action='" + actionUrl + "'>").append(newline);
		// The table's background is the login image under imagePath, and the fixed table size
		// decides where the input and the button sit on it.
		sb.append("               <table width='420px' height='210px' border='0' background='" + imagePath + separator + "login.png'>").append(newline);
		sb.append("                  <tr height='30'><td colspan='4'>&nbsp;</td></tr>").append(newline);
		sb.append("                  <tr>").append(newline);
		sb.append("                     <td width='100'></td>").append(newline);
		sb.append("                     <td width='130'><input type='password' name='admin' class='loginbox' tabindex='1'></td>").append(newline);
		sb.append("                     <td width='50'><input type='submit' value='LogIn' class='loginbutton' tabindex='2'></td>").append(newline);
		sb.append("                     <td width='100'></td>").append(newline);
		sb.append("                  </tr>").append(newline);
		sb.append("               </table>").append(newline);
		sb.append("               <input type='hidden' name='cmd' value='login.check'>").append(newline);
		sb.append("            </form>").append(newline);
		sb.append("         </td>").append(newline);
		sb.append("      </tr>").append(newline);
		sb.append("   </table>").append(newline);
		sb.append("   </div>").append(newline);
		sb.append("</body>").append(newline);
		sb.append("</html>");
		
		return sb.toString();
	}
	
	/**
	 * Compares the posted admin field with the decoded configured password and stores SUCCESS or
	 * FAIL in the session. It then returns a page that reposts itself at once: to home on success,
	 * or back to login with an alert on failure. Any exception returns whatever markup was built
	 * so far.
	 */
	private String loginCheck(HttpServletRequest request, HttpServletResponse response, StringBuffer sb) {
		StringBuffer str = new StringBuffer();
		
		try {
			String admin = ByteUtils.nullToEmpty(request.getParameter("admin"));
			String pwd = null;
			String adminPasswd = null;
			
			// The decode runs in its own try, so a decoding failure still reaches the comparison
			// and the session update below.
			try {
				pwd = StringUtils.decode(adminPassword);
			} catch (Exception localException) {
			} finally { 
				adminPasswd = ByteUtils.nullToEmpty(pwd);
			}
			// Plain case-sensitive string equality between the decoded configured password and the
			// posted value.
			boolean isPasswd = adminPasswd.equals(admin);
			// The attribute is overwritten on every check. A failed attempt in a session that held
			// SUCCESS leaves it at FAIL, which closes the gated commands again.
			session.setAttribute("UBIADMIN", isPasswd?"SUCCESS":"FAIL");
			
			// The response is a minimal document with a script, a body whose onload runs that
			// script, and a hidden form.
			str.append("<html>").append(newline);
			str.append("<script language='javascript'>").append(newline);
			str.append("<!--").append(newline);
			str.append("   function login() {").append(newline);
			str.append(newline);
			
			// The alert is emitted only for a wrong password; the form below is submitted either
			// way.
			if(!isPasswd) str.append("      alert('Login fail!');").append(newline);
			
			// login() runs from the body onload and submits the hidden form, so the browser posts
			// again at once without any user action.
			str.append("      document.login.submit();").append(newline);
			str.append("   }").append(newline);
			str.append("//-->").append(newline);
			str.append("</script>").append(newline);
			str.append("<body onload='login()'>").append(newline);
			// The follow-up form posts to actionUrl, so the constructor dispatches on the hidden
			// cmd chosen below.
			str.append("<form name='login' method='post' action='" + actionUrl + "'>").append(newline);
			// A fixed marker value in the admin field replaces the typed password in the follow-up
			// post, so the password is not sent a second time.
			str.append("<input type='hidden' name='admin' value='UbiAdmin'/>").append(newline);
			// modify is posted empty, so the home page that follows shows no saved or deleted
			// alert.
			str.append("<input type='hidden' id='modify' name='modify' value=''/>").append(newline);
			// The next command is chosen here: home after a match, which passes the session gate,
			// or login to show the form again.
			str.append("<input type='hidden' name='cmd' value='" + (isPasswd?"home":"login") + "'>").append(newline);
			str.append("</form>").append(newline);
			str.append("</body>").append(newline);
			str.append("</html>");
		} catch (Exception localException1) {
		}
		
		return str.toString();
	}
	
	/**
	 * Builds the shared head and tab bar for logged-in pages. It emits styles that use imagePath,
	 * the client script the property page relies on, an optional saved or deleted alert, the two
	 * top tabs and the hidden move form. It leaves body open for home or property to close. tab is
	 * non-empty only for property.save, and modify is save, delete or empty.
	 */
	private String header(String cmd, String tab, String modify) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>").append(newline);
		sb.append("<head>").append(newline);
		sb.append("<title>UbiAdmin</title>").append(newline);
		sb.append("<style type='text/css'>").append(newline);
		sb.append("<!--").append(newline);
		sb.append("   body { margin:0px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   #tabs { float:left; width:100%; background: #E4E4E4; font-size:93%; line-height:normal; }").append(newline);
		sb.append("   #tabs ul { margin:0px; padding:10px 10px 0 20px; list-style:none; }").append(newline);
		sb.append("   #tabs li { display:inline; margin:0px; padding:0px; }").append(newline);
		// Tab images are loaded from imagePath joined with separator; the hover and current states
		// shift the background position by 42 pixels to show the other half of the image.
		sb.append("   #tabs a { float:left; background:url('" + imagePath + separator + "tableft.gif') no-repeat left top; margin:0px; padding:0px 0px 0px 4px; text-decoration:none; }").append(newline);
		sb.append("   #tabs a span { float:left; display:block; background:url('" + imagePath + separator + "tabright.gif') no-repeat right top; padding:5px 15px 4px 6px; color:#330000; }").append(newline);
		sb.append("   #tabs a span { float:none; }").append(newline);
		sb.append("   #tabs a span { font: normal; color:#FFFFFF; }").append(newline);
		sb.append("   #tabs a:hover span { font-weight: bold; color:#2372BA; }").append(newline);
		sb.append("   #tabs a:hover { background-position:0% -42px; }").append(newline);
		sb.append("   #tabs a:hover span { background-position:100% -42px; }").append(newline);
		sb.append("   #tabs #current a { background-position:0% -42px; }").append(newline);
		sb.append("   #tabs #current a span { background-position:100% -42px; color:#2372BA; font-weight: bold; }").append(newline);
		
		sb.append("   #sub_tabs{ float:left; width:100%; font-size:93%; line-height:normal;}").append(newline);
		sb.append("   #sub_tabs ul{ list-style:none; margin:0px 0px 0px 27px; padding-left:0px;}").append(newline);
		sb.append("   #sub_tabs li{ display:inline; margin:0px; padding: 0px; }").append(newline);
		sb.append("   #sub_tabs a { float:left; margin:0px; padding:0px 0px 0px 3px; text-decoration:none;}").append(newline);
		sb.append("   #sub_tabs a span { float: left; display:block; background:url('" + imagePath + separator + "sub_tab_out.jpg') no-repeat right top; padding-top:7px; width:90px; height: 25px; color: #19355e; text-align: center; cursor:hand;}").append(newline);
		sb.append("   #sub_tabs a span { float:none; }").append(newline);
		sb.append("   #sub_tabs a:hover span { font: normal; color: #FFFFFF;}").append(newline);
		sb.append("   #sub_tabs a:hover { background-position:0% -42px;}").append(newline);
		sb.append("   #sub_tabs a:hover span { background-position:100% -42px; background:url('" + imagePath + separator + "sub_tab_on.jpg') no-repeat right top;}").append(newline);
		sb.append("   #sub_tabs #current a { background-position:0% -42px; }").append(newline);
		sb.append("   #sub_tabs .current a span { background-position:100% -42px; color: #FFFFFF; font-weight: bold; background:url('" + imagePath + separator + "sub_tab_on.jpg') no-repeat right top; cursor:hand;}").append(newline);		
		
		// The table and input classes below are used by the markup from home and property and by
		// the markup addForm builds in the browser, so renaming a class here needs the same change
		// in those places.
		sb.append("   .table0 { margin:0px 0px 0px 30px; padding:0px; width:831px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .table3 { margin:0px 0px 0px 30px; padding:0px; width:650px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .table_db { margin:5px 0px 5px 30px; padding:0px; width: 650px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .table_sv { margin:5px 0px 5px 30px; padding:0px; width: 650px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .table10 { margin:10px 0px 0px 30px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .info { color: #2372BA; list-style-type:none; width: 701px;}").append(newline);
		sb.append("   .info2 { color: #0000FF; list-style-type:none; width: 824px;}").append(newline);		
		sb.append("   .info3 { color: #0000FF; list-style-type:none; width: 286px;}").append(newline);	
		sb.append("   .title { color: #330000; list-style-type:none; background-color: #EAEAEA; width:120px;}").append(newline);
		sb.append("   .title1 { color: #330000; list-style-type:none; background-color: #EAEAEA; width:120px; height:10px;}").append(newline);
		sb.append("   .normal { color: #6E6E6E; font: normal 10px/20px Verdana, Sans-serif; list-style-type:none; }").append(newline);
		sb.append("   .error { color: #FF0000; font: normal 10px/20px Verdana, Sans-serif; list-style-type:none; text-decoration:underline; }").append(newline);
		sb.append("   .content{text-align: left; margin:0px auto; width:200px; height:40px; padding:5px 10px; margin-left: 20px;}").append(newline);
		sb.append("   .input_table { margin:0px 0px 0px 30px; padding:0px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_iframe { border:1 solid #ABADB3; padding:0px 2px 0px 2px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_textarea { border:1 solid #ABADB3; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_text { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_text_readonly { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; background-color: #EAEAEA;}").append(newline);
		sb.append("   .input_text_en { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; ime-mode:disabled;}").append(newline);
		sb.append("   .input_text_number { border:1 solid #ABADB3; height:22px; padding:0px 5px 0px 5px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; ime-mode:disabled; width:50px;}").append(newline);
		sb.append("   .input_select_50 { width:50px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_select_75 { width:80px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_select_100 { width:100px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_select_150 { width:150px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		sb.append("   .input_select_200 { width:200px; padding:0px 3px 0px 3px; font: normal 10px/20px Verdana, Sans-serif; color: #330000; }").append(newline);
		
		// #button positions the single Save link under the Environment and LogInfo panels.
		// #button1 below positions the Add, Del and Save row under the data source and service
		// panels.
		sb.append("   #button  {margin-left: 598px; margin-top: 20px; }").append(newline);
		sb.append("   #button a { float: right; background:url('" + imagePath + separator + "button.jpg') no-repeat right top; padding:0px; margin:1; text-decoration:none; width:52px; height: 22px;}").append(newline);
		sb.append("   #button a span { float: right; display:block; color:#FFFFFF; text-align: center;}").append(newline);
		sb.append("   #button a span { float:none; font: normal 10px/20px Verdana, Sans-serif;}").append(newline);
		sb.append("   #button a:hover span { font: normal; color:#FFFFFF; }").append(newline);
		sb.append("   #button a:hover { background-position:0% -42px; background:url('" + imagePath + separator + "onbutton.jpg') no-repeat right top; font: normal; }").append(newline);
		sb.append("   #button a:hover span { background-position:100% -42px;}").append(newline);
		
		sb.append("   #button1  {margin-left: 505px; margin-top: 20px; }").append(newline);
		sb.append("   #button1 a { float: right; background:url('" + imagePath + separator + "button.jpg') no-repeat right top; padding:0px; margin:1; text-decoration:none; width:52px; height: 22px;}").append(newline);
		sb.append("   #button1 a span { float: right; display:block; color:#FFFFFF; text-align: center;}").append(newline);
		sb.append("   #button1 a span { float:none; font: normal 10px/20px Verdana, Sans-serif;}").append(newline);		
		sb.append("   #button1 a:hover span { font: normal; color:#FFFFFF; }").append(newline);
		sb.append("   #button1 a:hover { background-position:0% -42px; background:url('" + imagePath + separator + "onbutton.jpg') no-repeat right top; font: normal; }").append(newline);
		sb.append("   #button1 a:hover span { background-position:100% -42px;}").append(newline);
		sb.append("-->").append(newline);
		sb.append("</style>").append(newline);
		sb.append("<script src='http://code.jquery.com/jquery-1.10.2.js'></script>").append(newline);
		sb.append("<script language='javascript'>").append(newline);
		sb.append("<!--").append(newline);
		// goMenu switches top tabs by writing cmd into the move form and posting it; the form's
		// empty action posts to the current URL.
		sb.append("function goMenu(cmd) {                                                                  ").append(newline);
		sb.append("	document.move.cmd.value = cmd;                                                       ").append(newline);
		sb.append("	document.move.submit();                                                              ").append(newline);
		sb.append("}                                                                                       ").append(newline);
		// rTrim removes trailing space characters one at a time and checks only ' ', not tabs.
		// Example: 'ab  ' loses its two spaces and becomes 'ab'. On an empty string, charAt(-1)
		// returns an empty string, which ends the loop at once.
		sb.append("function rTrim(str) {                                                                   ").append(newline);
		sb.append("	str = str + '';                                                                      ").append(newline);
		sb.append("	var len = str.length;                                                                ").append(newline);
		sb.append("	for (var i = (len - 1); (str.charAt(i) == ' '); i--) {                               ").append(newline);
		sb.append("		str = str.substring(0, i);                                                       ").append(newline);
		sb.append("	}                                                                                    ").append(newline);
		sb.append("	return str;                                                                          ").append(newline);
		sb.append("}                                                                                       ").append(newline);
		// lTrim drops the first character while it is a space. i is never changed and stays 0, so
		// the test always reads the current first character. Example: '  ab' becomes 'ab'. The str
		// + '' step turns a number into a string before trimming.
		sb.append("function lTrim(str) {                                                                   ").append(newline);
		sb.append("	str = str + '';                                                                      ").append(newline);
		sb.append("	var len = str.length;                                                                ").append(newline);
		sb.append("	for (var i = 0; str.charAt(i) == ' ';) {                                             ").append(newline);
		sb.append("		str = str.substring(1, len);                                                     ").append(newline);
		sb.append("		len = str.length;                                                                ").append(newline);
		sb.append("	}                                                                                    ").append(newline);
		sb.append("	return str;                                                                          ").append(newline);
		sb.append("}                                                                                       ").append(newline);
		// Trim is what checkForm uses, so fields that hold only spaces count as empty.
		sb.append("function Trim(str) {                                                                    ").append(newline);
		sb.append("	return rTrim(lTrim(str));                                                            ").append(newline);
		sb.append("}                                                                                       ").append(newline);
		// Cancels a keypress unless its key code is between 48 and 57, the codes of the digits 0
		// to 9, by using the legacy event.returnValue. It acts on keypresses only.
		sb.append("function onlyNumber() {                                                                 ").append(newline);
		sb.append("	if ((event.keyCode < 48) || (event.keyCode > 57))                                    ").append(newline);
		sb.append("		event.returnValue = false;                                                       ").append(newline);
		sb.append("}                                                                                       ").append(newline);
		sb.append("                                                                                        ").append(newline);
		// changeConnType(cnt) works on the data source panel numbered cnt. Any type other than
		// direct empties vendor, driver, url, username and password and hides their rows, then
		// empties and shows dataSourceName; direct shows those five rows and hides dataSourceName.
		// The ids must match the ones property and addForm emit with the same number suffix.
		sb.append("function changeConnType(cnt) {                                                          ").append(newline);
		sb.append("                                                                                        ").append(newline);
		// Only the direct type shows the direct connection rows; lookup, nonlookup and file all
		// take this first branch.
		sb.append("	if (document.getElementById('connType' + cnt).value != 'direct') {                   ").append(newline);
		sb.append("		document.getElementById('dbVendor' + cnt).value = '';                            ").append(newline);
		sb.append("		document.getElementById('dsVendor' + cnt).style.display = 'none';                ").append(newline);
		sb.append("		document.getElementById('dbDriver' + cnt).value = '';                            ").append(newline);
		sb.append("		document.getElementById('dsDriver' + cnt).style.display = 'none';                ").append(newline);
		sb.append("		document.getElementById('dbUrl' + cnt).value = '';                               ").append(newline);
		sb.append("		document.getElementById('dsUrl' + cnt).style.display = 'none';                   ").append(newline);
		sb.append("		document.getElementById('dbName' + cnt).value = '';                              ").append(newline);
		sb.append("		document.getElementById('dsUserName' + cnt).style.display = 'none';              ").append(newline);
		sb.append("		document.getElementById('dbPw' + cnt).value = '';                                ").append(newline);
		sb.append("		document.getElementById('dsPw' + cnt).style.display = 'none';                    ").append(newline);
		sb.append("		document.getElementById('dataSourceName' + cnt).value = '';                      ").append(newline);
		sb.append("		document.getElementById('dsName' + cnt).style.display = '';                      ").append(newline);
		sb.append("	} else if (document.getElementById('connType' + cnt).value == 'direct') {            ").append(newline);
		sb.append("		document.getElementById('dsVendor' + cnt).style.display = '';                    ").append(newline);
		sb.append("		document.getElementById('dsDriver' + cnt).style.display = '';                    ").append(newline);
		sb.append("		document.getElementById('dsUrl' + cnt).style.display = ''                        ").append(newline);
		sb.append("		document.getElementById('dsUserName' + cnt).style.display = '';                  ").append(newline);
		sb.append("		document.getElementById('dsPw' + cnt).style.display = '';                        ").append(newline);
		sb.append("		document.getElementById('dsName' + cnt).style.display = 'none';                  ").append(newline);
		sb.append("	}                                                                                    ").append(newline);
		sb.append("}                                                                                       ").append(newline);
		sb.append("                                                                                        ").append(newline);
		// toggleLayer2(divID, cnt) opens or closes one numbered panel. For service_info and
		// db_info panels, cnt is the number of panels that came from the server. When the
		// container holds more divs than that, an added unsaved panel exists, and after
		// confirmation the highest-numbered panel is removed. Every panel is then hidden and the
		// target's earlier state inverted. Other ids are toggled alone.
		sb.append("function toggleLayer2(divID, cnt) {                                                     ").append(newline);
		sb.append("	var l = document.getElementById(divID);                                              ").append(newline);
		// 12 and 7 are the lengths of the prefixes service_info and db_info, so the target is
		// classified by its prefix, whatever number follows it.
		sb.append("	if (divID.substring(0, 12) == 'service_info') {                                      ").append(newline);
		sb.append("		var servCnt = 0;                                                                 ").append(newline);
		sb.append("		var topDiv = document.getElementById('ubisvc_info');                             ").append(newline);
		// getElementsByTagName counts every descendant div, so the panel count is right only while
		// each panel is a div with no divs inside it.
		sb.append("		var divList = topDiv.getElementsByTagName('div');                                ").append(newline);
		// cnt arrives from the summary links as a quoted string, and the > comparison coerces it
		// to a number. Example: two saved data sources plus one added form give 3 > '2', so the
		// confirm appears.
		sb.append("		if (divList.length > cnt) {                                                      ").append(newline);
		sb.append("			var con_test = confirm('변경 중인 설정이 초기화 됩니다. 진행하시겠습니까?');                      ").append(newline);
		sb.append("			if (con_test == true) {                                                      ").append(newline);
		sb.append("				var delDiv = document.getElementById('service_info'                      ").append(newline);
		sb.append("						+ divList.length);                                               ").append(newline);
		sb.append("				topDiv.removeChild(delDiv);                                              ").append(newline);
		sb.append("				var dis;                                                                 ").append(newline);
		// The target's state is captured before the loop hides everything; afterwards every panel
		// reads none, and the toggle direction would be lost.
		sb.append("				if (l.style.display == '') {                                             ").append(newline);
		sb.append("					dis = 'ok'                                                           ").append(newline);
		sb.append("				} else if (l.style.display == 'none') {                                  ").append(newline);
		sb.append("					dis = 'none'                                                         ").append(newline);
		sb.append("				}                                                                        ").append(newline);
		sb.append("				for (i = 1; i <= divList.length; i++) {                                  ").append(newline);
		sb.append("					document.getElementById('service_info' + i).style.display = 'none';  ").append(newline);
		sb.append("				}                                                                        ").append(newline);
		sb.append("				if (dis == 'ok') {                                                       ").append(newline);
		sb.append("					document.getElementById(divID).style.display = 'none';               ").append(newline);
		sb.append("				} else if (dis == 'none') {                                              ").append(newline);
		sb.append("					document.getElementById(divID).style.display = '';                   ").append(newline);
		sb.append("				}                                                                        ").append(newline);
		sb.append("			} else {                                                                     ").append(newline);
		sb.append("				return;                                                                  ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		sb.append("		}                                                                                ").append(newline);
		sb.append("                                                                                        ").append(newline);
		sb.append("		else if (divList.length <= cnt) {                                                ").append(newline);
		sb.append("			var dis;                                                                     ").append(newline);
		sb.append("			if (l.style.display == '') {                                                 ").append(newline);
		sb.append("				dis = 'ok'                                                               ").append(newline);
		sb.append("			} else if (l.style.display == 'none') {                                      ").append(newline);
		sb.append("				dis = 'none'                                                             ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		// Without an added panel, panels 1..cnt are hidden before the target's state is inverted,
		// so at most one panel ends up open.
		sb.append("			for (i = 1; i <= cnt; i++) {                                                 ").append(newline);
		sb.append("				document.getElementById('service_info' + i).style.display = 'none';      ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		sb.append("			if (dis == 'ok') {                                                           ").append(newline);
		sb.append("				document.getElementById(divID).style.display = 'none';                   ").append(newline);
		sb.append("			} else if (dis == 'none') {                                                  ").append(newline);
		sb.append("				document.getElementById(divID).style.display = '';                       ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		sb.append("		}                                                                                ").append(newline);
		// db_info panels go through the same steps inside the dts_info container.
		sb.append("	} else if (divID.substring(0, 7) == 'db_info') {                                     ").append(newline);
		sb.append("		var dbsCnt = 0;                                                                  ").append(newline);
		sb.append("                                                                                        ").append(newline);
		sb.append("		var topDiv = document.getElementById('dts_info');                                ").append(newline);
		sb.append("		var divList = topDiv.getElementsByTagName('div');                                ").append(newline);
		sb.append("                                                                                        ").append(newline);
		sb.append("		if (divList.length > cnt) {                                                      ").append(newline);
		sb.append("			var con_test = confirm('변경 중인 설정이 초기화 됩니다. 진행하시겠습니까?');                      ").append(newline);
		sb.append("			if (con_test == true) {                                                      ").append(newline);
		sb.append("				var delDiv = document                                                    ").append(newline);
		sb.append("						.getElementById('db_info' + divList.length);                     ").append(newline);
		sb.append("				topDiv.removeChild(delDiv);                                              ").append(newline);
		sb.append("				var did;                                                                 ").append(newline);
		sb.append("				if (l.style.display == '') {                                             ").append(newline);
		sb.append("					did = 'ok'                                                           ").append(newline);
		sb.append("				} else if (l.style.display == 'none') {                                  ").append(newline);
		sb.append("					did = 'none'                                                         ").append(newline);
		sb.append("				}                                                                        ").append(newline);
		sb.append("				for (i = 1; i <= divList.length; i++) {                                  ").append(newline);
		sb.append("					document.getElementById('db_info' + i).style.display = 'none';       ").append(newline);
		sb.append("				}                                                                        ").append(newline);
		sb.append("				if (did == 'ok') {                                                       ").append(newline);
		sb.append("					document.getElementById(divID).style.display = 'none';               ").append(newline);
		sb.append("				} else if (did == 'none') {                                              ").append(newline);
		sb.append("					document.getElementById(divID).style.display = '';                   ").append(newline);
		sb.append("				}                                                                        ").append(newline);
		sb.append("			} else {                                                                     ").append(newline);
		sb.append("				return;                                                                  ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		sb.append("		}                                                                                ").append(newline);
		sb.append("                                                                                        ").append(newline);
		sb.append("		else if (divList.length <= cnt) {                                                ").append(newline);
		sb.append("			var did;                                                                     ").append(newline);
		sb.append("			if (l.style.display == '') {                                                 ").append(newline);
		sb.append("				did = 'ok'                                                               ").append(newline);
		sb.append("			} else if (l.style.display == 'none') {                                      ").append(newline);
		sb.append("				did = 'none'                                                             ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		sb.append("			for (i = 1; i <= cnt; i++) {                                                 ").append(newline);
		sb.append("				document.getElementById('db_info' + i).style.display = 'none';           ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		sb.append("			if (did == 'ok') {                                                           ").append(newline);
		sb.append("				document.getElementById(divID).style.display = 'none';                   ").append(newline);
		sb.append("			} else if (did == 'none') {                                                  ").append(newline);
		sb.append("				document.getElementById(divID).style.display = '';                       ").append(newline);
		sb.append("			}                                                                            ").append(newline);
		sb.append("		}                                                                                ").append(newline);
		// Plain toggle for any other id; it touches no other element.
		sb.append("	} else {                                                                             ").append(newline);
		sb.append("		if (l.style.display == '')                                                       ").append(newline);
		sb.append("			l.style.display = 'none';                                                    ").append(newline);
		sb.append("		else if (l.style.display == 'none')                                              ").append(newline);
		sb.append("			l.style.display = '';                                                        ").append(newline);
		sb.append("	}                                                                                    ").append(newline);
		sb.append("}                                                                                       ").append(newline);
		// addForm(divID, cnt) appends one blank panel numbered cnt to dts_info or ubisvc_info.
		// With cnt above 1 it hides panels 1..cnt-1 and stops when the container already holds cnt
		// divs, so only one unsaved panel can exist. Example: two data sources pass '3'. The first
		// Add appends db_info3, and a second Add finds three divs and returns.
		sb.append("function addForm(divID, cnt) {                                                                                                                                        ").append(newline);
		sb.append("	var addedFormDiv = document.getElementById(divID);                                                                                                                 ").append(newline);
		sb.append("	var str = '';                                                                                                                                                      ").append(newline);
		sb.append("	if (divID == 'dts_info') {                                                                                                                                         ").append(newline);
		sb.append("		if (cnt > 1) {                                                                                                                                                 ").append(newline);
		sb.append("			for (i = 1; i <= cnt - 1; i++) {                                                                                                                           ").append(newline);
		sb.append("				document.getElementById('db_info' + i).style.display = 'none';                                                                                         ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("			var topDiv = document.getElementById('dts_info');                                                                                                          ").append(newline);
		sb.append("			var divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(newline);
		// Loose == compares the string cnt with the div count numerically, so '3' == 3 holds.
		sb.append("			if (cnt == divList.length) {                                                                                                                               ").append(newline);
		sb.append("				return;                                                                                                                                                ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		// cnt <= 0 is the empty case: the number becomes 1, the notice is hidden and the container
		// made visible before the first panel is appended.
		sb.append("		} else if (cnt <= 0) {                                                                                                                                         ").append(newline);
		sb.append("			cnt = 1;                                                                                                                                                   ").append(newline);
		sb.append("			var topDiv = document.getElementById('dts_info');                                                                                                          ").append(newline);
		sb.append("			var divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(newline);
		sb.append("			document.getElementById('db_alert').style.display = 'none';                                                                                                ").append(newline);
		sb.append("			document.getElementById('dts_info').style.display = '';                                                                                                ").append(newline);
		sb.append("			if (cnt == divList.length) {                                                                                                                               ").append(newline);
		sb.append("				return;                                                                                                                                                ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		// The markup mirrors a server-rendered data source panel with empty values. The ID input's
		// id and name dataSourceID carry no number, because checkForm looks these inputs up by
		// name.
		sb.append("		str += '             <table id=table_db class=table_db >                                                 ';                                                    ").append(newline);
		sb.append("		str += '                <tr>                                                                                                                      ';           ").append(newline);
		sb.append("		str += '                  <td class=title colspan=2></td>                                                                                     ';               ").append(newline);
		sb.append("		str += '                </tr>                                                                                                                     ';           ").append(newline);
		sb.append("		str += '                <tr>                                                                                                                      ';           ").append(newline);
		sb.append("		str += '                  <td class=title colspan=2 style=font-weight:bold;color:#2372BA;text-align:center>DataSource Info</td>         ';                     ").append(newline);
		sb.append("		str += '                </tr>                                                                                                                     ';           ").append(newline);
		sb.append("		str += '                <tr>                                                                                                                      ';           ").append(newline);
		sb.append("		str += '                  <td class=title colspan=2></td>                                                                                     ';               ").append(newline);
		sb.append("		str += '                </tr>                                                                                                                     ';           ").append(newline);
		sb.append("		str += '            <tr>                                                                                                                          ';           ").append(newline);
		sb.append("		str += '               <td class=title><li>ID</li></td>                                                                       ';                               ").append(newline);
		sb.append("		str += '       <td class=info><li><input type=text id=dataSourceID name=dataSourceID class=input_text_en value=></li></td>                    ';               ").append(newline);
		sb.append("		str += '            </tr>                                                                                                                         ';           ").append(newline);
		sb.append("		str += '	            <tr>                                                                                                                         ';        ").append(newline);
		sb.append("		str += '	               <td class=title><li>type</li></td>                                                                                      ';          ").append(newline);
		sb.append("		str += '	               <td class=info>                                                                                                         ';          ").append(newline);
		sb.append("		str += '	                  <li>                                                                                                                   ';        ").append(newline);
		// The type select gets the panel number in its id and in its changeConnType call, and
		// direct is preselected, which ties the select to the rows of this panel.
		sb.append("		str += '	                     <select id=connType' + cnt + ' name=connType class=input_select_100 onchange=changeConnType(' + cnt + ')>     ';              ").append(newline);
		sb.append("		str += '	                        <option value=lookup>lookup</option>                                                                          ';           ").append(newline);
		sb.append("		str += '	                        <option value=nonlookup>nonlookup</option>                                                                    ';           ").append(newline);
		sb.append("		str += '	                        <option value=direct selected>direct</option>                                                       ';                     ").append(newline);
		sb.append("		str += '	                        <option value=file>file</option>                                                                               ';          ").append(newline);
		sb.append("		str += '	                     </select>                                                                                                           ';        ").append(newline);
		sb.append("		str += '	                  </li>                                                                                                                  ';        ").append(newline);
		sb.append("		str += '	               </td>                                                                                                                     ';        ").append(newline);
		sb.append("		str += '	            </tr>                                                                                                                        ';        ").append(newline);
		// The dataSourceName row starts hidden because the select starts on direct, the same
		// layout a server-rendered direct panel has.
		sb.append("		str += '	            <tr id=dsName' + cnt + ' style=display:none>';                                                                                         ").append(newline);
		sb.append("		str += '	               <td class=title><li>dataSourceName</li></td>';                                                                                      ").append(newline);
		sb.append("		str += '	               <td class=info><li><input type=text id=dataSourceName' + cnt + ' name=dataSourceName class=input_text_en value=></li></td>	';                                                                                     ").append(newline);
		sb.append("		str += '              </tr>';                                                                                                                                  ").append(newline);
		sb.append("		str += '	            <tr id=dsVendor' + cnt + ' style=display:>                                                                            ';                                                      ").append(newline);
		sb.append("		str += '	               <td class=title><li>vendor</li></td>                                                                                    ';          ").append(newline);
		sb.append("		str += '	               <td class=info><li><input type=text id=dbVendor' + cnt + ' name=dbVendor class=input_text_en value=></li></td>           ';                                                                                   ").append(newline);
		sb.append("		str += '	            </tr>                                                                                                                        ';        ").append(newline);
		sb.append("		str += '	            <tr id=dsDriver' + cnt + ' style=display:>                                                                                                                         ';         ").append(newline);
		sb.append("		str += '	               <td class=title><li>driverClassName</li></td>                                                                           ';          ").append(newline);
		sb.append("		str += '	               <td class=info><li><input type=text id=dbDriver' + cnt + ' name=dbDriver class=input_text_en size=50 value=></li></td> ';                                                                                     ").append(newline);
		sb.append("		str += '	            </tr>                                                                                                                       ';         ").append(newline);
		sb.append("		str += '	            <tr id=dsUrl' + cnt + ' style=display:>                                                                                                                         ';         ").append(newline);
		sb.append("		str += '	               <td class=title><li>url</li></td>                                                                                       ';          ").append(newline);
		sb.append("		str += '	               <td class=info><li><input type=text id=dbUrl' + cnt + ' name=dbUrl class=input_text_en size=50 value=></li></td>       ';                                                                                  ").append(newline);
		sb.append("		str += '	            </tr>                                                                                                                        ';        ").append(newline);
		sb.append("		str += '	            <tr>                                                                                                                         ';        ").append(newline);
		sb.append("		str += '	               <td class=title><li>charset</li></td>                                                                                   ';          ").append(newline);
		sb.append("		str += '	               <td class=info><li><input type=text id=dbCharset' + cnt + ' name=dbCharset class=input_text_en value=></li></td>                   ';                                                                          ").append(newline);
		sb.append("		str += '	            </tr>                                                                                                                        ';        ").append(newline);
		sb.append("		str += '	            <tr id=dsUserName' + cnt + ' style=display:>                                                                                                                         ';         ").append(newline);
		sb.append("		str += '	               <td class=title><li>username</li></td>                                                                                  ';          ").append(newline);
		sb.append("		str += '	               <td class=info><li><input type=text id=dbName' + cnt + ' name=dbName class=input_text_en value=></li></td>                   ';                                                                             ").append(newline);
		sb.append("		str += '	            </tr>                                                                                                                        ';        ").append(newline);
		sb.append("		str += '	            <tr id=dsPw' + cnt + ' style=display:>                                                                                                                         ';         ").append(newline);
		sb.append("		str += '	               <td class=title><li>password</li></td>                                                                                  ';          ").append(newline);
		sb.append("		str += '	               <td class=info><li><input type=password id=dbPw' + cnt + ' name=dbPw class=input_text_en value=></li></td>               ';                                                                                   ").append(newline);
		sb.append("		str += '	            </tr>                                                                                                                        ';        ").append(newline);
		sb.append("		str += '	         </table>                                                                                                                        ';        ").append(newline);
		// The wrapper div gets the id db_info plus cnt, so toggleLayer2 and delForm can address it
		// by number like the server-rendered panels.
		sb.append("		var addedDiv = document.createElement('div');                                                                                                                  ").append(newline);
		sb.append("		addedDiv.id = 'db_info' + cnt;                                                                                                                                 ").append(newline);
		sb.append("		addedDiv.innerHTML = str;                                                                                                                                      ").append(newline);
		sb.append("		addedFormDiv.appendChild(addedDiv);                                                                                                                            ").append(newline);
		sb.append("                                                                                                                                                                      ").append(newline);
		// The service branch follows the same numbering and single-unsaved-panel rule inside
		// ubisvc_info, and builds only IP and Port inputs.
		sb.append("	} else if (divID == 'ubisvc_info') {                                                                                                                               ").append(newline);
		sb.append("		if (cnt > 1) {                                                                                                                                                 ").append(newline);
		sb.append("			for (i = 1; i <= cnt - 1; i++) {                                                                                                                           ").append(newline);
		sb.append("				document.getElementById('service_info' + i).style.display = 'none';                                                                                    ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("			var topDiv = document.getElementById('ubisvc_info');                                                                                                       ").append(newline);
		sb.append("			var divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(newline);
		sb.append("			if (cnt == divList.length) {                                                                                                                               ").append(newline);
		sb.append("				return;                                                                                                                                                ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("		} else if (cnt <= 0) {                                                                                                                                         ").append(newline);
		sb.append("			cnt = 1;                                                                                                                                                   ").append(newline);
		sb.append("			var topDiv = document.getElementById('ubisvc_info');                                                                                                       ").append(newline);
		sb.append("			var divList = topDiv.getElementsByTagName('div');                                                                                                          ").append(newline);
		sb.append("			document.getElementById('svc_alert').style.display = 'none';                                                                                               ").append(newline);
		sb.append("			if (cnt == divList.length) {                                                                                                                               ").append(newline);
		sb.append("				return;                                                                                                                                                ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		sb.append("		str += '<table class=table_sv >                                                                                                                              ';").append(newline);
		sb.append("		str += '   <tr>                                                                                                                                              ';").append(newline);
		sb.append("		str += '     <td class=title colspan=2></td>                                                                                                                 ';").append(newline);
		sb.append("		str += '   </tr>                                                                                                                                             ';").append(newline);
		sb.append("		str += '   <tr>                                                                                                                                              ';").append(newline);
		sb.append("		str += '     <td class=title colspan=2 style=font-weight:bold;color:#2372BA;text-align:center>UbiService Info</td>                                           ';").append(newline);
		sb.append("		str += '   </tr>                                                                                                                                             ';").append(newline);
		sb.append("		str += '   <tr>                                                                                                                                              ';").append(newline);
		sb.append("		str += '     <td class=title colspan=2></td>                                                                                                                 ';").append(newline);
		sb.append("		str += '   </tr>                                                                                                                                             ';").append(newline);
		sb.append("		str += '   <tr>                                                                                                                                              ';").append(newline);
		sb.append("		str += '      <td class=title><li>IP</li></td>                                                                                                               ';").append(newline);
		// The inputs are named ubiserviceIp and ubiservicePort, the names checkForm walks to
		// require non-empty values; the port input also gets the digit filter.
		sb.append("		str += '      <td class=info><li><input type=text id=ubidaemonIp name=ubiserviceIp class=input_text_en value=></li></td>                                     ';").append(newline);
		sb.append("		str += '   </tr>                                                                                                                                             ';").append(newline);
		sb.append("		str += '   <tr>                                                                                                                                              ';").append(newline);
		sb.append("		str += '      <td class=title><li>Port</li></td>                                                                                                             ';").append(newline);
		sb.append("		str += '      <td class=info><li><input type=text id=ubidaemonPort name=ubiservicePort class=input_text_number onkeypress=onlyNumber() value=></li></td>     ';").append(newline);
		sb.append("		str += '   </tr>                                                                                                                                             ';").append(newline);
		sb.append("		str += ' </table>                                                                                                                                            ';").append(newline);
		sb.append("		var addedDiv = document.createElement('div');                                                                                                                  ").append(newline);
		sb.append("		addedDiv.id = 'service_info' + cnt;                                                                                                                            ").append(newline);
		sb.append("		addedDiv.innerHTML = str;                                                                                                                                      ").append(newline);
		sb.append("		addedFormDiv.appendChild(addedDiv);                                                                                                                            ").append(newline);
		sb.append("	}                                                                                                                                                                  ").append(newline);
		sb.append("}                                                                                                                                                                     ").append(newline);
		// delForm(divID) deletes the open panel. It finds the last visible panel, asks for
		// confirmation, removes that panel and the summary row with the same number, marks modify
		// as delete and calls checkForm to post. It also sets the hidden view so the same sub-tab
		// opens again. With no open panel, openDiv stays undefined, the lookup returns null and it
		// returns silently.
		sb.append("function delForm(divID) {                                                                                                                                             ").append(newline);
		sb.append("	if (divID == 'db_info') {                                                                                                                                          ").append(newline);
		sb.append("		document.getElementById('view').value = 'database';                                                                                                            ").append(newline);
		sb.append("		var openDiv;                                                                                                                                                   ").append(newline);
		sb.append("		var topDiv = document.getElementById('dts_info');                                                                                                              ").append(newline);
		sb.append("		var divList = topDiv.getElementsByTagName('div');                                                                                                              ").append(newline);
		// The loop keeps overwriting openDiv, so when several panels are open the highest number
		// wins.
		sb.append("		for (i = 1; i <= divList.length; i++) {                                                                                                                        ").append(newline);
		sb.append("			if (document.getElementById(divID + i).style.display == '') {                                                                                              ").append(newline);
		sb.append("				openDiv = i;                                                                                                                                           ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		sb.append("		var delDiv = document.getElementById(divID + openDiv);                                                                                                         ").append(newline);
		sb.append("		if (delDiv == null) {                                                                                                                                          ").append(newline);
		sb.append("			return;                                                                                                                                                    ").append(newline);
		sb.append("		} else {                                                                                                                                                       ").append(newline);
		sb.append("			var con_test = confirm('해당 DataSource를 삭제 하시겠습니까?');                                                                                                       ").append(newline);
		sb.append("			if (con_test == true) {                                                                                                                                    ").append(newline);
		sb.append("				topDiv.removeChild(delDiv);                                                                                                                            ").append(newline);
		// A panel added in the browser has no summary row, so nothing is posted for it and the
		// alert is shown instead; if no data source panel is left, the empty-list notice comes
		// back.
		sb.append("				var delTbl = document.getElementById('dbTr_info' + openDiv);                                                                                           ").append(newline);
		sb.append("				if (delTbl == null) {                                                                                                                                  ").append(newline);
		sb.append("					alert('삭제할 DataSource를 선택해주십시요.');                                                                                                                 ").append(newline);
		sb.append("					if(divList.length <= 1){document.getElementById('db_alert').style.display = '';}                                                                  ").append(newline);
		sb.append("				} else {                                                                                                                                               ").append(newline);
		sb.append("					delTbl.parentNode.removeChild(delTbl);                                                                                                             ").append(newline);
		sb.append("					document.getElementById('modify').value = 'delete';                                                                                                ").append(newline);
		sb.append("					checkForm()                                                                                                                                        ").append(newline);
		sb.append("				}                                                                                                                                                      ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		sb.append("	}                                                                                                                                                                  ").append(newline);
		sb.append("	else if (divID == 'service_info') {                                                                                                                                ").append(newline);
		sb.append("		document.getElementById('view').value = 'ubiservice';                                                                                                          ").append(newline);
		sb.append("		var openDiv;                                                                                                                                                   ").append(newline);
		sb.append("		var topDiv = document.getElementById('ubisvc_info');                                                                                                           ").append(newline);
		sb.append("		var divList = topDiv.getElementsByTagName('div');                                                                                                              ").append(newline);
		sb.append("		for (i = 1; i <= divList.length; i++) {                                                                                                                        ").append(newline);
		sb.append("			if (document.getElementById(divID + i).style.display == '') {                                                                                              ").append(newline);
		sb.append("				openDiv = i;                                                                                                                                           ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		sb.append("		var delDiv = document.getElementById(divID + openDiv);                                                                                                         ").append(newline);
		sb.append("		if (delDiv == null) {                                                                                                                                          ").append(newline);
		sb.append("			return;                                                                                                                                                    ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		sb.append("                                                                                                                                                                      ").append(newline);
		// Service panels refuse deletion while only one panel is present, so at least one resource
		// stays on the page.
		sb.append("		else if (divList.length == 1) {                                                                                                                                ").append(newline);
		sb.append("			alert('Default Resource가 1개이상 존재하여야 합니다.');                                                                                                                ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		sb.append("                                                                                                                                                                      ").append(newline);
		sb.append("		else {                                                                                                                                                         ").append(newline);
		sb.append("			var con_test = confirm('해당 Resource Id를 삭제 하시겠습니까?');                                                                                                      ").append(newline);
		sb.append("			if (con_test == true) {                                                                                                                                    ").append(newline);
		sb.append("				topDiv.removeChild(delDiv);                                                                                                                            ").append(newline);
		sb.append("				var delTbs = document.getElementById('serTr_info' + openDiv);                                                                                          ").append(newline);
		sb.append("				if (delTbs == null) {                                                                                                                                  ").append(newline);
		sb.append("					alert('삭제할 Resource Id를 선택해주십시요.');                                                                                                                 ").append(newline);
		sb.append("				} else {                                                                                                                                               ").append(newline);
		sb.append("					delTbs.parentNode.removeChild(delTbs);                                                                                                             ").append(newline);
		sb.append("					document.getElementById('modify').value = 'delete';                                                                                                ").append(newline);
		sb.append("					checkForm()                                                                                                                                        ").append(newline);
		sb.append("				}                                                                                                                                                      ").append(newline);
		sb.append("			}                                                                                                                                                          ").append(newline);
		sb.append("		}                                                                                                                                                              ").append(newline);
		sb.append("	}                                                                                                                                                                  ").append(newline);
		sb.append("}                                                                                                                                                                     ").append(newline);
		
		// The alert sits in the head script, so it runs while the page loads after a property.save
		// post. Example: modify save emits the saved alert, while the empty modify of home and
		// property emits none.
		if(modify.equals("save")) {
			sb.append("alert('저장되었습니다.');").append(newline);
		} else if(modify.equals("delete")) {
			// delete produces the deleted alert; any other value produces neither alert.
			sb.append("alert('삭제되었습니다.');").append(newline);
		}
		
		sb.append("//-->").append(newline);
		sb.append("</script>").append(newline);
		sb.append("</head>").append(newline);
		sb.append("<body style='margin:0'>").append(newline);
		sb.append("   <div id='tabs'>").append(newline);
		sb.append("      <ul>").append(newline);
		// The home tab is wrapped in the current div only when cmd is home, which gives it the
		// highlighted style.
		sb.append("         <li>" + (cmd.equals("home")?"<div id='current'>":"") + "<a href='javascript:goMenu(&quot;home&quot;)'><span>UbiServer Info</span></a>" + (cmd.equals("home")?"</div>":"") + "</li>").append(newline);
		
		// A non-empty tab, which only property.save passes, marks Property Setting as current;
		// otherwise that tab is current only for cmd property.
		if(!tab.equals(null) && !tab.equals("")) {
			sb.append("         <li><div id='current'><a href='javascript:goMenu(&quot;property&quot;)'><span>Property Setting</span></a>" + (cmd.equals("property")?"</div>":"") + "</li>").append(newline);
		}
		else {
			sb.append("         <li>" + (cmd.equals("property")?"<div id='current'>":"") + "<a href='javascript:goMenu(&quot;property&quot;)'><span>Property Setting</span></a>" + (cmd.equals("property")?"</div>":"")+ "</li>").append(newline);
		}
		sb.append("      </ul>").append(newline);
		sb.append("   </div>").append(newline);
		sb.append("   </div>").append(newline);
		
		// The move form carries cmd from goMenu, the fixed admin marker and an empty modify, so
		// switching tabs never triggers the saved or deleted alert.
		sb.append("   <form name='move' method='post' action=''>").append(newline);
		sb.append("<input type='hidden' name='admin' value='UbiAdmin' />").append(newline);
		sb.append("      <input type='hidden' name='cmd'>").append(newline);
		sb.append("      <input type='hidden' id='modify' name='modify' value = ''>").append(newline);		
		sb.append("   </form>").append(newline);
		sb.append(newline);
		
		return sb.toString();
	}
	
	/**
	 * Builds the body of the status page. It reads the license file when present, then lists host,
	 * version, WAS type and the application, property, log and license directories, each in the
	 * error class when it or its expected file is absent. License type, dates and status follow
	 * only when the license file was read. It closes body and html; an exception inside its try
	 * returns the rows built so far.
	 */
	private String home(HttpServletRequest request, HttpServletResponse response, StringBuffer sb) {
		StringBuffer str = new StringBuffer();

		// licensePath is a directory, so the file name is joined to it here.
		File file = new File(licensePath + separator + licenseXmlName);
		LicenseReader rd = null;
		if(file.exists()) {
			// The reader gets the host name and the file, then the request's server name before
			// validate; its public fields are read only after validate.
			rd = new LicenseReader(hostName, file);
			rd.setServerName(request.getServerName());
			rd.validate();
			
			// This runs outside the method's try, so an exception here, such as one from a null
			// serviceType, reaches the constructor's catch and the whole response comes out empty.
			isCloud = rd.serviceType.equals("Cloud");
		}
		try {
			str.append("   <div id='home'>").append(newline);
			str.append("      <div class='content'>").append(newline);
            str.append("      </div>").append(newline);
            str.append(newline);
            
            str.append("      <table class='table10'>").append(newline);
            str.append("         <tr>").append(newline);
            str.append("            <td class='title'><li>Host name</li></td>").append(newline);
            str.append("            <td class='info'><li>" + hostName + "</li></td>").append(newline);
            str.append("         </tr>").append(newline);
            
            // rd is non-null whenever isCloud is true, because isCloud is set only after the
            // reader has been created.
            if(isCloud) {
            	str.append("         <tr>").append(newline);
                str.append("            <td class='title'><li>Domain name</li></td>").append(newline);
                str.append("            <td class='info'><li>" + rd.domainName +  "</li></td>").append(newline);
                str.append("         </tr>").append(newline);
            }
            
            str.append("         <tr>").append(newline);
            str.append("            <td class='title'><li>Version</li></td>").append(newline);
            str.append("            <td class='info'><li>" + version + "</li></td>").append(newline);
            str.append("         </tr>").append(newline);
            str.append("         <tr>").append(newline);
            str.append("            <td class='title'><li>WAS type</li></td>").append(newline);
            str.append("            <td class='normal'><li>" + wasType + "</li></td>").append(newline);
            str.append("         </tr>").append(newline);
            
            str.append("         <tr>").append(newline);
            str.append("            <td class='title'><li>App path</li></td>").append(newline);
			// The class is normal when the path is non-empty and exists on disk, and error
			// otherwise; Unknown. is passed as the text to show for an empty path.
			str.append("            <td class='" + ((!ByteUtils.isEmpty(basePath) && new File(basePath).exists())?"normal":"error") + "'><li>" + ByteUtils.defaultIfEmpty(basePath, "Unknown.") + "</li></td>").append(newline);
			str.append("         </tr>").append(newline);
			
			str.append("         <tr>").append(newline);
			str.append("            <td class='title'><li>Property path</li></td>").append(newline);
			// Checks propertyPath joined with serverXmlName. Example: a non-empty path whose file
			// is absent is shown in the error class followed by the not found note; an empty path
			// gets the error class and no note.
			str.append("            <td class='" + ((!ByteUtils.isEmpty(propertyPath) && new File(propertyPath + separator + serverXmlName).exists())?"normal":"error") + "'><li>" + ByteUtils.defaultIfEmpty(propertyPath, "Unknown.") + ((!ByteUtils.isEmpty(propertyPath) && !new File(propertyPath + separator + serverXmlName).exists())?" (" + serverXmlName + " not found.)":"") + "</li></td>").append(newline);
			str.append("         </tr>").append(newline);
			
			str.append("         <tr>").append(newline);
			str.append("            <td class='title'><li>Log path</li></td>").append(newline);
			// Same rule for logPath, checked with serverLogName.
			str.append("            <td class='" + ((!ByteUtils.isEmpty(logPath) && new File(logPath + separator + serverLogName).exists())?"normal":"error") + "'><li>" + ByteUtils.defaultIfEmpty(logPath, "Unknown.") + ((!ByteUtils.isEmpty(logPath) && !new File(logPath + separator + serverLogName).exists())?" (" + serverLogName + " not found.)":"") + "</li></td>").append(newline);
			str.append("         </tr>").append(newline);

			str.append("         <tr>").append(newline);
			str.append("            <td class='title'><li>License path</li></td>").append(newline);
			// Same rule for licensePath, checked with licenseXmlName, which is the file read at
			// the top of the method.
			str.append("            <td class='" + ((!ByteUtils.isEmpty(licensePath) && new File(licensePath + separator + licenseXmlName).exists())?"normal":"error") + "'><li>" + ByteUtils.defaultIfEmpty(licensePath, "Unknown.") + ((!ByteUtils.isEmpty(licensePath) && !new File(licensePath + separator + licenseXmlName).exists())?" (" + licenseXmlName + " not found.)":"") + "</li></td>").append(newline);
			str.append("         </tr>").append(newline);
			
			// license details are only available when License.xml was read
			if(rd != null && !ByteUtils.isEmpty(licensePath) && new File(licensePath).exists()) {

				// The license rows also require that the license directory itself exists on disk.
				str.append("         <tr>").append(newline);
				str.append("            <td class='title'><li>License type</li></td>").append(newline);
				str.append("            <td class='info'><li>" + ByteUtils.nullToEmpty(rd.licenseType) + "</li></td>").append(newline);
				str.append("         </tr>").append(newline);
				str.append("         <tr>").append(newline);
				str.append("            <td class='title'><li>Issue date</li></td>").append(newline);
				str.append("            <td class='normal'><li>" + ByteUtils.nullToEmpty(rd.issueDate) + "</li></td>").append(newline);
				str.append("         </tr>").append(newline);
				str.append("         <tr>").append(newline);
				str.append("            <td class='title'><li>Expire date</li></td>").append(newline);
				str.append("            <td class='normal'><li>" + PathUtils.replace(ByteUtils.nullToEmpty(rd.expireDate), "~", "") + "</li></td>").append(newline);
				str.append("         </tr>").append(newline);
				// The Status row's closing tag is emitted after this block, so each branch below
				// leaves exactly one row open.
				str.append("         <tr>").append(newline);
				str.append("            <td class='title'><li>Status</li></td>").append(newline);
					
				// Any product name other than the expected literal shows the fixed invalid-license
				// message in the error class, whatever errorMessage holds.
				if(!ByteUtils.nullToEmpty(rd.productName).equals("UbiGateway")) {
					str.append("            <td class='error'><li>" + ((!ByteUtils.nullToEmpty(rd.productName).equals("UbiGateway"))?"ER0106#Invalid license.":(ByteUtils.nullToEmpty(rd.errorMessage).equals("")?"Normal":ByteUtils.nullToEmpty(rd.errorMessage))) + "</li></td>").append(newline);
				}
				
				else {
					// With the expected product, a non-empty errorMessage is shown as the status
					// in the error class.
					if(!ByteUtils.nullToEmpty(rd.errorMessage).equals("")) {
						str.append("            <td class='error'><li>" + ByteUtils.nullToEmpty(rd.errorMessage) + "</li></td>").append(newline);
					}
					
					else {
						// Only a license with the expected product and no error shows Normal and
						// the extra Comment row.
						str.append("            <td class='normal'><li>Normal</li></td>").append(newline);
						str.append("         </tr>").append(newline);
						str.append("         <tr>").append(newline);
						str.append("            <td class='title'><li>Comment</li></td>").append(newline);
						str.append("            <td class='normal'><li>" + ByteUtils.nullToEmpty(rd.comment) + "</li></td>").append(newline);
					}
				}
			}
			// When the license block ran, this closes the Status or Comment row its branch left
			// open.
			str.append("         </tr>").append(newline);
            str.append("      </table>").append(newline);
            str.append(newline);
            str.append("   </div>").append(newline);
            
			// home closes body and html here, pairing with the tags header opened.
			str.append("</body>").append(newline);
			str.append("</html>").append(newline);
		} catch (Exception e) {
		}
		return str.toString();
	}
	
	/**
	 * Builds the property editor. It emits client functions for the sub-tabs, the backup style and
	 * validation, then one form with four panels (Environment, LogInfo, DataSource and service
	 * resources), of which only the one named by view is visible. The form posts cmd property.save
	 * with view and modify back to actionUrl. Any exception prints its stack trace and returns the
	 * markup built so far.
	 */
	private String property(String view, HttpServletRequest request, HttpServletResponse response, StringBuffer sb) {
		StringBuffer str = new StringBuffer();

		try {
			// The sub-tab script is emitted in the body after header's head; it runs only on
			// clicks and checks, by which time the elements it names exist.
			str.append("<script language='javascript'>").append(newline);
	        str.append("<!--").append(newline);
	        // viewInfo(id) clears the current class on all four sub-tabs, hides the panels, shows
	        // the ones belonging to id and writes id into the hidden view input, so the next post
	        // opens this panel again.
	        str.append("   function viewInfo(id) {").append(newline);
	        str.append(newline);
	        str.append("      document.getElementById('basic').className = '';").append(newline);
	        str.append("      document.getElementById('database').className = '';").append(newline);
	        str.append("      document.getElementById('log').className = '';").append(newline);
	        str.append("      document.getElementById('ubiservice').className = '';").append(newline);
	        str.append(newline);
	        str.append("      document.getElementById('basic_info').style.display = 'none';").append(newline);
	        str.append("      document.getElementById('database_info').style.display = 'none';").append(newline);
	        // dts_info is shown and hidden together with database_info, because the data source
	        // panels live in that separate container.
	        str.append("      document.getElementById('dts_info').style.display = 'none';").append(newline);
	        str.append("      document.getElementById('log_info').style.display = 'none';").append(newline);
	        str.append(newline);
	        str.append("      if( id == 'basic' ) {").append(newline);
	        str.append(newline);
	        str.append("         document.getElementById('basic').className = 'current';").append(newline);
	        str.append("         document.getElementById('basic_info').style.display = '';").append(newline);
	        str.append("	      document.getElementById('ubiservice_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('ubisvc_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('database_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('dts_info').style.display = 'none';").append(newline);
	        str.append("         document.getElementById('view').value = 'basic';").append(newline);
	        str.append("      }").append(newline);
	        str.append("      else if( id == 'database' ) {").append(newline);
	        str.append(newline);
	        str.append("         document.getElementById('database').className = 'current';").append(newline);
	        str.append("         document.getElementById('database_info').style.display = '';").append(newline);
	        str.append("         document.getElementById('dts_info').style.display = '';").append(newline);
	        str.append("	      document.getElementById('ubiservice_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('ubisvc_info').style.display = 'none';").append(newline);
	        str.append("         document.getElementById('view').value = 'database';").append(newline);
	        str.append("      }").append(newline);
	        str.append("      else if( id == 'log' ) {").append(newline);
	        str.append(newline);
	        str.append("	      document.getElementById('log').className = 'current';").append(newline);
	        str.append("	      document.getElementById('log_info').style.display = '';").append(newline);
	        str.append("	      document.getElementById('ubiservice_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('ubisvc_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('database_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('dts_info').style.display = 'none';").append(newline);
	        str.append("         document.getElementById('view').value = 'log';").append(newline);
	        str.append("      }").append(newline);
	        str.append("      else if( id == 'ubiservice' ) {").append(newline);
	        str.append(newline);
	        str.append("	      document.getElementById('ubiservice').className = 'current';").append(newline);
	        str.append("	      document.getElementById('ubiservice_info').style.display = '';").append(newline);
	        str.append("	      document.getElementById('ubisvc_info').style.display = '';").append(newline);
	        str.append("	      document.getElementById('database_info').style.display = 'none';").append(newline);
	        str.append("	      document.getElementById('dts_info').style.display = 'none';").append(newline);
	        str.append("         document.getElementById('view').value = 'ubiservice';").append(newline);
	        str.append("      }").append(newline);
	        str.append("   }").append(newline);
	        str.append(newline);
	        // changeBackupStyle shows the date pattern select for the date style and the size and
	        // unit inputs for any other style. It is also run once after the form, so the initial
	        // visibility matches backupStyle.
	        str.append("   function changeBackupStyle() {").append(newline);
	        str.append(newline);
	        str.append("      if( document.getElementById('backupStyle').value == 'date' ) {").append(newline);
	        str.append(newline);
	        str.append("         document.getElementById('backup_pattern_date').style.display = '';").append(newline);
	        str.append("         document.getElementById('backup_pattern_file').style.display = 'none';").append(newline);
	        str.append("      }").append(newline);
	        str.append("      else {").append(newline);
	        str.append(newline);
	        str.append("         document.getElementById('backup_pattern_date').style.display = 'none';").append(newline);
	        str.append("         document.getElementById('backup_pattern_file').style.display = '';").append(newline);
	        str.append("      }").append(newline);
	        str.append("   }").append(newline);
	        str.append(newline);
	        // checkForm validates in a fixed order and stops at the first failure, switching to
	        // the panel that holds the field, alerting and focusing it. The order is: admin
	        // password, osCharset, rowSize, backup pattern size (file style only), backupSize,
	        // connection time, then every data source ID and every service IP and port. When every
	        // check passes, saveForm submits.
	        str.append("   function checkForm() {").append(newline);
	        str.append(newline);
	        str.append("      var flag = 'true';").append(newline);
	        // getElementById matches ids, and only the Environment password input has the id
	        // admin; the move form's hidden admin field has only a name, so it is not what gets
	        // checked here.
	        str.append("      if( Trim(document.getElementById('admin').value) == '' ) {").append(newline);
	        str.append(newline);
	        str.append("		  flag = 'false';").append(newline);
	        str.append("         viewInfo('basic');").append(newline);
	        str.append("         alert('Enter admin password');").append(newline);
	        str.append("         document.getElementById('admin').focus();").append(newline);
	        str.append("      }").append(newline);
	        str.append("      else if( Trim(document.getElementById('osCharset').value) == '' ) {").append(newline);
	        str.append(newline);
	        str.append("		  flag = 'false';").append(newline);
	        str.append("         viewInfo('basic');").append(newline);
	        str.append("         alert('Enter osCharset');").append(newline);
	        str.append("         document.getElementById('osCharset').focus();").append(newline);
	        str.append("      }").append(newline);
	        // rowSize must be present and not negative; parseInt reads its leading digits.
	        str.append("      else if( Trim(document.getElementById('rowSize').value) == '' || parseInt(Trim(document.getElementById('rowSize').value)) < 0 ) {").append(newline);
	        str.append(newline);
	        str.append("		  flag = 'false';").append(newline);
	        str.append("         viewInfo('log');").append(newline);
	        str.append("         alert('Enter rowSize (rowSize >= 0)');").append(newline);
	        str.append("         document.getElementById('rowSize').focus();").append(newline);
	        str.append("         document.getElementById('rowSize').select();").append(newline);
	        str.append("      }").append(newline);
	        // The backup pattern size is checked only for the file style, and it must be greater
	        // than zero.
	        str.append("      else if( document.getElementById('backupStyle').value == 'file' && ( Trim(document.getElementById('backupPatternSize').value) == '' || parseInt(Trim(document.getElementById('backupPatternSize').value)) <= 0 ) ) {").append(newline);
	        str.append(newline);
	        str.append("		  flag = 'false';").append(newline);
	        str.append("         viewInfo('log');").append(newline);
	        str.append("         alert('Enter backupPattern(backupPattern > 0)');").append(newline);
	        str.append("         document.getElementById('backupPatternSize').focus();").append(newline);
	        str.append("         document.getElementById('backupPatternSize').select();").append(newline);
	        str.append("      }").append(newline);
	        // backupSize must be present and not negative, the same rule as rowSize.
	        str.append("      else if( Trim(document.getElementById('backupSize').value) == '' || parseInt(Trim(document.getElementById('backupSize').value)) < 0 ) {").append(newline);
	        str.append(newline);
	        str.append("		  flag = 'false';").append(newline);
	        str.append("         viewInfo('log');").append(newline);
	        str.append("         alert('Enter rowSize (backupSize >= 0)');").append(newline);
	        str.append("         document.getElementById('backupSize').focus();").append(newline);
	        str.append("         document.getElementById('backupSize').select();").append(newline);
	        str.append("      }").append(newline);
	        // An empty connection time is rejected before its length is checked.
	        str.append("      else if( Trim(document.getElementById('connectionTime').value) == '' ) {").append(newline);
	        str.append(newline);
	        str.append("		  flag = 'false';").append(newline);
	        str.append("         viewInfo('ubiservice_info');").append(newline);
	        str.append("         alert('Enter Connection Time');").append(newline);
	        str.append("         document.getElementById('connectionTime').focus();").append(newline);
	        str.append("         document.getElementById('connectionTime').select();").append(newline);
	        str.append("      }").append(newline);
	        // The string '11' is coerced to the number 11, so the trimmed connection time may have
	        // at most 10 characters. Example: 1800000 has 7 characters and passes.
	        str.append("      else if( Trim(document.getElementById('connectionTime').value).length >= '11' ) {").append(newline);
	        str.append(newline);
	        str.append("		  flag = 'false';").append(newline);
	        str.append("         viewInfo('ubiservice');").append(newline);
	        str.append("         alert('11자리 이내로 입력해주십시요.');").append(newline);
	        str.append("         document.getElementById('connectionTime').focus();").append(newline);
	        str.append("         document.getElementById('connectionTime').select();").append(newline);
	        str.append("      }").append(newline);
	        // Dynamic checks: every input named dataSourceID, ubiserviceIp or ubiservicePort must
	        // be non-empty. The first empty one opens its panel, and the function returns without
	        // submitting.
	        str.append("else if(document.getElementsByName('dataSourceID').length > 0 || document.getElementsByName('ubiserviceIp').length > 0 || document.getElementsByName('ubiservicePort').length > 0){").append(newline);
	        str.append("	if(document.getElementsByName('dataSourceID').length > 0){").append(newline);
	        str.append("		for (var i=0; i<document.getElementsByName('dataSourceID').length; i++) { ").append(newline);
	        str.append("			if (document.getElementsByName('dataSourceID')[i].value == ''){           ").append(newline);
	        str.append("				flag = 'false';").append(newline);
	        str.append("				viewInfo('database');").append(newline);
	        str.append("				alert('Enter DataSource ID');").append(newline);
	        // Panels are numbered from 1 while the input list is indexed from 0, hence i + 1. The
	        // panel is toggled only when hidden, so a panel that is already open is not closed.
	        str.append("				if(document.getElementById('db_info' + (i+1)).style.display == 'none'){   ").append(newline);
	        str.append("					toggleLayer2('db_info' + (i+1) , document.getElementsByName('dataSourceID').length); ").append(newline);
	        str.append("				}                                                                         ").append(newline);
	        str.append("				document.getElementsByName('dataSourceID')[i].focus();").append(newline);
	        str.append("				document.getElementsByName('dataSourceID')[i].select();").append(newline);
	        str.append("			return;                                                                         ").append(newline);
	        str.append("			}                                                                         ").append(newline);
	        str.append("		}                                                                         ").append(newline);
	        str.append("	}                                                                         ").append(newline);
	        // Service IPs are checked after all data source IDs, so a blank ID is reported before
	        // a blank IP.
	        str.append("	if(document.getElementsByName('ubiserviceIp').length > 0){").append(newline);
	        str.append("		for (var i=0; i<document.getElementsByName('ubiserviceIp').length; i++) { ").append(newline);
	        str.append("			if (document.getElementsByName('ubiserviceIp')[i].value == ''){           ").append(newline);
	        str.append("				flag = 'false';").append(newline);
	        str.append("				viewInfo('ubiservice');").append(newline);
	        str.append("				alert('Enter UbiService Ip');").append(newline);
	        str.append("				if(document.getElementById('service_info' + (i+1)).style.display == 'none'){   ").append(newline);
	        str.append("					toggleLayer2('ubisvc_info' + (i+1) , document.getElementsByName('ubiserviceIp').length); ").append(newline);
	        str.append("				}                                                                         ").append(newline);
	        str.append("				document.getElementsByName('ubiserviceIp')[i].focus();").append(newline);
	        str.append("				document.getElementsByName('ubiserviceIp')[i].select();").append(newline);
	        str.append("				return;                                                                         ").append(newline);
	        str.append("			}                                                                         ").append(newline);
	        str.append("		}                                                                         ").append(newline);
	        str.append("	}                                                                         ").append(newline);
	        str.append("	if(document.getElementsByName('ubiservicePort').length > 0){").append(newline);
	        str.append("		for (var i=0; i<document.getElementsByName('ubiservicePort').length; i++) { ").append(newline);
	        str.append("			if (document.getElementsByName('ubiservicePort')[i].value == ''){           ").append(newline);
	        str.append("				flag = 'false';").append(newline);
	        str.append("				viewInfo('ubiservice');").append(newline);
	        str.append("				alert('Enter UbiService Port');").append(newline);
	        str.append("				if(document.getElementById('service_info' + (i+1)).style.display == 'none'){   ").append(newline);
	        str.append("					toggleLayer2('ubisvc_info' + (i+1) , document.getElementsByName('ubiservicePort').length); ").append(newline);
	        str.append("				}                                                                         ").append(newline);
	        str.append("				document.getElementsByName('ubiservicePort')[i].focus();").append(newline);
	        str.append("				document.getElementsByName('ubiservicePort')[i].select();").append(newline);
	        str.append("				return;                                                                         ").append(newline);
	        str.append("			}                                                                         ").append(newline);
	        str.append("		}                                                                         ").append(newline);
	        str.append("	}                                                                         ").append(newline);
	        str.append("}").append(newline);
	        str.append("      else {").append(newline);
	        str.append("         saveForm();").append(newline);
	        str.append("      }").append(newline);
	        str.append("      if(flag == 'true'){").append(newline);
	        str.append("         saveForm();").append(newline);
	        str.append("      }").append(newline);
	        str.append("   }").append(newline);
	        // saveForm normalizes the numeric fields with parseInt(Trim(...)) before submitting.
	        // Example: ' 007' becomes '007' and then 7. The pattern size is normalized only for
	        // the file style, the only style that shows it.
	        str.append("   function saveForm() {").append(newline);
	        str.append(newline);
	        str.append("         document.getElementById('rowSize').value = parseInt(Trim(document.getElementById('rowSize').value));").append(newline);
	        str.append("         if( document.getElementById('backupStyle').value == 'file' ) document.getElementById('backupPatternSize').value = parseInt(Trim(document.getElementById('backupPatternSize').value));").append(newline);
	        str.append("         document.getElementById('property_form').submit();").append(newline);
	        str.append("   }").append(newline);
	        str.append("//-->").append(newline);
	        str.append("</script>").append(newline);
	        str.append(newline);
	        // One form wraps every panel, so a save posts the fields of all panels, hidden ones
	        // included, not only the visible one.
	        str.append("            <form id='property_form' name='property_form' method='post' action='" + actionUrl + "' >").append(newline);
	        str.append("   <div id='property'>").append(newline);
	        str.append("      <div class='content'>").append(newline);
	        str.append("      </div>").append(newline);
	        str.append(newline);	        
	        str.append("      <div id='sub_tabs'>").append(newline);
	        str.append("         <ul>").append(newline);
	        
	        // The Environment sub-tab is current unless view names another tab; an empty view
	        // counts as basic. A null view throws here, and the catch returns the markup built up
	        // to this point.
	        if(!view.equals("basic") && !view.equals("") && !view.equals(null)) {
	        	str.append("            <li><div id='basic' class=''><a href='javascript:viewInfo(&quot;basic&quot;)'><span>Environment</span></a></div></li>").append(newline);
	        }
	        else {
		        str.append("            <li><div id='basic' class='current'><a href='javascript:viewInfo(&quot;basic&quot;)'><span>Environment</span></a></div></li>").append(newline);
	        }
	        // Each sub-tab id matches the id that viewInfo sets the current class on.
	        if(view.equals("log")) {
	        	str.append("            <li><div id='log' class='current'><a href='javascript:viewInfo(&quot;log&quot;)'><span>LogInfo</span></a></li>").append(newline);
	        }
	        else {
		        str.append("            <li><div id='log'><a href='javascript:viewInfo(&quot;log&quot;)'><span>LogInfo</span></a></li>").append(newline);
	        }
	        // Only the sub-tab named by view gets the current class from the server; viewInfo
	        // moves it in the browser afterwards.
	        if(view.equals("database")) {
		        str.append("            <li><div id='database' class='current'><a href='javascript:viewInfo(&quot;database&quot;)'><span>DataSource</span></a></li>").append(newline);
	        }
	        else {
		        str.append("            <li><div id='database'><a href='javascript:viewInfo(&quot;database&quot;)'><span>DataSource</span></a></li>").append(newline);
	        }
	        if(view.equals("ubiservice")) {
		        str.append("            <li><div id='ubiservice' class='current'><a href='javascript:viewInfo(&quot;ubiservice&quot;)'><span>UbiService</span></a></li>").append(newline);
	        }
	        else {
		        str.append("            <li><div id='ubiservice'><a href='javascript:viewInfo(&quot;ubiservice&quot;)'><span>UbiService</span></a></li>").append(newline);
	        }
	                
	        str.append("         </ul>").append(newline);
	        str.append("      </div>").append(newline);
	        str.append(newline);
	        
	        // The same test decides whether the Environment panel is visible. An empty view is
	        // rewritten to basic here, so the hidden view input posts basic.
	        if(!view.equals("basic") && !view.equals("") && !view.equals(null)) {
		        str.append("      <div id='basic_info' style='display:none'>").append(newline);
	        }
	        else {
		        view = "basic";
		        str.append("      <div id='basic_info'>").append(newline);
	        }
	        
		    str.append("         <table class='table0' >").append(newline);
		    str.append("            <tr>").append(newline);
		    str.append("               <td class='title'><li>licensePath</li></td>").append(newline);
		    // Shows the license directory rather than the file path, because the constructor cut
		    // the file name off.
		    str.append("               <td class='info'><li><input type='text' id='licensePath' name='licensePath' class='input_text' style='width:500px;' value='" + licensePath + "'></li></td>").append(newline);
		    str.append("            </tr>").append(newline);
		    str.append("            <tr>").append(newline);
		    str.append("               <td class='title'><li>admin</li></td>").append(newline);
		    // The admin input is prefilled with the decoded password, and checkForm rejects the
		    // save if it is emptied. A decode exception ends rendering through the method's catch.
		    str.append("               <td class='info'><li><input type='password' id='admin' name='admin' class='input_text_en' value='" + StringUtils.decode(adminPassword) + "'></li></td>").append(newline);
		    str.append("            </tr>").append(newline);
		    str.append("            <tr>").append(newline);
		    str.append("               <td class='title'><li>adminImgUri</li></td>").append(newline);
		    // Shows the effective image path, which is either the configured URI or the fallback
		    // built from the request URL.
		    str.append("               <td class='info'><li><input type='text' id='adminImgUri' name='adminImgUri' class='input_text' style='width:500px;' value='" + imagePath + "'></li></td>").append(newline);
		    str.append("            </tr>").append(newline);
		    str.append("            <tr>").append(newline);
		    str.append("               <td class='title'><li>xslPath</li></td>").append(newline);
		    str.append("               <td class='info'><li><input type='text' id='xslPath' name='xslPath' class='input_text' style='width:500px;' value='" + xslPath + "'></li></td>").append(newline);
		    str.append("            </tr>").append(newline);
		    str.append("            <tr>").append(newline);
		    str.append("               <td class='title'><li>osCharset</li></td>").append(newline);
		    str.append("               <td class='info'><li><input type='text' id='osCharset' name='osCharset' class='input_text_en' value='" + osCharset + "'></li></td>").append(newline);
		    str.append("            </tr>").append(newline);
		    str.append("         </table>").append(newline);
		    // Each single Save link calls checkForm, which validates every panel, not only the one
		    // it sits under.
		    str.append("      <table id='button'>").append(newline);
		    str.append("         <tr>").append(newline);
		    str.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(newline);
		    str.append("         </tr>").append(newline);
		    str.append("      </table>").append(newline);
		    str.append("      </div>").append(newline);
		    str.append(newline);
		    
		    // Data source panels are emitted only when resources exist and hold at least one data
		    // source; otherwise the notice panel and an empty dts_info are emitted.
		    if((serverConfig).getPaths().getResources() != null && !serverConfig.getPaths().getResources().getDataSources().isEmpty()) {
		    	
			    // The Hashtable is enumerated twice, once for the summary rows and once for the
			    // panels. Both passes walk the same unmodified table in the same order, so row n
			    // and panel db_info n describe the same data source. That order is the table's
			    // own, not sorted.
			    Hashtable dataSourceConfigs = serverConfig.getPaths().getResources().getDataSources();
				// dbCnt, the number of server-rendered panels, is the count toggleLayer2 compares
				// against to detect an added unsaved panel.
				int dbCnt = serverConfig.getPaths().getResources().getDataSources().size();
				Enumeration dbs = dataSourceConfigs.keys();
				
				// Both containers start visible only when the posted view is database.
				if(view.equals("database")) {
					view = "database";
		    	    str.append("      <div id='database_info' >").append(newline);
		    	    str.append("      <div id='dts_info'>").append(newline);
				}
		        else {
				    str.append("      <div id='database_info' style='display:none'>").append(newline);    	   
				    str.append("      <div id='dts_info' style='display:none'>").append(newline);
		        }
		        // The summary table lists one clickable row per data source above the hidden
		        // detail panels.
		        str.append("         <table class='table0'>").append(newline);
		        
		        // svCnt numbers the summary rows dbTr_info1..n to match the panels db_info1..n;
		        // delForm relies on this to remove both with the same number.
		        int svCnt = 1;
				while(dbs.hasMoreElements()) {
					String key = (String) dbs.nextElement();
					// The row label comes from the config's getKey, looked up through the
					// Hashtable key.
					dataSourceId = serverConfig.getPaths().getResources().getDataSource(key).getKey();

			        str.append("        <tr id='dbTr_info" + svCnt + "'>                                            ").append(newline);
			        str.append("           <td class='title'><li>DataSource " + svCnt + ")</li></td>").append(newline);
			        // dbCnt is quoted, so toggleLayer2 receives it as a string and coerces it when
			        // it compares.
			        str.append("           <td class='normal'><a href='javascript:toggleLayer2(&quot;db_info" + svCnt + "&quot;, &quot;" + dbCnt + "&quot;)'><li>" + dataSourceId + "</li></td>    ").append(newline);
			        str.append("        </tr>                                           ").append(newline);
			        svCnt++;
				}		        
		        str.append("     </table>").append(newline);
		        
				// The second pass builds one hidden detail panel per data source, copying that
				// source's values into the instance fields first.
				Enumeration dbe = dataSourceConfigs.keys();
				int cnt = 1;
		        // addCnt ends as n + 1 for n data sources, the number Add gives the next panel.
		        // Example: two data sources leave cnt at 3, so Add passes 3.
		        int addCnt = 0;
		        while(dbe.hasMoreElements()) {
		        	String key2 = (String) dbe.nextElement();
					DataSourceConfig configDataSource = serverConfig.getPaths().getResources().getDataSource(key2);

					// connType is compared with equals below, so a data source whose type is null
					// stops rendering through the method's catch.
					connType = configDataSource.getType();
					vendor = configDataSource.getVendor();
					driverClassName = configDataSource.getDriverClassName();
					url = configDataSource.getUrl();
					dbCharset = configDataSource.getCharset();
					dataSourceId = configDataSource.getKey();
					dbUserName = configDataSource.getUsername();
					dbPassword = configDataSource.getPassword();
					dataSourceName = configDataSource.getDataSourceName();

					// Panels start hidden and are opened from their summary row through
					// toggleLayer2.
					str.append("     <div id='db_info" + cnt + "' style='display:none'>").append(newline);
					str.append("         <table id='table_db' class='table_db'>").append(newline);
					str.append("            <tr>                     ").append(newline);
			        str.append("              <td class='title' colspan='2'></td>").append(newline);
			        str.append("            </tr>                    ").append(newline);
			        str.append("            <tr>                    ").append(newline);
			        str.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>DataSource Info</td>").append(newline);
			        str.append("            </tr>                    ").append(newline);
			        str.append("            <tr>                     ").append(newline);
			        str.append("              <td class='title' colspan='2'></td>").append(newline);
			        str.append("            </tr>                    ").append(newline);
			        str.append("        <tr>                                            ").append(newline);
			        str.append("           <td class='title'><li>ID</li></td>").append(newline);
			        // All ID inputs share the id and name dataSourceID; checkForm reads them by
			        // name, in document order.
			        str.append("           <td class='info'><li><input type='text' id='dataSourceID' name='dataSourceID' class='input_text_en' value='" + dataSourceId + "'></li></td>").append(newline);
			        str.append("        </tr>                                           ").append(newline);
					str.append("            <tr>").append(newline);
					str.append("               <td class='title'><li>type</li></td>").append(newline);
					str.append("               <td class='info'>").append(newline);
					str.append("                  <li>").append(newline);
					// The select's id and its changeConnType call both carry cnt, which ties the
					// select to the rows with the same suffix below.
					str.append("                     <select id='connType" + cnt + "' name='connType' class='input_select_100' onchange='changeConnType(" + cnt + ")'>").append(newline);
					str.append("                        <option value='lookup'" + (connType.equals("lookup")?" selected":"") + ">lookup</option>").append(newline);
					str.append("                        <option value='nonlookup'" + (connType.equals("nonlookup")?" selected":"") + ">nonlookup</option>").append(newline);
					str.append("                        <option value='direct'" + (connType.equals("direct")?" selected":"") + ">direct</option>").append(newline);					
					str.append("                        <option value='file'" + (connType.equals("file")?" selected":"") + ">file</option>").append(newline);					
					str.append("                     </select>").append(newline);
					str.append("                  </li>").append(newline);
					str.append("               </td>").append(newline);
					str.append("            </tr>").append(newline);
					
					// For direct, the dataSourceName row is hidden and the vendor, driver, url,
					// username and password rows are shown; every other type gets the reverse.
					// This is the same rule changeConnType applies when the user changes the type.
					if(connType.equals("direct")) {
			    		str.append("            <tr id='dsName" + cnt + "' style='display:none'>").append(newline);
			    	}
			    	else if(!connType.equals("direct")) {
			    		str.append("            <tr id='dsName" + cnt + "' style='display:'>").append(newline);
			    	}
					str.append("               <td class='title'><li>dataSourceName</li></td>").append(newline);
			        str.append("               <td class='info'><li><input type='text' id='dataSourceName" + cnt + "' name='dataSourceName' class='input_text_en' value='" + dataSourceName + "'></li></td>").append(newline);
			        str.append("            </tr>").append(newline);
			        
			    	if(connType.equals("direct")) {
			    		str.append("            <tr id='dsVendor" + cnt + "' style='display:'>").append(newline);
			    	}
			    	else if(!connType.equals("direct")) {
			    		str.append("            <tr id='dsVendor" + cnt + "' style='display:none'>").append(newline);
			    	}
			        str.append("               <td class='title'><li>vendor</li></td>").append(newline);
					str.append("               <td class='info'><li><input type='text' id='dbVendor" + cnt + "' name='dbVendor' class='input_text_en' value='" + vendor + "'></li></td>").append(newline);
			        str.append("            </tr>").append(newline);
					
			    	if(connType.equals("direct")) {
			    		str.append("            <tr id='dsDriver" + cnt + "' style='display:'>").append(newline);
			    	}
			    	else if(!connType.equals("direct")) {
			    		str.append("            <tr id='dsDriver" + cnt + "' style='display:none'>").append(newline);
			    	}
			        str.append("               <td class='title'><li>driverClassName</li></td>").append(newline);
					str.append("               <td class='info'><li><input type='text' id='dbDriver" + cnt + "' name='dbDriver' class='input_text_en' value='" + driverClassName + "' size='50'></li></td>").append(newline);
			        str.append("            </tr>").append(newline);
			        
			    	if(connType.equals("direct")) {
			    		str.append("            <tr id='dsUrl" + cnt + "' style='display:'>").append(newline);
			    	}
			    	else if(!connType.equals("direct")) {
			    		str.append("            <tr id='dsUrl" + cnt + "' style='display:none'>").append(newline);
			    	}
			        str.append("               <td class='title'><li>url</li></td>").append(newline);
					str.append("               <td class='info'><li><input type='text' id='dbUrl" + cnt + "' name='dbUrl' class='input_text_en' value='" + url + "' size='50'></li></td>").append(newline);
			        str.append("            </tr>").append(newline);
					str.append("            <tr>").append(newline);
					str.append("               <td class='title'><li>charset</li></td>").append(newline);
					// Charset is shown for every type, both here and in changeConnType, which
					// never hides it.
					str.append("               <td class='info'><li><input type='text' id='dbCharset" + cnt + "' name='dbCharset' class='input_text_en' value='" + dbCharset + "'></li></td>").append(newline);
					str.append("            </tr>").append(newline);
					
			    	if(connType.equals("direct")) {
			    		str.append("            <tr id='dsUserName" + cnt + "' style='display:'>").append(newline);
			    	}
			    	else if(!connType.equals("direct")) {
			    		str.append("            <tr id='dsUserName" + cnt + "' style='display:none'>").append(newline);
			    	}
			        str.append("               <td class='title'><li>username</li></td>").append(newline);
					str.append("               <td class='info'><li><input type='text' id='dbName" + cnt + "' name='dbName' class='input_text_en' value='" + dbUserName + "'></li></td>").append(newline);
			        str.append("            </tr>").append(newline);
			        
			    	if(connType.equals("direct")) {
			    		str.append("            <tr id='dsPw" + cnt + "' style='display:'>").append(newline);
			    	}
			    	else if(!connType.equals("direct")) {
			    		str.append("            <tr id='dsPw" + cnt + "' style='display:none'>").append(newline);
			    	}
			        str.append("               <td class='title'><li>password</li></td>").append(newline);
					str.append("               <td class='info'><li><input type='password' id='dbPw" + cnt + "' name='dbPw' class='input_text_en' value='" + dbPassword + "'></li></td>").append(newline);
			        str.append("            </tr>").append(newline);			        
					str.append("         </table>").append(newline);
					str.append("      </div>").append(newline);
					
			    	cnt++;
			    	addCnt = cnt;
				}
		        // Closes dts_info; the Add, Del and Save row follows it inside database_info.
		        str.append("      </div>").append(newline);
		        
		        str.append("   <div id='btnDiv1'>").append(newline);
				str.append("      <table id='button1'>").append(newline);
				str.append("         <tr>").append(newline);
				// Add passes addCnt as the new panel number; Del acts on whichever db_info panel
				// is open.
				str.append("            <td><a href='javascript:addForm(&quot;dts_info&quot;, &quot;" + addCnt + "&quot;)' id='dbAddBtn' ><span>Add</span></a></td>").append(newline);
			    str.append("            <td><a href='javascript:delForm(&quot;db_info&quot;)' style='cursor:hand'><span>Del</span></a></td>").append(newline);
				str.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(newline);
				str.append("         </tr>").append(newline);
				str.append("      </table>").append(newline);
				str.append("   </div>").append(newline);
		        str.append("      </div>").append(newline);
		        str.append(newline);
		        
		    } else {
		    	// With no data sources, database_info holds the notice box db_alert and an empty,
		    	// hidden dts_info.
		    	if(view.equals("database")) {
					view = "database";
		    	    str.append("      <div id='database_info' >").append(newline);
				}
		        else {
		        	str.append("      <div id='database_info' style='display:none'>").append(newline);
		        }
		    	// db_alert is the notice that addForm hides and that delForm shows again when the
		    	// last added panel is removed.
		    	str.append("      <div id='db_alert' >").append(newline);
		    	str.append("         <table class='table3'>").append(newline);
				str.append("            <tr>                     ").append(newline);
		        str.append("              <td class='title' colspan='2'></td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        str.append("            <tr>                    ").append(newline);
		        str.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>등록된 DataSource가 없습니다.</td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        str.append("            <tr>                     ").append(newline);
		        str.append("              <td class='title' colspan='2'></td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
				str.append("     </table>").append(newline);
				str.append("      </div>").append(newline);
				
		    	// The empty dts_info gives addForm a container to append to and gives viewInfo an
		    	// element to show or hide.
		    	str.append("      <div id='dts_info' style='display:none'>").append(newline);
		    	str.append("      </div>").append(newline);
		        
		        str.append("   <div id='btnDiv1'>").append(newline);
				str.append("      <table id='button1'>").append(newline);
				str.append("         <tr>").append(newline);
				// Add passes 0, which addForm turns into panel 1 while hiding the notice and
				// showing dts_info.
				str.append("            <td><a href='javascript:addForm(&quot;dts_info&quot;, &quot;0&quot;)' id='dbAddBtn' ><span>Add</span></a></td>").append(newline);
			    str.append("            <td><a href='javascript:delForm(&quot;db_info&quot;)' style='cursor:hand'><span>Del</span></a></td>").append(newline);
				str.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(newline);
				str.append("         </tr>").append(newline);
				str.append("      </table>").append(newline);
				str.append("   </div>").append(newline);
		        str.append("      </div>").append(newline);
		        str.append(newline);
		    }
		    
			// The LogInfo panel is visible only for view log.
			if(view.equals("log")) {
				view = "log";
			    str.append("      <div id='log_info'>").append(newline);
			}
	        else {
	        	str.append("      <div id='log_info' style='display:none'>").append(newline);
	        }    	   
	        
	        str.append("         <table class='table0'>").append(newline);
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>logPath</li></td>").append(newline);
	        str.append("               <td class='info'><li><input type='text' id='logPath' name='logPath' class='input_text' style='width:500px;' value='" + logPath + "'></li></td>").append(newline);
	        str.append("            </tr>").append(newline);
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>timeZone</li></td>").append(newline);
	        str.append("               <td class='info'>").append(newline);
	        str.append("                  <li>").append(newline);
	        str.append("                     <select id='timeZone' name='timeZone' class='input_select_75'>").append(newline);
	        // Each option is selected only on an exact match with timeZone. Example: GMT+9 selects
	        // the GMT + 9 option; a value that matches none leaves no option selected, and the
	        // browser shows the first one, GMT - 12.
	        str.append("                        <option value='GMT-12'" + (timeZone.equals("GMT-12")?" selected":"") + ">GMT - 12</option>").append(newline);
	        str.append("                        <option value='GMT-11'" + (timeZone.equals("GMT-11")?" selected":"") + ">GMT - 11</option>").append(newline);
	        str.append("                        <option value='GMT-10'" + (timeZone.equals("GMT-10")?" selected":"") + ">GMT - 10</option>").append(newline);
	        str.append("                        <option value='GMT-9'"	+ (timeZone.equals("GMT-9")?" selected":"")	+ ">GMT - 9</option>").append(newline);
	        str.append("                        <option value='GMT-8'"	+ (timeZone.equals("GMT-8")?" selected":"")	+ ">GMT - 8</option>").append(newline);
	        str.append("                        <option value='GMT-7'"	+ (timeZone.equals("GMT-7")?" selected":"")	+ ">GMT - 7</option>").append(newline);
	        str.append("                        <option value='GMT-6'"	+ (timeZone.equals("GMT-6")?" selected":"")	+ ">GMT - 6</option>").append(newline);
	        str.append("                        <option value='GMT-5'"	+ (timeZone.equals("GMT-5")?" selected":"")	+ ">GMT - 5</option>").append(newline);
	        str.append("                        <option value='GMT-4'"	+ (timeZone.equals("GMT-4")?" selected":"")	+ ">GMT - 4</option>").append(newline);
	        str.append("                        <option value='GMT-3'"	+ (timeZone.equals("GMT-3")?" selected":"")	+ ">GMT - 3</option>").append(newline);
	        str.append("                        <option value='GMT-2'"	+ (timeZone.equals("GMT-2")?" selected":"")	+ ">GMT - 2</option>").append(newline);
	        str.append("                        <option value='GMT-1'"	+ (timeZone.equals("GMT-1")?" selected":"")	+ ">GMT - 1</option>").append(newline);
	        str.append("                        <option value='GMT+0'"	+ (timeZone.equals("GMT+0")?" selected":"")	+ ">GMT</option>").append(newline);
	        str.append("                        <option value='GMT+1'"	+ (timeZone.equals("GMT+1")?" selected":"")	+ ">GMT + 1</option>").append(newline);
	        str.append("                        <option value='GMT+2'"	+ (timeZone.equals("GMT+2")?" selected":"")	+ ">GMT + 2</option>").append(newline);
	        str.append("                        <option value='GMT+3'"	+ (timeZone.equals("GMT+3")?" selected":"")	+ ">GMT + 3</option>").append(newline);
	        str.append("                        <option value='GMT+4'"	+ (timeZone.equals("GMT+4")?" selected":"")	+ ">GMT + 4</option>").append(newline);
	        str.append("                        <option value='GMT+5'"	+ (timeZone.equals("GMT+5")?" selected":"")	+ ">GMT + 5</option>").append(newline);
	        str.append("                        <option value='GMT+6'"	+ (timeZone.equals("GMT+6")?" selected":"")	+ ">GMT + 6</option>").append(newline);
	        str.append("                        <option value='GMT+7'"	+ (timeZone.equals("GMT+7")?" selected":"")	+ ">GMT + 7</option>").append(newline);
	        str.append("                        <option value='GMT+8'"	+ (timeZone.equals("GMT+8")?" selected":"")	+ ">GMT + 8</option>").append(newline);
	        str.append("                        <option value='GMT+9'"	+ (timeZone.equals("GMT+9")?" selected":"")	+ ">GMT + 9</option>").append(newline);
	        str.append("                        <option value='GMT+10'" + (timeZone.equals("GMT+10")?" selected":"") + ">GMT + 10</option>").append(newline);
	        str.append("                        <option value='GMT+11'" + (timeZone.equals("GMT+11")?" selected":"") + ">GMT + 11</option>").append(newline);
	        str.append("                        <option value='GMT+12'" + (timeZone.equals("GMT+12")?" selected":"") + ">GMT + 12</option>").append(newline);
	        str.append("                     </select>").append(newline);
	        str.append("                  </li>").append(newline);
	        str.append("               </td>").append(newline);
	        str.append("            </tr>").append(newline);
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>rowSize</li></td>").append(newline);
	        // The rowSize and backupSize inputs carry the digit filter for keypresses.
	        str.append("               <td class='info'><li><input type='text' id='rowSize' name='rowSize' class='input_text_number' value='" + rowSize + "' onkeypress='onlyNumber()'></li></td>").append(newline);
	        str.append("            </tr>").append(newline);
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>backupStyle</li></td>").append(newline);
	        str.append("               <td class='info'>").append(newline);
	        str.append("                  <li>").append(newline);
	        str.append("                     <select id='backupStyle' name='backupStyle' class='input_select_50' onchange='changeBackupStyle()'>").append(newline);
	        // Only date or file is preselected; any other backupStyle value leaves date, the first
	        // option, showing.
	        str.append("                        <option value='date'" + (backupStyle.equals("date")?" selected":"") + ">date</option>").append(newline);
	        str.append("                        <option value='file'" + (backupStyle.equals("file")?" selected":"") + ">file</option>").append(newline);
	        str.append("                     </select>").append(newline);
	        str.append("                  </li>").append(newline);
	        str.append("               </td>").append(newline);
	        str.append("            </tr>").append(newline);
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>backupSize</li></td>").append(newline);
	        str.append("               <td class='info'><li><input type='text' id='backupSize' name='backupSize' class='input_text_number' value='" + backupSize + "' onkeypress='onlyNumber()'></li></td>").append(newline);
	        str.append("            </tr>").append(newline);
	        
	        // These defaults fill the inputs of the style that is not in use: size 1 with unit MB
	        // when the style is date, and yyyy-MM-dd when it is file.
	        int backupPatternSize = 1;
	        String backupPatternUnit = "MB";
	        String backupPatternDate = "yyyy-MM-dd";
	        if(backupStyle.equals("date")) {
	        	backupPatternDate = backupPattern;
	        }
	        else {
	        	// For any style other than date, backupPattern is read as a number followed by a
	        	// two-letter unit. Example: 10MB gives size 10 and unit MB. A pattern of two
	        	// characters or fewer, or one with a non-numeric prefix, throws, and the catch
	        	// ends the page here.
	        	backupPatternSize = Integer.parseInt(backupPattern.substring(0, backupPattern.length()-2));
	        	backupPatternUnit = backupPattern.substring(backupPattern.length()-2, backupPattern.length());
	        }
	        
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>backupPattern</li></td>").append(newline);
	        str.append("               <td class='info'>").append(newline);
	        str.append("                  <li>").append(newline);
	        // Both pattern blocks are emitted, with the date block hidden and the file block
	        // shown; the changeBackupStyle call after the form corrects this for the date style.
	        str.append("                  <div id='backup_pattern_date' style='display:none'>").append(newline);
	        // The date pattern select offers four fixed formats; a stored pattern that matches
	        // none leaves the first one, yyyy-MM, showing.
	        str.append("                     <select id='backupPatternDate' name='backupPatternDate' class='input_select_100'>").append(newline);
	        str.append("                        <option value='yyyy-MM'" + (backupPatternDate.equals("yyyy-MM")?" selected":"") + ">yyyy-MM</option>").append(newline);
	        str.append("                        <option value='yyyy-ww'" + (backupPatternDate.equals("yyyy-ww")?" selected":"") + ">yyyy-ww</option>").append(newline);
	        str.append("                        <option value='yyyy-MM-dd'" + (backupPatternDate.equals("yyyy-MM-dd")?" selected":"") + ">yyyy-MM-dd</option>").append(newline);
	        str.append("                        <option value='yyyy-MM-dd-HH'" + (backupPatternDate.equals("yyyy-MM-dd-HH")?" selected":"") + ">yyyy-MM-dd-HH</option>").append(newline);
	        str.append("                     </select>").append(newline);
	        str.append("                  </div>").append(newline);
	        str.append("                  <div id='backup_pattern_file' style='display:'>").append(newline);
	        // backupPatternSize is the number parsed from backupPattern, or 1 when the style is
	        // date.
	        str.append("                     <input type='text' id='backupPatternSize' name='backupPatternSize' class='input_text_number' value='" + backupPatternSize + "' onkeypress='onlyNumber()'>").append(newline);
	        str.append("                     <select id='backupPatternUnit' name='backupPatternUnit' class='input_select_100'>").append(newline);
	        // The unit options use indexOf, so each option is selected when the unit contains its
	        // letters.
	        str.append("                        <option value='KB'" + ((backupPatternUnit.indexOf("KB") != -1)?" selected":"") + ">KB</option>").append(newline);
	        str.append("                        <option value='MB'" + ((backupPatternUnit.indexOf("MB") != -1)?" selected":"") + ">MB</option>").append(newline);
	        str.append("                        <option value='GB'" + ((backupPatternUnit.indexOf("GB") != -1)?" selected":"") + ">GB</option>").append(newline);
	        str.append("                     </select>").append(newline);
	        str.append("                  </div>").append(newline);											
	        str.append("                  </li>").append(newline);
	        str.append("               </td>").append(newline);
	        str.append("            </tr>").append(newline);
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>useLog</li></td>").append(newline);
	        str.append("               <td class='info'>").append(newline);
	        str.append("                  <li>").append(newline);
	        str.append("                     <select id='useLog' name='useLog' class='input_select_75'>").append(newline);
	        str.append("                        <option value='false'" + (useLog?"":" selected") + ">False</option>").append(newline);
	        str.append("                        <option value='true'" + (useLog?" selected":"") + ">True</option>").append(newline);
	        str.append("                     </select>").append(newline);
	        str.append("                  </li>").append(newline);
	        str.append("               </td>").append(newline);
	        str.append("            </tr>").append(newline);
	        str.append("            <tr>").append(newline);
	        str.append("               <td class='title'><li>info</li></td>").append(newline);
	        str.append("               <td class='info'>").append(newline);
	        str.append("                  <li>").append(newline);
	        str.append("                     <select id='info' name='info' class='input_select_75'>").append(newline);
	        str.append("                        <option value='false'" + (info?"":" selected") + ">False</option>").append(newline);
	        str.append("                        <option value='true'" + (info?" selected":"") + ">True</option>").append(newline);
	        str.append("                     </select>").append(newline);
	        str.append("                  </li>").append(newline);
	        str.append("               </td>").append(newline);
	        str.append("            </tr>").append(newline);
	        str.append("         </table>").append(newline);
	        str.append("      <table id='button'>").append(newline);
	        str.append("         <tr>").append(newline);
	        str.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(newline);
	        str.append("         </tr>").append(newline);
	        str.append("      </table>").append(newline);
	        str.append("      </div>").append(newline);
	        str.append(newline);
	        str.append(newline);
		        
			// Without service info, the service panel shows the default urfType and connection
			// time, a no-resource notice, an empty ubisvc_info container and an Add link that
			// starts numbering at 1.
			if((serverConfig).getPaths().getServiceInfo() == null) {
		        str.append("		<div id='ubiservice_info' style='display: none'>                                                                                                                   ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("			<table class='table0' style='width: 650px'>                                                                                                                    ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("				<tr>                                                                                                                                                       ").append(newline);
		        str.append("					<td class='title'><li>UrfType</li></td>                                                                                                                ").append(newline);
		        str.append("					<td class='info'>                                                                                                                                      ").append(newline);
		        str.append("						<li><select id='ubiserviceUrfType' name='ubiserviceUrfType'                                                                                        ").append(newline);
		        str.append("							class='input_select_100'>                                                                                                                      ").append(newline);
		        str.append("								<option value='normal'" + (urfType.equals("normal")?" selected":"") + ">normal</option>                                          ").append(newline);
		        str.append("								<option value='gzip'" + (urfType.equals("gzip")?" selected":"") + ">gzip</option>                                                ").append(newline);
		        str.append("						</select></li>                                                                                                                                     ").append(newline);
		        str.append("					</td>                                                                                                                                                  ").append(newline);
		        str.append("				</tr>                                                                                                                                                      ").append(newline);
		        str.append("				<tr>                                                                                                                                                       ").append(newline);
		        str.append("					<td class='title'><li>Connection Time</li></td>                                                                                                        ").append(newline);
		        // connectionTime here still holds the field's initial value, because only the
		        // other branch reads it from service info.
		        str.append("					<td class='info'><li><input type='text' id='connectionTime'	name='connectionTime' class='input_text_en' value='" + connectionTime + "'> ms</li></td>   ").append(newline);
		        str.append("				</tr>                                                                                                                                                      ").append(newline);
		        str.append("				<tr>                                                                                                                                                       ").append(newline);
		        str.append("					<td colspan='2'></td>                                                                                                                                  ").append(newline);
		        str.append("				</tr>                                                                                                                                                      ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("				<tr>                                                                                                                                                       ").append(newline);
		        str.append("					<td class='title1' colspan='2'></td>                                                                                                                   ").append(newline);
		        str.append("				</tr>                                                                                                                                                      ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("				<tr>                                                                                                                                                       ").append(newline);
		        str.append("					<td colspan='2'></td>                                                                                                                                  ").append(newline);
		        str.append("				</tr>                                                                                                                                                      ").append(newline);
		        str.append("			</table>                                                                                                                                                       ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("			<div id='svc_alert'>                                                                                                                                           ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("				<table class='table3'>                                                                                                                                     ").append(newline);
		        str.append("					<tr>                                                                                                                                                   ").append(newline);
		        str.append("						<td class='title' colspan='2'></td>                                                                                                                ").append(newline);
		        str.append("					</tr>                                                                                                                                                  ").append(newline);
		        str.append("					<tr>                                                                                                                                                   ").append(newline);
		        str.append("						<td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align: center'>등록된 Resource가 없습니다.</td>                               ").append(newline);
		        str.append("					</tr>                                                                                                                                                  ").append(newline);
		        str.append("					<tr>                                                                                                                                                   ").append(newline);
		        str.append("						<td class='title' colspan='2'></td>                                                                                                                ").append(newline);
		        str.append("					</tr>                                                                                                                                                  ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        // getElementById returns the first matching element in document order. The
		        // script's view lookup therefore resolves to the hidden view input here, and its
		        // connectionTime lookup resolves to the text input above.
		        str.append("					<input type='hidden' name='cmd' value='property.save'>                                                                                                 ").append(newline);
		        str.append("					<input type='hidden' id='connectionTime' name='connectionTime' value='" + connectionTime + "'>                                                         ").append(newline);
		        str.append("					<input type='hidden' id='view' name='view' value='basic'>                                                                                              ").append(newline);
		        str.append("					<input type='hidden' id='modify' name='modify' value=''>                                                                                               ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("				</table>                                                                                                                                                   ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("			</div>                                                                                                                                                         ").append(newline);
		        // ubisvc_info starts empty; addForm appends the service panels into it.
		        str.append("			<div id='ubisvc_info' style='display: none'></div>                                                                                                             ").append(newline);
		        str.append("		                                                                                                                                                                   ").append(newline);
		        str.append("			<div id='btnDiv1'>                                                                                                                                             ").append(newline);
		        str.append("				<table id='button1'>                                                                                                                                       ").append(newline);
		        str.append("					<tr>                                                                                                                                                   ").append(newline);
		        // Add passes 0, which addForm turns into service panel 1 while hiding the
		        // no-resource notice.
		        str.append("						<td id='svAddBtn'><a href='javascript:addForm(&quot;ubisvc_info&quot;, &quot;0&quot;)'><span>Add</span></a></td>                                   ").append(newline);
		        str.append("						<td><a href='javascript:delForm(&quot;service_info&quot;)' style='cursor: hand'><span>Del</span></a></td>                                          ").append(newline);
		        str.append("						<td><a href='javascript:checkForm()' style='cursor: hand'><span>Save</span></a></td>                                                               ").append(newline);
		        str.append("					</tr>                                                                                                                                                  ").append(newline);
		        str.append("				</table>                                                                                                                                                   ").append(newline);
		        str.append("			</div>                                                                                                                                                         ").append(newline);
		        str.append("		</div>                                                                                                                                                             ").append(newline);
		        str.append(newline);
		    }
			else {
		        // With service info, both containers start visible only for view ubiservice.
		        if(view.equals("ubiservice")) {
		        	view = "ubiservice";
		            str.append("      <div id='ubiservice_info'>").append(newline);
		            str.append("      		<div id='ubisvc_info'>").append(newline);
		        }
		        else {
		        	str.append("      <div id='ubiservice_info' style='display:none'>").append(newline);
		            str.append("      		<div id='ubisvc_info' style='display:none'>").append(newline);
		        }  
		        
				// serviceKeys lists the extra resources. The primary host and port are read
				// separately and always take number 1.
				String [] serviceIds = serverConfig.getPaths().getServiceInfo().getServiceKeys();
				
				int svPort = serverConfig.getPaths().getServiceInfo().getPrimaryPort();
				String svIp = serverConfig.getPaths().getServiceInfo().getPrimaryHost();
				
		        str.append("         <table class='table0' style='width : 650px'>").append(newline);
		        // These overwrite the defaults in urfType and connectionTime with the service
		        // settings before the inputs below are filled.
		        urfType = serverConfig.getPaths().getServiceInfo().getUrfType();
		        connectionTime = serverConfig.getPaths().getServiceInfo().getConnectionTime();
		        str.append("            <tr>").append(newline);
		        str.append("               <td class='title'><li>UrfType</li></td>").append(newline);
		        str.append("               <td class='info'>").append(newline);
		        str.append("                  <li>").append(newline);
				str.append("                     <select id='ubiserviceUrfType' name='ubiserviceUrfType' class='input_select_100'>").append(newline);
				str.append("                        <option value='normal'" + (urfType.equals("normal")?" selected":"") + ">normal</option>").append(newline);
				str.append("                        <option value='gzip'" + (urfType.equals("gzip")?" selected":"") + ">gzip</option>").append(newline);
				str.append("                     </select>").append(newline);
				str.append("                  </li>").append(newline);
		        str.append("               </td>").append(newline);
		        str.append("            </tr>").append(newline);
		        str.append("            <tr>").append(newline);
		        str.append("               <td class='title'><li>Connection Time</li></td>").append(newline);
		        str.append("               <td class='info'><li><input type='text' id='connectionTime' name='connectionTime' class='input_text_en' value='" + connectionTime + "'> ms</li></td>").append(newline);
		        str.append("            </tr>").append(newline);
		        str.append("            <tr >                     ").append(newline);
		        str.append("              <td colspan='2'></td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        str.append("            <tr >                     ").append(newline);
		        str.append("              <td class='title1' colspan='2'></td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        str.append("            <tr >                     ").append(newline);
		        str.append("              <td colspan='2'></td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        	
		        // resCnt counts the resources: the primary plus one per key. Example: two keys
		        // give 3, and null keys give 1. It is passed to toggleLayer2 as the number of
		        // server-rendered panels.
		        int resCnt = ((serviceIds == null)?1:serviceIds.length + 1);
		        // The primary resource is row and panel 1; the keyed resources follow from 2
		        // upward, in key order.
		        str.append("        <tr id='serTr_info1'>                                           ").append(newline);
		        str.append("           <td class='title' ><li>Resource 1)</li></td>").append(newline);
		        str.append("           <td class='normal'><li><a href='javascript:toggleLayer2(&quot;service_info1&quot;, &quot;" + resCnt + "&quot;)'>" + svIp + "(" + svPort + ")" + "</li></td>    ").append(newline);
		        str.append("        </tr>                                           ").append(newline);
		        
		        if(serviceIds != null && serviceIds.length > 0){
			        for(int cnt = 0; cnt < serviceIds.length; cnt++){
			        	// resNo is cnt + 2 because index 0 of serviceIds is resource 2.
			        	int resNo = (cnt + 2);
			        	String serId = serviceIds[cnt];
			        	String _svIp = serverConfig.getPaths().getServiceInfo().getHost(serId);
						int _svPort = serverConfig.getPaths().getServiceInfo().getPort(serId);
						
				        str.append("        <tr id='serTr_info" + resNo + "'>                                           ").append(newline);
				        str.append("           <td class='title'><li>Resource " + resNo + ")</li></td>").append(newline);
				        str.append("           <td class='normal'><li><a href='javascript:toggleLayer2(&quot;service_info" + resNo + "&quot;, &quot;" + resCnt + "&quot;)'>" + _svIp + "(" + _svPort + ")" + "</li></td>    ").append(newline);
				        str.append("        </tr>                                           ").append(newline);
			        }
		        }
		        
		        str.append("        </table>                                           ").append(newline);
		        
		        // The primary panel's inputs use the ids ubidaemonIp and ubidaemonPort and the
		        // keyed panels use ubiserviceIp and ubiservicePort, but all of them share the
		        // names that checkForm reads.
		        str.append("     <div id='service_info1' style='display:none'>").append(newline);
		        str.append("         <table class='table_sv' >").append(newline);
		        str.append("            <tr>                     ").append(newline);
		        str.append("              <td class='title' colspan='2'></td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        str.append("            <tr>                    ").append(newline);
		        str.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>UbiService Info</td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        str.append("            <tr>                     ").append(newline);
		        str.append("              <td class='title' colspan='2'></td>").append(newline);
		        str.append("            </tr>                    ").append(newline);
		        str.append("        <tr>                                            ").append(newline);
		        str.append("           <td class='title'><li>Resource</li></td>").append(newline);
		        // The Resource row shows host(port) as a read-only label above the editable
		        // inputs.
		        str.append("           <td class='normal'><li>" + svIp + "(" + svPort + ")" + "</li></td>    ").append(newline);
		        str.append("        </tr>                                           ").append(newline);		        
		        str.append("            <tr>").append(newline);
		        str.append("               <td class='title'><li>IP</li></td>").append(newline);
		        str.append("               <td class='info'><li><input type='text' id='ubidaemonIp' name='ubiserviceIp' class='input_text_en' value='" + svIp + "'></li></td>").append(newline);
		        str.append("            </tr>").append(newline);
		        str.append("            <tr>").append(newline);
		        str.append("               <td class='title'><li>Port</li></td>").append(newline);
		        str.append("               <td class='info'><li><input type='text' id='ubidaemonPort' name='ubiservicePort' class='input_text_number' value='" + svPort + "' onkeypress='onlyNumber()'></li></td>").append(newline);
			    str.append("            </tr>").append(newline);
		        str.append("            <input type='hidden' name='cmd' value='property.save'>").append(newline);
		        // view comes from the request, so it passes through escapeHtml before it goes into
		        // the attribute.
		        str.append("            <input type='hidden' id='view' name='view' value='" + escapeHtml(view) + "'>").append(newline);
		        str.append("            <input type='hidden' id='modify' name='modify' value=''>").append(newline);
		        str.append("         </table>").append(newline);
		        str.append("      </div>").append(newline);
		        
		        // resId becomes the number for the next added panel: the last resNo + 1 when keys
		        // exist. Example: two keys fill panels 2 and 3, so resId is 4.
		        int resId = 0;
		        
		        if(serviceIds != null && serviceIds.length > 0){
			        for(int cnt = 0; cnt < serviceIds.length; cnt++){
			        	int resNo = (cnt + 2);
			        	String serId = serviceIds[cnt];
			        	String _svIp = serverConfig.getPaths().getServiceInfo().getHost(serId);
						int _svPort = serverConfig.getPaths().getServiceInfo().getPort(serId);
						
				        // Keyed panels are numbered resNo to match their serTr_info rows, and they
				        // start hidden.
				        str.append("     <div id='service_info" + resNo + "' style='display:none'>").append(newline);
				        str.append("         <table class='table_sv' >").append(newline);
				        str.append("            <tr>                     ").append(newline);
				        str.append("              <td class='title' colspan='2'></td>").append(newline);
				        str.append("            </tr>                    ").append(newline);
				        str.append("            <tr>                    ").append(newline);
				        str.append("              <td class='title' colspan='2' style='font-weight: bold; color: #2372BA; text-align:center'>UbiService Info</td>").append(newline);
				        str.append("            </tr>                    ").append(newline);
				        str.append("            <tr>                     ").append(newline);
				        str.append("              <td class='title' colspan='2'></td>").append(newline);
				        str.append("            </tr>                    ").append(newline);
				        str.append("        <tr>                                            ").append(newline);
				        str.append("           <td class='title'><li>Resource</li></td>").append(newline);
				        str.append("           <td class='normal'><li>" + _svIp + "(" + _svPort + ")" + "</li></td>    ").append(newline);
				        str.append("        </tr>                                           ").append(newline);		        
				        str.append("            <tr>").append(newline);
				        str.append("               <td class='title'><li>IP</li></td>").append(newline);
				        str.append("               <td class='info'><li><input type='text' id='ubiserviceIp' name='ubiserviceIp' class='input_text_en' value='" + _svIp + "'></li></td>").append(newline);
				        str.append("            </tr>").append(newline);
				        str.append("            <tr>").append(newline);
				        str.append("               <td class='title'><li>Port</li></td>").append(newline);
				        str.append("               <td class='info'><li><input type='text' id='ubiservicePort' name='ubiservicePort' class='input_text_number' value='" + _svPort + "' onkeypress='onlyNumber()'></li></td>").append(newline);
				        str.append("            </tr>").append(newline);
				        str.append("         </table>").append(newline);
				        str.append("      </div>").append(newline);
				        
				        resId = resNo + 1;
			        }
			    }
		        else if(svIp != null && serviceIds == null || serviceIds.length == 0){
		        	resId = 2;
		        }
		        else if(svIp == null || svIp == ""){
		        	resId = 1;
		        }
		        	
			    
		        // Closes ubisvc_info; the button row comes after it.
		        str.append("      </div>").append(newline);
		        
		        str.append("   <div id='btnDiv1'>").append(newline);
				str.append("      <table id='button1'>").append(newline);
				str.append("         <tr>").append(newline);
				// resId decides whether addForm appends at once or first hides panels 1..resId-1.
				str.append("            <td id='svAddBtn'><a href='javascript:addForm(&quot;ubisvc_info&quot;, &quot;" + resId + "&quot;)'><span>Add</span></a></td>").append(newline);
			    str.append("            <td><a href='javascript:delForm(&quot;service_info&quot;)' style='cursor:hand'><span>Del</span></a></td>").append(newline);
				str.append("            <td><a href='javascript:checkForm()' style='cursor:hand'><span>Save</span></a></td>").append(newline);
				str.append("         </tr>").append(newline);
				str.append("      </table>").append(newline);
				str.append("   </div>").append(newline);
		        // Closes ubiservice_info.
		        str.append("   </div>").append(newline);
		        str.append(" </div>").append(newline);
		        str.append(" </div>").append(newline);
		        str.append(newline);
			}
			
		    // This call must come after the backup pattern blocks exist, which is why it sits at
		    // the end instead of in the head script.
		    str.append("<script language='javascript'>").append(newline);
		    str.append("<!--").append(newline);
		    str.append("   changeBackupStyle();").append(newline);
		    str.append("-->").append(newline);
		    str.append("</script>").append(newline);
		
		    // These are the final hidden fields of property_form: cmd routes the post to
		    // property.save, the escaped view opens the same panel again, and modify starts empty.
		    str.append("            <input type='hidden' name='cmd' value='property.save'>").append(newline);
		    str.append("            <input type='hidden' id='view' name='view' value='" + escapeHtml(view) + "'>").append(newline);
		    str.append("            <input type='hidden' id='modify' name='modify' value=''>").append(newline);
		    // The form, body and html end here, closing what header and this method opened.
		    str.append("         </form>").append(newline);
		    str.append("</body>").append(newline);
		    str.append("</html>").append(newline);		
		
		} catch (Exception e) {
			// The stack trace goes to standard error and the markup built so far is returned, so
			// the constructor still prints a page cut off where the failure happened.
			e.printStackTrace();
		}
		
		return str.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities and maps null to an empty string, so
	 * the result can sit inside a quoted attribute. Example: a'b<c becomes a&#39;b&lt;c.
	 */
	private static String escapeHtml(String s) {
		if(s == null) return "";
		// The capacity starts at the input length, since entities only ever make the result
		// longer.
		StringBuilder b = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each character is handled on its own, so an existing entity is escaped again.
			// Example: &amp; becomes &amp;amp;.
			switch(c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}
}
