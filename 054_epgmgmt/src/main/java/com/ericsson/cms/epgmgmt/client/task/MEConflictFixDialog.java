/*
 * Shows a modal popup listing one task's conflicting records in a paged table. An authorized user
 * can pick records by radio button and send them to be fixed. init builds the message area, title
 * and an empty table container, requests the first page of conflicts and then adds the buttons;
 * the table itself is created only when the asynchronous reply arrives. The fix button collects
 * the keys of the checked radio buttons from the ConflictDataProvider and sends them in a
 * FixTaskConflictAction. Depending on the integer reply, it then refreshes the table, closes the
 * popup, or alerts and refreshes.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.TaskConflictResult;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.RadioButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.FixTaskConflictAction;
import com.ericsson.cms.epgmgmt.shared.GetTaskConflictAction;
import com.ericsson.cms.epgmgmt.shared.IntResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//CHECKSTYLE:OFF
public class MEConflictFixDialog extends PopupPanel {

    private static final String STYLE_HEAD = "table-header-row";
    /**
     * Used both for the first request and for the table's page feature, so the first page and
     * later pages hold the same number of rows.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Name of the inline style attribute; MEBasicTab also uses it.
     */
    public static final String CSS_STYLE = "style";
    protected UITask task;
    protected ButtonWidget saveButton;
    protected MessageArea messageArea;
    /**
     * Lets the anonymous click and reply handlers hide this popup.
     */
    protected MEConflictFixDialog dialog = this;
    protected final AbstractTaskListViewPanel parent;
    protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    protected final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
    protected final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    protected final LabelWidget title = new LabelWidget();
    protected final VerticalContainer tableContainer = new VerticalContainer();
    /**
     * table and dataProvider stay null until the first conflict request succeeds;
     * initConflictTable and the fix button test for that.
     */
    private Table<String, TaskConflictResult.RecordRow> table;
    private ConflictDataProvider dataProvider;

    public MEConflictFixDialog(UITask task, AbstractTaskListViewPanel parent) {
        this.parent = parent;
        this.task = task;
        init();
    }

    private void init() {

        // Modal with a glass overlay, so the page behind cannot be used while the conflicts are
        // shown.
        this.setModal(true);
        this.setAnimationEnabled(true);
        this.setGlassEnabled(true);

        VerticalContainer vc = new VerticalContainer();
        vc.addStyleName("epg_content_with_padding_border");

        initMessageArea(vc);

        title.setText(constants.metadataEnhancementConflictFix());
        title.addStyleName("epg-title");
        vc.add(title);

        VerticalContainer contentContainer = new VerticalContainer();
        contentContainer.addStyleName("epg_PopupContent");
        contentContainer.setSpacing(10);
        contentContainer.setWidth("100%");
        contentContainer.add(vc);

        // Only the table container scrolls; the message area and title stay above it.
        final ScrollContainer thisPanel = new ScrollContainer();
        thisPanel.setStyleName("epg-me-detail-tab-scroll-panel");
        tableContainer.addStyleName("epg_PopupContent");
        tableContainer.setWidth("100%");
        thisPanel.add(tableContainer);
        contentContainer.add(thisPanel);

        VerticalPanel main = new VerticalPanel();
        main.add(contentContainer);

        // The request goes out before the buttons exist. saveButton is created in initButton right
        // after this call, which is why the reply handler checks it for null.
        initConflictTable();
        initButton(main);
        this.add(main);
        this.addStyleName("epg-conflicting-dialog");

    }

    private void initConflictTable() {
        // Prevents a second request and a second table once a table has been built.
        if (table != null) {
            return;
        }
        // Asks for page 1 of this task's conflicts, PAGE_SIZE rows long.
        rpc.execute(new GetTaskConflictAction(task.getId(), 1, PAGE_SIZE), new UIHandler<TaskConflictResult>() {
            @Override
            public void onSuccess(TaskConflictResult result) {
                if (saveButton != null) {
                    // Fixing is enabled only when the first page has rows; an empty result
                    // disables the button.
                    saveButton.setEnabled(!result.getRecordRows().isEmpty());
                }
                // The provider is built from the reply's field names, the message area and the
                // task id. The fix button later reads the checked radio buttons from it.
                dataProvider = new ConflictDataProvider(result.getFieldNames(), messageArea, task.getId());
                table = new Table<String, TaskConflictResult.RecordRow>(dataProvider);
                table.getElement().setId("epgConflictingTable");
                // The page feature shows a total count, pages by PAGE_SIZE and starts with more
                // pages marked as available; the provider keeps a reference to it.
                PageFeature pageFeature = new MEPageFeature();
                pageFeature.setShowTotalCount(true);
                pageFeature.setPageSize(PAGE_SIZE);
                pageFeature.setHasMorePages(true);
                dataProvider.setParentPageFeature(pageFeature);
                table.addPageFeature(pageFeature);

                table.initialize(new DefaultAsyncCallback<Void>());
                table.setWidth("100%");
                tableContainer.add(table);

                // The table is added to the container only after initialize has been called, then
                // refreshed to load its rows.
                table.refresh();
            }
        });
    }

    private void initMessageArea(VerticalContainer vc) {
        messageArea = new MessageArea();
        messageArea.reset();

        HorizontalContainer hc = new HorizontalContainer();
        hc.addStyleName("epg-task-error-panel");
        hc.add(messageArea);
        vc.add(hc);
    }

    private void initButton(VerticalPanel vc) {

        HorizontalContainer outer = new HorizontalContainer();
        outer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        outer.setWidth("100%");

        HorizontalContainer hc = new HorizontalContainer();
        saveButton = ButtonFactory.createButton(constants.buttonLabelFixConflict(), "ebBtn_color_green",
                new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        // Clicks before the first reply arrives do nothing, since there is no
                        // provider to read selections from.
                        if (dataProvider == null) {
                            return;
                        }
                        List<String> fixingData = new ArrayList<String>();
                        FixTaskConflictAction action = new FixTaskConflictAction(task.getId());
                        Map<String, RadioButtonWidget> checked = dataProvider.getChecked();
                        // Only keys whose radio button is selected are sent; if none is selected,
                        // an empty list is still sent.
                        for (Map.Entry<String, RadioButtonWidget> entry : checked.entrySet()) {
                            RadioButtonWidget value = entry.getValue();
                            if (value.getValue()) {
                                fixingData.add(entry.getKey());
                            }
                        }
                        action.setFixingData(fixingData);
                        rpc.execute(action, new UIHandler<IntResult>() {

                            @Override
                            public void onSuccess(IntResult result) {
                                // Reply 1 refreshes the table, 2 closes the popup, and 3 shows the
                                // out-of-date alert and refreshes; any other value leaves the
                                // popup unchanged.
                                if (result.getValue() == 1) {
                                    table.refresh();
                                } else if (result.getValue() == 2) {
                                    dialog.hide();
                                } else if (result.getValue() == 3) {
                                    PopupBuilder.alert(messages.taskFixingConflictDataOutOfDate());
                                    table.refresh();
                                }

                            }
                        });

                    }
                });

        // The save button is always created, because the reply handler refers to it, but it is
        // shown only with the EPGManager_ModifyTask permission. Without that permission only the
        // close button appears.
        boolean permitted = AuthManager.isAuthorized("EPGManager_ModifyTask");
        if (permitted) {
            hc.add(saveButton);
        }
        // A task id of 0 gives the cancel label, any other id the close label; either button just
        // hides the popup.
        String label = task.getId() == 0 ? constants.buttonLabelCancel() : constants.buttonLabelClose();
        ButtonWidget cancelButton = ButtonFactory.createButton(label, "epg-dataloss-button",
                new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        dialog.hide();
                    }
                });
        hc.add(cancelButton);

        outer.add(hc);
        outer.addStyleName("epg-button-panel");
        vc.add(outer);
    }
}
//CHECKSTYLE:ON
