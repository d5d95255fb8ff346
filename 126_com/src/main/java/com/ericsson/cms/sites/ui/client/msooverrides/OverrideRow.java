/*
 * Holds the widgets for one editable override row: a selection checkbox, a metadata field picker,
 * and text boxes for the search and replacement values. It also keeps the id of the override the
 * row edits. The constructor builds every widget, so a new row can be placed on screen before any
 * setter runs; each setter replaces a whole widget.
 */
package com.ericsson.cms.sites.ui.client.msooverrides;

import com.ericsson.cms.scheduling.ui.client.widgets.MetadataFieldWidget;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.TextBox;

public class OverrideRow {

	/**
	 * Stays null until setOverrideId is called.
	 */
	private Long overrideId;
	
	private CheckBox checkBox;
	
	private MetadataFieldWidget mfwFieldXPath;
	
	private TextBox txtSearchValue;
	
	private TextBox txtReplacementValue;

	public OverrideRow() {
		checkBox = new CheckBox();
		
		mfwFieldXPath = new MetadataFieldWidget();
		// The picker and both text boxes get the same percentage width, so their size follows the
		// element that contains them.
		mfwFieldXPath.setWidth("98%");
		
		txtSearchValue = new TextBox();
		txtSearchValue.setWidth("98%");
		
		txtReplacementValue = new TextBox();
		txtReplacementValue.setWidth("98%");
	}
	
	public Long getOverrideId() {
		return overrideId;
	}

	public void setOverrideId(Long overrideId) {
		this.overrideId = overrideId;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public MetadataFieldWidget getMfwFieldXPath() {
		return mfwFieldXPath;
	}

	public void setMfwFieldXPath(MetadataFieldWidget mfwFieldXPath) {
		this.mfwFieldXPath = mfwFieldXPath;
	}

	public TextBox getTxtSearchValue() {
		return txtSearchValue;
	}

	public void setTxtSearchValue(TextBox txtSearchValue) {
		this.txtSearchValue = txtSearchValue;
	}

	public TextBox getTxtReplacementValue() {
		return txtReplacementValue;
	}

	public void setTxtReplacementValue(TextBox txtReplacementValue) {
		this.txtReplacementValue = txtReplacementValue;
	}

	/**
	 * Only the metadata field picker receives or loses focus; the checkbox and text boxes are left
	 * untouched.
	 */
	public void setFocus(boolean focus){
		mfwFieldXPath.setFocus(focus);
	}
}
