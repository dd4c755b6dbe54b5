package html.layout;

/**
 * A registered font name (kept in ReservedNames.fontTable).
 */
public class FontEntry {

	private final String name;

	public FontEntry(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
