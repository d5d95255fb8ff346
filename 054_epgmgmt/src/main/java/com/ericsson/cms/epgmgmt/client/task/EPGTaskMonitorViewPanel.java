/*
 * Builds the task monitor screen. Without the view permission it only shows an alert. Otherwise it
 * stacks a job-status table, wrapped in an EPGTable with a status bar, then a refresh button bound
 * to that table, then a message area. Once the widget is initialised, the refresh button loads the
 * first rows. Anchor changes from the menu are shown to the user as alerts.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.partner.TaskStatusInfoPanel;
import com.ericsson.cms.epgmgmt.client.widget.EPGTable;
import com.ericsson.cms.epgmgmt.client.widget.RefreshButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class EPGTaskMonitorViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {
    /**
     * Gap in pixels between the stacked table, button bar and message area.
     */
    private static final int SPACING = 2;
    private static final String STYLE_NAME = "content-EPGPanel";

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper epgMessages = new EPGComponentMessagesWrapper();
    private final MessageArea messageArea = new MessageArea();

    public EPGTaskMonitorViewPanel() {
        // Without the view permission only the alert is shown. init is skipped, so the composite
        // wraps an empty panel.
        if (!AuthManager.isAuthorized("EPGManager_View")) {
            PopupBuilder.alert(epgMessages.permissionDenied());
            initWidget(new SimplePanel());
            return;
        }
        init();
    }

    private void init() {
        VerticalContainer mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);

        // The table gets its UIJobStatus rows from this provider. Nothing is fetched until the
        // refresh at the end of init.
        TaskDataProvider dataProvider = new TaskDataProvider();
        Table<String, UIJobStatus> table = new Table<String, UIJobStatus>(dataProvider);
        // The bookmark feature is added before initialize is called on the table.
        table.addBookmarkFeature(new BookmarkFeatureImpl());
        table.initialize(null);

        HorizontalContainer statusBar = TaskStatusInfoPanel.createStatusBar(constants
                .jobExecuteLogStatusInofReceiverLabel());
        RefreshButtonWidget buttonPanel = new RefreshButtonWidget();
        // The button keeps this table, so each refresh, including the first one below, reloads it.
        buttonPanel.setTable(table);

        EPGTable epgTaskExecutionTable = new EPGTable(table, statusBar, null);
        // Gives the table element a fixed DOM id so it can be found in the page.
        epgTaskExecutionTable.getElement().setId("epgTaskExecutionTable");
        mainContainer.add(epgTaskExecutionTable);

        mainContainer.add(buttonPanel);

        // Clears any earlier message before the area is added under the button bar.
        messageArea.reset();
        mainContainer.add(messageArea);

        initWidget(mainContainer);
        // The first load runs only after initWidget, so the whole widget tree exists when rows
        // arrive.
        buttonPanel.refreshTable();

    }

    @Override
    public void anchorChanged(String info) {
        // Shows the menu's anchor info text in an alert and does nothing else.
        PopupBuilder.alert(info);
    }

}
