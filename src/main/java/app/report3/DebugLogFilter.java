/*
 * Accepts regular files whose names start with "ubidebug.log" and are exactly as long as
 * "ubidebug.log." plus the backupPattern text, which leaves out the live ubidebug.log.
 */
package app.report3;

import java.io.File;
import java.io.FilenameFilter;

class DebugLogFilter implements FilenameFilter {
    private final String separator = "/";

    @Override
    final public boolean accept(File dir, String fileName) {
        return new File(dir + separator + fileName).isFile()
                && fileName.indexOf("ubidebug.log") == 0
                && fileName.length() == (("ubidebug.log."+ ServerLog.backupPattern).length());
    }
}
