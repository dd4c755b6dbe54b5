/*
 * Sends the results of client-supplied SQL to an HTTP client as one Deflate-compressed binary
 * stream. responseData reads request parameters whose names are the Base64 form of plain names and
 * decodes their values. It then either passes them to DatumSource or walks the entries in order,
 * opening a connection through openConnection whenever the data source id changes and calling
 * writeData for each entry. writeData binds parameters carried in the SQL text, runs it, and
 * frames each row, with writeStream framing its binary columns. Fields carry the separator, user
 * headers, connection charset and last error across these calls, so one instance holds per-request
 * state.
 */
package app.report3;

import com.quadebex.common.jdbc.driver.UBIConnection;
import com.quadebex.common.util.ByteConverter;
import com.quadebex.common.util.ByteUtils;
import com.quadebex.common.util.PathUtils;
import com.quadebex.common.util.StringSplitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import codec.Base64Encoder;
import app.datum.DatumSource;
import app.query.ParamIterator;
import app.query.PreparedQuery;
import app.query.QueryCursor;
import app.report.config.DataSourceConfig;
import app.report2.ConfigProvider;

public class ReportDataHandler implements ConfigSource, ConfigProvider {
    /**
     * Directory put in place of the directory part of an XSLPATH value in openConnection; read
     * once from the server configuration in the constructor.
     */
    private String basePath = null;
    /**
     * When true, query start and end, column read errors, row counts and user header lines are
     * written through ServerLog.logDebug.
     */
    private boolean debugEnabled = false;

    /**
     * Text appended after every column value of a row. It defaults to the literal two characters
     * ^t and can be replaced per request by the coldim parameter; the value stays on the instance
     * between responseData calls.
     */
    private String columnSeparator = null;
    /**
     * Decoded userHeader parameter: split into lines on ^n, each line split on ^t into a key and a
     * value that are put on the driver connection.
     */
    private String userHeaderText = null;

    private int counter = 0;
    private String lastKey = null;

    private ServerConfig serverConfig;
    /**
     * Last error recorded by any method; responseData reports success only while it is empty.
     * Methods set it but none resets it, so a message from an earlier call on the same instance
     * still counts.
     */
    private String errorMessage = "";
    private String userName = "";
    /**
     * Charset belonging to the connection opened last: the configured charset for a data source
     * id, the empty string for a URL connection. writeData receives it through ByteUtils.nvl
     * together with the request's own charset.
     */
    private String charset = "";

    /**
     * Copies the log flag and the XSL base path out of the configuration once, at construction.
     */
    public ReportDataHandler(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
        this.debugEnabled = this.serverConfig.getPaths().getLogInfo().getUseLog();
        this.basePath = this.serverConfig.getPaths().getEnvironment().getXslPath();
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final String getUserName() {
        return this.userName;
    }

    /**
     * Reads the request, writes the compressed result to the response and closes it, then returns
     * true when errorMessage is empty. Exceptions in the main body are printed, not rethrown, so
     * only failures recorded in errorMessage change the result.
     */
    public final boolean responseData(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Connection conn = null;
        String preDSID = null;
        StringBuffer msg = new StringBuffer();
        int i = 0;
        ServletOutputStream out = response.getOutputStream();
        DeflaterOutputStream outputs = null;

        try {
            // All output passes through this compressor at its highest level, so the client must
            // inflate the body before it can read any frame.
            outputs = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION));

            // One particular paramType value selects the DatumSource path; any other value, or
            // none, selects the per-entry SQL path below.
            if("nexacro".equals(ByteUtils.nullToEmpty(request.getParameter("paramType")))) {
                // Parameter names are looked up in their Base64 form, so the client must send the
                // encoding of dsinfos as the name rather than dsinfos itself.
                String pDatasources = (new Base64Encoder()).encode("dsinfos".getBytes());
                String pQryIDs = (new Base64Encoder()).encode("sqlids".getBytes());
                String pQrys = (new Base64Encoder()).encode("sqlcolumns".getBytes());
                String dsinfo = null;
                String[] qryIDs = null;
                String[] qrys = null;

                dsinfo = request.getParameter(pDatasources);
                qryIDs = request.getParameterValues(pQryIDs);
                qrys = request.getParameterValues(pQrys);

                // A missing parameter, or a qrys array shorter than qryIDs, throws here; the
                // message goes to errorMessage.
                try {
                    String s = ByteUtils.decode(dsinfo);
                    // Values are decoded in place, so both arrays hold plain text before
                    // DatumSource receives them.
                    for (i = 0;i < qryIDs.length; i++) {
                        qryIDs[i] = ByteUtils.decode(qryIDs[i]);
                        qrys[i] = ByteUtils.decode(qrys[i]);
                    }
                    new DatumSource().getDatum(outputs, s, qryIDs, qrys);
                } catch (Exception e) {
                    this.errorMessage = e.getMessage();
                }
            } else {
                String pDatasources = (new Base64Encoder()).encode("dbid".getBytes());
                (new Base64Encoder()).encode("dbtype".getBytes());
                String pTypes = (new Base64Encoder()).encode("type".getBytes());
                String pQryIDs = (new Base64Encoder()).encode("sqlid".getBytes());
                String pCharset = (new Base64Encoder()).encode("dbCharset".getBytes());
                String pDatasourceIDs = (new Base64Encoder()).encode("dataSource".getBytes());
                String pQrys = (new Base64Encoder()).encode("qry".getBytes());
                String pURLs = (new Base64Encoder()).encode("dburl".getBytes());
                String pColDim = (new Base64Encoder()).encode("coldim".getBytes());
                String pUserHeader = (new Base64Encoder()).encode("userHeader".getBytes());

                String[] reqDataSource = null;
                String[] reqQryIDs = null;
                String[] dataSourceIDs = null;
                String[] charsets = null;
                String[] reqPre = null;
                String[] reqURL = null;
                String[] types = null;
                String colDim = null;
                String userHeader = null;

                String tempMsg = null;

                reqDataSource = request.getParameterValues(pDatasources);
                reqQryIDs = request.getParameterValues(pQryIDs);
                dataSourceIDs = request.getParameterValues(pDatasourceIDs);
                charsets = request.getParameterValues(pCharset);

                reqPre = request.getParameterValues(pQrys);
                reqURL = request.getParameterValues(pURLs);
                types = request.getParameterValues(pTypes);
                colDim = request.getParameter(pColDim);
                userHeader = request.getParameter(pUserHeader);
                // This value is the fallback handed to ByteUtils.orDefault together with the
                // decoded coldim parameter below.
                if(this.columnSeparator == null || this.columnSeparator.equals("")) this.columnSeparator = "^t";
                // Every array is indexed by the length of the dbid array, so sqlid, qry,
                // dataSource, dbCharset, dburl and type must each have at least that many values.
                // A shorter one throws and ends the whole response. Index i across all arrays
                // describes one query.
                for (i = 0; i < reqDataSource.length; i++) {
                  reqDataSource[i] = ByteUtils.decode(reqDataSource[i]);
                  reqQryIDs[i] = ByteUtils.decode(reqQryIDs[i]);
                  reqPre[i] = ByteUtils.decode(reqPre[i]);
                  dataSourceIDs[i] = ByteUtils.decode(dataSourceIDs[i]);
                  charsets[i] = ByteUtils.decode(charsets[i]);
                  reqURL[i] = ByteUtils.decode(reqURL[i]);
                  types[i] = ByteUtils.decode(types[i]);
                }
                this.columnSeparator = ByteUtils.orDefault(ByteUtils.decode(colDim), this.columnSeparator);
                this.userHeaderText = ByteUtils.decode(userHeader);

                // Connections are shared by consecutive equal ids: for ids A, A, B, A a connection
                // opens at entry 0, is reused at entry 1, is replaced at entry 2 and a new one
                // opens at entry 3. preDSID starts null, so the first entry always opens one.
                for (i = 0; i < reqDataSource.length; i++) {
                    if (!reqDataSource[i].equals(preDSID)) {
                        // The previous connection is rolled back and closed before switching.
                        // Close runs even if rollback fails, and conn is nulled either way so a
                        // failed close is not retried.
                        if (conn != null) {
                            try {
                                conn.rollback();
                            } catch (Exception e) {
                                this.errorMessage = "[DB ROLLBACK]" + e.getMessage();
                            } finally {
                                try {
                                    conn.close();
                                    conn = null;
                                } catch (Exception e2) {
                                    conn = null;
                                }
                            }
                        }

                        // Inside openConnection a non-empty URL takes priority over the data
                        // source id. A null result leaves conn null, so writeData is skipped for
                        // this entry and for every following entry with the same id.
                        conn = this.openConnection(dataSourceIDs[i], reqURL[i]);

                        // Only the driver's own connection type receives user headers and the
                        // request cookie; connections from other drivers skip this block.
                        if((conn != null) && (conn instanceof UBIConnection)) {
                          tempMsg = "";
                          if(this.userHeaderText != null && !"".equals(this.userHeaderText)) {
                            String uKey, uValue = "";
                            // Example: userHeader text k1^tv1^nk2^tv2 puts k1=v1 and k2=v2. A line
                            // k^ta^tb keeps the last field, giving k=b, and a line with one field
                            // maps that field to an empty value.
                            StringSplitter stLine = new StringSplitter(this.userHeaderText, "^n");
                            int linCnt = stLine.countTokens();

                            for(int x = 0;x < linCnt;x++) {
                              String stString = stLine.nextToken();
                              StringSplitter stVar = new StringSplitter(stString, "^t");
                              int varCnt = stVar.countTokens();

                              uKey = "";
                              uValue = "";
                              for(int y = 0;y < varCnt;y++) {
                                if(y == 0) uKey = stVar.nextToken();
                                else       uValue = stVar.nextToken();
                              }
                              ((UBIConnection)conn).userheaders.put(uKey, uValue);

                              if(this.debugEnabled) {
                                tempMsg  = " [USER HEADER] - " + uKey + " : " + uValue;
                                ServerLog.logDebug(tempMsg);
                              }
                            }
                          }

                          ((UBIConnection)conn).cookie = request.getHeader("Cookie");
                          // the cookie value itself is not written to the log
                          tempMsg += "- Cookie : " + NEW_LINE + "<" + NEW_LINE
                                  + (request.getHeader("Cookie") == null ? "null" : "[hidden]") + NEW_LINE + ">" ;
                          ServerLog.logDebug(tempMsg);
                        }

                        // Recorded even when openConnection returned null, so later entries with
                        // the same id do not retry the connection.
                        preDSID = reqDataSource[i];
                    }
                    if (conn != null) {
                        // The charset set by openConnection is combined with this entry's
                        // requested charset through ByteUtils.nvl. The boolean result is ignored
                        // because writeData records its failures in errorMessage.
                        this.writeData(outputs, conn, types[i], reqQryIDs[i], reqPre[i], ByteUtils.nvl(this.charset, charsets[i]));
                    }
                }
            }// end if
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // The last connection is also rolled back before closing, not committed. Where
            // openConnection managed to turn autocommit off, statements run by writeData leave no
            // committed changes.
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (Exception e) {
                } finally {
                    try {
                        conn.close();
                        conn = null;
                    } catch (Exception e3) {
                        conn = null;
                    }
                }
            }
        }
        // The compressor is closed first so that it writes its remaining data and trailer before
        // the servlet stream closes. The separate close of out still covers the case where the
        // compressor was never created.
        if (outputs != null) {
            try {
                outputs.close();
                outputs = null;
            } catch (Exception e6) {
                outputs = null;
            }
        }
        if (out != null) {
            try {
                out.close();
                out = null;
            } catch (Exception e5) {
                out = null;
            }
        }

        return ByteUtils.isEmpty(this.errorMessage);
    }

    /**
     * Opens a connection either from a URL given to a driver loaded by class name, or from a data
     * source configured under the given id, then tries to turn autocommit off. A non-empty URL
     * always wins over the id. Returns null when the id is unknown or its type matches no branch.
     * On an exception it records the message and returns whatever connection existed at that
     * point.
     */
    private Connection openConnection(String dataSourceName, String dataSourceURL) {
        Connection conn = null;
        try {
          // The charset is reset here and set from configuration in the other branch, so it always
          // describes the connection opened by this call.
          if (ByteUtils.nullToEmpty(dataSourceURL).length() != 0) {
            this.charset = "";
            String xslPathKey = "XSLPATH=";
            String xslParamKey = ";XSLPARAM=";
            String temp3;
            String xslPath;
            // The test looks at the URL as received, but the path is cut from the unescaped copy.
            // Both XSLPATH= and ;XSLPARAM= must appear in that copy, or substring throws and the
            // call ends in the catch block.
            if (dataSourceURL.indexOf(xslPathKey) != -1) {

              temp3 = this.basePath;
              String plainURL = ByteUtils.unescape(dataSourceURL);
              xslPath = plainURL.substring(plainURL.indexOf(xslPathKey) + xslPathKey.length(), plainURL.indexOf(xslParamKey));
              String xslDir = "";
              // The directory is everything before the last slash: forms/a/report.xsl gives
              // forms/a. PathUtils.replace then puts basePath in place of that directory, and the
              // result goes back into the unescaped URL. A path without a slash leaves xslDir
              // empty.
              if (xslPath.indexOf("/") != -1) {
                xslDir = xslPath.substring(0, xslPath.lastIndexOf("/"));
              }

              dataSourceURL = PathUtils.replace(plainURL, xslPath, PathUtils.replace(xslPath, xslDir, temp3));


            }

            // The two rewrites run in this order. A URL that starts with jdbc:icm:uds: is first
            // moved to jdbc:ubi:uds: and can then also match the second pattern.
            temp3 = "jdbc:icm:uds:";
            String dataSourceURLResolved = "jdbc:ubi:uds:";
            dataSourceURL = PathUtils.replace(dataSourceURL, temp3, dataSourceURLResolved);
            temp3 = "jdbc:ubi:uds:XPlatform(Ajax)";
            dataSourceURLResolved = "jdbc:ubi:uds:Servlet";
            dataSourceURL = PathUtils.replace(dataSourceURL, temp3, dataSourceURLResolved);
            // only the UDS driver opens a data source URL; other databases are configured data sources
            Driver ubiDriver = (Driver)Class.forName("com.quadebex.common.jdbc.driver.UBIDriver").newInstance();
            // Connects with empty properties; everything this driver receives travels in the URL.
            conn = ubiDriver.connect(dataSourceURL, new Properties());
          } else {
            DataSourceConfig dsConf = this.serverConfig.getPaths().getDataSource(dataSourceName);
            if (dsConf == null) {
              // An unknown id prints a message naming it to standard output and returns null
              // without setting errorMessage, so responseData can still report success.
              System.out.println("정의된 데이터소스 아이디[" + dataSourceName + "]가 없습니다.");
              return null;
            } else {
              String dsType = dsConf.getType();
              String dsName = dsConf.getDataSourceName();
              this.charset = dsConf.getCharset();

              // Type names are matched ignoring case. lookup and nonlookup go through JNDI. direct
              // uses DriverManager with the configured driver, URL, user and password. Two further
              // names load a pool driver class and connect to a pool URL built from the configured
              // name. Any other type leaves conn null.
              if (!dsType.equalsIgnoreCase("lookup") && !dsType.equalsIgnoreCase("nonlookup")) {
                if (dsType.equalsIgnoreCase("direct")) {
                  if (dsConf != null) {
                    Class.forName(dsConf.getDriverClassName());
                    conn = DriverManager.getConnection(dsConf.getUrl(), dsConf.getUsername(), dsConf.getPassword());
                  }
                } else if (dsType.equalsIgnoreCase("wls5.1")) {
                  Class.forName("weblogic.jdbc.pool.Driver").newInstance();
                  conn = DriverManager.getConnection("jdbc:weblogic:pool:" + dsName);
                } else if (dsType.equalsIgnoreCase("jeus4.2")) {
                  Class jeusDriverClass = Class.forName("jeus.jdbc.pool.Driver");
                  Driver jeusDriver = (Driver)jeusDriverClass.newInstance();
                  conn = jeusDriver.connect("jdbc:jeus:pool:" + dsName, null);
                }
              } else {
                Context ctx;
                // lookup resolves the configured name relative to java:comp/env; nonlookup
                // resolves it in the initial context exactly as given.
                if (dsType.equalsIgnoreCase("lookup")) {
                  ctx = (Context)(new InitialContext()).lookup("java:comp/env");
                } else {
                  ctx = new InitialContext();
                }

                DataSource ds = (DataSource)ctx.lookup(dsName);
                conn = ds.getConnection();
              }
            }
          }

          // With autocommit off, the rollbacks in responseData discard the work of every
          // statement. A driver that refuses the call is used with its own default setting,
          // because the failure is ignored.
          if(conn != null) {
            try {
              conn.setAutoCommit(false);
            } catch(Exception e) {}
          }
          return conn;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            e.printStackTrace();
            return conn;
        }
    }

    /**
     * Runs one query on the given connection and, for type sql, writes its result as frames to
     * outputs. Parameters travel inside sqlText after # separators. Returns true on every path;
     * failures go to errorMessage prefixed with the query id, and the cursor and statement are
     * closed in all cases.
     */
    private boolean writeData(DeflaterOutputStream outputs, Connection conn, String queryType, String qryID, String sqlText, String dbCharset) {
        int symbol = 1;
        int size = 0;
        Vector params = new Vector();
        Vector paramTypes = new Vector();
        String[] errmsg = new String[2];
        StringSplitter token = null;
        byte[] p = new byte[1];
        byte[] pLen = null;
        ByteArrayOutputStream pMsg = null;
        String temp;
        String tempMsg;
        if (this.debugEnabled) {
            temp = "";
            tempMsg = new StringBuilder().append("DATA\t").append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t").append("DATA QUERY START").append(NEW_LINE).toString();
            tempMsg = tempMsg + "- sql id : " + qryID + NEW_LINE;
            tempMsg = tempMsg + "- Db charset : " + dbCharset + NEW_LINE;
            tempMsg = tempMsg + "- Sql" + NEW_LINE + "<" + NEW_LINE + sqlText + NEW_LINE + ">";
            ServerLog.logDebug(tempMsg);
        }

        // Operating-system charset from configuration; PreparedQuery and QueryCursor receive it
        // alongside the database charset.
        temp = this.serverConfig.getPaths().getEnvironment().getOsCharset();
        PreparedQuery pstmt = null;
        QueryCursor rs = null;
        ResultSetMetaData rsmd = null;
        ByteArrayOutputStream blobBuffer = null;
        InputStream in = null;
        Reader rder = null;
        String value = null;

        int i;
        try {
            // Token 0 is the SQL, odd tokens are parameter types and even tokens are their values.
            // Tokens SELECT.., T1, v1, T2, v2 give types T1, T2 and values v1, v2. A trailing type
            // without a value is never bound, because binding follows the value count.
            token = new StringSplitter(sqlText, "#");
            int tokenCount = token.countTokens();
            for (i = 0; i < tokenCount; i++) {
                String tok = token.nextToken();
                if (i == 0) {
                    sqlText = tok;
                } else if (i % 2 == 1) {
                    paramTypes.add(tok);
                } else if (i % 2 == 0) {
                    params.add(tok);
                }
            }

            // A literal # inside the SQL arrives as the pair \b\b so that it survives the split,
            // and is restored only after splitting.
            sqlText = PathUtils.replace(sqlText, "\b\b", "#");
            pstmt = new PreparedQuery(conn, sqlText, dbCharset, temp);


              // index tracks the next free placeholder when the statement reports reserved
              // positions: if position 1 is reserved, two values bind to 2 and 3. Without an
              // iterator, value i binds to position i+1.
              int index = 1;
              for (i = 0; i < params.size(); i++) {
                ParamIterator psI = pstmt.getParamIterator();
                if (psI != null) {
                  while (psI.isReserved(index)) {
                    ++index;
                  }
                  pstmt.setParameter(index++, ByteUtils.getValue((String)paramTypes.get(i), (String)params.get(i)));
                } else {
                  pstmt.setParameter(i + 1, ByteUtils.getValue((String)paramTypes.get(i), (String)params.get(i)));
                }
              }

            // prehandle runs the statement and writes nothing. sql streams the rows. Any other
            // type binds parameters and does neither.
            if (queryType.equals("prehandle")) {
              pstmt.execute();
            } else {
              if (queryType.equals("sql")) {
                  rs = new QueryCursor(pstmt, dbCharset, temp);
                    rsmd = rs.getMetaData();
                    int columnCount = rsmd.getColumnCount();

                    tempMsg = null;
                    i = 0;
                    // blobI numbers binary columns across the whole result, not per row, so the
                    // first blob of the second row can be BLOB_2.
                    int blobI = 0;
                    // Result header: a marker byte of 80, then the length of the UTF-8 query id
                    // from ByteConverter.intToBytes, then the id bytes. The 0 byte after the loop
                    // closes the result.
                    p[0] = 80;
                    outputs.write(p, 0, 1);
                    pLen = qryID.getBytes("UTF-8");
                    outputs.write(ByteConverter.intToBytes(pLen.length));
                    outputs.write(pLen);
                    while (rs.next()) {
                        StringBuffer sb = new StringBuffer();
                        // Rows are buffered in groups of 50. A new buffer starts before rows 0, 50
                        // and 100 and is flushed after each 50th row. With 120 rows, flushes
                        // happen after rows 50 and 100 and the last 20 are written after the loop.
                        if (i % 50 == 0) {
                          pMsg = new ByteArrayOutputStream();
                        }

                        for(int c = 1; c <= columnCount; ++c) {
                          int type = rsmd.getColumnType(c);
                          String columnName = rsmd.getColumnName(c);
                          value = null;

                          try {
                            switch(type) {
                              // Binary content goes into blobBuffer through writeStream, and the
                              // column text becomes a placeholder numbered in the order read.
                              case Types.LONGVARBINARY:
                                in = rs.getBinaryStream(c);
                                if (in != null) {
                                  if (blobBuffer == null) {
                                    blobBuffer = new ByteArrayOutputStream();
                                  }

                                  this.writeStream(blobBuffer, in, -1);
                                  value = "BLOB_" + blobI++;
                                }
                                break;
                              case Types.BLOB:
                                Blob blob = rs.getBlob(c);
                                if (blob != null) {
                                  if (blobBuffer == null) {
                                    blobBuffer = new ByteArrayOutputStream();
                                  }

                                  in = blob.getBinaryStream();
                                  if (in != null) {
                                    // A known blob length is written as the frame length ahead of
                                    // the data; the cast limits it to the int range.
                                    this.writeStream(blobBuffer, in, (int)blob.length());
                                    value = "BLOB_" + blobI++;
                                  }
                                }
                                break;
                              case Types.CLOB:
                                Clob clob = rs.getClob(c);
                                StringBuffer sBuff = new StringBuffer();
                                if (clob != null) {
                                  rder = clob.getCharacterStream();
                                  // The CLOB is read fully in 10240-character chunks; a null CLOB
                                  // leaves the value null.
                                  char[] cBuf = new char[10240];
                                  int idx = 0;

                                  while((idx = rder.read(cBuf)) != -1) {
                                    sBuff.append(cBuf, 0, idx);
                                  }

                                  rder.close();
                                  value = sBuff.toString();
                                }
                                break;
                              default:
                                // A column whose type name is image is read as a binary stream,
                                // like LONGVARBINARY. All other types are read as strings, and a
                                // failed read leaves the value null without any message.
                                if (rsmd.getColumnTypeName(c).equals("image")) {
                                  in = rs.getBinaryStream(c);
                                  if (in != null) {
                                    if (blobBuffer == null) {
                                      blobBuffer = new ByteArrayOutputStream();
                                    }

                                    this.writeStream(blobBuffer, in, -1);
                                    value = "BLOB_" + blobI++;
                                  }
                                } else {
                                  try {
                                    value = rs.getString(c);
                                  } catch (Exception e) {
                                  }
                                }
                            }
                          } catch (Exception e) {
                            // A column that fails is still written with whatever value it has, so
                            // the row keeps its column count; only the message is kept.
                            this.errorMessage = e.getMessage();
                            if (this.debugEnabled) {
                              temp = "";
                              tempMsg = new StringBuilder().append("DATA\t").append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t").append("GET COLUMN").append(NEW_LINE).toString();
                              tempMsg = tempMsg + "- Column : " + columnName + NEW_LINE;
                              tempMsg = tempMsg + "- Type : " + type + NEW_LINE;
                              tempMsg = tempMsg + "- Row : " + i + "";
                              ServerLog.logDebug(tempMsg);
                            }
                            e.printStackTrace();
                          } finally {
                            // The streams are closed per column so that the next column starts
                            // with in and rder null.
                            if (rder != null) {
                              try {
                                rder.close();
                                rder = null;
                              } catch (Exception e) {
                                rder = null;
                              }
                            }

                            if (in != null) {
                              try {
                                in.close();
                                in = null;
                              } catch (Exception e) {
                                in = null;
                              }
                            }
                          }
                          // Each value passes through ByteUtils.toText. # becomes \b\b, the same
                          // pair the request SQL uses for #, and NUL characters are removed.
                          value = ByteUtils.toText(value);
                          value = PathUtils.replace(value, "#", "\b\b");
                          value = ByteUtils.toText(value);
                          value = PathUtils.replace(value, "" + '\0', "");
                          sb.append(value);
                          // The separator follows every column, including the last: values a and b
                          // with ^t give a^tb^t.
                          sb.append(this.columnSeparator);
                        }
                        i++;

                        symbol = 1;

                        // Row frame: byte 1, the 4-byte length of the UTF-8 row text, the text,
                        // then the binary frames for that row's blob columns, if any.
                        pLen = sb.toString().getBytes("UTF-8");
                        size = pLen.length;
                        p[0] = (byte)symbol;
                        pMsg.write(p, 0, 1);
                        pMsg.write(ByteConverter.intToBytes(size), 0, 4);
                        pMsg.write(pLen);

                        if (blobBuffer != null) {
                          pMsg.write(blobBuffer.toByteArray());

                          try {
                            blobBuffer.close();
                          } catch (Exception e) {
                          }

                          // Cleared after each row so that binary data is sent only with the row
                          // it was read from.
                          blobBuffer = null;
                        }

                        if (i % 50 == 0) {
                          outputs.write(pMsg.toByteArray());
                          pMsg.close();
                        }
                    }

                    // Writes the partial last group. When the row count is a multiple of 50, zero
                    // included, everything is already written and pMsg may be null.
                    if (i % 50 != 0) {
                      outputs.write(pMsg.toByteArray());
                      pMsg.close();
                      pMsg = null;
                    }

                    // Byte 0 ends the result; it is written even when the query returned no rows.
                    p[0] = 0;
                    outputs.write(p, 0, 1);
                    if (this.debugEnabled) {
                      temp = "";
                      tempMsg = new StringBuilder().append("DATA\t").append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t").append("GET DATA").append(NEW_LINE).toString();
                      tempMsg = tempMsg + "- Row size : " + i;
                      ServerLog.logDebug(tempMsg);
                    }
              }
            }
        } catch (Exception e) {
          // Frames already written stay in the output, so a failure partway through leaves the
          // result without its 0 end marker.
          this.errorMessage = "[" + qryID + "] " + e.getMessage();
          if (queryType.equals("sql")) {
            errmsg[1] = "#" + qryID + "#" + '"' + '"';
          }
          e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception e) {
                    rs = null;
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                    pstmt = null;
                }
            }
        }
        if (this.debugEnabled) {
          temp = "";
          tempMsg = new StringBuilder().append("DATA\t").append(ServerLog.formatTimestamp(System.currentTimeMillis())).append("\t").append("DATA QUERY END").toString();
          ServerLog.logDebug(tempMsg);
        }
        return true;
    }

    /**
     * Appends one binary frame to ba: byte 2, a 4-byte length, then the data. With a known size
     * the header goes first and the data is streamed after it, so a read error leaves fewer bytes
     * than announced. With -1 the data is collected in bb and the header uses the counted total.
     * Read errors are swallowed, and the input stream is closed in every case.
     */
    private void writeStream(ByteArrayOutputStream ba, InputStream in, int size) {
        byte[] p = null;
        ByteArrayOutputStream bb = null;
        if (in != null) {
            p = new byte[1];
            p[0] = 2;
            if (size == -1) {
                bb = new ByteArrayOutputStream();
            } else {
                ba.write(p, 0, 1);
                ba.write(ByteConverter.intToBytes(size), 0, 4);
            }
            try {
                byte[] buffer = new byte[10240];
                int total = 0;

                // unknown length: buffer everything first, then write the header with the real length
                for(int i = 0; (i = in.read(buffer)) > 0; ) {
                    if (size == -1) {
                        total += i;
                        bb.write(buffer, 0, i);
                    } else {
                        ba.write(buffer, 0, i);
                    }
                }

                if (bb != null) {
                    ba.write(p, 0, 1);
                    ba.write(ByteConverter.intToBytes(total), 0, 4);
                    ba.write(bb.toByteArray());
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (bb != null) {
                        bb.close();
                        bb = null;
                    }
                } catch (Exception e) {
                }

                try {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                } catch (Exception e) {
                }

            }
        }
    }
}
