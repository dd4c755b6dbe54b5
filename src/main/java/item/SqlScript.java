package item;

/**
 * A script of the form, kept under its name ("sqlPre" runs before the data fetch, "sqlPost"
 * after it).
 */
public class SqlScript implements Cloneable {

	private String name = "";
	private String text = "";

	public SqlScript() {
	}

	public SqlScript(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
