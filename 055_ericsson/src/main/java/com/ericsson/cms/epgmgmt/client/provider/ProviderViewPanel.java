/*
 * Lays out the provider management screen: a header on top, then a left dock holding the provider
 * list in a scroll panel above a button bar, and a right dock holding a message area above the
 * provider tab container. The constructor wires the list and the tab container to each other, so
 * selecting a provider fills the tabs. Sizes are computed in a deferred command from the window
 * size and the measured heights of the header and button bar. That command runs once after
 * construction and again on every window resize while the panel is attached.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.Map;

public class ProviderViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {

	private ProviderListPanel providerListWidget;
	private ProviderTabContainer providerTabContainer;
	private HeaderPanel providerHeaderPanel;
	private VerticalPanel publisherVertPanel;
	private ScrollPanel scrollPanel;
	private DockPanel leftDockPanel;
	private DockPanel rightDockPanel;
	/**
	 * Created at declaration so that createButtonPanel can style and fill it during construction.
	 * The same instance is later handed to the list panel.
	 */
	private HorizontalContainer buttonPanel = new HorizontalContainer();
	private MessageArea messageArea;
	private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	
	private static final String List_PANEL = "epg-tree-dock-panel";
	private static final String BUTTON_PANEL_STYLE = "epg-tree-buttons-panel";
	private static final String TABCONTAINER_DOCK_PANEL = "epg-tabContainer-dock-panel";
	private static final int PROVIDER_LIST_WIDTH = 193;
	/**
	 * Fixed vertical allowance of 178 px subtracted from the window height before the header and
	 * button heights.
	 */
	private static final int MENU_HEIGHT = (76 + 39 + 63);
	/**
	 * Must be assigned before updatePproviderListScrollPanelSize is first called, since that
	 * schedules this command.
	 */
	private Scheduler.ScheduledCommand resizePanel;
	private BusyIndicator busyIndicator = new BusyIndicator();
	private HandlerRegistration windowRegistration = null;
	
	
	public ProviderViewPanel(NeptuneSecurity security, Map<String, String> info){
		
		// Main Layout Panel.
        VerticalPanel mainPanel = new VerticalPanel();
        mainPanel.setSpacing(10);

        providerHeaderPanel = new HeaderPanel(constants.providerTitleName());
        mainPanel.add(providerHeaderPanel);

        HorizontalContainer horizontalPanel = new HorizontalContainer();
        mainPanel.add(horizontalPanel);

        horizontalPanel.setWidth("100%");
        horizontalPanel.setHeight("100%");

        providerListWidget = new ProviderListPanel(security);
        publisherVertPanel = new VerticalPanel();
        publisherVertPanel.add(providerListWidget);
        scrollPanel = new ScrollPanel();
        scrollPanel.add(publisherVertPanel);

        // Add a button and scroll panel to the Dock panel.
        leftDockPanel = new DockPanel();
        createButtonPanel();
        leftDockPanel.add(buttonPanel, DockPanel.SOUTH);
        leftDockPanel.add(scrollPanel, DockPanel.CENTER);
        leftDockPanel.setStyleName(List_PANEL);
        horizontalPanel.add(leftDockPanel);
        horizontalPanel.setCellHorizontalAlignment(leftDockPanel, HorizontalContainer.ALIGN_LEFT);
        horizontalPanel.setCellWidth(leftDockPanel, "200px");
		
        Panel messagePanel = new VerticalPanel();
        messageArea = new MessageArea();
        messagePanel.add(messageArea);
        
		// The tab container gets the list panel and the message area, so it can reach both. The
		// list gets the container back through setDetailView below.
		providerTabContainer = new ProviderTabContainer(providerListWidget, info, messageArea);
		rightDockPanel = new DockPanel();
		rightDockPanel.add(messagePanel , DockPanel.NORTH);
		rightDockPanel.add(providerTabContainer, DockPanel.CENTER);
		rightDockPanel.setStyleName(TABCONTAINER_DOCK_PANEL);
        horizontalPanel.add(rightDockPanel);
        horizontalPanel.setCellHorizontalAlignment(rightDockPanel, HorizontalContainer.ALIGN_LEFT);
        
        providerListWidget.setDetailView(providerTabContainer);
        providerListWidget.setButtonsPanel(buttonPanel);
        
        initWidget(mainPanel);

        resizePanel = new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                resizePublisherListScrollPanel();
            }
        };
        // Deferred, so that the offset heights read during resizing reflect the laid-out widgets
        // rather than zero.
        updatePproviderListScrollPanelSize();
		
	}
	
	/**
	 * The create button is added only when the user holds the "EPGManager_Create" permission;
	 * otherwise the bar stays empty.
	 */
	private void createButtonPanel() {
        buttonPanel.setStyleName(BUTTON_PANEL_STYLE);
        
        if (ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Create"})) {
            // Add a create button.
            ButtonWidget createButton = new ButtonWidget(constants.buttonLabelCreate());
            createButton.addStyleDependentName("act-towards-save-button");
            createButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                   onCreate();
                }
            });
            buttonPanel.add(createButton);
        }
    }
	
	/**
	 * Switches the tab container to an empty provider form, then enables its save buttons.
	 */
	private void onCreate() {
        providerTabContainer.viewCreateProvider();
        providerTabContainer.enableSaveButtons();
    }
	
	/**
	 * Every call, from the constructor or a window resize, schedules the same command.
	 */
	protected void updatePproviderListScrollPanelSize() {
        Scheduler.get().scheduleDeferred(resizePanel);
    }

    /**
     * Example: window 900 px high and 1400 px wide, header 40 px, buttons 30 px. The list is 193
     * by 652 (900 − 178 − 40 − 30). The tab container is 1107 (1400 − 193 − 100) by 582 (652 + 30
     * − 100).
     */
    protected void resizePublisherListScrollPanel() {
        int treeWidth = PROVIDER_LIST_WIDTH;
        int treeHeight = Window.getClientHeight() - MENU_HEIGHT;
        treeHeight -= providerHeaderPanel.getOffsetHeight();
        treeHeight -= buttonPanel.getOffsetHeight();

        providerListWidget.setPixelSize(treeWidth, treeHeight);

        providerTabContainer.setPixelSize(Window.getClientWidth() - treeWidth - 100,
                treeHeight + buttonPanel.getOffsetHeight() - 100);
        
    }

	/**
	 * Passes anchor changes from the menu straight to the tab container.
	 */
	public void anchorChanged(String anchor) {
		providerTabContainer.anchorChanged(anchor);
	}
	
	@Override
	protected void onLoad() {
	    super.onLoad();
	    
	    // The handler is registered only while attached, and its registration is kept so onUnload
	    // can remove it.
	    windowRegistration =  Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                updatePproviderListScrollPanelSize();
            }
        });
	}
	
	@Override
	protected void onUnload() {
	    // Relies on onLoad having stored the registration. Clearing it and hiding the busy
	    // indicator leave nothing active once the panel is detached.
	    windowRegistration.removeHandler();
	    windowRegistration = null;
	    if (busyIndicator != null) {
	        busyIndicator.hide();
	    }
	    super.onUnload();
	}

}
