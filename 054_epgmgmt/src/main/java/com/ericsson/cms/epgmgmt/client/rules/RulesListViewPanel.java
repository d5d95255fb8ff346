package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A rules list view panel to display the normalization and validation rules.
 */
public class RulesListViewPanel extends Composite {

    private VerticalContainer mainContainer;
    private HeaderPanel header;
    private AbstractRulesTabPanel listTabPanel;
    private final MessageArea messageArea = new MessageArea();

    private HandlerRegistration resizeHandlerRegistration;

    private static final int SPACING = 2;
    private static final int CMS_HEADER_MENU_SIZE_PX = 115;
    private static final String STYLE_NAME = "content-EPGPanel";

    /**
     * Creates an instance of the rules list view panel.
     * 
     * @param isNormalization
     *            true to create a normalization tab, false to create a validation tab
     * @param header
     *            the header panel
     */
    public RulesListViewPanel(final boolean isNormalization, final HeaderPanel header) {

        // Without the view permission only an alert is shown. The header is not stored and only an
        // empty container is wrapped.
        if (AuthManager.isAuthorized("EPGManager_View")) {
            this.header = header;
            init(isNormalization);
        } else {
            PopupBuilder.alert("You do not have permissions to view this page...");
            initWidget(new VerticalContainer());
        }
    }

    /**
     * Initializes the rules list view panel.
     * 
     * @param isNormalization
     *            whether or not this is a normalization rules list view panel.
     */
    private void init(final boolean isNormalization) {

        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);
        // initWidget is called before children are added. The container is the widget this
        // Composite wraps.
        initWidget(mainContainer);

        mainContainer.add(header);

        // add message area in expanded default view.
        messageArea.reset();
        // The message area starts empty and sits between the header and the tab.
        mainContainer.add(messageArea);

        if (isNormalization) {
            createNormalizationTab();
        } else {
            createValidationTab();
        }

        // The size is computed after the current event loop ends, once the widgets are laid out.
        // Before that their offset heights can read as zero.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                updateTableContainerSize();
            }
        });
    }

    /**
     * Creates the normalization tab panel.
     */
    private void createNormalizationTab() {

        listTabPanel = new NormalizationRulesTabPanel(header, this);
        mainContainer.add(listTabPanel);
        mainContainer.add(listTabPanel.getButtonPanel());
    }

    /**
     * Creates the validation tab panel.
     */
    private void createValidationTab() {
        
        listTabPanel = new ValidationRulesTabPanel(header, this);
        mainContainer.add(listTabPanel);
        mainContainer.add(listTabPanel.getButtonPanel());
    }

    /**
     * Handles the table container size when rules list view panel is resized.
     */
    private void updateTableContainerSize() {

        if (listTabPanel == null) {
            return;
        }

        // The container height is computed via the height of the other CMS UI elements
        final int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - header.getOffsetHeight() - messageArea.getOffsetHeight()
                - listTabPanel.getButtonPanelOffsetHeight() - 20;
        listTabPanel.setTableContainerHeight(height);
    }

    /**
     * Handles the screen layout with an info message.
     * 
     * @param message
     *            the message to display
     */
    public void setInfoMessage(final String message) {
        messageArea.setInfoMessage(message);
        // Showing a message changes the message area's height, so the table is resized after each
        // message change.
        updateTableContainerSize();
    }

    /**
     * Handles the screen layout with an error message.
     * 
     * @param message
     *            the message to display
     */
    public void setErrorMessage(final String message) {
        messageArea.setErrorMessage(message);
        updateTableContainerSize();
    }

    /**
     * Handles the screen layout when no message is displayed.
     */
    public void clearMessage() {
        messageArea.reset();
        updateTableContainerSize();
    }

    @Override
    protected void onLoad() {

        super.onLoad();

        // The resize handler exists only while the panel is attached. It is removed in onUnload so
        // a detached panel is no longer resized.
        resizeHandlerRegistration = Window.addResizeHandler(new ResizeHandler() {

            @Override
            public void onResize(final ResizeEvent event) {
                updateTableContainerSize();
            }
        });
    }

    @Override
    protected void onUnload() {

        // This assumes onLoad ran first and registered the handler.
        resizeHandlerRegistration.removeHandler();
        resizeHandlerRegistration = null;

        super.onUnload();
    }
}
