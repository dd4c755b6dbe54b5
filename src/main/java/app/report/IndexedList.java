/*
 * Maps string ids to objects while remembering first-insertion order, so getKey and getValue walk
 * entries by position and get looks them up by key.
 */
package app.report;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An insertion-ordered id -> object table (fonts, colours, lines, borders, images).
 */
public class IndexedList
{
	private final ArrayList keys = new ArrayList();
	private final HashMap map = new HashMap();

	public final int size(){return this.keys.size();}
	public final String getKey(int i){return (String)this.keys.get(i);}
	public final Object getValue(int i){return this.map.get(this.keys.get(i));}
	public final Object get(Object key){return key == null ? null : this.map.get(key);}
	public final boolean containsKey(Object key){return this.map.containsKey(key);}
	public final void put(String key, Object value)
	{
		// A repeated key replaces the value but keeps its original position.
		if (!this.map.containsKey(key)) this.keys.add(key);
		this.map.put(key, value);
	}
}
