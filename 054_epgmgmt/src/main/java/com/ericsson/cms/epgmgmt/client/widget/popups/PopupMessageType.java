/*
 * Maps each message kind to a localization key and to the CSS classes put on the content panel.
 * messageType uses the key to fetch the popup title. Every list starts with
 * "ebDialogBox-contentBlock", and all but DEFAULT add a type-specific modifier class.
 */
package com.ericsson.cms.epgmgmt.client.widget.popups;

import java.util.Arrays;
import java.util.List;

public enum PopupMessageType {
	DEFAULT("Note", "epgAlertNote", Arrays.asList(
			"ebDialogBox-contentBlock"
	)),
	INFORMATION("Information", "epgAlertInformation", Arrays.asList(
			"ebDialogBox-contentBlock",
			"ebDialogBox-contentBlock_type_information"
	)),
	WARNING("Warning", "epgAlertWarning", Arrays.asList(
			"ebDialogBox-contentBlock",
			"ebDialogBox-contentBlock_type_warning"
	)),
	CONFIRMATION("Confirmation", "epgAlertConfirmation", Arrays.asList(
			"ebDialogBox-contentBlock",
			"ebDialogBox-contentBlock_type_confirmation"
	)),
	ERROR("Error", "epgAlertError", Arrays.asList(
			"ebDialogBox-contentBlock",
			"ebDialogBox-contentBlock_type_error"
	));
	
	/**
	 * A fixed English label returned by getTitle; the title shown in the popup comes from
	 * localizeKey instead.
	 */
	private String title;
	private String localizeKey;
	private List<String> styleNames;

	private PopupMessageType(String title, String localizeKey, List<String> styleNames) {
		this.title = title;
		this.localizeKey = localizeKey;
		this.styleNames = styleNames;
	}	
	
	public List<String> getStyleNames() {
		return styleNames;
	}

	public String getTitle() {
		return title;
	}	
	
	public String getLocalizeKey() {
		return localizeKey;
	}
	
}
