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
		// Sets a CSS width style; the value may carry the !important flag.
		String style = tb.getElement().getAttribute("style");
		tb.getElement().setAttribute("style", style + ";width: " + widthValue);

		return tb;
	}

	public static TextBoxWidget buildLongText() {
		TextBoxWidget tb = new TextBoxWidget();
		tb.addStyleName("epg-longTextBox");

		return tb;
	}
}
