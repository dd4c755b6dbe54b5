package com.quadebex.service;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import logging.RollingFileAppender;
import logging.FileAppender;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * 로그의 모든 출력 및 파일저장등을 관리한다. 이 클래스는 내부적으로만 사용한다.
 * 
 */
class ServiceLogger {
    /**
     * Set once at construction and kept for the whole life of the logger.
     */
    final UbiService service;
    
    /**
     * ServiceLogger 생성자
     */    
    ServiceLogger(UbiService svc) {
        this.service = svc;
        // Read once here so that log text uses the platform line ending.
        lineSeparator = System.getProperty("line.separator");
        configured = false;
        logDirectory = null;
        logType = null;
        datePattern	= null;
        // Default retention when configure is never called; pruning in deleteOldLogFiles() uses this value.
        maxFiles = 5;
        logger = Logger.getLogger("UBISERVICE_LOG");
    }
    
    protected final String lineSeparator;
    
    public boolean configured;
    public String logDirectory;
    public String logType;
    public String datePattern;
    public int maxFiles;
    
    public Logger logger;  

    /**
     * 로그를 독립된 로거를 생성하여 logFilePath 경로에 생성하고, System.out, System.err를 리디렉션하여 모든 로그를 파일로 저장한다.
     * @param logDirectory String 로그 파일 경로
     * @param logType String 로그유형(Console 또는 File)
     * @param datePattern String 날짜 패턴
     * @param maxFiles int 파일의 최대개수
     */
    public final void configure(String logDirectory, String logType, String datePattern, int maxFiles) {
        try {
            this.logDirectory = logDirectory;
            this.logType = logType;
            this.datePattern = datePattern;
            this.maxFiles = maxFiles;
            logger.setLevel(Level.INFO);
            // Create pattern layout
            PatternLayout layout = new PatternLayout("%m%n");
            // Create log file appender.
            String filePath = logDirectory + "/" + "ubiservice.log";
            // Wraps a literal dot in quotes so a rolled file is named "ubiservice.log." followed
            // by the formatted date, which is the shape LogFileFilter matches.
            String DATE_PATTERN = "'.'" + datePattern;
            FileAppender txtAppender = null;
            RollingFileAppender rollAppender = null;
            try {
                if (logType.equalsIgnoreCase("File")) {
                    rollAppender = new RollingFileAppender(layout, filePath);
                    try {
                        // If this fails, the appender keeps its own backup count.
                        rollAppender.setMaxBackupIndex(maxFiles);
                    } catch (Exception e) { }
                    try {
                        // In File mode the datePattern argument is used as a size limit; a value
                        // the appender rejects falls back to 10MB.
                        rollAppender.setMaxFileSize(datePattern);
                    } catch (Exception e) {
                        rollAppender.setMaxFileSize("10MB");
                    }
                    logger.addAppender(rollAppender);
                } else {
                    txtAppender = new FileAppender(layout, filePath, DATE_PATTERN);
                    logger.addAppender(txtAppender);
                }
                // From here on, System.out and System.err both write into this logger, so anything
                // printed elsewhere in the process lands in the log file.
                PrintStream emulatedOutStream = new PrintStream(new LoggerOutputStream(this, logger, false), true);
                System.setOut(emulatedOutStream);
                PrintStream emulatedErrStream = new PrintStream(new LoggerOutputStream(this, logger, true), true);
                System.setErr(emulatedErrStream);
                
                // Set only after the appender and the stream redirection have both succeeded; a
                // failure leaves it false.
                if(configured == false) {
                    configured = true;
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        } catch (Throwable e) {
            // 선언되지 않은 예외도 그대로 호출자에게 전달한다.
            throw sneakyThrow(e);
        }
    }

    /**
     * 인자로 넘어온 메세지를 로거에 기록하고, File 모드가 아니면 오래된 로그파일을 정리한다.
     * @param message 기록할 메세지(문자열형태 권장)
     */
    public final void info(Object message) {
        try {
            logger.info(message);

            // Only the date-named mode prunes here; File mode limits its files through the backup
            // count.
            if (!logType.equalsIgnoreCase("File")) {
                deleteOldLogFiles();
            }
        } catch (Exception e) {
            // Before configure, logType is null and the check above throws, so the message goes to
            // the console instead.
            System.out.println(message);
        }
    }

    public final void error(Object message) {
        try {
            logger.error(message);

            if (!logType.equalsIgnoreCase("File")) {
                deleteOldLogFiles();
            }
        } catch (Exception e) {
            System.out.println(message);
        }
    }
    
    private void deleteOldLogFiles() {
        // A maxFiles of zero or less turns pruning off.
        if (maxFiles > 0) {
            File d = new File(this.logDirectory);
            FilenameFilter filter = new LogFileFilter(this);
            File[] all = d.listFiles(filter);
            if (all != null) {
                // Name order is age order only when the formatted date sorts as text in time
                // order.
                Arrays.sort(all);
            }
            if (all != null && all.length > maxFiles) {
                // With 8 matching files and maxFiles 5, the first 3 in sorted order are deleted.
                for (int k = 0; k < all.length - maxFiles; k++) {
                    try {
                        all[k].delete(); // delete the file.
                    } catch(Exception e) { }
                }
            }
        }
    }

    /**
     * Rethrows any Throwable, including checked ones, without declaring it; the return type lets
     * callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
