package com.ericsson.cms.me.client.view.subscriptionprofile;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

/**
 * A profile parameter's field chooser (the field tree of MESelectionHandler): keeps the field clicked
 * in the tree and shows it.
 */
public class SampleFieldSelector extends com.google.gwt.user.client.ui.TextBox {

	private IFieldTreeObject selectedItem;

	public void setSelectedItem(IFieldTreeObject selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * Shows the selected field.
	 */
	public void updateField() {
		setText(selectedItem == null ? "" : String.valueOf(selectedItem));
	}
}
