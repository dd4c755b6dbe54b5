/*
 * Serves a reporting server as a servlet: init builds a ServerConfig from the servlet context and
 * host, starts ServerLog and loads the license, and doPost sends each request by a procid
 * parameter to a form, data or gateway handler. Request parameter names for id, procid, filename
 * and title are the Base64 encodings of those words. Errors and license failures go back to the
 * client as a zero byte followed by deflated UTF-8 text. A separate admin path renders AdminPage
 * and, for a logged-in session, rewrites the property file as XML built from the posted form, then
 * refreshes the shared settings.
 */
package com.quadebex.server;

import codec.Base64Encoder;

import app.report.config.LogInfoConfig;

import app.report2.ConfigProvider;

import app.report3.FormFileSender;
import app.report3.LicenseLoader;
import app.report3.ReportDataHandler;
import app.report3.ReportResponder;
import app.report3.ServerConfig;
import app.report3.ServerLog;

import admin.AdminPage;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import com.quadebex.common.util.StringUtils;
import com.quadebex.common.util.ByteUtils;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UbiServer extends HttpServlet implements ConfigProvider{

    private static final long serialVersionUID = 6389791478749156451L;
    /**
     * Built once in init and shared by every request thread; doPost refreshes it whenever
     * isModified reports a change, so admin saves take effect without a restart.
     */
    private ServerConfig settings = null;
    
    /**
     * Each lookup below runs in its own try block, so any value that cannot be read stays null and
     * is still handed to settings. Startup therefore continues with partial configuration rather
     * than failing the servlet.
     */
    public final void init(){
        String lsBasePath = null;
        String lsLibPath = null;
        String lsVersionPath = null;
        String lsLicenseName = null;
        String lsLicenseDir = null;
        String lsLicenseFile = null;
        
        settings = new ServerConfig();
        try{
            lsBasePath = getServletContext().getRealPath("/");
        }catch(Exception exp_a){
            exp_a.printStackTrace();
        }
        // getRealPath can return null when the web application is not unpacked to disk, so the
        // path of the context root resource is used as a fallback.
        if (ByteUtils.isEmpty(lsBasePath)){
            try{
                lsBasePath = getServletContext().getResource("/").getPath();
            }catch(Exception exp_b){
            }
        }
        settings.setBasePath(lsBasePath);
        try{
            // The propertyPath init parameter becomes the lib path, which saveProperties later
            // uses as the output file for the XML configuration.
            lsLibPath = getServletConfig().getInitParameter("propertyPath");
        }catch(Exception exp_b){
        }
        settings.setLibPath(lsLibPath);
        try{
            lsVersionPath = getServletConfig().getInitParameter("libraryPath");
        }catch(Exception exp_b){
        }
        settings.readVersion(lsVersionPath);
        try{
            lsLicenseName = (String)getServletContext().getServerInfo();
        }catch(Exception exp_b){
        }
        // The container's server info string is stored as the license name, with an empty string
        // if it could not be read.
        settings.setLicenseName(ByteUtils.nvl(lsLicenseName,""));

        try{
            lsLicenseDir = ByteUtils.nvl(InetAddress.getLocalHost().getHostName(),"");
        }catch(Exception exp_b){
        }
        settings.setLicenseDir(lsLicenseDir);
        try{
            // The servlet's configured name serves as the license file name, and "UbiServer" is
            // used when the name is null.
            lsLicenseFile = ByteUtils.nvl(getServletConfig().getServletName(),"UbiServer");
        }catch(Exception exp_b){
        }
        settings.setLicenseFile(lsLicenseFile);
        
        // refresh must run after all the setters above, because the log and license paths read
        // next come from settings.getPaths().
        settings.refresh();
        
        try{
            LogInfoConfig lconfigLog = settings.getPaths().getLogInfo();
            ServerLog.init(
                lconfigLog.getLogPath(),
                lconfigLog.getBackupStyle(),
                lconfigLog.getBackupPattern(),
                lconfigLog.getBackupSize(),
                lconfigLog.getTimeZone());
        }catch(Exception exp_p0){
            System.out.println(exp_p0.getMessage());
        }
        try{
            // At startup the license is loaded with a null server name, because no request exists
            // yet; doPost retries with the request's server name while licenseValid is false.
            LicenseLoader.loadLicense(settings.getPaths().getEnvironment().getLicensePath(),settings.getLicenseDir(), null);
        }catch(Exception exp_p1){
            System.out.println(exp_p1.getMessage());
        }
    }
    
    /**
     * A GET that carries neither admin nor the encoded procid parameter answers with the plain
     * text "UbiServer", which lets a client check that the servlet is reachable; every other GET
     * is handled exactly as a POST.
     */
    public final void doGet(HttpServletRequest request, HttpServletResponse response){
        ServletOutputStream out = null;

        try{
            if(request.getParameter("admin") != null){
                doPost(request, response);
            }else if("".equals(ByteUtils.nvl(request.getParameter((new Base64Encoder()).encode("procid".getBytes())),""))){
                response.setCharacterEncoding("UTF-8");
                out = response.getOutputStream();
                out.write("UbiServer".getBytes());
                out.close();
            }else{
                doPost(request, response);
            }
        }catch(Throwable thrown){
            // rethrow hands any Throwable, checked ones included, to the container unchanged.
            throw rethrow(thrown);
        }
    }

    public final void doPost(HttpServletRequest request, HttpServletResponse response){
        String status = "SUCCESS";
        String message = "";
        PrintWriter out = null;

        try{
            // Picks up configuration changes made since the last request before anything reads
            // settings.
            if (settings.isModified()){
                settings.refresh();
            }

            // The admin parameter only marks the request as administrative; saveProperties reads
            // the same parameter again as the administrator value to store.
            if(request.getParameter("admin") != null){
                String lsCmd = ByteUtils.nvl(request.getParameter("cmd"),"login");
                String lsView = ByteUtils.nvl(request.getParameter("view"),"basic");
                String lsModify = ByteUtils.nvl(request.getParameter("modify"),"");

                if (lsCmd.equals("property.save")){
                    HttpSession session = request.getSession();
                    // Properties are saved only when the session holds the UBIADMIN attribute
                    // equal to "SUCCESS"; otherwise the command falls through to AdminPage
                    // unchanged.
                    if (session.getAttribute("UBIADMIN") != null && ((String)session.getAttribute("UBIADMIN")).equals("SUCCESS")){
                        // Writes the XML to the lib path, tagged with the current version, and the
                        // refresh that follows reloads it into settings.
                        saveProperties(request,response,settings.getVersion(),settings.getLibPath());
                        if (settings.isModified()){
                            settings.refresh();
                        }
                    }
                }
                new AdminPage(settings, lsCmd, lsView, lsModify, request, response);
                out = new PrintWriter(new OutputStreamWriter(response.getOutputStream(),"UTF-8"));

                out.flush();
                out.close();
                return;
            }else{
                // licenseValid and licenseError are static on LicenseLoader, so one successful
                // load covers all later requests.
                if (!LicenseLoader.licenseValid){

                    try{
                        String lsServerName = request.getServerName();
                        LicenseLoader.loadLicense(
                            settings.getPaths().getEnvironment().getLicensePath()
                        , settings.getLicenseDir()
                        , lsServerName);
                    }catch(Exception exp_p0){
                        System.out.println(exp_p0.getMessage());
                    }
                    if (!LicenseLoader.licenseValid){
                        // When the retry also fails, the license error text is sent in the
                        // compressed error format and no handler runs.
                        sendCompressedText(response, LicenseLoader.licenseError);
                        return;
                    }
                }
            }
            
            String procid           = "";
            String filename         = "";
            String title            = "";
            String id               = "";
            
            Base64Encoder encoder   = new Base64Encoder();
            String varId            = "id";
            String varProcid        = "procid";
            String varFilename      = "filename";
            String varTitle         = "title";
            // The encoded names must match what clients send. For example, a client passes procid
            // under its Base64 form, and a plain "procid" parameter is ignored here.
            String paramId          = encoder.encode(varId.getBytes());
            String paramProcid      = encoder.encode(varProcid.getBytes());
            String paramFilename    = encoder.encode(varFilename.getBytes());
            String paramTitle       = encoder.encode(varTitle.getBytes());            
            
            // Start time for ServerLog.log; the 0L passed beside it in each branch is a fixed
            // value, not an elapsed time.
            long timeStart = System.currentTimeMillis();

            id      = ByteUtils.nvl(request.getParameter(paramId),"");
            procid  = ByteUtils.nvl(request.getParameter(paramProcid),"");
            filename= ByteUtils.nvl(request.getParameter(paramFilename),"");
            title   = ByteUtils.nvl(request.getParameter(paramTitle),"");

            String remoteip = ByteUtils.nvl(request.getRemoteAddr(),"");

            if (!filename.equals("")){
                // Only a non-empty filename is decoded, so the empty default is never passed to
                // decodeName.
                filename = ByteUtils.decodeName(filename);
            }

            if(id == null || id.equals("")){
                // A missing id is replaced by the current time in milliseconds, for example
                // "1700000000000", so every log line has an id.
                id = newRequestId();
            }

            if(procid.equals("")){
                // The error text uses a code, a '#' and a message, sent in the same compressed
                // format as the handler errors.
                sendCompressedText(response, "ER0201#Invalid process type.");
                return;
            }

            String reqServerId = null;
            String reqRepoFile = "";
            
            // Each handler's responseData writes its own response on success and returns false on
            // failure; only on failure or an exception does this servlet write the error text, so
            // the response is written once.
            if(procid.equals("FORM")){
                FormFileSender lSender = new FormFileSender(settings,filename);
                try{
                    if(!lSender.responseData(request, response)){
                        status = "ERROR";
                        message = lSender.getErrorMessage();
                        sendCompressedText(response, message);
                    }else{
                        status = "SUCCESS";
                        // For FORM a warning message from the sender is still logged on success.
                        message = lSender.getWarningMessage();
                    }
                }catch(Exception exx){
                    exx.printStackTrace();

                    status = "ERROR";
                    message = exx.getMessage();
                    sendCompressedText(response, message);
                }
                ServerLog.log(id, procid, title, filename, timeStart, 0L, status, message, remoteip);

            }else if(procid.equals("DATA")){
                ReportDataHandler rDataHandler = new ReportDataHandler(settings);
                try{
                    if(!rDataHandler.responseData(request, response)){
                        status = "ERROR";
                        message = rDataHandler.getErrorMessage();
                        sendCompressedText(response, message);
                    }else{
                        status = "SUCCESS";
                        // DATA keeps the handler's user name and passes it to ServerLog.logServer
                        // after the request line is logged, whether or not the request succeeded.
                        reqRepoFile = rDataHandler.getUserName();
                    }
                }catch(Exception exx){
                    status = "ERROR";
                    message = exx.getMessage();
                    sendCompressedText(response, message);
                }
                // The message column is logged only for errors, so a successful DATA request logs
                // an empty message.
                ServerLog.log(id, procid, title, filename, timeStart, 0L, status, status.equals("ERROR")?message:"", remoteip);
                ServerLog.logServer(reqRepoFile);

            }else if(procid.equals("GATEWAY")){
                ReportResponder responder = new ReportResponder(settings);
                try{
                    if(!responder.responseData(request, response)){
                        status = "ERROR";
                        message = responder.getErrorMessage();
                        sendCompressedText(response, message);
                    }else{
                        status = "SUCCESS";
                        reqRepoFile = responder.getStatusMessage();
                    }
                }catch(Exception rex){
                    status = "ERROR";
                    message = rex.getMessage();
                    sendCompressedText(response, message);
                }
                // On success the gateway's status message is logged in place of an error message.
                ServerLog.log(id, procid, title, filename, timeStart, 0L, status, status.equals("ERROR")?message:reqRepoFile, remoteip);

            }else if(procid.equals("DRM")){
                // The DRM branch reads its ProcessID and ReportID from plain, unencoded parameter
                // names, unlike the other request parameters.
                String procParam = ByteUtils.trim(request.getParameter("ProcessID"));
                String targetId = ByteUtils.trim(request.getParameter("ReportID"));

                if (procParam.equals("version")){
                    
                }else{
                }

                if (!procParam.equals("REPORTINFO")){
                    if (ByteUtils.isEmpty(procParam) || procParam.equals("null")){
                        reqServerId = ByteUtils.orDefault(reqServerId, "Unknown request.");
                    }
                    if (!ByteUtils.isEmpty(reqServerId)){

                    }
                }else{

                }
            }else if(procid.equals("PROPS")){
            }
        }catch(Throwable thrown){
            throw rethrow(thrown);
        }
    }
    
    /**
     * Writes one uncompressed zero byte and then the text compressed as a zlib stream at the
     * highest level. For "ER0201#Invalid process type." the client receives 0x00 followed by the
     * deflated UTF-8 bytes. Any exception is swallowed, so a failed write leaves the response
     * partly written or empty without notice.
     */
    private void sendCompressedText(HttpServletResponse response, String textData){
        ServletOutputStream out = null;
        DeflaterOutputStream dos = null;

        try{
            out = response.getOutputStream();
            out.write(new byte[]{0}, 0, 1);

            dos = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION));
            dos.write(textData.getBytes("UTF-8"));
        }catch(Exception c){
        }finally{
            if(dos != null){
                try{
                    // Closing the deflater stream first finishes the compressed data and closes
                    // the servlet stream under it; the second close below handles the case where
                    // the deflater was never created.
                    dos.close();
                }catch(Exception e){
                }
            }
            if(out != null){
                try{
                    out.close();
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * Uses the current time in milliseconds as the id; the method is synchronized at class level.
     */
    public final static synchronized String newRequestId(){
        long reqId = System.currentTimeMillis();
        return (new Long(reqId)).toString();
    }

    /**
     * Collects the posted settings into local values, fills the cases that are missing or out of
     * range, and serializes them as a UbiServer XML document to outputPath, overwriting that file.
     * Serialization errors are printed and the method still returns normally, so the caller's
     * refresh runs either way.
     */
    private void saveProperties(HttpServletRequest request, HttpServletResponse response, String version, String outputPath) {
        String licensePath = null;
        String admin = null;
        String adminImgUri = null;
        String xslPath = null;
        String osCharset = null;
        String logPath = null;
        String timeZone = null;
        int rowSize = 1;
        String backupStyle = null;
        String backupPatternDate = null;
        int backupPatternSize = 1;
        String backupPatternUnit = null;
        String backupPattern = null;
        int backupSize = 0;
        String useLog = null;
        String info = null;
        String ubiserviceUrfType = null;
        int connectionTime = 0;

        /* DB Connection */
        List dataSourceList = new ArrayList();
        List connTypeList = new ArrayList();
        List dataSourceNameList = new ArrayList();
        List dbVendorList = new ArrayList();
        List dbDriverList = new ArrayList();
        List dbUrlList = new ArrayList();
        List dbCharsetList = new ArrayList();
        List dbNameList = new ArrayList();
        List dbPwList = new ArrayList();
        List ubiserviceIpList = new ArrayList();
        List ubiservicePortList = new ArrayList();

        licensePath = ByteUtils.normalizePath(ByteUtils.trim(request.getParameter("licensePath")));
        // The administrator value defaults to "admin" and is passed through StringUtils.escape
        // before it is stored.
        admin = StringUtils.escape(ByteUtils.orDefault(request.getParameter("admin"), "admin"));
        adminImgUri = ByteUtils.trim(request.getParameter("adminImgUri"));
        xslPath = ByteUtils.normalizePath(ByteUtils.trim(request.getParameter("xslPath")));
        // A missing osCharset defaults to "KSC5601".
        osCharset = ByteUtils.orDefault(request.getParameter("osCharset"),"KSC5601");
        logPath = ByteUtils.normalizePath(ByteUtils.trim(request.getParameter("logPath")));
        timeZone = ByteUtils.trim(request.getParameter("timeZone"));
        try {
            // A value that does not parse keeps the initial 1, and a negative value is reset to 1,
            // so rowSize is never below 0; "-3" ends up as 1 and "20" stays 20.
            rowSize = Integer.parseInt(ByteUtils.trim(request.getParameter("rowSize")));
        } catch (Exception e) {
        } finally {
            if (rowSize < 0) {
                rowSize = 1;
            }
        }
        backupStyle = ByteUtils.trim(request.getParameter("backupStyle"));

        backupPatternDate = ByteUtils.trim(request.getParameter("backupPatternDate"));
        try {
            // A value that does not parse keeps the initial 1, and a negative value becomes 0.
            backupPatternSize = Integer.parseInt(ByteUtils.trim(request.getParameter("backupPatternSize")));
        } catch (Exception e) {
        } finally {
            if (backupPatternSize < 0) {
                backupPatternSize = 0;
            }
        }
        backupPatternUnit = ByteUtils.trim(request.getParameter("backupPatternUnit"));
        backupPattern = backupPatternDate;
        // For the "file" backup style the pattern is the size followed by the unit, so size 5 and
        // unit "MB" give "5MB"; any other style stores the date pattern as given.
        if (backupStyle.equalsIgnoreCase("file")) {
            backupPattern = backupPatternSize + backupPatternUnit;
        }

        try {
            // A missing backupSize parses as 0, and a negative one is clamped to 0.
            backupSize = Integer.parseInt(ByteUtils.orDefault(request.getParameter("backupSize"),"0"));
        } catch (Exception e) {
        } finally {
            if (backupSize < 0) {
                backupSize = 0;
            }
        }
        useLog = ByteUtils.trim(request.getParameter("useLog"));
        info = ByteUtils.trim(request.getParameter("info"));
        ubiserviceUrfType = ByteUtils.trim(request.getParameter("ubiserviceUrfType"));
        try {
            // A connectionTime that does not parse stays 0; unlike the fields above, negative
            // values are kept.
            connectionTime = Integer.parseInt(ByteUtils.trim(request.getParameter("connectionTime")));
        } catch (Exception e) {
        }
        // Repeated form fields arrive as value arrays, and each one is copied in order into its
        // own list. Position i in every list describes the same data source or service, so the
        // form must submit every field once per row for the lists to stay aligned.
        Enumeration enumeration = request.getParameterNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            String[] valueArr = request.getParameterValues(name);
            if ("dataSourceID".equals(name)) {
                for (int i = 0; i < valueArr.length; i++) {
                    dataSourceList.add(valueArr[i]);
                }
            } else if (name.equals("connType")) {
                for (int i = 0; i < valueArr.length; i++) {
                    connTypeList.add(valueArr[i]);
                }
            } else if (name.equals("dataSourceName")) {
                for (int i = 0; i < valueArr.length; i++) {
                    dataSourceNameList.add(valueArr[i]);
                }
            } else if (name.equals("dbVendor")) {
                for (int i = 0; i < valueArr.length; i++) {
                    dbVendorList.add(valueArr[i]);
                }
            } else if (name.equals("dbDriver")) {
                for (int i = 0; i < valueArr.length; i++) {
                    dbDriverList.add(valueArr[i]);
                }
            } else if (name.equals("dbUrl")) {
                for (int i = 0; i < valueArr.length; i++) {
                    dbUrlList.add(valueArr[i]);
                }
            } else if (name.equals("dbCharset")) {
                for (int i = 0; i < valueArr.length; i++) {
                    dbCharsetList.add(valueArr[i]);
                }
            } else if (name.equals("dbName")) {
                for (int i = 0; i < valueArr.length; i++) {
                    dbNameList.add(valueArr[i]);
                }
            } else if (name.equals("dbPw")) {
                for (int i = 0; i < valueArr.length; i++) {
                    dbPwList.add(valueArr[i]);
                }
            } else if (name.equals("ubiserviceIp")) {
                for (int i = 0; i < valueArr.length; i++) {
                    ubiserviceIpList.add(valueArr[i]);
                }
            } else if (name.equals("ubiservicePort")) {
                for (int i = 0; i < valueArr.length; i++) {
                    ubiservicePortList.add(valueArr[i]);
                }
            }

        }
        
        String outPutFileName = null;
        // The root element carries the version given by the caller, which is the version settings
        // reported when the save began.
        Element ubi = new Element("UbiServer");
        ubi.setAttribute("version", version);
        Document document = new Document(ubi);

        Comment comment0 = new Comment("UbiServer Infos");
        ubi.addContent(comment0);

        /* Environment */
        Element environment = new Element("Environment");
        environment.setAttribute("licensePath", licensePath);
        environment.setAttribute("admin", admin);
        environment.setAttribute("adminImgUri", adminImgUri);
        environment.setAttribute("xslPath",xslPath);
        environment.setAttribute("osCharset",osCharset);

        ubi.addContent(environment);

        /* Log Info */
        Element loginfo = new Element("LogInfo");
        loginfo.setAttribute("logPath", logPath);
        loginfo.setAttribute("timeZone", timeZone);
        loginfo.setAttribute("rowSize", String.valueOf(rowSize));

        loginfo.setAttribute("backupStyle", backupStyle);
        loginfo.setAttribute("backupSize", String.valueOf(backupSize));
        loginfo.setAttribute("backupPattern", backupPattern);

        loginfo.setAttribute("useLog", useLog);
        loginfo.setAttribute("info", info);
        ubi.addContent(loginfo);

        Comment comment1 = new Comment("DB Connection 정의");
        ubi.addContent(comment1);
        Element resources = new Element("Resources");
        ubi.addContent(resources);
        // A data source is written for each submitted dataSourceID; every other list must have at
        // least as many entries, or get(i) throws IndexOutOfBoundsException and nothing is
        // written.
        for (int i = 0; i < dataSourceList.size(); i++) {
            Element dataSource = new Element("DataSource");
            dataSource.setAttribute("id", dataSourceList.get(i).toString());
            dataSource.setAttribute("type", connTypeList.get(i).toString());
            // Types other than "direct" store only a data source name, while "direct" stores
            // vendor, driver, URL, user and password; charset is written in both cases.
            if (!connTypeList.get(i).toString().equals("direct")){
                dataSource.setAttribute("dataSourceName", dataSourceNameList.get(i).toString());
            }else if (connTypeList.get(i).toString().equals("direct")){
                dataSource.setAttribute("vendor", dbVendorList.get(i).toString());
                dataSource.setAttribute("driverClassName", dbDriverList.get(i).toString());
                dataSource.setAttribute("url", dbUrlList.get(i).toString());
                dataSource.setAttribute("username", dbNameList.get(i).toString());
                dataSource.setAttribute("passsword", dbPwList.get(i).toString());
            }
            // charset is read by the same index, so the charset list must be aligned with the IDs
            // as well.
            dataSource.setAttribute("charset", dbCharsetList.get(i).toString());
            resources.addContent(dataSource);
        }

        Comment comment3 = new Comment("UbiService Infos");
        ubi.addContent(comment3);
        Element serviceInfo = new Element("UbiServiceInfo");
        // The service element holds the shared type and connection time, with one UbiService child
        // per submitted IP.
        serviceInfo.setAttribute("urftype", ubiserviceUrfType);
        serviceInfo.setAttribute("connectionTime", String.valueOf(connectionTime));
        ubi.addContent(serviceInfo);
        for (int i = 0; i < ubiserviceIpList.size(); i++) {
            Element service = new Element("UbiService");
            service.setAttribute("ip", ubiserviceIpList.get(i).toString());
            // Each IP is paired with the port at the same position, so the port list needs at
            // least as many entries as the IP list.
            service.setAttribute("port", ubiservicePortList.get(i).toString());
            serviceInfo.addContent(service);
        }

        try{
            // The outputter indents nested elements with a tab and puts each on its own line.
            XMLOutputter serializer = new XMLOutputter("\t", true);
            FileOutputStream fOutStream = new FileOutputStream(outputPath);
            OutputStreamWriter writer = new OutputStreamWriter(fOutStream,"UTF-8");
            serializer.output(document,writer);
            // Closing the writer flushes the buffered UTF-8 text into the file; if output throws
            // first, the writer is not closed and the exception is printed by the catch below.
            writer.close();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /* Throws the given throwable unchecked so the request methods need not declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
