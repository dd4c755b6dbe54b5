/*
 * Builds the list of report service endpoints from UbiService children, each indexed by a key
 * derived from ip plus port. The first child becomes the primary endpoint, and later ones fill
 * serviceKeys in order. With no children, the primary falls back to localhost:16996. It also reads
 * urftype, defaulting to normal, and connectionTime in milliseconds.
 */
package app.report.config;

import org.jdom.Element;
import com.quadebex.common.util.ByteUtils;

import java.util.Hashtable;

/** 
 <UbiServiceInfo urftype="normal">
<UbiService ip="203.0.113.100" port="16996"/>
<UbiService ip="203.0.113.101" port="16996"/>
<UbiService ip="203.0.113.102" port="16996"/>
*/
public class UbiServiceInfoConfig extends ConfigNode 
{
	private Hashtable ubiServices = new Hashtable();
	private String[] serviceKeys = null;
	private String primaryKey;
	private String primaryHost;
	private int primaryPort;
	private String urfType;
	private int connectionTime; // 세션 설정 시간 ( millisecond로 파라미터 전달 )
	
	public final static ConfigNode create( String tagName){return  new UbiServiceInfoConfig();}
	@Override
	public final String getTagName() 						{return "UbiServiceInfo";}
		
	@Override
	public final void parse( Element top)
	{
		parseChildren( top);
		urfType = ByteUtils.defaultString( top.getAttributeValue( "urftype"), "normal");
		// A missing, non-numeric or non-positive connectionTime becomes 1,800,000 ms (1000 * 60 *
		// 30, thirty minutes).
		try{connectionTime = Integer.parseInt(top.getAttributeValue("connectionTime"));}catch(Exception e){ connectionTime = 1000 * 60 * 30 ;}
		finally 
		{
			if(connectionTime <= 0 ) connectionTime = 1000 * 60 * 30;
		}
		if( this.children == null || this.children.size() == 0)
		{		
			primaryHost = "localhost";
			primaryPort = 16996;
			primaryKey = ByteUtils.toKey( primaryHost + primaryPort);
		} else {
			if( children.size() > 1) // primary를 제외하므로 size가 1보다 큰 경우에만 배열 생성
				serviceKeys = new String[ children.size()-1];
			
			for( int i=0; i< this.children.size(); i++)
			{
				ConfigNode child = (ConfigNode)children.get( i);
				if( child.getTagName().equals( "UbiService"))
				{
					String ip = ((UbiServiceConfig)child).getIp();
					int port = ((UbiServiceConfig)child).getPort();
					String key = ByteUtils.toKey( ip + port);
					this.ubiServices.put(key, child);
					
					// Slot i-1 of serviceKeys holds the child at index i, so three children give a
					// two-element array of the second and third keys.
					if(i == 0){
						this.primaryHost = ip;
						this.primaryPort = port;
						this.primaryKey = key;
					}else
						serviceKeys[i-1] = key;
				}
			}
		}
	}
	
	/**
	 * Returns null when no service was stored under the key.
	 */
	public final UbiServiceConfig getService( String key)
	{
		ConfigNode config = (ConfigNode)ubiServices.get( key);
		if( config != null) return (UbiServiceConfig)config;
		return null;
	}
	
	public final String getPrimaryKey() {return primaryKey;}
	public final String getPrimaryHost() {return primaryHost;}
	public final int getPrimaryPort() {return primaryPort;}
	/**
	 * getHost and getPort expect a key present in ubiServices; an unknown key leaves service null
	 * and the call throws NullPointerException.
	 */
	public final String getHost( String key)
	{
		UbiServiceConfig service = (UbiServiceConfig)ubiServices.get( key);
		return service.getIp();
	}
	
	public final int getPort( String key)
	{
		UbiServiceConfig service = (UbiServiceConfig)ubiServices.get( key);
		return service.getPort();
	}
	
	public final String getUrfType()
	{
		return urfType;
	}
	
	public final int getConnectionTime()
	{
		return connectionTime;
	}
	
	public final String[] getServiceKeys(){return serviceKeys;}
}
