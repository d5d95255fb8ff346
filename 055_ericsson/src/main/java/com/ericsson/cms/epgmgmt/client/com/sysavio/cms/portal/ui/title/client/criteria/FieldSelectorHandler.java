package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;

/**
 * allows easier delegation when needing to know when the user selects an item and when determining if 
 * an item is selectable or not, this gets passed down into the field selector menu
 * 
 */
public interface FieldSelectorHandler {
	/**
	 * Receives the tree item the user picked in the field selector menu.
	 */
	public void onSelection(TreeItem treeItem);
	/**
	 * Return false to keep the given item from being chosen.
	 */
	public boolean isSelectable(TreeItem info);
}
