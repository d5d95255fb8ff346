/*
 * Toolkit password box that also carries the gwt-TextBox style and marks errors with the
 * epg-input-errorStatus class.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.widget.ErrorState;

public class PasswordTextBoxWidget extends
		com.sysavio.neptune.widgettoolkit.client.widget.basic.PasswordTextBoxWidget implements
		ErrorState {

	public PasswordTextBoxWidget() {
		addStyleName("gwt-TextBox");
	}
	
	@Override
	public void setErrorState() {
		getElement().addClassName("epg-input-errorStatus");
	}

	@Override
	public void setErrorState(String tip) {
		setTitle(tip);
		setErrorState();
	}

	@Override
	public void clearErrorState() {
		// Clearing also empties the title, which removes any tip set by setErrorState(String).
		getElement().removeClassName("epg-input-errorStatus");
		setTitle("");
	}

}
