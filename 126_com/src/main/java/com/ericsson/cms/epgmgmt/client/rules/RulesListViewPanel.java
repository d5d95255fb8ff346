/*
 * Builds the top-level rules page: after a view-permission check, it stacks a header, a message
 * area and a tab container holding the normalization and validation rule tabs. Both tabs get the
 * same header panel, so whichever table changes view relabels it. The selected tab's table height
 * is recomputed from the window height minus the surrounding widgets on a deferred first layout,
 * on tab selection, on window resize and after message changes. The resize handler is registered
 * in onLoad and removed in onUnload, so it is active only while the panel is attached.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class RulesListViewPanel extends Composite {

    private VerticalContainer mainContainer;
    private HeaderPanel header;

    private TabContainer tabContainer = new TabContainer();
    private List<AbstractRulesTabPanel> tabs = new ArrayList<AbstractRulesTabPanel>();

    /**
     * Package-private, unlike the other fields, so classes in this package can reach these tabs
     * directly.
     */
    NormalizationRulesTabPanel normalizationTabPanel;
    ValidationRulesTabPanel validationTabPanel;

    private MessageArea messageArea = new MessageArea();


    private HandlerRegistration resizeHandlerRegistration;
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);

    private static final int SPACING = 2;
    /**
     * Pixels taken off the window height for the area above this panel before the table height is
     * worked out.
     */
    private static int CMS_HEADER_MENU_SIZE_PX = 115;

    /** The CSS style name assigned to this panel */
    private static final String STYLE_NAME = "content-EPGPanel";
    private static final String TAB_CONTAINER_STYLE = "epg-tabContainer";

    public RulesListViewPanel() {

        // Without the view permission the user only gets an alert, and only an empty container is
        // wrapped.
        if (!ClientAuthorizationManager.isAuthorized("EPGManager_View")) {
            Window.alert("You do not have permissions to view this page...");
            initWidget(new VerticalContainer());
        } else {
            init();
        }
    }

    private void init() {

        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);

        // Composite needs exactly one initWidget call; wrapping mainContainer here means every
        // child added below appears inside this panel.
        initWidget(mainContainer);

        header = new HeaderPanel("");
        mainContainer.add(header);

        messageArea.reset();
        mainContainer.add(messageArea);

        createTabs();

        // Deferred so the header, message area and tab bar have been laid out before their offset
        // heights are read; read at once, those heights could still be zero.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                updateTableContainerSize(getSelectedTab()); // set the table container size
            }
        });

    }

    private void createTabs() {

        tabContainer.addStyleName(TAB_CONTAINER_STYLE);
        mainContainer.add(tabContainer);

        // The handler is attached before any tab exists, so the size check skips sizing when a
        // selection event arrives before tabs has entries.
        tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                if (tabs.size() > 0) {
                    updateTableContainerSize(event.getSelectedItem());
                }
            }
        });


        // create each tab
        // EPG Normalization tab
        normalizationTabPanel = new NormalizationRulesTabPanel(header);

        // Each tab is added to tabContainer and to tabs in the same order, so the selected tab
        // index also indexes tabs; adding a tab to only one of them would size the wrong table.
        tabContainer.add(normalizationTabPanel, constants.normalizationRuleListHeading());
        tabs.add(normalizationTabPanel);

        // EPG Validation tab
        validationTabPanel = new ValidationRulesTabPanel(header);

        tabContainer.add(validationTabPanel, constants.validationRuleListHeading());
        tabs.add(validationTabPanel);


        // select the first tab
        tabContainer.selectTab(0);
    }

    /**
     * Height is the window client height minus the reserved menu area, header, message area, tab
     * bar, the selected tab's button panel and a further fixed 14 px. Example: window 900, header
     * 40, no message, tab bar 30, buttons 35 gives 900 - 115 - 40 - 0 - 30 - 35 - 14 = 666.
     */
    private void updateTableContainerSize(int selected) {
        if (tabs.isEmpty()) {
            return;
        }
        int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - header.getOffsetHeight()
                - messageArea.getOffsetHeight() - tabContainer.getTabBar().getOffsetHeight()
                - tabs.get(selected).getButtonPanelOffsetHeight() - 14;


        tabs.get(selected).setTableContainerHeight(height);
    }

    private int getSelectedTab() {
        return tabContainer.getTabBar().getSelectedTab();
    }

    /**
     * A new message changes the message area's height, so the table is resized to keep the page
     * within the window.
     */
    private void setInfoMessage(String message) {
        messageArea.setInfoMessage(message);
        updateTableContainerSize(getSelectedTab());
    }

    /**
     * Same resize as for info messages, since an error message also changes the message area's
     * height.
     */
    private void setErrorMessage(String message) {
        messageArea.setErrorMessage(message);
        updateTableContainerSize(getSelectedTab());
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // The registration is kept so onUnload can remove exactly this handler.
        resizeHandlerRegistration = Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                updateTableContainerSize(getSelectedTab()); // set the table container size
            }
        });
    }

    @Override
    protected void onUnload() {
        // Removing the handler stops a detached panel from reacting to window resizes; the next
        // onLoad registers a new one.
        resizeHandlerRegistration.removeHandler();
        resizeHandlerRegistration = null;
        super.onUnload();
    }


}
