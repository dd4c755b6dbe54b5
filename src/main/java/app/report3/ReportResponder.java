/*
 * Relays a report request from a servlet to a report service over a TCP socket and streams the
 * service's reply back to the HTTP client. responseData drives the flow: buildRequestBuffer
 * rewrites every request parameter into one key-marked text block, the numeric request type is
 * validated, content type and download headers are chosen, and a host and port are picked from
 * UbiServiceInfoConfig. responseData then appends client and session fields and calls sendRequest
 * and relayResponse on the same socket, in that order. Failures go into the instance field
 * errorMessage, which all three methods share and which decides the boolean result; callers read
 * it afterwards through getErrorMessage. nextUnique supplies export sequence numbers from a static
 * counter.
 */
package app.report3;

import com.quadebex.common.util.StringUtils;
import com.quadebex.common.util.ByteUtils;

import app.report.config.UbiServiceConfig;
import app.report.config.UbiServiceInfoConfig;
import app.report2.ConfigProvider;
import app.common.LineSeparators;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 리포트 서비스 연결 담당
 */
public class ReportResponder implements ConfigSource, ConfigProvider {
	
	/**
	 * Chunk size, in bytes or chars, of each read and write in relayResponse.
	 */
	private final int bufferSize = 8192;
	/**
	 * Keys of the fields responseData appends after the client parameters; appendParam wraps each
	 * one with the paramKey markers.
	 */
	private final String clientAddrKey = "CLIENTADDR";
	private final String clientAgentKey = "CLIENTAGENT";
	private final String imageIdKey = "IMAGEID";
	private final String serviceIdKey = "SERVICEID";
	private final String urfTypeKey = "URFTYPE";
	private final String sessionKey = "SESSION";
	private final String pageNumKey = "PAGENUM";
	/**
	 * Compared case-insensitively in buildRequestBuffer to find the request type parameter, whose
	 * value may carry a page number after '#'.
	 */
	private final String reqTypeKey = "REQTYPE";
	private final int requestTypeNone = -1;              // 예외 요청
	/**
	 * Request type codes; the validation list in responseData decides which are accepted, and any
	 * other code is folded into requestTypeNone.
	 */
	private final int requestType0 = 0;
	private final int requestType2 = 2;
	private final int requestType3 = 3;
	private final int requestType10 = 10;
	private final int requestType11 = 11;     // PDF 파일 다운로드
	private final int requestType12 = 12;
	private final int requestType13 = 13;
	private final int requestType14 = 14;
	private final int requestType15 = 15;
	private final int requestType16 = 16;
	private final int requestType17 = 17;
	private final int requestType18 = 18;
	private final int requestType19 = 19;     // 셀 파일로 다운로드
	private final int requestType91 = 91;     // 페이지 단위 xml 요청
	private final int requestType92 = 92;
	private final int requestType93 = 93;
	private final int requestType94 = 94;     // 브라우저에서 전달된 이름으로 저장
	private final int requestType99 = 99;
	private final int requestType1 = 1;       
	
	private String defaultHost = null;         // 기본 호스트명
	private int defaultPort = 16996;            //기본 유비서버 포트
	private String defaultServiceId = "";           // 기본 서비스아이디
	private String contentEncoding = "normal";         // gzip 전송여부
	/**
	 * In milliseconds, because it is passed to Socket.setSoTimeout before every read in
	 * relayResponse.
	 */
	private int soTimeout = 1800000;              // 타임아웃
	/**
	 * Keys of all configured services; searched when the client names a service, and walked in
	 * order as the fallback list when the default connection fails.
	 */
	private String[] serviceIds = null; 
	
	/**
	 * Written by responseData, sendRequest and relayResponse; an empty value at the end of
	 * responseData makes it return true.
	 */
	private String errorMessage = "";             // 오류 메세지
	private String statusMessage = "";            // 상태 메세지
	
	private ServerConfig serverConfig;
	private UbiServiceInfoConfig ubiServiceInfo = null;
	private boolean debug = false;
	/**
	 * Only read and changed inside nextUnique, which is static synchronized and so locks on the
	 * class.
	 */
	private static long counter = 0; // make sure this is thread-safe
	
	// 파일명에 금칙어가 있는지 확인 용으로 사용 
    private final String[] forbiddenChars = {"/", "\\", ":", "*", "?", "<", ">", "|"};	
	/**
	 * Copies the primary service id, host, port, encoding mode, timeout and service keys from the
	 * configured service info. When that info is null the field defaults stay, and responseData
	 * answers every call with ER0090. The debug flag comes from the log settings and gates all
	 * ServerLog output.
	 */
	public ReportResponder(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
		this.ubiServiceInfo = this.serverConfig.getPaths().getServiceInfo(); 
		if (ubiServiceInfo != null) {
			this.defaultServiceId = ubiServiceInfo.getPrimaryKey();
			this.defaultHost = ubiServiceInfo.getPrimaryHost();
			this.defaultPort = ubiServiceInfo.getPrimaryPort();
			this.contentEncoding = ubiServiceInfo.getUrfType();
			this.soTimeout = ubiServiceInfo.getConnectionTime();
			this.serviceIds = ubiServiceInfo.getServiceKeys();
		}
		this.debug = this.serverConfig.getPaths().getLogInfo().getUseLog();
		
	}
	
	/**
	 * 클라이언트로 생성된 결과를 보내줌
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 */
	public final boolean responseData(HttpServletRequest req, HttpServletResponse res) {
		// Stays false on every early return; set to true only when errorMessage is empty after the
		// relay.
		boolean result = false;
		
		Socket socket = null;
		ServletOutputStream out = null;
		try {
			// Without service info no host is known, so the error text is written straight to the
			// client as HTML and the call ends.
			if (ubiServiceInfo == null) {
				this.errorMessage = "ER0090#No registered UbiService information.";
				
				res.setContentType("text/html; charset=UTF-8");
				
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
				try {
					// In gzip mode Content-Encoding is set to an empty value, so this uncompressed
					// text is not labelled as gzip.
					if(this.contentEncoding.equals("gzip")) {
						res.setHeader("Content-Encoding", "");                       
					}
					
					pw.print(this.errorMessage);
				} catch (Exception e2) {

				} finally {
					try {
						if (pw != null) {
							pw.close();
							pw = null;
						}
					} catch (Exception e) {
					}
				}
				
				return false;
			}
			
			// Built first from every request parameter; later steps insert into or append to this
			// same buffer, and it is what goes to the socket.
			StringBuffer sb = this.buildRequestBuffer(req);
			
			// 클라이언트로 부터 전달받은 Request Type
			int requestType = this.requestTypeNone;
			
			// 클라이언트로 부터 전달받은 Request Sub Type
			String requestSubType;
			
			// 클라이언트로 부터 전달받은 jrf 파일명
			String jrfFile;
			
			// 저장 파일 이름
			String saveFileName;
			
			// 클라이언트로 부터 전달받은 reportTitle 파일명
			String reportTitle = "";
			String exportFileNo = "";
			String webReportId = "";
			String isSvgToXml = "";
			
			String exportFileSeq = "";
			//브라우저에서 전달된 이름으로 저장
			String downloadName = "";
			// 클라이언트로 부터 전달받은 Request Type
			String reqType = req.getParameter("reqtype");
			
			// 요청 타입을 파싱한다. 91 요청은 '#' 뒤에 페이지 번호가 온다.
			int pageNum = -1;
			// Example: reqtype "91#3" splits into "91" and "3", giving requestType 91 and pageNum
			// 3. "91" alone leaves pageNum at -1 and fails with ER0092, and a non-numeric first
			// part leaves requestType at -1.
			if (!StringUtils.isEmpty(reqType)) {
				String[] reqTypes = URLDecoder.decode(reqType, "UTF-8").split("#");
				try {
					requestType = Integer.parseInt(ByteUtils.nullToEmpty(reqTypes[0]));
				} catch (Exception e) {
				}
				
				if (requestType == this.requestType91) {
					try {
						pageNum = Integer.parseInt(ByteUtils.nullToEmpty(reqTypes[1]));
					} catch (Exception e) {
					}
					
					if (pageNum == -1) {
						this.errorMessage = "ER0092#Invalid request type.";
						return false;
					}
				}
			}
			
			// 클라이언트로 전달 받은 request type이 정상적인 것인지 확인
			if (!((requestType == requestType0) || (requestType == requestType2) || (requestType == requestType3) || (requestType == requestType10) || (requestType == requestType11) || (requestType == requestType12) 
					|| (requestType == requestType13) || (requestType == requestType14) || (requestType == requestType15) || (requestType == requestType17) || (requestType == requestType16) || (requestType == requestType18)
					|| (requestType == requestType19)
					|| (requestType == requestType91) || (requestType == requestType93)
					|| (requestType == requestType94) || (requestType == requestType99)
					|| (requestType == requestType1))
					) {
				// Codes outside the list, even ones that parsed, are folded into requestTypeNone
				// so that one branch rejects them all.
				requestType = this.requestTypeNone;
			}
				
			if (requestType == this.requestTypeNone) {
		    
				// 부적절한 request type 이 전달된 경우 실패를 반환한다.
				this.errorMessage = "ER0092#Invalid request type.";
				return false;
			}
			requestSubType = ByteUtils.nullToEmpty(req.getParameter("reqsubtype"));
			jrfFile = ByteUtils.nullToEmpty(req.getParameter("jrffile"));
			String imageId = ByteUtils.nullToEmpty(req.getParameter("imageid"));	
			String serviceId = ByteUtils.nullToEmpty(req.getParameter("serviceid")); 
		    reportTitle = ByteUtils.nullToEmpty(req.getParameter("reporttitle"));
		    exportFileNo = ByteUtils.nullToEmpty(req.getParameter("filecookieno"));
		    isSvgToXml = ByteUtils.nullToEmpty(req.getParameter(""));
		    downloadName = ByteUtils.nullToEmpty(req.getParameter("exportfilename"));
			
			// 요청 타입이 0이고 exportseq가 없으면 새 번호를 만들어 요청 데이터에 넣는다.
			if (requestType == requestType0) {
				
				exportFileSeq = ByteUtils.nullToEmpty(req.getParameter("exportseq"));
				if (exportFileSeq.equals("")) {
					
					exportFileSeq = "" + nextUnique();
		    		
		    		// The exportseq value was empty, so the new number can go right after the
		    		// marked key. If the field is absent an empty one is appended first. For
		    		// counter 5 the field then reads as the EXPORTSEQ key followed by 5.
		    		String searchKey = paramKey("EXPORTSEQ");
		    		int startIndex = sb.indexOf(searchKey);
		    		if (startIndex < 0) { appendParam(sb, "EXPORTSEQ", ""); startIndex = sb.indexOf(searchKey); } // no exportseq param sent
		    		int start = startIndex;
		    		int end = startIndex + searchKey.length();
		    		sb.replace(start, end, searchKey + exportFileSeq);			    		
				}
				
			} else {
				exportFileSeq = ByteUtils.nullToEmpty(req.getParameter("exportseq"));
			}
			
			// Decoded again after the servlet's own parameter decoding; these local copies only
			// steer headers, file names and routing, while the socket gets the copies already in
			// sb.
			requestSubType = URLDecoder.decode(requestSubType, "UTF-8");
			jrfFile = URLDecoder.decode(jrfFile, "UTF-8");
			imageId = URLDecoder.decode(imageId, "UTF-8");
			serviceId = URLDecoder.decode(serviceId, "UTF-8");
		 	reportTitle = URLDecoder.decode(reportTitle, "UTF-8");
            URLDecoder.decode(exportFileNo, "UTF-8");
		    isSvgToXml = URLDecoder.decode(isSvgToXml, "UTF-8");
		    downloadName = URLDecoder.decode(downloadName, "UTF-8");
			
			// A report title wins as the save name; otherwise the jrf file name is used without
			// its last extension.
			if(!reportTitle.equals("")) {
				
				saveFileName = reportTitle;
				
			}else{
				
				// Example: "sales.v2.jrf" gives "sales.v2"; a name with no dot is used whole.
				saveFileName = jrfFile.lastIndexOf(".") < 0 ? jrfFile : jrfFile.substring(0, jrfFile.lastIndexOf("."));
				
			}
			
			// URL-encoded so non-ASCII names can sit inside the quoted Content-Disposition
			// filename; URLEncoder turns a space into '+'.
			saveFileName = URLEncoder.encode(saveFileName, "UTF-8");
			// Lets a page from any origin read this response.
			res.setHeader("Access-Control-Allow-Origin", "*");
			
			/*
			 *  요청 타입에 따라 MIME 타입과 헤더를 설정한다.
			 */	
			if (requestType == requestType0) {
				// Type 0 returns report XML; in gzip mode relayResponse copies the service's bytes
				// raw, so only the header is added here.
				res.setContentType("text/xml; charset=UTF-8");
				
				// contentEncoding = gzip 일때 적용
				if(this.contentEncoding.equals("gzip")) {
					res.setHeader("Content-Encoding", "gzip");                       
				}
				
			}
			// UTF-8 설정
			else if(requestType == requestType91) {
				res.setContentType("text/xml; charset=UTF-8");
				if(this.contentEncoding.equals("gzip")) {
					res.setHeader("Content-Encoding", "gzip");                       
				}
			}
		 
			else if (requestType == requestType2) {
				// PDF with no Content-Disposition header, so a browser may show it inline.
				res.setContentType("application/pdf");
			}else if (requestType == requestType3 || requestType == requestType10) {
				res.setContentType("image/png");
			} else if (requestType == requestType11) {
				
				setResponseEncoding(res,"UTF-8");
				res.setContentType("application/octet-stream");
				// Type 11 forces a download named with the save name plus .pdf; types 14 to 18
				// below use the save name with no extension added.
				res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + ".pdf" + "\";");
			
			} else if (requestType == requestType14) {
				
				setResponseEncoding(res,"UTF-8");
				res.setContentType("application/octet-stream");
				res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + "" + "\";");
			
			} else if (requestType == requestType15) {
				
				setResponseEncoding(res,"UTF-8");
				res.setContentType("application/octet-stream");
				res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + "" + "\";");
			
			}else if (requestType == requestType17) {
				
				setResponseEncoding(res,"UTF-8");
				res.setContentType("application/octet-stream");
				res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + "" + "\";");
			}
			else if (requestType == requestType16) {
				
				setResponseEncoding(res,"UTF-8");
				res.setContentType("application/octet-stream");
				res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + "" + "\";");
			}else if (requestType == requestType18) {
				
				setResponseEncoding(res,"UTF-8");
				res.setContentType("application/octet-stream");
				res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + "" + "\";");
				
			} else if (requestType == requestType12 || requestType == requestType13 || requestType == requestType19) {
				
				setResponseEncoding(res,"UTF-8");
				res.setContentType("application/octet-stream");
				
				if (requestType == requestType19) {
					// From here on the local code treats type 19 as 12, which only changes the
					// relay branch; the request text in sb keeps the client's original value.
					requestType = requestType12;	
					res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + "." + "cell" + "\";");
				} else { 
					res.setHeader("Content-Disposition", "attachment; filename=\"" + saveFileName + "" + "\";");
				}
				
			} else if (requestType == requestType94) {
				
                // 브라우저에서 전달된 파일명을 검사하고 저장 이름과 확장자를 정한다.
                if (!isValidFileName(downloadName) || downloadName.lastIndexOf('.') < 0) {
                	
                	// Rejects names with a forbidden character or no extension, for example
                	// "a/b.pdf" or "report". The call ends without writing a body.
                	res.setContentType("text/xml; charset=UTF-8");
                	this.errorMessage = "ER0093#Invalid export file name.";
                	return false;
                }

                // Example: "q1.xlsx" gives extName ".xlsx"; sub type 19 turns the name into
                // "q1.cell", and a report title T gives "T.cell".
                String extName = downloadName.substring(downloadName.lastIndexOf('.'));
                String downloadFileName = downloadName;

                if("19".equals(requestSubType)) {
                    extName = ".cell";
                }
                if (!reportTitle.equals("")) {
                    downloadFileName = reportTitle + extName;
                } else if (".cell".equals(extName)) {
                    downloadFileName = downloadName.substring(0, downloadName.lastIndexOf('.')) + extName;
                }

                // Sub type 2 gets a PDF content type and no attachment header; every other sub
                // type is sent as a named download.
                if ("2".equals(requestSubType)) {
                    res.setContentType("application/pdf");
                } else {

                    downloadFileName = URLEncoder.encode(downloadFileName, "UTF-8");
                    setResponseEncoding(res, "UTF-8");
                    res.setContentType("application/octet-stream");
                    res.setHeader("Content-Disposition", "attachment; filename=\"" + downloadFileName + "\";");
                } 
                
			}
			
			// 적절한 유비 서비스 연결
			int connected = 0;
			try {
				// A named id other than the default is looked up in serviceIds. The default id
				// connects to the primary host and port, and an empty id does the same after being
				// replaced by the default id.
				if (!serviceId.equals("")) {
					// Marks that the client named a service. The fallback loop below runs only
					// while this stays 0 and no socket opened, which happens only for an empty id
					// whose default connect failed.
					connected = 1;
					if (!serviceId.equals(defaultServiceId)) {
						int serviceFound = -1;
						for (int serviceCounter = 0; serviceCounter < serviceIds.length; serviceCounter++) {
							if (serviceIds[serviceCounter].equals(serviceId)) {
								serviceFound = serviceCounter;
								break;
							}
						}
						
						// An id missing from serviceIds leaves socket null; with connected at 1 no
						// fallback runs, so the client gets ER0091.
						if (serviceFound >= 0) {
							socket = new Socket(ubiServiceInfo.getHost(serviceId), ubiServiceInfo.getPort(serviceId));
							
							if (debug) {
							    StringBuilder attr = new StringBuilder();
								attr.append("").append("GATEWAY").append("\t");
								attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
								attr.append("[Connect Service Info]").append(LINE_BREAK);
					                ServerLog.logDebug(attr.toString()+serviceId + "(" + ubiServiceInfo.getHost(serviceId) 
										+ "," + ubiServiceInfo.getPort(serviceId) + ")"
										);
							}
						}
					} else {
						socket = new Socket(defaultHost,defaultPort);
						
						if (debug) {
						    StringBuilder attr = new StringBuilder();
							attr.append("").append("GATEWAY").append("\t");
							attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
							attr.append("[Connect Service Info]").append(LINE_BREAK);
		                	
		                	ServerLog.logDebug(attr.toString()+serviceId + "(" + defaultHost 
									+ "," + defaultPort + ")"
									);
						}
					}
				} else {
					
					serviceId = defaultServiceId;
					socket = new Socket(defaultHost,defaultPort);
				}
			}
			catch(Exception e){
				this.errorMessage = "";
				if (debug) {
				       StringBuilder attr = new StringBuilder();
					attr.append("").append("GATEWAY").append("\t");
					attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
					attr.append(this.errorMessage).append(LINE_BREAK);
					
					String strErr = attr.toString();
					strErr += ""+this.defaultHost + LINE_BREAK;
					strErr += "- Port : "+this.defaultPort + LINE_BREAK;
					strErr += "- Msg : "+e.getMessage() + LINE_BREAK;
					
					ServerLog.logDebug(strErr);
				}
			}
			
			if ((connected == 1) || (socket != null)) {
			}
			else if (serviceIds != null && serviceIds.length > 0) {
				// Tries each configured service in order and keeps the first that accepts a
				// connection, recording its id as serviceId for the request block; a failing host
				// only moves the loop on.
				for (int serviceOtherCounter = 0; serviceOtherCounter < serviceIds.length; serviceOtherCounter++) {
					try {
						if (serviceOtherCounter >= serviceIds.length) {
							break;
						}
						
						String tempServId = serviceIds[serviceOtherCounter];
						UbiServiceConfig us = ubiServiceInfo.getService(tempServId);
						if (us != null) {
							if (debug) {
							    StringBuilder attr = new StringBuilder();
								attr.append("").append("GATEWAY").append("\t");
								attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
								attr.append("[UBISERVICE CONNECT ANOTHER IP]").append(LINE_BREAK);
					
								String strErr = attr.toString();
								strErr += "" + us.getIp() + LINE_BREAK;
								strErr += "- Port : " + us.getPort() + LINE_BREAK;
								
								ServerLog.logDebug(strErr);
							}							
							socket = new Socket(us.getIp(),us.getPort());
							
							if (socket != null) {
								serviceId = serviceIds[serviceOtherCounter];
								break;
							}
						}
					}
					catch(Exception ex) {
						this.errorMessage = "";
					}
				}
				
				if (socket == null) {
					this.errorMessage = "";
				}
			}
			
			if (socket != null) {
				
				// Session attributes whose class is exactly String are concatenated into one
				// SESSION field; other attribute types are skipped.
				String session = "";
				HttpSession httpSession = req.getSession(false);
				if (httpSession != null) {
					Enumeration sessionEnumer = httpSession.getAttributeNames();
					String attrName = "";
					while (sessionEnumer.hasMoreElements()) {
						attrName = (String)sessionEnumer.nextElement();
						if (httpSession.getAttribute(attrName).getClass() == String.class) {
							session += attrName + "" + httpSession.getAttribute(attrName).toString() + "";
						}
					}
				}
				
				String clientAddr = req.getRemoteAddr();
				String clientAgent = req.getHeader("User-Agent");
				
				
				// These fields are added after the client parameters and before the terminator, so
				// they come after any client field with the same key.
				appendParam(sb, imageIdKey, imageId);
				appendParam(sb, serviceIdKey, serviceId);
				appendParam(sb, urfTypeKey, contentEncoding);
				appendParam(sb, sessionKey, session);
				appendParam(sb, clientAddrKey, clientAddr);
				appendParam(sb, clientAgentKey, clientAgent);
				

				// Closes the request block; nothing else is appended before it is written to the
				// socket.
				sb.append(LineSeparators.TERMINATOR);
				
				// SVG 요청이면 content type 변경
				if (isSvgToXml.equals("true") && (requestType == requestType0 || requestType == requestType92)) {
					res.setContentType("image/svg+xml");
				}
				
				// Obtained once; relayResponse wraps it, and the finally block below closes it
				// along with the socket.
				out = res.getOutputStream();
				
				try {
					this.sendRequest(socket,sb);
					// Set after the request is sent but before relayResponse writes any body
					// bytes, so the header is still sent; for type 0 it carries the generated or
					// the client's sequence.
					res.setHeader("exportseq", exportFileSeq);
					
					this.relayResponse(socket,out,requestType,res);
					
				}
				catch(Exception ex) {
				} 
				
				finally
				{
					try {
						if (socket != null) {
							socket.close();
							socket = null;
						}
					} catch (Exception e) {
						socket = null;
					}
					
					try {
						if (out != null) {
							out.close();
							out = null;
						}
					} catch (Exception e) {
						out = null;
					}
				}
				
			} else {
				// Reached when no socket opened by any route; the error text is written to the
				// client as HTML.
				this.errorMessage = "ER0091#UbiService connection failed.";
				res.setContentType("text/html; charset=UTF-8");
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
				
				try {
					if(this.contentEncoding.equals("gzip")) {
						res.setHeader("Content-Encoding", "");                       
					}
					
					pw.print(this.errorMessage);
				} catch (Exception e2) {

				} finally {
					try {
						if (pw != null) {
							pw.close();
							pw = null;
						}
					} catch (Exception e) {
						pw = null;
					}
				}
			}
			
			if (ByteUtils.isEmpty(this.errorMessage)) {
				result = true;
			}
		} catch (Exception e1) {
			// Rethrows the caught exception unchanged, checked ones included, even though this
			// method declares no throws clause.
			throw sneakyThrow(e1);
		}
		
		return result;
	}
	
	/**
	 * Socket 에 text 로 만들어진 request 정보를 전달한다.
	 * 전송 중 오류가 발생하면 errorMessage 에 기록한다.
	 * @param socket 연결된 소켓
	 * @param requestData 요청 데이터
	 */
	private String sendRequest(Socket socket, StringBuffer requestData) {
		StringBuffer responseBuffer = new StringBuffer();
		BufferedWriter bw = null;
		try {
			// Writes the whole block as UTF-8 and flushes. The writer is left open, because
			// closing it would close the socket stream that relayResponse still reads.
			bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			bw.write(requestData.toString());
			bw.flush();
			
			if (debug) {
			       StringBuilder attr = new StringBuilder();
				attr.append("").append("GATEWAY").append("\t");
				attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
				attr.append("[SEND REQUEST]").append(LINE_BREAK);
				ServerLog.logDebug(attr.toString());
			}
		} catch (Exception e) {
			// The flush or write error is kept for the caller; responseData still goes on to
			// relayResponse.
			this.errorMessage = "[SEND REQUEST]" + LINE_BREAK + e.getMessage() + LINE_BREAK;
		}
		
		return responseBuffer.toString();
	}

	/**
	 * 유비 서버에서 생성된 데이터를 클라이언트로 전달한다.
	 * 오류가 발생하면 errorMessage 에 기록한다.
	 */
	private String relayResponse(Socket socket, ServletOutputStream outputstream, int requestType,HttpServletResponse res) {
		StringBuffer responseBuffer = new StringBuffer();
		// Each branch sets the read timeout, copies the socket stream to the servlet stream until
		// end of stream, and closes both wrappers; types 0, 2 and 3 handle the data differently.
		if (requestType == requestType1) {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				socket.setSoTimeout(this.soTimeout);
				int readCount = 0;
				byte[] readData = null;
				bis = new BufferedInputStream(socket.getInputStream());
				bos = new BufferedOutputStream(outputstream);
				
				readData = new byte[bufferSize];
				while ((readCount = bis.read(readData, 0, bufferSize)) != -1) {
					bos.write(readData, 0, readCount);
				}
				
				if (debug) {
				       StringBuilder attr = new StringBuilder();
					attr.append("").append("GATEWAY").append("\t");
					attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
					attr.append("[SEND RESPONSE]").append(LINE_BREAK);
					
					ServerLog.logDebug(attr.toString());
				}
			} catch (Exception e) {
				this.errorMessage = "[SEND RESPONSE]" + LINE_BREAK + e.getMessage() + LINE_BREAK;
			} finally {
				try {
					if (bis != null) {
						bis.close();
						bis = null;
					}
				} catch (Exception e) {
					bis = null;
				}
				
				try {
					if (bos != null) {
						bos.close();
						bos = null;
					}
				} catch (Exception e) {
					bos = null;
				}
			}
		} else if (requestType == requestType0) {
		
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			BufferedReader br = null;
			BufferedWriter bw = null;
			
			try {
				socket.setSoTimeout(this.soTimeout);
				
				int readCount = 0;
				byte[] readData = null;
				char[] result = null;
				// In gzip mode bytes pass through untouched; otherwise the stream is decoded and
				// re-encoded as UTF-8 characters, chunk by chunk.
				if (this.contentEncoding.equals("gzip")) {				
					bis = new BufferedInputStream(socket.getInputStream());
					bos = new BufferedOutputStream(outputstream);
					
					readCount = 0;
					readData = new byte[bufferSize];
					while ((readCount = bis.read(readData, 0, bufferSize)) != -1) {
						bos.write(readData, 0, readCount);
					}
				} else {
					result = new char[bufferSize];
					br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					bw = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
					
					while ((readCount = br.read(result, 0, bufferSize)) != -1) {
						bw.write(result, 0, readCount);
					}
				}
				
				if (debug) {
				       StringBuilder attr = new StringBuilder();
					attr.append("").append("GATEWAY").append("\t");
					attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
					attr.append("[SEND RESPONSE]").append(LINE_BREAK);
					
					ServerLog.logDebug(attr.toString());
				}
			} catch (Exception e) {
				this.errorMessage = "[SEND RESPONSE]" + LINE_BREAK + e.getMessage() + LINE_BREAK;
			} finally {
				try {
					if (br != null) {
						br.close();
						br = null;
					}
				} catch (Exception e) {
					br = null;
				}
				
				try {
					if (bw != null) {
						bw.close();
						bw = null;
					}
				} catch (Exception e) {
					bw = null;
				}
				
				try {
					if (bis != null) {
						bis.close();
						bis = null;
					}
				} catch (Exception e) {
					bis = null;
				}
				
				try {
					if (bos != null) {
						bos.close();
						bos = null;
					}
				} catch (Exception e) {
					bos = null;
				}
			}
		} else if (requestType == requestType2 || requestType == requestType3 || requestType == requestType10) {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			
			try {
				socket.setSoTimeout(this.soTimeout);
				int readCount = 0;
				byte[] readData = null;
				bis = new BufferedInputStream(socket.getInputStream());
				bos = new BufferedOutputStream(outputstream);
				
				// For type 2 the first four bytes are read as a big-endian int and become
				// Content-Length rather than body data; bytes 00 00 01 00 would give 256.
				if (requestType == requestType2) {					
					byte[] bytes = null;
					bytes = new byte[4];
					bis.read(bytes,0,4);
					
					String s = new String(bytes);
					if (s.equals("")) {
						bos.write(bytes,0,4);
					} else {
						res.setContentLength(ByteBuffer.wrap(bytes).getInt());
					}
				} else if (requestType == requestType3) {					
					byte[] bytes = null;
					bytes = new byte[6];
					bis.read(bytes,0,6);
					
					String s = new String(bytes);
					if (s.equals("%IMAGE")) {
						bytes = new byte[4];
						bis.read(bytes,0,4);
						
						res.setContentLength(ByteBuffer.wrap(bytes).getInt());
					} else {
						bos.write(bytes,0,6);
					}
				}
				
				// Whatever follows the header bytes, or the whole stream for type 10, is copied as
				// it comes.
				readData = new byte[bufferSize];
				while ((readCount = bis.read(readData, 0, bufferSize)) != -1) {
					bos.write(readData, 0, readCount);
				}
				
				if (debug) {
				       StringBuilder attr = new StringBuilder();
					attr.append("").append("GATEWAY").append("\t");
					attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
					attr.append("[SEND RESPONSE]").append(LINE_BREAK);
					
					ServerLog.logDebug(attr.toString());
				}
			} catch (Exception e) {
				this.errorMessage = "[SEND RESPONSE]" + LINE_BREAK + e.getMessage() + LINE_BREAK;
			} finally {

				try {
					if (bis != null) {
						bis.close();
						bis = null;
					}
				} catch (Exception e) {
					bis = null;
				}
				
				try {
					if (bos != null) {
						bos.close();
						bos = null;
					}
				} catch (Exception e) {
					bos = null;
				}
			}
		} else {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				socket.setSoTimeout(this.soTimeout);
				int readCount = 0;
				byte[] readData = null;
				bis = new BufferedInputStream(socket.getInputStream());
				bos = new BufferedOutputStream(outputstream);
				
				readData = new byte[bufferSize];
				while ((readCount = bis.read(readData, 0, bufferSize)) != -1) {
					bos.write(readData, 0, readCount);
					// Types 93 and 99 flush after each chunk so the client gets data as it
					// arrives; other types rely on buffering and the final close.
					if (requestType == requestType93 || requestType == requestType99) {
						bos.flush();
					}
				}
				
				if (debug) {
				       StringBuilder attr = new StringBuilder();
					attr.append("").append("GATEWAY").append("\t");
					attr.append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t");
					attr.append("[SEND RESPONSE]").append(LINE_BREAK);
					
					ServerLog.logDebug(attr.toString());
				}
			} catch (Exception e) {
				this.errorMessage = "[SEND RESPONSE]" + LINE_BREAK + e.getMessage() + LINE_BREAK;
			} finally {
				try {
					if (bis != null) {
						bis.close();
						bis = null;
					}
				} catch (Exception e) {
					bis = null;
				}
				
				try {
					if (bos != null) {
						bos.close();
						bos = null;
					}
				} catch (Exception e) {
					bos = null;
				}
			}
		}
		
		return responseBuffer.toString();
	}
	
	/**
	 * Servlet 의 request 파라미터를 모두 읽어 유비서버 request data scheme 에 맞추어서 재작성한다.
	 * @param req HttpServletRequest
	 * @return 문자열
	 */
	@SuppressWarnings("rawtypes")
	public final StringBuffer buildRequestBuffer(HttpServletRequest req) {
		// Only the first value of each parameter is kept; the map's iteration order sets the field
		// order in the block.
		Map params = req.getParameterMap();
		Iterator i = params.keySet().iterator();
		StringBuffer data = new StringBuffer();
		while (i.hasNext()) {
			String key = (String)i.next();
			String value = ByteUtils.nullToEmpty(((String[])params.get(key))[0]);

			try {
				// A value that fails to decode is kept as read.
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
			}

			
			if (key.compareToIgnoreCase(reqTypeKey) == 0) {
				// Example: "91#4" becomes REQTYPE 91 and PAGENUM 4, and "91#x" gives PAGENUM 0.
				// "12#x", a leading '#' or a value without '#' is passed whole.
				if(value.indexOf('#') > 0) {
					String[] reqTypes = value.split("#");
					int num = -1;
					try {
						num = Integer.parseInt(ByteUtils.nullToEmpty(reqTypes[0]));
					} catch (Exception e) {
					}
					// 91 요청은 요청 타입과 페이지 번호를 나누어 전달
					
					if(num == requestType91)
					{
						int pageNum = 0;
						try {
							pageNum = Integer.parseInt(ByteUtils.nullToEmpty(reqTypes[1]));
						} catch (Exception e) {
						}
						
						appendParam(data, reqTypeKey, num + "");
						appendParam(data, pageNumKey, pageNum + "");
					}
					else
					{
						appendParam(data, reqTypeKey, value);
					}
					
				} else {
					appendParam(data, reqTypeKey, value);
				}
			} else {
				// Other keys are upper-cased, so lookups such as EXPORTSEQ in responseData match
				// whatever case the client used.
				appendParam(data, key.toUpperCase(), value);
			}
		}
		
		return data;
	}
	
	private void appendParam(StringBuffer sb, String key, String value)
	{
		// Fields are concatenated with no separator; the markers around each key are what divide
		// one value from the next field.
		sb.append(paramKey(key)).append(value);
	}

	/** The key with the markers that open and close it in the request data. */
	private static String paramKey(String key)
	{
		// The markers around the key let indexOf find a field in the buffer, as the EXPORTSEQ
		// insertion in responseData does.
		return "\u001b[\u001d" + key + "\u001b]\u001d";
	}
	
	/**
	 * Synchronized on the class, so concurrent responders never get the same number; the first
	 * value handed out is 0.
	 */
	private static synchronized long nextUnique() {
      if (counter > Long.MAX_VALUE - 1) {
          counter = 0;
      }
      return counter++;
	}
	
	// 응답 인코딩 설정 (현재 동작 없음)
	private void setResponseEncoding(HttpServletResponse res,String strencoding)
	{
	
		
	}
	
	/**
	 * Read after responseData to learn why it returned false; it holds text from sendRequest,
	 * relayResponse or the request checks.
	 */
	public final String getErrorMessage() {
		return this.errorMessage;
	}
	
	public final String getStatusMessage() {
		return this.statusMessage;
	}

	/**
	 * export 파일 이름에 다음 문자가 있으면 false 를 반환한다.
	 * / \ : * ? < > |
	 * @param fileName
	 * @return
	 */
	private boolean isValidFileName(String fileName) {
		// Checks every forbidden string, even after a match; "a:b.pdf" returns false and "q1.xlsx"
		// returns true.
		boolean result = true;
		for (int i=0; i< forbiddenChars.length ; i++) {
			if (fileName.indexOf(forbiddenChars[i]) != -1) {
				result = false;
			}
		}
		return result;
	}
	
	// 검사 예외를 선언 없이 그대로 던진다
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original exception is thrown as
		// is; the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
	
}
