package app.report.config;

import app.report2.ConfigProvider;

import org.jdom.Element;

import java.util.List;
import java.util.Vector;

/** 설정파일을 파싱하여 저장하여 필요할 때 사용하기 위한 객체가 ConfigNode 객체이다.
 Tree node개념으로 사용한다.
 
 new 객체를 생성하는 factory method가 create() 이며 node의 tag 이름으로 생성할 객체가 구분되어진다.
 
 Node는 parse하여 값을 node에 저장하며 getXXX()메소드로 return한다.
 */
public class ConfigNode implements ConfigProvider
{
	/**
	 * Parsed child nodes in document order. The vector stays null until parseChildren keeps one.
	 */
	Vector children;
	String key;

	// returns proper ConfigNode based on tag name
	public static ConfigNode create( String key)
	{
		ConfigNode node = null;
		if( key.equals( "Environment"))
			node = EnvironmentConfig.create( key); 
		else if( key.equals( "LogInfo"))
			node = LogInfoConfig.create( key);
		else if( key.equals( "Resources"))
			node = ResourcesConfig.create( key); 
		else if( key.equals( "DataSource"))
			node = DataSourceConfig.create( key); 
		else if( key.equals( "UbiServiceInfo"))
			node = UbiServiceInfoConfig.create( key);
		else if( key.equals( "UbiService"))
			node = UbiServiceConfig.create( key);
		else
			node = ExtensionConfig.create( key);
		return node;
	}
		
	// For sub class
	public String getTagName() {return null;}
	public final String getKey(){return key;}
	public void parse( Element element){}
	
	// parse all children
	public final void parseChildren( Element top)
	{
		Element child;
		List children = top.getChildren();
		if( children != null && children.size() > 0)
		{
			for(int i=0; i<children.size(); i++)
			{
				child = (Element)children.get( i);
				// Children whose tag yields no node are skipped. Each kept child is parsed before
				// it is added, and the vector is created only for the first kept child.
				ConfigNode node = create( child.getName());
				
				if( node != null)
				{
					if( this.children == null)
						this.children = new Vector();
					node.parse( child);
					this.children.add( node);
				}
			}
		}
	}
}
