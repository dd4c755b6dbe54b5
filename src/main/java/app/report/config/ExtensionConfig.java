/*
 * Maps MarkAny and Bcqre tags to their item nodes; any other tag yields null, which parseChildren
 * skips.
 */
package app.report.config;

import app.report.extension.BcqreItem;
import app.report.extension.MarkAnyItem;

public class ExtensionConfig extends ConfigNode
{
	public static ConfigNode create( String key)
	{
		ConfigNode node = null;
		if( key.equals( "MarkAny"))			node = new MarkAnyItem();
		else if( key.equals( "Bcqre"))		node = new BcqreItem();
		return node;
	}
}
