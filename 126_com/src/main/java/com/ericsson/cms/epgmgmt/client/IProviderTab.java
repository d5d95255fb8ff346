package com.ericsson.cms.epgmgmt.client;

/**
 * This interface represents public methods of providers tabs.
 *
 */
public interface IProviderTab {
	/**
	 * @return component name
	 */
	String getName();
	/**
	 * @return component display name
	 */
	String getDisplayName();
	/**
	 * Sets tab state to selected if selected parameter is true, and  unselected otherwise.
	 * @param selected parameter
	 */
	void setSelected(boolean selected);
}
