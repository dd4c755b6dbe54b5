package app.report;

import java.util.Hashtable;

/**
 * The data binding a chart part's values are evaluated in (the report's rows and variables).
 * The URF model only passes it through to the chart value classes.
 */
public class DataContext
{
	private final Hashtable values = new Hashtable();
	private Object source;

	public DataContext(){}
	public DataContext(Object source){this.source = source;}

	public final Object getSource(){return this.source;}
	public final void setValue(String name, Object value){if (name != null && value != null) this.values.put(name, value);}
	public final Object getValue(String name){return name == null ? null : this.values.get(name);}
}
