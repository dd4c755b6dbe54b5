/*
 * Writes server and debug records through two named log4j loggers that init configures, storing
 * its parameters in public static fields that the other methods read, so init must run first. With
 * type "File", init attaches RollingFileAppenders and uses suffix as the maximum file size, with
 * 10MB when that is rejected. Any other type attaches FileAppenders with a date pattern built from
 * suffix, and logServer and logDebug then delete surplus dated files after each write. suffix is
 * also kept as backupPattern, which ServerLogFilter and DebugLogFilter read to recognise those
 * files.
 */
package app.report3;

import logging.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import logging.RollingFileAppender;

import com.quadebex.common.util.ByteUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.report2.ConfigProvider;

public class ServerLog implements ConfigProvider {
	public static boolean initialized = false;
	public static String logDirectory = null;
	public static String logType = null;
	public static String backupPattern = null;
	/**
	 * Zero or less turns off deletion of dated backups.
	 */
	public static int maxBackupFiles = 5;
	/**
	 * When empty, formatTimestamp uses the JVM default time zone.
	 */
	public static String timeZoneId = null;

	public static Logger serverLogger = Logger.getLogger("UBISERVER_LOG");
	public static Logger debugLogger = Logger.getLogger("UBIDEBUG_LOG");

	public static final void init(String path, String type, String suffix, int maxBackupCount, String zoneId) {
		ServerLog.logDirectory = path;
		ServerLog.logType = type;
		ServerLog.backupPattern = suffix;
		ServerLog.maxBackupFiles = maxBackupCount;
		ServerLog.timeZoneId = zoneId;

		serverLogger.setLevel(Level.INFO);
		debugLogger.setLevel(Level.INFO);

		// Only the message and a newline are written; callers embed their own timestamps.
		PatternLayout layout = new PatternLayout("%m%n");
		String serverLogPath = path + '/' + "ubiserver.log";
		String debugLogPath = path + '/' + "ubidebug.log";

		String DATE_PATTERN = "'.'" + backupPattern;
		RollingFileAppender rollingAppenderServer = null;
		RollingFileAppender rollingAppenderDebug = null;
		FileAppender appenderServer = null;
		FileAppender appenderDebug = null;

		try {
			// Matched case-insensitively; a null type fails here inside the try and is rethrown
			// from init.
			if (type.equalsIgnoreCase("File")) {
				rollingAppenderServer = new RollingFileAppender(layout, serverLogPath);
				rollingAppenderServer.setEncoding("UTF-8");

				try {
					rollingAppenderServer.setMaxBackupIndex(maxBackupCount);
				} catch (Exception ignore) {
				}

				try {
					// The same suffix string is tried as a size limit; if the appender rejects it,
					// 10MB is used.
					rollingAppenderServer.setMaxFileSize(suffix);
				} catch (Exception ignore) {
					rollingAppenderServer.setMaxFileSize("10MB");
				}

				rollingAppenderDebug = new RollingFileAppender(layout, debugLogPath);

				try {
					rollingAppenderDebug.setMaxBackupIndex(maxBackupCount);
				} catch (Exception ignore) {
				}

				try {
					rollingAppenderDebug.setMaxFileSize(suffix);
				} catch (Exception ignore) {
					rollingAppenderDebug.setMaxFileSize("10MB");
				}

				serverLogger.addAppender(rollingAppenderServer);
				debugLogger.addAppender(rollingAppenderDebug);
			} else {
				appenderServer = new FileAppender(layout, serverLogPath, DATE_PATTERN);
				appenderDebug = new FileAppender(layout, debugLogPath, DATE_PATTERN);

				appenderServer.setEncoding("UTF-8");
				serverLogger.addAppender(appenderServer);
				debugLogger.addAppender(appenderDebug);
			}

			// Set only once both appenders are attached, so a failed init leaves it unchanged.
			if (!initialized) {
				initialized = true;
			}

		} catch (Exception ex) {
			// rethrown as a checked exception without a throws clause
			throw rethrowUnchecked(new Exception(ex.getMessage()));
		}
	}

	/**
	 * Writes a tab-separated line beginning with ERROR and SYSTEM, followed by the current time
	 * and the message; any exception while building or writing it is dropped, so reporting an
	 * error cannot throw.
	 */
	public final static void logError(String errorMessage) {
		try {
			String content = "";
			String finaldata = "";

			content = errorMessage;
			final String endTime = ServerLog.formatTimestamp(System.currentTimeMillis());
			final String desType = "ERROR";
			final String fname = "";

			finaldata = new StringBuilder().append("ERROR\tSYSTEM\t\t").append(endTime).append("").append("\t").append("").append("\t").append("").append("\t").append(desType).append("\t").append(content).append("\t").append(fname).toString();
			ServerLog.serverLogger.info(finaldata);
		} catch (Exception ex) {
		}
	}

	/**
	 * An endTime of 0 means now, and the elapsed time is the millisecond difference: a start of
	 * 5000 and an end of 7500 log 2500. The ten fields are tab-separated in argument order.
	 */
	public static final void log(String type, String ipAddress, String userName, String reportName, long startTime, long endTime, String status, String errno, String option) {
		if (endTime == 0L) {
			endTime = System.currentTimeMillis();
		}

		long elapsedTime = endTime - startTime;
		StringBuffer row = new StringBuffer();

		row.append(type).append("\t");
		row.append(ipAddress).append("\t");
		row.append(userName).append("\t");
		row.append(reportName).append("\t");
		row.append(ServerLog.formatTimestamp(startTime)).append("\t");
		row.append(ServerLog.formatTimestamp(endTime)).append("\t");
		row.append(elapsedTime).append("\t");
		row.append(status).append("\t");
		row.append(errno).append("\t");
		row.append(option);

		ServerLog.serverLogger.info(row.toString());
	}

	public static final void logServer(Object message) {
		ServerLog.serverLogger.info(message);

		// Deletion runs only for the dated appenders, after every write.
		if (!logType.equalsIgnoreCase("File")) {
			ServerLog.removeOldServerLogs();
		}
	}

	public static final void logDebug(Object message) {
		ServerLog.debugLogger.info(message);

		if (!logType.equalsIgnoreCase("File")) {
			ServerLog.removeOldDebugLogs();
		}
	}

	private static void removeOldServerLogs() {
		if (maxBackupFiles > 0) {
			File dir = new File(logDirectory);

			FilenameFilter filter = new ServerLogFilter();

			File[] logFiles = dir.listFiles(filter);
			if (logFiles != null) java.util.Arrays.sort(logFiles); // oldest date suffix first; listFiles has no order

			if (logFiles != null && logFiles.length > maxBackupFiles) {
				// Deletes all but the last maxBackupFiles entries; for example, 7 matches with a
				// limit of 5 removes indexes 0 and 1.
				for (int i = 0; i < logFiles.length - maxBackupFiles; i++) {
					try {
						logFiles[i].delete();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	private static void removeOldDebugLogs() {
		if (maxBackupFiles > 0) {
			File dir = new File(logDirectory);

			FilenameFilter filter = new DebugLogFilter();

			File[] logFiles = dir.listFiles(filter);
			if (logFiles != null) java.util.Arrays.sort(logFiles); // oldest date suffix first; listFiles has no order

			if (logFiles != null && logFiles.length > maxBackupFiles) {
				for (int i = 0; i < logFiles.length - maxBackupFiles; i++) {
					try {
						logFiles[i].delete();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Builds yyyy-MM-dd HH:mm:ss:millis by hand, adding 1 to the zero-based Calendar month.
	 * Milliseconds are not padded, so 3 ms prints as :3 while 30 ms prints as :30.
	 */
	public final static String formatTimestamp(long times) {
		GregorianCalendar aCal;
		TimeZone timeZone = null;

		if (!ByteUtils.isEmpty(timeZoneId)) {
			timeZone = TimeZone.getTimeZone(timeZoneId);
			aCal = new GregorianCalendar(timeZone);
		} else {
			aCal = new GregorianCalendar();
		}

		aCal.setTimeInMillis(times);

		String aTimestamp = "";
		String date = "";
		String time = "";

		date = aCal.get(Calendar.YEAR) + "-" +
				ServerLog.lpad((1 + aCal.get(Calendar.MONTH)), 2, '0') + "-" +
				ServerLog.lpad(aCal.get(Calendar.DAY_OF_MONTH), 2, '0');

		time = ServerLog.lpad(aCal.get(Calendar.HOUR_OF_DAY), 2, '0') + ":" +
				ServerLog.lpad(aCal.get(Calendar.MINUTE), 2, '0') + ":" +
				ServerLog.lpad(aCal.get(Calendar.SECOND), 2, '0') + ":" +
				aCal.get(Calendar.MILLISECOND);

		aTimestamp = date + " " + time;

		return aTimestamp;
	}

	/**
	 * Builds width pad characters, keeps width minus the digit count of them and appends the
	 * digits; for example, lpad(7, 2, '0') gives "0" + "7" = "07". Numbers already at least width
	 * long are returned unchanged.
	 */
	public final static String lpad(int number, int width, char padChar) {
		String num = (new Integer(number)).toString();
		String padStr = new String();

		if (num.length() >= width) {
			return num;
		} else {
			for (int i = 0; i < width; i++) {
				padStr += padChar;
			}
			return padStr.substring(0, padStr.length() - num.length()) + num;
		}
	}

	/**
	 * The cast to T is unchecked at runtime because of erasure, so any Throwable escapes without a
	 * throws clause; the RuntimeException return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
