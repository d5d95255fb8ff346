/*
 * Shows a string as the label of a radio button, and the button's text is the stored value, since
 * getViewValue reads it back. The constructor uses the widget right after super(value), relying on
 * preInitialValueSet having created it by then.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

public class RadioButtonLabelView extends ViewBase<String> {
	private RadioButtonWidget widget; // NOPMD

	public RadioButtonLabelView(String value, boolean enabled) {
		super(value);
		widget.setEnabled(enabled);
		setStyleName("gwt-RadioButton");
	}

	@Override
	public Widget getWidget() {
		return widget;
	}

	public void release() {
	}

	@Override
	protected String getViewValue() {
		return widget.getText();
	}

	@Override
	protected void setViewValue(String value) {
		widget.setText(value);
	}

	protected void preInitialValueSet() {
		widget = new RadioButtonWidget("meRadiuButton");
	}
}
