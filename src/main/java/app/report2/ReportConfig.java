/*
 * Loads the report configuration XML and turns each top-level element into a ConfigNode via
 * ConfigNode.create. The four known sections go into typed fields and other tags into a tag-keyed
 * table. load clears the typed fields first, so a failed read leaves them null.
 */
package app.report2;

import app.report.config.ConfigNode;
import app.report.config.DataSourceConfig;
import app.report.config.EnvironmentConfig;
import app.report.config.LogInfoConfig;
import app.report.config.ReportConfigBase;
import app.report.config.ResourcesConfig;
import app.report.config.UbiServiceInfoConfig;

import org.jdom.Document;
import org.jdom.Element;

import java.util.Hashtable;
import java.util.List;

public class ReportConfig extends ReportConfigBase
{		
	private EnvironmentConfig environment;
	// 그 외 최상위 노드를 태그 이름으로 저장한다.
	private Hashtable nodes = new Hashtable();
	
	private UbiServiceInfoConfig serviceInfo;
	private LogInfoConfig logInfo;
	private ResourcesConfig resources;

	public final EnvironmentConfig getEnvironment()					{return environment;}
	public final UbiServiceInfoConfig getServiceInfo()				{return serviceInfo;}
	public final LogInfoConfig getLogInfo()							{return logInfo;}
	public final ResourcesConfig getResources()						{return resources;}

	/**
	 * Delegates to resources, so it needs a load that found a Resources element.
	 */
	public final DataSourceConfig getDataSource( String name)		{return this.resources.getDataSource( name);}
	/**
	 * Resets only the four typed sections; entries in nodes are replaced by tag on the next load,
	 * not removed.
	 */
	private void clear()
	{
		environment = null;
		serviceInfo = null;
		logInfo = null;
		resources = null;
	}
	
	public final void load( String path)
	{
		clear();
		Document document = null;
		try {document = loadDocument( path);} 
		catch (Exception e) {e.printStackTrace(); return;}
		Element top = null;
		ConfigNode node = null;
		
		if( document != null)
		{
			top = document.getRootElement();
			if(top.hasChildren())
			{
				List nodes = top.getChildren();
				for(int i=0; i< nodes.size(); i++)
				{
					Element element = (Element)nodes.get( i);
					String key = element.getName();
					// Elements whose tag ends in Messages are neither parsed nor stored.
					if(!key.endsWith("Messages"))
					{
						node = ConfigNode.create( key);
						node.parse( element);
					}
					
					// Each known tag goes to its typed field; a later duplicate element overwrites
					// an earlier one.
					if( key.equals( "Environment"))				environment = (EnvironmentConfig)node;
					else if( key.equals( "LogInfo"))			logInfo = (LogInfoConfig)node;
					else if( key.equals( "Resources"))			resources = (ResourcesConfig)node;
					else if( key.equals( "UbiServiceInfo"))		serviceInfo = (UbiServiceInfoConfig)node;				
					else 
					{
						if(!key.endsWith("Messages"))
							this.nodes.put( key, node);
					}
				}	
			}
		}
	}
}
