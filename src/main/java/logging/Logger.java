package logging;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;

/** The log4j 1.x logger (reload4j) under the name the server and service use. */
public final class Logger {

	private final org.apache.log4j.Logger target;

	private Logger(org.apache.log4j.Logger target) {
		this.target = target;
	}

	public static Logger getLogger(String name) {
		return new Logger(org.apache.log4j.Logger.getLogger(name));
	}

	public void setLevel(Level level) {
		target.setLevel(level);
	}

	public void addAppender(Appender appender) {
		target.addAppender(appender);
	}

	public void info(Object message) {
		target.info(message);
	}

	public void error(Object message) {
		target.error(message);
	}
}
