package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;

/**
 * What happens when a field of the field tree is clicked: isSelectable is asked first, onSelection runs
 * only for items it accepts.
 */
public interface FieldSelectorHandler {
	void onSelection(TreeItem item);

	boolean isSelectable(TreeItem item);
}
