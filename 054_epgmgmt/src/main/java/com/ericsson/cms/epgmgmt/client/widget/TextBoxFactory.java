package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;

/**
 * Build the suitable text box widget.
 * 
 */
public class TextBoxFactory {
	/**
	 * The value carries the CSS !important flag.
	 */
	public static final String LONG_TEXT = "240px !important";

	private TextBoxFactory() {
	};

	public static TextBoxWidget build(String widthValue) {
		TextBoxWidget tb = new TextBoxWidget();
		// Sets the HTML width attribute, not a CSS width style.
		tb.getElement().setAttribute("width", widthValue);

		return tb;
	}

	public static TextBoxWidget buildLongText() {
		TextBoxWidget tb = new TextBoxWidget();
		tb.addStyleName("epg-longTextBox");

		return tb;
	}
}
