/*
 * A composite with no content of its own that exposes an anchor-change listener through a getter
 * and accepts a reverse listener without storing it.
 */
package com.ericsson.cms.epgmgmt.client;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

public class ConfigurationViewPanel extends Composite {

	private WidgetMenuItem.AnchorChangeListener anchorChangeListener;

	/**
	 * @return the anchorChangeListener
	 */
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
		return anchorChangeListener;
	}

	/**
	 * Currently does nothing.
	 * @param reverseAnchorChangeListener ignored
	 */
	public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {
	}

}
