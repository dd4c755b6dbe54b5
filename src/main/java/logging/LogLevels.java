package logging;

import org.apache.log4j.Level;

public final class LogLevels {

	public static final Level INFO = Level.INFO;

	private LogLevels() {
	}
}
