/*
 * Selects the rolled-over service log files that ServiceLogger's cleanup may delete, by file name
 * and by a length derived from the logger's date pattern.
 */
package com.quadebex.service;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File Filter
 * 
 */
class LogFileFilter implements FilenameFilter {
    final ServiceLogger serviceLogger;
	/**
     * LogFileFilter 생성자
     */	
    LogFileFilter(ServiceLogger serviceLogger) {
        this.serviceLogger = serviceLogger;
        this.separator = "/";
    }
    
    private final String separator;

    /**
     * Accept 처리 함수
     * @param dir File file
     * @param fileName String 파일명
     */
    public final boolean accept(File dir, String fileName) {
        File file = new File(dir + separator + fileName);
        // Only the length is compared, not the date itself; pattern yyyy-MM-dd gives 15 + 10 = 25
        // characters, which excludes the active "ubiservice.log" at 14 characters.
        if (file.isFile() && fileName.indexOf("ubiservice.log") == 0 && fileName.length() == ("ubiservice.log." + serviceLogger.datePattern).length()) {
            return true;
        }
        return false;
    }
}
