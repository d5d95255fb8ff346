package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.google.gwt.user.client.ui.ListBox;

/**
 * A Widget that wraps the List box and offer the way to add ErrorState Styling.
 *
 */
public class ListBoxWidget extends ListBox implements ErrorState{

	/**
     * Creates a list box.
     * 
     * @param isMultipleSelect specifies if multiple selection is to be enabled
     */
	public ListBoxWidget(boolean isMultipleSelect) {
		super(isMultipleSelect);
	}
	
	@Override
	public void setErrorState() {
		ErrorStateWrapper.setErrorState(this, "");
	}
	
	@Override
	public void setErrorState(String errorText) {
		ErrorStateWrapper.setErrorState(this, errorText);
	}
	
	@Override
	public void clearErrorState() {
		ErrorStateWrapper.clearErrorState(this);
	}
}
