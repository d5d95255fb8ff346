/*
 * A one-button popup whose button only closes it until ok installs a callback. It starts at
 * warning level, and its chained setters return AlertPopup so calls can follow one another.
 */
package com.ericsson.cms.epgmgmt.client.widget.popups;

import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

public class AlertPopup extends AbsButtonPopup {
	private static final String DEFAULT_BUTTON_LABEL = CONSTANTS.buttonLabelOK();

	/**
	 * Assigned by initButtonContainer during the super constructor, so it must keep having no
	 * field initializer or it would be reset to null afterwards.
	 */
	private ButtonWidget singleButton;
	/**
	 * Kept so ok can remove the current handler, leaving one handler on the button at a time.
	 */
	private HandlerRegistration btnHandlerRegistration;

	public AlertPopup(String textDetailInformation) {
		super(textDetailInformation);
		okButtonLabel(DEFAULT_BUTTON_LABEL);
		btnHandlerRegistration = singleButton.addClickHandler(createDefaultCloseButtonClickHandler());

		warningLevel();
	}

	public AlertPopup okButtonLabel(String textButton) {
		singleButton.setText(textButton);
		return this;
	}

	public AlertPopup okButtonColor(ButtonColor color) {
		singleButton.removeStyleName(singleButton.getStyleName());
		for (String style : color.getStyleName()) {
			singleButton.addStyleName(style);
		}

		return this;
	}

	public AlertPopup ok(final CallbackAction action) {
		btnHandlerRegistration.removeHandler();
		btnHandlerRegistration = singleButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The action runs before hide, so if it throws the popup stays open.
				action.doAction();
				hide();
			}
		});

		return this;
	}

	@Override
	protected void initButtonContainer() {
		singleButton = new ButtonWidget();
		singleButton.addStyleName("ebBtn");
		
		// Each ButtonColor list includes "ebBtn", so the base class added above survives the color
		// change.
		okButtonColor(ButtonColor.DARK_BLUE);

		buttonContainer.addStyleName("ebDialogBox-actionBlock");
		buttonContainer.add(singleButton);
	}

	@Override
	public AlertPopup primaryText(String textTitle) {
		super.primaryText(textTitle);
		return this;
	}

	@Override
	public AlertPopup messageType(PopupMessageType msgType) {
		super.messageType(msgType);
		return this;
	}

	public AlertPopup warningLevel() {
		messageType(PopupMessageType.WARNING);
		return this;
	}

	public AlertPopup infoLevel() {
		messageType(PopupMessageType.INFORMATION);
		return this;
	}
}
