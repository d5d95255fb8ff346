/*
 * Toolkit label extended with help-tip support that binds a tip to the label's own element.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

public class LabelWidget extends
		com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget {

	public LabelWidget() {
		super();
	}

	public LabelWidget(String text) {
		super(text);
	}

	public LabelWidget(String text, boolean wordWrap) {
		super(text, wordWrap);
	}

	public final void setHelpInfo(String infoMsg) {
		// Passes false as the binder's third argument, while RadioButtonWidget passes true.
		new TipWidgetBinder().bind(getElement(), infoMsg, false);
	}

	public final void setHelpInfoVisible(boolean visible) {
		new TipWidgetBinder().setVisible(getElement(), visible);
	}

}
