/*
 * Label that keeps a trailing " *" required marker. Once the displayed text ends with "*", each
 * new text is shown with " *" appended, while getText returns the text without it.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.i18n.client.HasDirection;

public class RequiredLabelWidget extends
		com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget {

	private String text;

	public void setText(String text) {
		this.text = text;
		
		text = getDisplayLabelText(text);
		
		super.setText(text);
	}

	public void setText(String text, HasDirection.Direction dir) {
		this.text = text;
		
		text = getDisplayLabelText(text);
		
		super.setText(text, dir);
	}

	private String getDisplayLabelText(String text) {
		// Checks the text currently displayed, before the new text is set. For example, if "Name
		// *" is shown, setText("Title") displays "Title *".
		if (super.getText() != null && super.getText().endsWith("*")) {
			text += " *";
		}
		
		return text;
	}

	public String getText() {
		return this.text;
	}

}
