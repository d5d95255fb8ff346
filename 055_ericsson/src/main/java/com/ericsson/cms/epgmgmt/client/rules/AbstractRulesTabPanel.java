/*
 * Base panel for a rules tab: after a view-permission check it builds a row of action buttons
 * filtered by the user's permissions, asks the subclass for its table, wraps that table in a
 * scroll container and loads it. Each button only forwards its click to one of the abstract handle
 * methods, so subclasses supply the actual behaviour. refreshTable initializes the table on first
 * use and refreshes it after that, and load failures are reported through the parent panel's error
 * message. The owner sizes the table by reading getButtonPanelOffsetHeight and passing a pixel
 * height to setTableContainerHeight.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.rpc.IRulesService;
import com.ericsson.cms.epgmgmt.client.rpc.IRulesServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.IsWidget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public abstract class AbstractRulesTabPanel extends VerticalContainer {
	
	private static final String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";
	
	private ScrollContainer tableContainer = new ScrollContainer();
	
	private HorizontalContainer buttonPanel = new HorizontalContainer();
	
	/**
	 * Set once in init from createTable, and every later refresh goes through it.
	 */
	private Table<Long, Record<Long>> table;
	
	// elements needed for connecting the rules list details pane and the parent panel 
	RulesListViewPanel parentPanel;
	HeaderPanel header;
	BookmarkFeature bookmarkFeature;
	
	BusyIndicator busyIndicator = new BusyIndicator();
	
	// rpc service
	IRulesServiceAsync rpcService = (IRulesServiceAsync) GWT.create(IRulesService.class);
	
	// constants and messages
	EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);
	EPGComponentMessages messages = GWT.create(EPGComponentMessages.class);
	
	/**
	 * Runs from the superclass constructor through init, so subclass field initializers have not
	 * run yet when it executes; the widget it returns must be a Table, because init casts it.
	 */
	protected abstract IsWidget createTable();
	protected abstract void handleEnable();
	protected abstract void handleCreate();
	protected abstract void handleDisable();
	protected abstract void handleDelete();

	public AbstractRulesTabPanel(HeaderPanel header, RulesListViewPanel parentPanel) {
		// Without view permission the panel stays empty: header, parentPanel and table are left
		// null and init never runs.
		if (!ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_View"})) {
			Window.alert("You do not have permissions to view this page...");
			return;
		}
		this.header = header;
		this.parentPanel = parentPanel;
		init();
	}
	
	/**
	 * Buttons are built before the table. Only the table container is added to this panel, and the
	 * button panel is reached through getButtonPanel.
	 */
	private void init() {
		createButtonPanel();
		table = (Table) createTable();
		tableContainer.setWidget(table);
		add(tableContainer);
		refreshTable();
	}
	
	void refreshTable() {
		// On the first call the table's asynchronous initialize runs, and the refresh happens only
		// once that succeeds; later calls refresh straight away.
		if (!table.isInitialized()) {
			table.initialize(new NeptuneAsyncCallback<Void>() {

				@Override
				public void onNeptuneFailure(Throwable caught) {
					parentPanel.setErrorMessage("Failed to load the table: " + caught.getMessage());
				}

				@Override
				public void onNeptuneSuccess(Void result) {
					table.refresh();
				}});
		} else {
			table.refresh();
		}
	}
	
	private void createButtonPanel() {
		buttonPanel.setStyleName(BUTTON_PANEL_STYLE);
		// Holds the rightmost button created so far, so it can be stretched once all permission
		// checks are done.
		ButtonWidget lastButtonAdded = null;
		// Modify permission gates both Enable and Disable. The buttons therefore appear in the
		// fixed order Enable, Create, Disable, Delete, less any the user lacks permission for.
		if (ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Modify"})) {
			ButtonWidget enableButton = new ButtonWidget(constants.buttonLabelEnable());
			enableButton.addStyleDependentName("do-button");
			enableButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					handleEnable();
				}
			});
			buttonPanel.add(enableButton);
			lastButtonAdded = enableButton;
		}
		if (ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Create"})) {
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
		if (ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Modify"})) {
			ButtonWidget disableButton = new ButtonWidget(constants.buttonLabelDisable());
			disableButton.addStyleDependentName("caution-button");
			disableButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					handleDisable();
				}
			});
			buttonPanel.add(disableButton);
			lastButtonAdded = disableButton;
		}
		if (ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Delete"})) {
			ButtonWidget deleteButton = new ButtonWidget(constants.buttonLabelDelete());
			deleteButton.addStyleDependentName("dataloss-button");
			deleteButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					handleDelete();
				}
			});
			buttonPanel.add(deleteButton);
			lastButtonAdded = deleteButton;
		}
		// The last button's cell takes 99% of the row, which keeps the earlier cells narrow. For
		// example, a user with Modify and Create but not Delete gets Disable in the wide cell.
		// With no permissions no button exists and nothing is sized.
		if (lastButtonAdded != null) {
			buttonPanel.setCellWidth(lastButtonAdded, "99%");
		}
	}

	/**
	 * Reports the rendered height, which is zero until the button panel is attached and laid out.
	 */
	public int getButtonPanelOffsetHeight() {
		return buttonPanel.getOffsetHeight();
	}
	
	/**
	 * Takes a height in pixels, so 400 becomes "400px".
	 */
	public void setTableContainerHeight(int height) {
		tableContainer.setHeight(height + "px");
	}
	
	protected void setHeaderLabel(String label) {
		header.setLabel(label);
	}
	
	public HorizontalContainer getButtonPanel() {
		return buttonPanel;
	}
}
