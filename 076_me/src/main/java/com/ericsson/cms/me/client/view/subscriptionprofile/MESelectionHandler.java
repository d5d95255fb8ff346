/*
 * Reacts to clicks in a field tree: the clicked item's user object becomes the field selector's
 * selected item, and the selector then updates its field. Only items whose data type is not
 * COMPLEX can be selected. Both methods cast the user object, so every tree item must carry an
 * IFieldTreeObject.
 */
package com.ericsson.cms.me.client.view.subscriptionprofile;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelectorHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

public class MESelectionHandler implements FieldSelectorHandler {

	SampleFieldSelector fieldSelector;

	MESelectionHandler() {
	}

	MESelectionHandler(final SampleFieldSelector fieldSelector) {
		this.fieldSelector = fieldSelector;
	}

	public void onSelection(final TreeItem treeItem) {
		final IFieldTreeObject clickedElement = (IFieldTreeObject) treeItem
				.getUserObject();
		// The selection is set before updateField so the update sees the new item.
		fieldSelector.setSelectedItem(clickedElement);
		fieldSelector.updateField();
	}

	public boolean isSelectable(final TreeItem treeItem) {
		final IFieldTreeObject treeObject = (IFieldTreeObject) treeItem
				.getUserObject();
		if (!treeObject.getDataType().equals(UIDataType.COMPLEX)) {
			return true;
		} else {
			return false;
		}
	}

}
