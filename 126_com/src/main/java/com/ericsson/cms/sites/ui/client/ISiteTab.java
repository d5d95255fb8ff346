/*
 * Contract for a tab in the site view: it supplies its names and receives the current site with
 * parameters, a CRUD notifier, a message area and selection changes.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.Map;

/**
 * Site tab interface
 * 
 * 
 */
public interface ISiteTab {

	String getName();

	String getDisplayName();
	
	boolean setSite(UISite site, Map<String, String> params);

	void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier siteCRUDNotifier);
	
	void setSelected(boolean selected);
	
	void setMessageArea(MessageArea messageArea);
}
