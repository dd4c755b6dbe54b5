/*
 * Reads the LogInfo element's attributes into logging settings. Each unrecognised time zone,
 * backup style or backup pattern is replaced with a default, so the getters return only normalised
 * values. parse must run before the getters; until then the fields hold Java defaults.
 */
package app.report.config;

import org.jdom.Element;
import com.quadebex.common.util.XmlUtil;

/** 
<LogInfo logPath="../logs/abc.log"
		 useLog="true"
		 info="true"
		 timeZone="GMT+9"
		 rowSize="100"
		 backupSize="5" 
		 backupStyle="date" 
		 backupPattern="yyyy-MM-dd"/>

*/
public class LogInfoConfig extends ConfigNode
{
	/**
	 * Only these 25 whole-hour offsets are accepted. A match ignores case, and the stored form is
	 * the one from this table, so "gmt+9" becomes "GMT+9".
	 */
	private static final String[] TIME_ZONES = new String[]{	"GMT-12", "GMT-11", "GMT-10", "GMT-9", "GMT-8", "GMT-7", "GMT-6", "GMT-5", 
		"GMT-4", "GMT-3", "GMT-2", "GMT-1", "GMT+0", "GMT+1", "GMT+2", "GMT+3", 
		"GMT+4", "GMT+5", "GMT+6", "GMT+7", "GMT+8", "GMT+9", "GMT+10", "GMT+11", 
		"GMT+12"};
	
	private String logPath;		// log file path
	private boolean useLog;			// log 기록 flag
	private boolean info;			// log level threshold
	private String timeZone;		// timeZone (기본은 GMT+9)
	private int rowSize;			// 백업할 파일 크기
	
	private int backupSize;			// 백업 파일 갯수
	private String backupPattern;	// 백업 파일 이름 패턴.
	private String backupStyle;		// 백업 style (date/file)
		
	public static final ConfigNode create( String key)		{return  new LogInfoConfig();}
	@Override
	public final String getTagName() 						{return "LogInfo";}
	@Override
	public final void parse( Element node)
	{
		logPath = XmlUtil.getString( node, "logPath", "");
		useLog = XmlUtil.getBoolean( node, "useLog", false);
		info = XmlUtil.getBoolean( node, "info", false);
		timeZone = XmlUtil.getString( node, "timeZone", "GMT+9");
		
		/*
		*  시간존이 유효한 것인지 체크..
		*/
		boolean containsTimezone = false;
		for(int i=0; i<TIME_ZONES.length; i++){
			if(timeZone.equalsIgnoreCase(TIME_ZONES[i])){
				timeZone = TIME_ZONES[i];
				containsTimezone = true;
				break;
			}
		}
		
		// Any value not in the table, including one with minutes, falls back to GMT+9.
		if(!containsTimezone){
			timeZone = "GMT+9";
		}
		
		rowSize = XmlUtil.getInt( node, "rowSize", 0);		
		backupSize = XmlUtil.getInt( node, "backupSize", 0);
		backupStyle = XmlUtil.getString( node, "backupStyle", "date");
		
		/*
		*  백업타입이 유효한 것인지 체크합니다.
		*/
		boolean containsBackupStyle = false;
		String[] styles = {"date", "file"};
		for(int i=0; i<styles.length; i++){
			if(backupStyle.equalsIgnoreCase(styles[i])){
				backupStyle = styles[i];
				containsBackupStyle = true;
				break;
			}
		}
		
		// An unknown style becomes "date", which also decides which pattern rules apply below.
		if(!containsBackupStyle){
			backupStyle = "date";
		}
		
		backupPattern = node.getAttributeValue( "backupPattern");
		// A missing or empty pattern gets the default for its style: yyyy-MM-dd for date, 1MB for
		// file.
		if(backupPattern == null || backupPattern.equals("")){
			if(backupStyle.equals("date")){
				backupPattern = "yyyy-MM-dd";
			}
			else{
				backupPattern = "1MB";
			}
		}
		else{
			if(backupStyle.equals("date")){
				boolean containsBackupPattern = false;
				// Matching ignores case and stores the canonical spelling, so "YYYY-mm-dd" becomes
				// "yyyy-MM-dd"; anything else becomes yyyy-MM-dd.
				String[] patterns = {"yyyy-MM", "yyyy-ww", "yyyy-MM-dd", "yyyy-MM-dd-HH", "yyyy-MM-dd-HH-mm"};
				for(int i=0; i<patterns.length; i++){
					if(backupPattern.equalsIgnoreCase(patterns[i])){
						backupPattern = patterns[i];
						containsBackupPattern = true;
						break;
					}
				}
				
				if(!containsBackupPattern){
					backupPattern = "yyyy-MM-dd";
				}
			}
			else{
				int size = 1;
				String unit = "MB";
				boolean containsBackupPattern = false;
				String[] patterns = {"kb", "kB", "Kb", "KB", "mb", "mB", "Mb", "MB", "gb", "gB", "Gb", "GB"};
				for(int i=0; i<patterns.length; i++){
					// The unit must be the last two characters. For "20mb", indexOf is 2 and
					// length-2 is 2, so size parses to 20 and unit to MB, giving "20MB". A
					// non-numeric or non-positive prefix becomes size 1, so "xGB" yields "1GB".
					if(backupPattern.indexOf(patterns[i]) != -1 && (backupPattern.length() - 2) == backupPattern.indexOf(patterns[i])){
						try{
							size = Integer.parseInt(backupPattern.substring(0, backupPattern.indexOf(patterns[i])));
						} catch(Exception e) {
							size = 1;
						}
						finally{
							if(size <= 0){
								size = 1;
							}
						}
						unit = patterns[i].toUpperCase();
						containsBackupPattern = true;
						break;
					}
				}
				
				// A pattern with no recognised unit at its end becomes 1MB.
				if(!containsBackupPattern){
					backupPattern = "1MB";
				}
				else{
					backupPattern = size + unit;
				}
			}
		}
		// Nested elements are still parsed as child nodes after the attributes.
		parseChildren( node);
	}

	public final void setLogPath( String logPath) {
		this.logPath = logPath;
	}
	public final String getLogPath() {return logPath;}
	public final boolean getUseLog(){return useLog;}
	public final boolean getInfo(){return info;}
	public final String getTimeZone(){return timeZone;}
	public final int getRowSize(){return rowSize;}
	public final int getBackupSize(){return backupSize;}
	public final String getBackupPattern(){return backupPattern;}
	public final String getBackupStyle(){return backupStyle;}
	
}
