package logging;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;

/** Date-rolled log file: log4j's DailyRollingFileAppender(layout, file, "'.'" + date pattern). */
public class FileAppender extends DailyRollingFileAppender {

	public FileAppender(Layout layout, String file, String datePattern) throws IOException {
		super(layout, file, datePattern);
	}

	/** The file is already open, so it is reopened for the encoding to apply. */
	@Override
	public void setEncoding(String encoding) {
		super.setEncoding(encoding);
		activateOptions();
	}
}
