/*
 * Shows every scheduled job in a sortable table with a checkbox on each selectable row, plus
 * buttons that activate, inactivate, run, delete or create schedules, each shown only when the
 * user holds the matching role. The constructor checks roles, builds the layout and buttons, then
 * calls load, which fetches all jobs asynchronously and rebuilds the table through buildTable.
 * rowCheckBoxes is the state the table and the buttons share: buildTable fills it, getSelected
 * reads it, and each action handler checks the selection, checks per-entity authorization, calls
 * the service and reports through the message area. The table height is recomputed from the window
 * and sibling heights after construction, after each message and on every window resize while
 * attached.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.SchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SchedulesListWidget extends Composite {
    /**
     * Chosen per row in buildTable from isActive.
     */
    private static final String ENABLED_IMAGE = "cms_scheduling_ui/images/enabled.png";
    private static final String DISABLED_IMAGE = "cms_scheduling_ui/images/disabled.png";

    private static final String TAB_CONTAINER_STYLE = "scheduler-tabContainer";
    private static final String TABLE_STYLE = "scheduler-schedulesList";
    private static final String HEADER_ROW_STYLE = "scheduler-schedulesList-header";
    private static final String DATA_ROW_STYLE = "scheduler-schedulesList-data";

    /**
     * Ties a row checkbox to the row data it selects, so getSelected can return rows rather than
     * bare checked states.
     */
    private static class CheckBox extends CheckBoxWidget {
        private SchedulesListRow data;

        public CheckBox() {}

        public CheckBox(SchedulesListRow data) {
            this();
            this.data = data;
        }

        public SchedulesListRow getData() {
            return data;
        }

        public void setData(SchedulesListRow data) {
            this.data = data;
        }
    }

    /**
     * Pixels subtracted from the window height in updateTableContainerSize for space outside this
     * widget; not final, so the value can be changed at run time.
     */
    private static int CMS_HEADER_MENU_SIZE_PX = 115;
    /**
     * Set on the ID header cell in buildTable and looked up by document id after each load to
     * dispatch the synthetic click.
     */
    private static final String ID_COLUMN_HEADER_CELL_ID = "schedulesListIdHeader";

    /**
     * GWT deferred binding creates the async proxy; every call returns at once and reports through
     * a callback.
     */
    private IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
    private SchedulingConstants constants = GWT.create(SchedulingConstants.class);
    /**
     * Shown while load waits for the job list; hidden on either response and on unload.
     */
    private BusyIndicator busyIndicator = new BusyIndicator(true);
    private VerticalContainer mainPanel = new VerticalContainer();
    private HeaderPanel headerPanel = new HeaderPanel("View Schedules");
    private MessageArea messageArea = new MessageArea();
    private TabContainer tabContainer = new TabContainer();
    private ScrollContainer tableContainer = new ScrollContainer();
    private HorizontalContainer buttonPanel = new HorizontalContainer();
    /**
     * Set in onLoad and cleared in onUnload, so it is non-null only while the widget is attached.
     */
    private HandlerRegistration resizeHandlerRegistration;
    /**
     * Holds only checkboxes of editable rows, in table order. Each successful load replaces the
     * list, so a selection does not survive a reload.
     */
    private List<CheckBox> rowCheckBoxes = new ArrayList<CheckBox>();

    public SchedulesListWidget(NeptuneSecurity security) {

        /* Fail-safe check for View permission. */
        if (!security.isUserInRole("Scheduler_View")) {
            // Without the view role the widget stays an empty panel with no buttons, no load and
            // no deferred resize. initWidget is still called because a Composite must wrap a
            // widget before it is used.
            Window.alert("You do not have permission to view schedules.");
            initWidget(mainPanel);
            return;
        }

        mainPanel.setWidth("100%");
        mainPanel.add(headerPanel);
        messageArea.reset();
        mainPanel.add(messageArea);
        tabContainer.addStyleName(TAB_CONTAINER_STYLE);
        mainPanel.add(tabContainer);

        VerticalContainer tabPanel = new VerticalContainer();
        tabContainer.add(tabPanel, "Schedules");
        tabContainer.selectTab(0);
        // There is a single tab, so the bar is hidden; its offset height is still subtracted in
        // updateTableContainerSize.
        tabContainer.getTabBar().setVisible(false);

        headerPanel.getLabel().setStyleName("schedule-header-style");

        // Starts at zero height; the deferred updateTableContainerSize sets the real height once
        // the layout exists.
        tableContainer.setHeight("0px");
        tableContainer.setWidth("100%");
        tabPanel.add(tableContainer);

        buttonPanel.addStyleName("cms_button_container");
        tabPanel.add(buttonPanel);

        // The modify role gates both activate and inactivate, in separate blocks, so the buttons
        // appear in the order activate, run now, create, inactivate, delete.
        if (security.isUserInRole("Scheduler_Modify")) {
            ButtonWidget activateButton = new ButtonWidget(constants.buttonLabelActivate());
            activateButton.removeStyleName("gwt-Button");
            activateButton.addStyleName("ebBtn");
            activateButton.addStyleName("enable_button_icon");
            activateButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The row count is only an initial capacity hint.
                    Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    for (SchedulesListRow schedule: selected) {
                        // One already-active schedule rejects the whole selection, and nothing is
                        // sent.
                        if (schedule.isActive()) {
                            setErrorMessage("Only inactive schedules can be activated.");
                            return;
                        }
                        // Activation identifies schedules by getWoJobId.
                        selectedIds.add(schedule.getWoJobId());
                    }
                    // Reached when nothing is checked, including when no row was editable and
                    // rowCheckBoxes is empty.
                    if (selectedIds.isEmpty()) {
                        setErrorMessage(constants.noScheduleSelected());
                        return;
                    }
                    // Authorization is per row: every selected row's associated entity type must
                    // permit the action, or nothing is sent.
                    if (!isUserAuthorized(selected, Action.ACTIVATE)) {
                        setErrorMessage("You are not authorized to activate one or more of the selected schedules.");
                        return;
                    }
                    service.setActive(selectedIds, true, new NeptuneAsyncCallback<Void>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            setErrorMessage("Failed to activate the selected schedules." + Common.getFailureMessageSuffix(caught));
                        }

                        @Override
                        public void onNeptuneSuccess(Void result) {
                            setInfoMessage("Successfully activated the schedules.");
                            // Reloading shows the new active state; the rebuilt table starts with
                            // no rows checked.
                            load();
                        }
                    });


                }
            });
            buttonPanel.add(activateButton);
        }
        if (security.isUserInRole("Scheduler_Execute")) {
            ButtonWidget runNowButton = new ButtonWidget(constants.buttonLabelRunNow());
            runNowButton.removeStyleName("gwt-Button");
            runNowButton.addStyleName("ebBtn");
            runNowButton.addStyleName("ebBtn_color_green");
            runNowButton.addStyleName("runnow_button_icon");
            runNowButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    for (SchedulesListRow schedule: selected) {
                        if (!schedule.isActive()) {
                            setErrorMessage("Only active schedules can be run.");
                            return;
                        }
                        // Run now sends getId values, whereas activate, inactivate and delete send
                        // getWoJobId.
                        selectedIds.add(schedule.getId());
                    }
                    if (selectedIds.isEmpty()) {
                        setErrorMessage(constants.noScheduleSelected());
                        return;
                    }
                    if (!isUserAuthorized(selected, Action.EXECUTE)) {
                        setErrorMessage("You are not authorized to run one or more of the selected schedules.");
                        return;
                    }
                    service.runNow(selectedIds, new NeptuneAsyncCallback<Void>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            setErrorMessage("Failed to run the selected schedules." + Common.getFailureMessageSuffix(caught));
                        }

                        @Override
                        public void onNeptuneSuccess(Void result) {
                            setInfoMessage("Successfully triggered to run the schedules.");
                            // There is no reload here because active state does not change. Rows
                            // are unchecked with events suppressed, so their value-change handlers
                            // do not run.
                            for (CheckBox cb: rowCheckBoxes) {
                                cb.setValue(false, false);
                            }
                        }
                    });


                }
            });
            buttonPanel.add(runNowButton);
        }
        if (security.isUserInRole("Scheduler_Create")) {
            ButtonWidget createButton = new ButtonWidget(constants.buttonLabelCreate());
            createButton.removeStyleName("gwt-Button");
            createButton.addStyleName("ebBtn");
            createButton.addStyleName("ebBtn_color_green");
            createButton.addStyleName("create_button_icon");
            createButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Needs no selection; it navigates by pushing a history token.
                    History.newItem("Scheduler.View.Create");
                }
            });
            buttonPanel.add(createButton);
        }
        if (security.isUserInRole("Scheduler_Modify")) {
            ButtonWidget inactivateButton = new ButtonWidget(constants.buttonLabelInactivate());
            inactivateButton.removeStyleName("gwt-Button");
            inactivateButton.addStyleName("ebBtn");
            inactivateButton.addStyleName("disable_button_icon");
            inactivateButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    for (SchedulesListRow schedule: selected) {
                        // Mirrors activation: one inactive schedule rejects the whole selection.
                        if (!schedule.isActive()) {
                            setErrorMessage("Only active schedules can be inactivated.");
                            return;
                        }
                        // Inactivation, like activation, sends getWoJobId values.
                        selectedIds.add(schedule.getWoJobId());
                    }
                    if (selectedIds.isEmpty()) {
                        setErrorMessage(constants.noScheduleSelected());
                        return;
                    }
                    if (!isUserAuthorized(selected, Action.INACTIVATE)) {
                        setErrorMessage("You are not authorized to inactivate one or more of the selected schedules.");
                        return;
                    }
                    service.setActive(selectedIds, false, new NeptuneAsyncCallback<Void>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            setErrorMessage("Failed to inactivate the selected schedules." + Common.getFailureMessageSuffix(caught));
                        }

                        @Override
                        public void onNeptuneSuccess(Void result) {
                            setInfoMessage("Successfully inactivated the schedules.");
                            load();
                        }

                    });

                }
            });
            buttonPanel.add(inactivateButton);
        }
        if (security.isUserInRole("Scheduler_Delete")) {
            ButtonWidget deleteButton = new ButtonWidget(constants.buttonLabelDelete());
            deleteButton.removeStyleName("gwt-Button");
            deleteButton.addStyleName("ebBtn");
            deleteButton.addStyleName("delete_button_icon");
            deleteButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    // Delete has no active-state check; every checked row is included.
                    for (SchedulesListRow schedule: selected) {
                        selectedIds.add(schedule.getWoJobId());
                    }
                    if (selectedIds.isEmpty()) {
                        setErrorMessage(constants.noScheduleSelected());
                        return;
                    }
                    if (!isUserAuthorized(selected, Action.DELETE)) {
                        setErrorMessage("You are not authorized to delete one or more of the selected schedules.");
                        return;
                    }
                    // The deletion runs only if Yes is pressed. The No command is null, so No just
                    // closes the dialog.
                    confirm(constants.confirmMultipleDelete(), new Command() {
                        @Override
                        public void execute() {
                            // Uses the id set built before the dialog opened, so rows checked or
                            // unchecked while the dialog is up do not change what is deleted.
                            delete(selectedIds);
                        }
                    }, null);
                }
            });
            buttonPanel.add(deleteButton);
        }

        // load() is asynchronous, so the table is filled after the widget is initialised.
        // rowCheckBoxes stays empty until the first successful response.
        load();
        initWidget(mainPanel);

        // Deferred so the offset heights are read after the browser has laid out the newly
        // initialised widget; read immediately, they could still be zero.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                updateTableContainerSize();
            }
        });
    }

    /**
     * The table takes the window height minus the fixed menu allowance, the sibling heights and
     * 14px. For example, with a 900px window, a 40px header, an empty message area, a hidden tab
     * bar and a 40px button row, the result is 900-115-40-0-0-40-14 = 691px.
     */
    private void updateTableContainerSize() {
        int height = Window.getClientHeight()
                - CMS_HEADER_MENU_SIZE_PX
                - headerPanel.getOffsetHeight()
                - messageArea.getOffsetHeight()
                - tabContainer.getTabBar().getOffsetHeight()
                - buttonPanel.getOffsetHeight()
                - 14;
        tableContainer.setHeight(height+ "px");
    }

    private List<SchedulesListRow> getSelected() {
        // Keeps the table order of the editable rows; rows without a checkbox can never appear
        // here.
        List<SchedulesListRow> selected = new ArrayList<SchedulesListRow>(rowCheckBoxes.size());
        for (CheckBox rowCB: rowCheckBoxes) {
            if (rowCB.getValue()) {
                selected.add(rowCB.getData());
            }
        }
        return selected;
    }

    /**
     * Returns true for an empty list; each caller rejects an empty selection before calling this.
     */
    private boolean isUserAuthorized(List<SchedulesListRow> selected, Action action) {
        for (SchedulesListRow schedule: selected) {
            if (!Common.isUserAuthorized(schedule.getAssociatedEntityType(), action)) {
                return false;
            }
        }
        return true;
    }

    private void load() {
        busyIndicator.center();
        service.getAllJobs(new NeptuneAsyncCallback<List<SchedulesListRow>>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                // On failure the previous table and rowCheckBoxes stay as they were.
                Window.alert("Failed to load schedules list." + Common.getFailureMessageSuffix(caught));
            }

            @Override
            public void onNeptuneSuccess(List<SchedulesListRow> schedules) {
                // A fresh list is needed before buildTable, because buildTable appends to this
                // field rather than to a local list.
                rowCheckBoxes = new ArrayList<SchedulesListWidget.CheckBox>(schedules.size());
                buildTable(schedules);
                busyIndicator.hide();
                // Deferred so the new table is in the document before the lookup. It then fires a
                // synthetic click on the ID header cell, the header that enableSort made
                // clickable, as if the user had clicked it.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {
                        Document.get().getElementById(ID_COLUMN_HEADER_CELL_ID)
                                .dispatchEvent(Document
                                    .get()
                                    .createClickEvent(0, 0, 0, 0, 0, false, false, false, false)); //CHECKSTYLE:SKIP
                    }
                });
            }
        });
    }

    private void buildTable(List<SchedulesListRow> jobs) {
        // Each load builds a new table and puts it in the container in place of the previous
        // widget.
        final FlexTable table = new FlexTable();
        table.addStyleName(TABLE_STYLE);
        tableContainer.setWidget(table);

        // Row 0 is the header; data rows start at index 1.
        table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);

        final CheckBoxWidget allCB = new CheckBoxWidget();
        allCB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // Reads the field at click time, so it always uses the current list after a
                // reload.
                if (rowCheckBoxes != null) {
                    for (CheckBoxWidget cb: rowCheckBoxes) {
                        // Fires events, so each row handler runs; when unchecking, those handlers
                        // set this box false without events, which does not re-enter this handler.
                        cb.setValue(event.getValue(), true);
                    }
                }
            }
        });
        table.setWidget(0, 0, allCB);
        table.setText(0, 1, constants.columnLabelId());
        table.setText(0, 2, constants.columnLabelActive());
        table.setText(0, 3, constants.columnLabelName());
        table.setText(0, 4, constants.columnLabelAssociation());
        table.setText(0, 5, constants.columnLabelTemplateName());
        table.setText(0, 6, constants.columnLabelJobScheduleRule());

        // Only the checkbox header cell gets this class; the ID header gets the element id used
        // after load.
        table.getCellFormatter().addStyleName(0, 0, "sorttable_nosort");
        table.getCellFormatter().getElement(0, 1).setId(ID_COLUMN_HEADER_CELL_ID);

        // The seven column widths add up to 100%.
        table.getCellFormatter().setWidth(0, 0, "1%");
        table.getCellFormatter().setWidth(0, 1, "3%");
        table.getCellFormatter().setWidth(0, 2, "10%");
        table.getCellFormatter().setWidth(0, 3, "12%");
        table.getCellFormatter().setWidth(0, 4, "20%");
        table.getCellFormatter().setWidth(0, 5, "19%");
        table.getCellFormatter().setWidth(0, 6, "35%");

        // Measured once, after the header row exists and before any data row is added. For
        // example, a 1000px table gives (1000*4)/10 = 400px for every row's association text.
        int tableWidth = table.getOffsetWidth();
        int associationDescriptionCellWidth = (tableWidth * 4) / 10;

        int rowIndex = 1;
        for (SchedulesListRow job: jobs) {
            table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);

            // Rows that are not editable get no checkbox, so they cannot be selected or acted on.
            if (job.isEditAllowed()) {
                CheckBox cb = new CheckBox(job);
                cb.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<Boolean> event) {
                        // Unchecking any row clears the select-all box without firing its handler,
                        // so the other rows stay checked. Checking every row by hand does not set
                        // the select-all box.
                        if (!event.getValue()) {
                            allCB.setValue(false, false);
                        }
                    }
                });
                table.setWidget(rowIndex, 0, cb);
                rowCheckBoxes.add(cb);
            }
            Widget idWidget = new LabelWidget(Long.toString(job.getId()));
            // The ID becomes a link to the row's history token when there is one, and stays plain
            // text otherwise.
            if (job.getHistoryToken() != null) {
                idWidget = new HyperlinkWidget(Long.toString(job.getId()), job.getHistoryToken());
            }

            table.setWidget(rowIndex, 1, idWidget);
            table.getCellFormatter().setAlignment(rowIndex, 1, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);

            String image = job.isActive() ? ENABLED_IMAGE : DISABLED_IMAGE;
            ImageWidget enabledImageWidget = new ImageWidget(image);
            // The Active cell otherwise holds only an image; this invisible label gives it text
            // content, 1 for active and 0 for inactive.
            LabelWidget hiddenLabelWidget = new LabelWidget(job.isActive() ? "1" : "0");
            hiddenLabelWidget.setVisible(false);
            HorizontalPanel imagePanel = new HorizontalPanel();
            imagePanel.add(hiddenLabelWidget);
            imagePanel.add(enabledImageWidget);
            table.setWidget(rowIndex, 2, imagePanel);

            table.getCellFormatter().setAlignment(rowIndex, 2, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);

            table.setWidget(rowIndex, 3, new LabelWidget(job.getName()));
            // Truncation is delegated, given the pixel width computed above.
            String truncatedAssociatedDescription = SchedulesListUtils.getTruncatedAssociationDescription(job.getAssociationDescription(), associationDescriptionCellWidth);
            table.setWidget(rowIndex, 4, new LabelWidget(truncatedAssociatedDescription));
            table.setWidget(rowIndex, 5, new LabelWidget(job.getTemplateName()));
            table.setWidget(rowIndex, 6, new LabelWidget(SchedulingWidget.getScheduleInfoString(job.getScheduleInfo())));
            rowIndex++;
        }
        // Called after all rows are added, so the script receives the complete table.
        enableSort(table.getElement());
    }

    private void delete(Set<Long> ids) {
        service.delete(ids, new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                setErrorMessage("Failed to delete the selected schedules." + Common.getFailureMessageSuffix(caught));
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                setInfoMessage("Successfully deleted the schedules.");
                load();
            }
        });
    }

    private void confirm(String questionText, Command yesCommand, Command noCommand) {
        final DialogBoxContainer dialogBox = new DialogBoxContainer(false, true);
        dialogBox.setText(questionText);
        ButtonWidget yesButton = new ButtonWidget(constants.yes());
        yesButton.removeStyleName("gwt-Button");
        yesButton.addStyleName("ebBtn");
        yesButton.addStyleName("ebBtn_color_green");
        yesButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The dialog closes before the command runs, so the command runs with the dialog
                // already gone.
                dialogBox.hide();
                if (yesCommand != null) {
                    yesCommand.execute();
                }
            }
        });
        ButtonWidget noButton = new ButtonWidget(constants.no());
        noButton.removeStyleName("gwt-Button");
        noButton.addStyleName("ebBtn");
        noButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                dialogBox.hide();
                if (noCommand != null) {
                    noCommand.execute();
                }
            }
        });

        // A local panel that shadows the field of the same name; it holds only the dialog's two
        // buttons.
        HorizontalContainer buttonPanel = new HorizontalContainer();
        buttonPanel.addStyleName("cms_button_container");
        dialogBox.setWidget(buttonPanel);
        buttonPanel.add(yesButton);
        buttonPanel.setCellHorizontalAlignment(yesButton, HorizontalPanel.ALIGN_RIGHT);
        buttonPanel.add(noButton);
        buttonPanel.setCellHorizontalAlignment(noButton, HorizontalPanel.ALIGN_LEFT);
        dialogBox.center();
        dialogBox.show();
    }

    /**
     * A message changes the message area's height, so the table height is recomputed right after.
     */
    private void setInfoMessage(String message) {
        messageArea.setInfoMessage(message);
        updateTableContainerSize();
    }

    private void setErrorMessage(String message) {
        messageArea.setErrorMessage(message);
        updateTableContainerSize();
    }

    /**
     * JSNI: the body is JavaScript run in the browser, and $wnd is the host page's window. It
     * needs SorttableDynForm to be defined on the page.
     */
    private static native void enableSort(Element element) /*-{

        // make the table->thead->tr->th (i.e. the column header) have the sort arrows shown and clickable
        $wnd.SorttableDynForm.makeSortable(element);
    }-*/;

    @Override
    protected void onLoad() {
        super.onLoad();
        // Registered on every attach and stored so onUnload can remove it; resizing keeps the
        // table filling the remaining window height.
        resizeHandlerRegistration = Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                updateTableContainerSize();
            }
        });
    }

    @Override
    protected void onUnload() {
        // GWT calls onUnload only after onLoad, so the registration exists here. The busy
        // indicator is also hidden in case a load is still pending when the widget is detached.
        resizeHandlerRegistration.removeHandler();
        resizeHandlerRegistration = null;
        busyIndicator.hide();
        super.onUnload();
    }
}
