package app.report.extension;

import app.report.config.ConfigNode;

/** The Bcqre (DRM barcode vendor) section of ubiserver.xml; kept, never read. */
public class BcqreItem extends ConfigNode {

	public String getTagName() {
		return "Bcqre";
	}
}
