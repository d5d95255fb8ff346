/*
 * Builds the publisher screen with a header on top, the publisher list and its button bar on the
 * left, and a message area above the publisher tab container on the right. The list panel is given
 * the tab container and the button bar, and the create button opens a new publisher in the tab
 * container. Sizes come from the browser window through one deferred command. It is scheduled once
 * when the panel is built, and again on every window resize while the panel is attached, through a
 * handler added in onLoad and removed in onUnload.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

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

/**
 * Top level panel for the Publisher MOM's.
 *
 */
public class PublisherViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {

    /**
     * Its rendered height is subtracted from the list height on every resize.
     */
    private HeaderPanel publisherHeaderPanel;
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);
    private PublisherListPanel publisherListWidget;
    private ScrollPanel scrollPanel;
    private VerticalPanel publisherVertPanel;
    private DockPanel leftDockPanel;
    private DockPanel rightDockPanel;
    private PublisherTabContainer publisherTabContainer;
    /**
     * Non-null only between onLoad and onUnload; onUnload calls removeHandler on it, so it relies
     * on onLoad having run first.
     */
    private HandlerRegistration windowRegistration = null;

    private static final String STYLE_TREE_PANEL = "epg-tree-dock-panel";
    private static final String BUTTON_PANEL_STYLE = "epg-tree-buttons-panel"; //$NON-NLS-1$
    private static final String TABCONTAINER_DOCK_PANEL = "epg-tabContainer-dock-panel"; //$NON-NLS-1$

    private HorizontalContainer buttonPanel = new HorizontalContainer();
    private MessageArea messageArea;

    /**
     * Fixed pixel width given to the list on each resize and subtracted from the window width when
     * sizing the tab container.
     */
    private static final int PROVIDER_LIST_WIDTH = 193;
    /**
     * the height, in pixels, of the room used up above the publisher list
     * panel.
     */
    private static final int MENU_HEIGHT = 178;

	/**
	 * One shared command instance that the constructor and the resize handler both schedule.
	 */
	private Scheduler.ScheduledCommand resizePanel;
    private BusyIndicator busyIndicator = new BusyIndicator();

    /**
     * Class constructor
     * 
     * @param security
     *            Class that holds the current user's authorizations for this
     *            MOM
     * @param info
     */
    public PublisherViewPanel(NeptuneSecurity security, final Map<String, String> info) {
        VerticalPanel mainPanel = new VerticalPanel();
        mainPanel.setSpacing(10);

        publisherHeaderPanel = new HeaderPanel(constants.publisherTitleName());
        mainPanel.add(publisherHeaderPanel);

        HorizontalContainer horizontalPanel = new HorizontalContainer();
        mainPanel.add(horizontalPanel);
        horizontalPanel.setWidth("100%"); //$NON-NLS-1$
        horizontalPanel.setHeight("100%"); //$NON-NLS-1$

        publisherListWidget = new PublisherListPanel(security);
        publisherVertPanel = new VerticalPanel();
        publisherVertPanel.add(publisherListWidget);

        scrollPanel = new ScrollPanel();
        scrollPanel.add(publisherVertPanel);

        leftDockPanel = new DockPanel();
        // Fills buttonPanel before it is docked south, so the button bar sits below the scrolling
        // list.
        createButtonPanel();
        leftDockPanel.add(buttonPanel, DockPanel.SOUTH);
        leftDockPanel.add(scrollPanel, DockPanel.CENTER);
        leftDockPanel.setStyleName(STYLE_TREE_PANEL);
        horizontalPanel.add(leftDockPanel);
        horizontalPanel
                .setCellHorizontalAlignment(leftDockPanel, HorizontalContainer.ALIGN_LEFT);
        // The cell is slightly wider than the list width that resizing applies.
        horizontalPanel.setCellWidth(leftDockPanel, "200px"); //$NON-NLS-1$

        Panel messagePanel = new VerticalPanel();
        messageArea = new MessageArea();
        messagePanel.add(messageArea);

        // The message area is shared with the tab container, which also receives the list panel
        // and the info map.
        publisherTabContainer = new PublisherTabContainer(publisherListWidget, info, messageArea);
        rightDockPanel = new DockPanel();

        rightDockPanel.add(messagePanel, DockPanel.NORTH);
        rightDockPanel.add(publisherTabContainer, DockPanel.CENTER);
        rightDockPanel.setStyleName(TABCONTAINER_DOCK_PANEL);
        horizontalPanel.add(rightDockPanel);
        horizontalPanel.setCellHorizontalAlignment(rightDockPanel,
                HorizontalContainer.ALIGN_LEFT);

        // Lets the list panel drive the detail view and the button bar shown beside it.
        publisherListWidget.setDetailView(publisherTabContainer);
        publisherListWidget.setButtonsPanel(buttonPanel);

        initWidget(mainPanel);

        // Must be assigned before the scheduling call below, which would otherwise schedule a null
        // command.
        resizePanel = new Scheduler.ScheduledCommand() {
            public void execute() {
                PublisherViewPanel.this.resizePublisherListScrollPanel();
            }
        };

        // First sizing pass, made before any resize event has happened.
        updatePublisherListScrollPanelSize();
    }

    private void createButtonPanel() {

        buttonPanel.setStyleName(BUTTON_PANEL_STYLE);
        // Only users authorized for EPGManager_Create get a create button; otherwise the bar stays
        // empty and adds only its own rendered height to the resize math.
        if (ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Create"})) {
            ButtonWidget createButton = new ButtonWidget(constants.buttonLabelCreate());
            createButton.addStyleDependentName("act-towards-save-button");
            createButton.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    onCreate();
                }
            });
            buttonPanel.add(createButton);
        }
    }

    private void onCreate() {
        // Shows the create form first, then enables its save buttons.
        publisherTabContainer.viewCreatePublisher();
        publisherTabContainer.enableSaveButtons();
    }

    protected void updatePublisherListScrollPanelSize() {
        // The command runs after the current browser event finishes, so the offset heights it
        // reads come from the layout at that time.
        Scheduler.get().scheduleDeferred(resizePanel);
    }

    /**
     * Resizes the scroll panel that contains the tree
     */
    protected void resizePublisherListScrollPanel() {

        int treeWidth = PROVIDER_LIST_WIDTH;
        // Worked example: window 1200x900, header 40 px, buttons 30 px gives list height 900 - 178
        // - 40 - 30 = 652.
        int treeHeight = Window.getClientHeight() - MENU_HEIGHT;
        treeHeight = treeHeight - publisherHeaderPanel.getOffsetHeight();
        treeHeight = treeHeight - buttonPanel.getOffsetHeight();

        publisherListWidget.setPixelSize(treeWidth, treeHeight);
        // Both dimensions subtract a 100 px margin (36*2+28); in the example above the tab
        // container becomes 1200 - 193 - 100 = 907 wide and 652 + 30 - 100 = 582 high.
        publisherTabContainer.setPixelSize(Window.getClientWidth() - treeWidth - (36 * 2 + 28), treeHeight + buttonPanel.getOffsetHeight() - (36 * 2 + 28));

    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem.AnchorChangeListener#anchorChanged(java.lang.String)
     */
    @Override
    public void anchorChanged(String anchor) {
        // Anchor changes are forwarded unchanged to the tab container.
        publisherTabContainer.anchorChanged(anchor);
    }

    /**
     * @see com.google.gwt.user.client.ui.Widget#onLoad()
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        // Every window resize schedules the same deferred command, so sizing always reads the live
        // window dimensions.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            public void onResize(ResizeEvent event) {
            	PublisherViewPanel.this.updatePublisherListScrollPanelSize();
            }
        });
    }

    /**
     * @see com.google.gwt.user.client.ui.Widget#onUnload()
     */
    @Override
    protected void onUnload() {
        // Unregisters the window handler before detaching, so resizes stop resizing a panel that
        // is off screen.
        windowRegistration.removeHandler();
        windowRegistration = null;
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        super.onUnload();
    }
}
