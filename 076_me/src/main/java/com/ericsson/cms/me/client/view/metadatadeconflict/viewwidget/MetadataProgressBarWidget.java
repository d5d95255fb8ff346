/*
 * Renders a percentage string as a progress bar with the same text in a label beside it, both laid
 * out in a horizontal container. The constructor builds everything once and appends a percent
 * sign, so a value of 40 gives a bar width and label of 40%. setViewValue does nothing, so this
 * class never changes the display after construction.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class MetadataProgressBarWidget extends ViewBase<String> {
	private static final int SPACING_6 = 6;
	private String value; // NOPMD
	private HorizontalContainer mainWidget = new HorizontalContainer(); // NOPMD

	public MetadataProgressBarWidget(String value) {
		super(value);
		ProgressWidget progressWidget;
		LabelWidget labelWidget;
		// Kept only so getViewValue can return the raw value without the percent sign.
		this.value = value;
		progressWidget = new ProgressWidget();
		labelWidget = new LabelWidget();
		// Reserves at least 30 pixels for the label text.
		labelWidget.getElement().setAttribute("style", "min-width:30px");
		mainWidget.add(progressWidget);
		mainWidget.add(labelWidget);
		mainWidget.setSpacing(SPACING_6);
		mainWidget.setCellVerticalAlignment(progressWidget, HasVerticalAlignment.ALIGN_MIDDLE);
		mainWidget.setCellVerticalAlignment(labelWidget, HasVerticalAlignment.ALIGN_MIDDLE);
		String val = value + "%";
		progressWidget.setProgress(val);
		labelWidget.setText(val);
	}

	@Override
	public Widget getWidget() {
		return mainWidget;
	}

	public void release() {
	}

	@Override
	protected String getViewValue() {
		return value;
	}

	@Override
	public void setViewValue(String value) {
	}

	protected void preInitialValueSet() {
	}
}
