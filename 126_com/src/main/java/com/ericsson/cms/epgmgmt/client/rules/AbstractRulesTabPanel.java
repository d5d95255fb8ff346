/*
 * Vertical panel for one rules tab: a scroll container holding the subclass's createTable result,
 * above a row of buttons that depend on the user's permissions. The constructor checks view
 * permission first. Without it the user gets an alert and the panel stays empty with its header
 * unset. Otherwise init builds the button row, then adds the table container and the button row in
 * that order. Create clicks are routed to the subclass's handleCreate. Callers can read the button
 * row height and set the table container height in pixels.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.IsWidget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public abstract class AbstractRulesTabPanel extends VerticalContainer {

	private static final String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";

	private ScrollContainer tableContainer = new ScrollContainer();

	private HorizontalContainer buttonPanel = new HorizontalContainer();

	/**
	 * Stays null when the constructor returns early for lack of view permission; setHeaderLabel
	 * needs it set.
	 */
	HeaderPanel header;
	EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);

	public AbstractRulesTabPanel(final HeaderPanel header) {
		super();
		if(!ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" })) {
			Window.alert("You do not have permissions to view this page...");
			// Returning here skips init, so neither the table nor the buttons are added.
			return;
		}

		this.header = header;
		init();
	}

	private void init() {
		createButtonPanel();

		// createTable runs inside this constructor, before the subclass's field initializers, so
		// it must not depend on subclass fields.
		tableContainer.setWidget(createTable());
		add(tableContainer);

		add(buttonPanel);
	}

	private void createButtonPanel() {
		buttonPanel.setStyleName(BUTTON_PANEL_STYLE);
		// Tracks the rightmost button added so it can take the leftover width below.
		ButtonWidget lastButtonAdded = null;

		// From left to right the buttons are enable, create, disable and delete, each only for its
		// permission; modify permission yields both enable and disable.
		if(ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" })) {
			ButtonWidget enableButton = new ButtonWidget(constants.buttonLabelEnable());
			enableButton.addStyleDependentName("do-button");
			enableButton.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
				}
			});

			buttonPanel.add(enableButton);
			lastButtonAdded = enableButton;
		}

		if(ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" })) {
			ButtonWidget createButton = new ButtonWidget(constants.buttonLabelCreate());
			createButton.addStyleDependentName("act-towards-save-button");
			createButton.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					handleCreate();
				}
			});

			buttonPanel.add(createButton);	
			lastButtonAdded = createButton;
		}
		
		if(ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" })) {
			ButtonWidget disableButton = new ButtonWidget(constants.buttonLabelDisable());
			disableButton.addStyleDependentName("caution-button");
			disableButton.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
				}
			});

			buttonPanel.add(disableButton);
			lastButtonAdded = disableButton;
		}
		
		if(ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Delete" })) {
			ButtonWidget deleteButton = new ButtonWidget(constants.buttonLabelDelete());
			deleteButton.addStyleDependentName("dataloss-button");
			deleteButton.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
				}
			});

			buttonPanel.add(deleteButton);	
			lastButtonAdded = deleteButton;
		}
		
		// Null when the user holds none of the checked permissions. Example: with only create
		// permission, the create button is last and gets 99%.
		if(lastButtonAdded != null) {
			buttonPanel.setCellWidth(lastButtonAdded, "99%");
		}
	}

	protected abstract void handleCreate();

	protected abstract IsWidget createTable();

	/**
	 * Lets a container subtract the button row height before sizing the table with
	 * setTableContainerHeight.
	 */
	public int getButtonPanelOffsetHeight() {
		return buttonPanel.getOffsetHeight();
	}

	public void setTableContainerHeight(final int height) {
		// Any table content taller than this pixel height scrolls inside the container.
		tableContainer.setHeight(height + "px");
	}

	/**
	 * Sets the label of the header panel
	 * @param label The label to set the header to
	 */
	protected void setHeaderLabel(final String label) {
		this.header.setLabel(label);
	}
}
