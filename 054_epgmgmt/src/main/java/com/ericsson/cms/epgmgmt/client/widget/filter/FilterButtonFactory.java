/*
 * Creates the four arrow images that act as buttons for moving records between the two lists of a
 * filter picker. Each image gets the same pair of CSS classes and a localized tooltip from one
 * static messages wrapper. The class has only static factory methods, and its private constructor
 * prevents instances.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.google.gwt.user.client.ui.Image;

public class FilterButtonFactory {
	private static final EPGComponentMessagesWrapper constants = new EPGComponentMessagesWrapper();
	
	private FilterButtonFactory() {
	}

	public static Image createMoveRecordsToLeftButton() {
		return createImage("cms_epgmgmt_ui/images/move_left_single.svg", constants.moveRecordsToLeftBtnTip());
	}

	public static Image createRemoveRecordsFromLeftButton() {
		return createImage("cms_epgmgmt_ui/images/move_right_single.svg", constants.removeRecordsFromLeftBtnTip());
	}

	public static Image createMoveCurrPageToLeftButton() {
		return createImage("cms_epgmgmt_ui/images/move_left_double.svg", constants.movePageToLeftBtnTip());
	}

	public static Image createRemoveCurrPageFromLeftButton() {
		return createImage("cms_epgmgmt_ui/images/move_right_double.svg", constants.removePageFromLeftBtnTip());
	}

	/**
	 * Each call returns a new Image, so callers can place each button and attach handlers to it
	 * separately.
	 */
	private static Image createImage(String imageUrl, String title) {
		Image button = new Image(imageUrl);
		button.setStylePrimaryName("epg-toggle-image");
		button.addStyleName("epg-toggle-image-button");
		button.setTitle(title);
		return button;
	}
}
