/*
 * GWT radio button that takes the epg-form-radio style in every constructor and binds a help tip
 * to its own element.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.user.client.ui.RadioButton;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

public class RadioButtonWidget extends RadioButton implements INeptuneWidget {

	public RadioButtonWidget(String name) {
		super(name);
		
		addStyleName("epg-form-radio");
	}

	public RadioButtonWidget(String name, String label) {
		super(name, label);
		
		addStyleName("epg-form-radio");
	}

	public RadioButtonWidget(String name, String label, boolean asHTML) {
		super(name, label, asHTML);
		
		addStyleName("epg-form-radio");
	}

	public void setHelpInfo(String infoMsg) {
		// Passes true as the binder's third argument, unlike LabelWidget, which passes false;
		// setHelpInfoVisible then shows or hides the tip on the same element.
		new TipWidgetBinder().bind(getElement(), infoMsg, true);
	}

	public void setHelpInfoVisible(boolean visible) {
		new TipWidgetBinder().setVisible(getElement(), visible);
	}	

}
