package field;

/**
 * One field (column) of a field group: its name, its column in the fetched rows and its type.
 */
public class FieldItem implements Cloneable {

	private String name = "";
	private int column = -1;
	private String type = "STRING";

	public FieldItem() {
	}

	public FieldItem(String name) {
		this.name = name;
	}

	public FieldItem(String name, int column, String type) {
		this.name = name;
		this.column = column;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Column index in the rows of the group, or -1 when matched by name. */
	public int getColumn() {
		return column;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
