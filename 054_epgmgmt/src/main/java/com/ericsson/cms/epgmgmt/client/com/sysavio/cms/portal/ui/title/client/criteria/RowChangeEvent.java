package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * Listener told when a row's items change, so it can check them again.
 */
public interface RowChangeEvent {

	/**
	 * Indicates must verify list of items in current row
	 */
	void rowItemChanged();
	
}
