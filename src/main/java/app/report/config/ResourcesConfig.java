/*
 * Holds the DataSource children of a Resources element in a table keyed by each one's id, so
 * getDataSource can look them up by name.
 */
package app.report.config;

import org.jdom.Element;

import java.util.Hashtable;

/** 
[Resources]
[DataSource] 다수개
*/
public class ResourcesConfig  extends ConfigNode
{
	private Hashtable dataSources = new Hashtable();
	
	public final static ConfigNode create( String tagName){return  new ResourcesConfig();}
	@Override
	public final String getTagName() {return "Resources";}
	
	@Override
	public final void parse( Element top)
	{
		parseChildren( top);
		if( this.children != null)
		{
			for( int i=0; i< this.children.size(); i++)
			{
				ConfigNode child = (ConfigNode)this.children.get( i);
				// Other child kinds stay only in children; a repeated id replaces the earlier
				// entry in the table.
				if( child.getTagName().equals( "DataSource"))
					this.dataSources.put(child.getKey(), child);
			}
		}
	}
	
	public final DataSourceConfig getDataSource( String key)
	{
		ConfigNode config = (ConfigNode)dataSources.get( key);
		// Returns null for an unknown id.
		if( config != null) return (DataSourceConfig)config;
		return null;
	}
	
	public final Hashtable getDataSources(){return dataSources;}
}
