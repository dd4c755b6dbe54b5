package logging;

public class PatternLayout extends org.apache.log4j.PatternLayout {

	public PatternLayout(String pattern) {
		super(pattern);
	}
}
