package logging;

import org.apache.log4j.Level;

public final class LogLevels {

	public static final Level INFO = Level.INFO;
	/** The level of the service log: its info lines must pass. */
	public static final Level DEFAULT_LEVEL = Level.INFO;

	private LogLevels() {
	}
}
