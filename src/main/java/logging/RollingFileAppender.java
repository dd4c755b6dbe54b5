package logging;

import java.io.IOException;

import org.apache.log4j.Layout;

/** Size-rolled log file (log4j RollingFileAppender). */
public class RollingFileAppender extends org.apache.log4j.RollingFileAppender {

	public RollingFileAppender(Layout layout, String file) throws IOException {
		super(layout, file);
	}

	/** The file is already open, so it is reopened for the encoding to apply. */
	@Override
	public void setEncoding(String encoding) {
		super.setEncoding(encoding);
		activateOptions();
	}
}
