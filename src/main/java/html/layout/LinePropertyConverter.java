/*
 * Turns a table of BorderSide values into a table of LineProperty objects under the same keys,
 * copying each side's line type, thickness and colour; a null input returns null and an empty one
 * returns an empty table.
 */
package html.layout;

import com.quadebex.export.xls.util.LineProperty;
import style.BorderSide;

import java.util.Enumeration;
import java.util.Hashtable;

public class LinePropertyConverter {
	
	public static final Hashtable convertLineProperties(Hashtable borderSides) {
		Hashtable lineProperties = null;
		String key = null;
		LineProperty property = null;
		
		if(borderSides != null) {
			lineProperties = new Hashtable();
			
			for(Enumeration i = borderSides.keys() ; i.hasMoreElements() ;) {
				key = i.nextElement().toString();
				// Every value must be a BorderSide, or this cast throws ClassCastException.
				BorderSide side = (BorderSide)borderSides.get(key);
				property = new LineProperty(side.getLineType(), side.getThickness(), side.getColor());
				lineProperties.put(key, property);
			}
		}
		
		return lineProperties;
	}

}
