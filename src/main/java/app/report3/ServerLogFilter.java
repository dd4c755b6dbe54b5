/*
 * Accepts regular files whose names start with "ubiserver.log" and are exactly as long as
 * "ubiserver.log." plus the backupPattern text, which leaves out the live ubiserver.log.
 */
package app.report3;

import java.io.File;
import java.io.FilenameFilter;

class ServerLogFilter implements FilenameFilter {
    private final String separator = "/";

    @Override
    final public boolean accept(File dir, String fileName) {
        return new File(dir + separator + fileName).isFile()
                && fileName.indexOf("ubiserver.log") == 0
                && fileName.length() == (("ubiserver.log."+ ServerLog.backupPattern).length());
    }
}
