package app.report.extension;

import app.report.config.ConfigNode;

/** The MarkAny (DRM vendor) section of ubiserver.xml; kept, never read. */
public class MarkAnyItem extends ConfigNode {

	public String getTagName() {
		return "MarkAny";
	}
}
