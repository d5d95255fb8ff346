/*
 * Lists the CSS classes for each button color; every entry includes the base "ebBtn" class, so
 * replacing a button's styles keeps it.
 */
package com.ericsson.cms.epgmgmt.client.widget.popups;

import java.util.Arrays;
import java.util.List;

public enum ButtonColor {
	DEFAULT(Arrays.asList("ebBtn")),
	DARK_BLUE(Arrays.asList(
			"ebBtn",
			"ebBtn_color_darkBlue"
	)),
	RED(Arrays.asList(
			"ebBtn",
			"ebBtn_color_red"
	));
	
	private List<String> styleName;

	private ButtonColor(List<String> styleName) {
		this.styleName = styleName;
	}
	
	public List<String> getStyleName() {
		return styleName;
	}	
}
