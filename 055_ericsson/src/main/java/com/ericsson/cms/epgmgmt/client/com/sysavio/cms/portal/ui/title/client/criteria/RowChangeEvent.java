package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * Interface for PredicateRow
 *
 */
public interface RowChangeEvent {
	
	/**
	 * Called when user has changed RowItem(s) in a PredicateRow.
	 */
	void rowItemChanged();
	
}
