/*
 * Reads one UbiService element's ip and port, defaulting to localhost and 16996 when absent.
 */
package app.report.config;

import org.jdom.Element;
import com.quadebex.common.util.ByteUtils;

public class UbiServiceConfig extends ConfigNode
{
	private String ip;			
	private int port;
	private String cacheDir;
	
	public static final ConfigNode create( String key){ return  new UbiServiceConfig();}
	@Override
	public final String getTagName() 						{return "UbiService";}
	@Override
	public final void parse( Element node)
	{
		ip = ByteUtils.defaultString( node.getAttributeValue( "ip"), "localhost");
		// A non-numeric port attribute makes Integer.parseInt throw NumberFormatException, which
		// parse does not catch.
		port = Integer.parseInt( ByteUtils.defaultString( node.getAttributeValue( "port"), "16996"));
		cacheDir = node.getAttributeValue( "cachedir");
	}
	
	public final String getIp() {return ip;}
	public final int getPort()	{return port;}	
}
