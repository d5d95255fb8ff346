/*
 * Shows a yes/no confirmation box: the constructor sets the question as the dialog text, builds a
 * Yes and a No button, and places them side by side in a horizontal panel that becomes the
 * dialog's content. Each button first hides the dialog and then runs its own command, if one was
 * given.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * User confirmation box
 * 
 * 
 */
public class ConfirmDialog extends DialogBoxContainer {

	private static final String STYLE_CONFIRM_DIALOG_BOX = "confirmDialogBox";
	private static final String STYLE_DIALOG_BOX_BUTTON_PANEL = "confirmDialogBoxButtonPanel";

	/**
	 * Localized button labels come from the GWT deferred-binding implementation of SitesConstants,
	 * created once for each dialog instance.
	 */
	private SitesConstants constants = GWT.create(SitesConstants.class);

	/**
	 * Creates a new confirm dialog box
	 * 
	 * @param questionText
	 *            Text presented to the user
	 * @param yesCommand
	 *            The command that must be executed upon confirmation
	 * @param noCommand
	 *            The command that must be executed upon cancellation
	 */
	public ConfirmDialog(String questionText, final Command yesCommand, final Command noCommand) {

		super(false, true);
		addStyleName(STYLE_CONFIRM_DIALOG_BOX);
		setText(questionText);

		ButtonWidget yesButton = new ButtonWidget(constants.buttonLabelYes());
		yesButton.addStyleDependentName("do-button");
		yesButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Hiding first means the command runs with the box already closed; a null command
				// simply makes the click a plain dismissal.
				hide();
				if (yesCommand != null) {
					yesCommand.execute();
				}
			}
		});

		ButtonWidget noButton = new ButtonWidget(constants.buttonLabelNo());
		noButton.addStyleDependentName("dataloss-button");
		noButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
				if (noCommand != null) {
					noCommand.execute();
				}
			}
		});

		// create panels
		HorizontalContainer buttonPanel = new HorizontalContainer();
		// The Yes cell is aligned right and the No cell left, so the two buttons meet in the
		// middle of the panel.
		buttonPanel.addStyleName(STYLE_DIALOG_BOX_BUTTON_PANEL);
		setWidget(buttonPanel);
		buttonPanel.add(yesButton);
		buttonPanel.setCellHorizontalAlignment(yesButton, HorizontalPanel.ALIGN_RIGHT);
		buttonPanel.add(noButton);
		buttonPanel.setCellHorizontalAlignment(noButton, HorizontalPanel.ALIGN_LEFT);
	}
}
