package com.quadebex.viewer.report.preview;

/**
 * Type of UbiViewer.handler, a hook for an embedding application. Nothing in the tree assigns or
 * calls it, so it carries no members.
 */
public class ViewerHandler {

	public ViewerHandler() {
	}
}
