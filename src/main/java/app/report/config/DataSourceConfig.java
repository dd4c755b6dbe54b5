package app.report.config;

import org.jdom.Element;

/** 
<DataSource id="계정명 mapping" type="direct" dataSourceName="사용하지 않음, deprecate">
[Vendor oracle*]
[DriverClassName oracle.jdbc.driver.OracleDriver]
[Url jdbc:oracle:thin:@203.0.113.120:1521:orcl]
[UserName scott]
[Password tiger]  </DataSource>

[DataSource id="" type="reference"]
*/
public class DataSourceConfig extends ConfigNode
{
	/**
	 * Fields start as empty strings. parse overwrites them with attribute values, and JDOM returns
	 * null for an absent attribute.
	 */
	private String type = "";
	private String dataSourceName = "";
	private String vendor = "";
	private String driverClassName = "";
	private String url = "";
	private String username = "";
	private String password = "";
	private String charset = "";
	public final static ConfigNode create( String tagName){return  new DataSourceConfig();}
	@Override
	public final String getTagName() {return "DataSource";}
	public final String getType(){return type;}
	public final String getDataSourceName(){return dataSourceName;}
	public final String getVendor(){return vendor;}
	public final String getDriverClassName(){return driverClassName;}
	public final String getUrl(){return url;}
	public final String getUsername(){return username;}
	public final String getPassword(){return password;}
	public final String getCharset(){return charset;}
	@Override
	public final void parse( Element top) // dataSource element
	{
		// The id becomes the node key, and ResourcesConfig indexes data sources by that key.
		key = top.getAttributeValue( "id");
		type = top.getAttributeValue( "type");
		dataSourceName = top.getAttributeValue( "dataSourceName");
		// type must be present. The connection attributes are read only for type direct, compared
		// ignoring case. Otherwise they keep their empty-string start values.
		if(type.equalsIgnoreCase("direct"))
		{
			vendor = top.getAttributeValue( "vendor");
			driverClassName = top.getAttributeValue( "driverClassName");
			url = top.getAttributeValue( "url");
			username = top.getAttributeValue( "username");
			// The admin console writes "passsword" (three s); a password spelled normally reads too.
			password = top.getAttributeValue( "passsword");
			if( password == null)
				password = top.getAttributeValue( "password");
		}		
		charset = top.getAttributeValue( "charset");
		parseChildren( top);
	}
}
