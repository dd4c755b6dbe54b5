package item;

/**
 * A data source reached through a URL ("servletinfo"). It is a DbInfo, so the same tables can be
 * walked as DbInfo; entries of type "Servlet" also take a report argument as their value.
 */
public class ServletInfo extends DbInfo {

	private String value = "";

	public ServletInfo() {
		setType("Servlet");
	}

	public ServletInfo(String name) {
		super(name);
		setType("Servlet");
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
