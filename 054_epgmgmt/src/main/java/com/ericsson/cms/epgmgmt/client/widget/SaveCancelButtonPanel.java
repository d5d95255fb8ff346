package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

/**
 * Save and Cancel buttons panel.
 * 
 */
public class SaveCancelButtonPanel extends HorizontalPanel {
	/**
	 * Both buttons are created once in the constructor with the caller's handlers.
	 */
	private final ButtonWidget saveButton;

	private final ButtonWidget cancelButton;

	public SaveCancelButtonPanel(final ClickHandler saveHandler, final ClickHandler cancelHandler) {
		// add a HorizontalPanel to hold the buttons to keep them centered.
		HorizontalPanel hp = new HorizontalPanel();
		hp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);

		saveButton = ButtonFactory.createSaveImageButton(saveHandler);
		cancelButton = ButtonFactory.createCancelButton(cancelHandler);
		hp.add(saveButton);
		hp.add(cancelButton);

		// The outer panel spans the full width and centers its single cell. The inner panel keeps
		// the two buttons side by side rather than spread apart.
		setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		setWidth("100%");
		add(hp);
		setStyleName("epg-button-panel");
	}

	/**
	 * enable/disable the save button.
	 * 
	 * @param enable
	 */
	public void setSaveButtonEnable(boolean enable) {
		// Only the save button changes; the cancel button keeps its own state.
		WidgetUtils.enableButton(saveButton, enable);
	}

	/**
	 * enable/disable the cancel button.
	 * 
	 * @param enable
	 */
	public void setCancelButtonEnable(boolean enable) {
		WidgetUtils.enableButton(cancelButton, enable);
	}
}
