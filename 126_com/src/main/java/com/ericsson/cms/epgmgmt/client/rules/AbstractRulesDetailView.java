/*
 * Builds a screen that stacks a header, a message area, a tab container whose tabs come from the
 * subclass's addTabPanels, and a button row, and keeps the selected tab's height filling the rest
 * of the browser window. The constructor builds these in that order, then defers the first size
 * calculation until the browser has laid them out. Selecting a tab, showing a message or resizing
 * the window recomputes the size. The window resize handler is registered in onLoad and removed in
 * onUnload, so it exists only while the view is attached.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRulesDetailView extends Composite {

	private VerticalContainer mainContainer;
	private HeaderPanel header;
	TabContainer tabContainer = new TabContainer();
	/**
	 * Must hold the same widgets in the same order as tabContainer's tabs, because
	 * updateTableContainerSize indexes it with the tab bar's selected index.
	 */
	List<Composite> tabs = new ArrayList<Composite>();
	private MessageArea messageArea = new MessageArea();
	
	private HorizontalContainer buttonPanel = new HorizontalContainer();
	private HandlerRegistration resizeHandlerRegistration;
	private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	
	private static final int SPACING = 2;
	/**
	 * Fixed pixel allowance for the page areas around this view, subtracted from the window height
	 * together with the measured heights of this view's own rows.
	 */
	private static int CMS_HEADER_MENU_SIZE_PX = 115;
	private static final String STYLE_NAME = "content-EPGPanel";
	private static final String TAB_CONTAINER_STYLE = "epg-tabContainer";
	private static final String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";

	public AbstractRulesDetailView(final String headingLabel) {
		
		mainContainer = new VerticalContainer();
		mainContainer.setSpacing(SPACING);
		mainContainer.setStylePrimaryName(STYLE_NAME);
		// Composite needs initWidget called with its wrapped widget; children added to
		// mainContainer afterwards still show because it is that widget.
		initWidget(mainContainer);

		header = new HeaderPanel(headingLabel);
		mainContainer.add(header);

		messageArea.reset();
		mainContainer.add(messageArea);

		// The order here sets the layout: the tabs are added before the button row, so the page
		// reads header, messages, tabs, buttons from top to bottom.
		createTabs();
		createButtonPanel();

		// Deferred because offset heights are zero until the browser has laid out the freshly
		// built widgets.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				updateTableContainerSize(getSelectedTab());
			}
		});
		
	}

	private void createTabs() {

		tabContainer.addStyleName(TAB_CONTAINER_STYLE);
		mainContainer.add(tabContainer);
		tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {

			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				// Skips resizing while tabs is still empty, since tabs.get would throw.
				if (tabs.size() > 0) {
					updateTableContainerSize(event.getSelectedItem());
				}
			}
		});

		// The subclass hook runs inside this constructor, before the subclass's own field
		// initializers have run, so it must not rely on subclass fields.
		addTabPanels();

		// This selection may reach the handler above before layout; the deferred command in the
		// constructor recomputes the size afterwards either way.
		tabContainer.selectTab(0);  //0 is index of first tab
		
	}

	protected abstract void addTabPanels();

	private void createButtonPanel() {
		buttonPanel.setStyleName(BUTTON_PANEL_STYLE);

		// Save is offered when the user holds either modify or create permission; Cancel is added
		// for every user.
		if (ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" }) ||
				ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" })) {
			ButtonWidget saveButton = new ButtonWidget(constants.buttonLabelSave());
			saveButton.addStyleDependentName("commit-button");
			saveButton.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
				}
			});
			buttonPanel.add(saveButton);	
		}

		ButtonWidget cancelButton = new ButtonWidget(constants.buttonLabelCancel());
		cancelButton.addStyleDependentName("dataloss-button");
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Cancel leaves this view by switching to the rules list history token.
				History.newItem("EPGManager.EPGRules");
			}
		});

		buttonPanel.add(cancelButton);
		if(cancelButton != null) {
			// A 99% cell width makes the last cell take the leftover width, so the buttons stay
			// packed to the left.
			buttonPanel.setCellWidth(cancelButton, "99%");
		}
		
		mainContainer.add(buttonPanel);

	}

	private void updateTableContainerSize(int selected) {
		// Example: window 900, header 40, messages 20, tab bar 30, buttons 35 gives 900 - (115 +
		// 40 + 20 + 30 + 35 + 14) = 646 px for the selected tab.
		int height = Window.getClientHeight() - (CMS_HEADER_MENU_SIZE_PX /*sum of parent elements*/
				+ header.getOffsetHeight() + messageArea.getOffsetHeight()
				+ tabContainer.getTabBar().getOffsetHeight() + buttonPanel.getOffsetHeight() + SPACING * 7); // spacing around the elements of mainContainer
		// selected must be a valid index into tabs; a tab bar with no selection reports -1 and get
		// would then throw.
		tabs.get(selected).setHeight(height + "px");
	}

	protected int getSelectedTab() {
		return tabContainer.getTabBar().getSelectedTab();
	}

	/**
	 * The message changes the message area's height, so the tab height is recomputed afterwards.
	 */
	public void setInfoMessage(final String message) {
		messageArea.setInfoMessage(message);
		updateTableContainerSize(getSelectedTab());
	}

	public void setErrorMessage(final String message) {
		messageArea.setErrorMessage(message);
		updateTableContainerSize(getSelectedTab());
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		resizeHandlerRegistration = Window.addResizeHandler(new ResizeHandler() {

			@Override
			public void onResize(ResizeEvent event) {
				updateTableContainerSize(getSelectedTab());	
			}
		});
	}

	@Override
	protected void onUnload() {
		// Relies on onLoad having registered the handler; GWT calls onLoad on attach and onUnload
		// on detach.
		resizeHandlerRegistration.removeHandler();
		resizeHandlerRegistration = null;
		super.onUnload();
	}
}
