/*
 * Holds the attributes of one Environment configuration element, filled in by parse from a JDOM
 * element.
 */
package app.report.config;

import com.quadebex.common.util.ByteUtils;

import org.jdom.Element;

/** The Environment element of ubiserver.xml. An absent attribute is null (osCharset: KSC5601). */
public class EnvironmentConfig extends ConfigNode {
	private String licensePath;
	private String admin;
	private String adminImgUri;
	private String xslPath;
	private String osCharset;

	/**
	 * The key is ignored; each call returns a new, empty instance.
	 */
	public static ConfigNode create(String key) {
		return new EnvironmentConfig();
	}

	public final String getTagName() {
		return "Environment";
	}

	/**
	 * Each call overwrites all five fields, so a missing attribute clears a value set earlier by a
	 * setter or a previous parse.
	 */
	public final void parse(Element node) {
		licensePath = node.getAttributeValue("licensePath");
		admin = node.getAttributeValue("admin");
		adminImgUri = node.getAttributeValue("adminImgUri");
		xslPath = node.getAttributeValue("xslPath");
		osCharset = ByteUtils.orDefault(node.getAttributeValue("osCharset"), "KSC5601");
	}

	public final String getLicensePath() {return licensePath;}
	/**
	 * Only the license and XSL paths have setters; the other values come from parse alone.
	 */
	public final void setLicensePath(String licensePath) {this.licensePath = licensePath;}
	public final String getXslPath() {return xslPath;}
	public final void setXslPath(String xslPath) {this.xslPath = xslPath;}
	public final String getAdmin() {return admin;}
	public final String getAdminImgUri() {return adminImgUri;}
	public final String getOsCharset() {return osCharset;}
}
