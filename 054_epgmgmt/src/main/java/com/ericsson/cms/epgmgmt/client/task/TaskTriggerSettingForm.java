package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.UITaskTrigger;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.ScheduleType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.HorizontalSpinnerWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.SpinnerWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.DropDownTimeWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.TimePickerDataHolder;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.TimePickerPopupPanelMode;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.GetTasksAction;
import com.ericsson.cms.epgmgmt.shared.GetTasksByPartnerUuidAction;
import com.ericsson.cms.epgmgmt.shared.TasksResult;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use to provide unified mechanism to setting the trigger information of Task
 * for ingest/export task.
 */
public class TaskTriggerSettingForm extends Composite {

    /**
     * Minutes of an hour.
     */
    private static final int MINUTES_PER_HOUR = 60;

    /**
     * Max number for schedule count.
     */
    private static final int MAX_SCHEDULE_COUNT = 5;

    /**
     * The task trigger info model.
     */
    private UITaskTrigger taskTriggerModel;

    /**
     * This value indicate what task types that this trigger setting panel will
     * use to.
     */
    private final JobType type;

    /**
     * The constants object to retrieve the localize text.
     */
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    /**
     * The message object to retrieve the localize text.
     */
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

    /**
     * The RPC service proxy.
     */
    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    /**
     * The trigger type drop down list.
     */
    private final TypedListBoxWidget<String> triggerTypeList = new TypedListBoxWidget<String>(
            new StringConverter());

    /**
     * The container widget for schedule control.
     */
    private final VerticalContainer scheduleContainer = new VerticalContainer();

    /**
     * The schedule type drop down list.
     */
    private final TypedListBoxWidget<String> scheduleTypeList = new TypedListBoxWidget<String>(
            new StringConverter());

    /**
     * the add schedule plan button.
     */
    private final ButtonWidget addScheduleButton = ButtonFactory
            .createAddRowSmallImageButton(constants.addScheduleItem());

    /**
     * The handler to remove a schedule plan row.
     */
    private ClickHandler removeScheduleHandler;

    /**
     * The schedule string value panel to provide hours and minutes information
     * need to setting in.
     */
    private final FlexTable scheduleValueTable = new FlexTable();

    /**
     * The container widget for manual mode control.
     */
    private final VerticalContainer manualContainer = new VerticalContainer();

    /**
     * This checkbox use to determine if use as a subscriber of a export task
     * after a ingest task or not.
     */
    private final CheckBoxWidget subscriberCheckbox = new CheckBoxWidget();

    /**
     * The list box widget to provide the ingest task from which the export one
     * subscribing.
     */
    private final TypedListBoxWidget<UIOrderedTask> subscriberTask = new TypedListBoxWidget<UIOrderedTask>();

    /**
     * The provider id value for get the tasks belong to a provider.
     */
    private Long providerId;

    /**
     * The UI task whose trigger settings are edited by this panel.
     */
    private UITask model;

    /**
     * The subscribed task item. This instance will be used to hold the task
     * object and return back to UITask instance.
     */
    private UITaskSetting subscribeSetting;

    /**
     * The form table contains all widgets.
     */
    private MultiColumnForm formTable;

    /**
     * The trigger label.
     */
    private LabelWidget triggerLabel;

    /**
     * The widget to contain the trigger info editors widgets.
     */
    private SimpleContainer triggerContainer;

    /**
     * The container for maximum runs per day setting widgets.
     */
    private VerticalContainer maximumRunsContainer = new VerticalContainer();

    /**
     * The checkbox for set the maximum runs per day or not.
     */
    private final CheckBoxWidget maximumRunsPerDayCheckBox = new CheckBoxWidget(
            constants.maximumRunsPerDay());

    /**
     * The spinner for set the maximum runs per day.
     */
    private final SpinnerWidget maximumRunsPerDaySpinner = new HorizontalSpinnerWidget();

    /**
     * The label for maximum runs per day, the meaningless field to table row.
     */
    private LabelWidget noValueLabel = new LabelWidget();

    /**
     * The container for maximum run per day field in the form table.
     */
    private SimpleContainer noValueContainer = new SimpleContainer();

    /**
     * the row index of maximum runs per day.
     */
    private int maximumRunsRow = -1;

    /**
     * No limit for maximum run per day.
     */
    private static final String NO_LIMIT_MAX_RUNS = "0";

    /**
     * The task maximum run setting instance.
     */
    private UITaskSetting maximumRunsSetting;

    /**
     * The standard width for form label field width over 110px.
     */
    private static final String SECOND_LABEL_WIDTH = "110px";

    /**
     * The standard width.
     */
    private static final String STANDARD_WIDTH = "100px";

    /**
     * The task trigger form constructor.
     * 
     * @param type
     *            the using type of this form. can be ingest/export.
     * @param model
     *            the UI task instance include the trigger setting information.
     */
    public TaskTriggerSettingForm(final JobType type, final UITask model) {
        // Event handlers are bound before initForm because initForm builds the first schedule row,
        // and each row's delete button is created with removeScheduleHandler. Built earlier, those
        // buttons would get a null handler. The model fields must also be set first, since
        // initForm reads the trigger and schedule types from them.
        super();
        // Initial private fields.
        this.type = type;
        this.taskTriggerModel = model.getUiTaskTrigger();
        this.subscribeSetting = model.getTaskSettings().get("SubscribeTo");
        this.maximumRunsSetting = model.getTaskSettings().get(
                "TaskExecutionTimesLimit");
        this.model = model;

        // Bind events handler.
        bindEventHandler();
        // Initial the UI components.
        initForm();
    }

    /**
     * Load UI task for changing task trigger info.
     * 
     * @param model
     *            the UI task instance to load.
     */
    public void loadModel(final UITask model) {

        // Clear caches.
        this.model = model;
        this.taskTriggerModel = model.getUiTaskTrigger();
        // Either setting may be absent; populateModel creates them when they are needed.
        this.subscribeSetting = model.getTaskSettings().get("SubscribeTo");
        this.maximumRunsSetting = model.getTaskSettings().get(
                "TaskExecutionTimesLimit");

        // Show trigger info.
        triggerTypeList.setSelectedItem(taskTriggerModel.getTriggerType().toString());
        // The cascades below redraw the editors from the new model after the lists are set.
        scheduleTypeList.setSelectedItem(taskTriggerModel.getScheduleType().toString());
        if (!Strings.isNullOrEmpty(taskTriggerModel.getTriggeredByPartner())) {
            // This value is reset by getTasksByPartnerUuid below, so the box ends up checked only
            // when the reply contains the subscribed task.
            subscriberCheckbox.setValue(true);
            getTasksByPartnerUuid(taskTriggerModel.getTriggeredByPartner());
        } else {
            subscriberCheckbox.setValue(false);
            subscriberTask.setVisible(false);
        }

        // Cascade changes.
        cascadeTriggerTypeChanges();
        cascadeScheduleTypeChanges();
        setTaskMaximumRunsList();
    }

    /**
     * Clear the error state in the form widget.
     */
    public void clearErrorState() {
        // Reset the trigger type drop down list error state.
        triggerTypeList.clearErrorState();
        // Reset the schedule string value edit box error state.
        for (int i = 0; i < scheduleValueTable.getRowCount(); i++) {
            Widget widget = scheduleValueTable.getWidget(i, 0);
            // Column 0 of each row holds the time picker that setErrorStateOnRow marks.
            ErrorStateWrapper.clearErrorStateInSafety(widget);
        }
        // Reset the export->ingest task error state.
        subscriberTask.clearErrorState();
    }

    /**
     * Initial the form panel content.
     */
    private void initForm() {
        // Initial form table and connect with parent widget.
        // Make it 2 columns to control visibility of the row.
        formTable = new MultiColumnForm(2);
        // initMaximumRunsSetting must run before the cascades below so that maximumRunsRow is set
        // when they toggle the row's visibility.
        initWidget(formTable);

        // Set trigger type list.
        initTriggerTypeList();

        // Set schedule list.
        initScheduleList();

        // Set maximum runs setting.
        initMaximumRunsSetting();

        // Set manual mode information.
        initManual();

        // Adjust the width.
        formTable.setLabelWidth(1, SECOND_LABEL_WIDTH);
        formTable.setValueWidth(0, "180px");
        scheduleTypeList.setWidth(STANDARD_WIDTH);

        // Fill into the editor area and cascade the drop down list
        // changes.
        cascadeTriggerTypeChanges();
        cascadeScheduleTypeChanges();

        // This runs after both cascades, so the widgets end up holding the stored limit.
        setTaskMaximumRunsList();

    }

    /**
     * Initial the trigger type drop down list.
     */
    private void initTriggerTypeList() {
        triggerTypeList.addItem(constants.triggerTypeOnDemand(), TriggerType.ONDEMAND.toString());
        triggerTypeList.addItem(constants.triggerTypeSchedule(), TriggerType.SCHEDULE.toString());
        triggerTypeList.setSelectedItem(taskTriggerModel.getTriggerType().toString());
        triggerTypeList.setWidth(STANDARD_WIDTH);
        triggerTypeList.setHelpInfo(constants.onDemandTaskTriggerIconTip());
        triggerTypeList.setHelpInfoVisible(taskTriggerModel.getTriggerType() == TriggerType.ONDEMAND);

        LabelWidget triggerTypeLabel = new LabelWidget(constants.providerTaskTriggerTypeLable());
        triggerTypeLabel.addStyleName("epg-task-form-first-label");
        formTable.addField(triggerTypeLabel, triggerTypeList, true);
        // Initial the trigger field information.
        triggerLabel = new LabelWidget();
        triggerContainer = new SimpleContainer();
        formTable.addField(triggerLabel, triggerContainer, false);
    }

    /**
     * Initial the maximum runs settings.
     */
    private void initMaximumRunsSetting() {
        maximumRunsPerDayCheckBox.setValue(false);
        maximumRunsPerDayCheckBox.setHelpInfo(constants.maximumRunsPerDayTip());
        maximumRunsPerDaySpinner.addStyleName("epg-task-executeTime-margin");
        addEnabledChangeHandler();
        // Initial the editors in the form.
        maximumRunsContainer.clear();
        maximumRunsContainer.add(maximumRunsPerDayCheckBox);
        maximumRunsContainer.add(maximumRunsPerDaySpinner);
        maximumRunsContainer.setCellVerticalAlignment(maximumRunsPerDayCheckBox,
                HasVerticalAlignment.ALIGN_MIDDLE);
        maximumRunsContainer.setCellHorizontalAlignment(maximumRunsPerDayCheckBox,
                HasHorizontalAlignment.ALIGN_LEFT);
        // Keep the row index used to switch the maximum runs row visibility.
        maximumRunsRow = formTable.addField(noValueLabel, noValueContainer, false);
        // Add to the panel.
        formTable.addField(noValueLabel, maximumRunsContainer, false);
    }

    /**
     * Initial the schedule list and schedule value.
     */
    private void initScheduleList() {
        // The list value is the enum's toString, which ScheduleType.fromValue reads back in the
        // change handler.
        for (ScheduleType schdeuleType : ScheduleType.values()) {
            String sheduleTypeLabel = constants.getString(schdeuleType.getLocalizeKey());
            scheduleTypeList.addItem(sheduleTypeLabel, schdeuleType.toString());
        }
        scheduleTypeList.setSelectedItem(taskTriggerModel.getScheduleType().toString());
        scheduleTypeList.setHelpInfo(constants.triggerScheduleTypeTip());

        // Create a container that contains the drop down list and the
        // add schedule button.
        HorizontalContainer scheduleTypeContainer = new HorizontalContainer();
        scheduleTypeContainer.add(scheduleTypeList);
        // The add button starts here but is moved into the schedule table by
        // resetSchedulePlanControlButton.
        scheduleTypeContainer.add(addScheduleButton);
        scheduleTypeContainer.setCellVerticalAlignment(addScheduleButton,
                HasVerticalAlignment.ALIGN_MIDDLE);
        scheduleTypeContainer.setCellHorizontalAlignment(addScheduleButton,
                HasHorizontalAlignment.ALIGN_CENTER);
        scheduleContainer.add(scheduleTypeContainer);
        // Prepare the value table.
        scheduleValueTable.addStyleName("epg-task-trigger-value");
        scheduleContainer.add(scheduleValueTable);
    }

    /**
     * Initial the widgets for the manual mode.
     */
    private void initManual() {
        // The subscriber row exists only for export tasks; for ingest tasks the on-demand editor
        // is an empty container.
        if (JobType.EXPORT == type) {
            initSubscriberRow();
        }

    }

    /**
     * Initial the widgets container in the 1st row in the section.
     */
    private void initSubscriberRow() {

        subscriberTask.setWidth("120px");
        subscriberTask.addValueChangeHandler(new SubscriberTaskChangeHandler<UIOrderedTask>());
        subscriberTask.setVisible(false);

        HorizontalContainer subscriberContainer = new HorizontalContainer();
        subscriberCheckbox.setText(constants.manualSubscriberLabel());
        subscriberContainer.add(subscriberCheckbox);
        LabelWidget spacer = new LabelWidget(" ");
        spacer.setWidth("5px");
        subscriberContainer.add(spacer);
        subscriberContainer.add(subscriberTask);

        subscriberContainer.setCellVerticalAlignment(subscriberCheckbox,
                HasVerticalAlignment.ALIGN_MIDDLE);
        subscriberContainer.setCellVerticalAlignment(subscriberTask,
                HasVerticalAlignment.ALIGN_MIDDLE);
        manualContainer.add(subscriberContainer);

        // For an existing subscription, the triggering partner's tasks are loaded so the
        // subscribed task can be reselected.
        if (!Strings.isNullOrEmpty(taskTriggerModel.getTriggeredByPartner())) {
            subscriberCheckbox.setEnabled(true);
            getTasksByPartnerUuid(taskTriggerModel.getTriggeredByPartner());
        }
    }

    /**
     * Take actions when the trigger type changed by user.
     */
    private void cascadeTriggerTypeChanges() {
        // Determine the trigger label title.
        String label;
        Widget widget;
        String colWidth = SECOND_LABEL_WIDTH;
        // A schedule trigger shows the schedule editor and re-evaluates the maximum runs row for
        // daily plans. Other types show the manual container or an empty label and hide that row.
        switch (taskTriggerModel.getTriggerType()) {
        case SCHEDULE:
            label = constants.triggerScheduleType();
            widget = scheduleContainer;
            changeMaximumRunsWithScheduleList();
            break;
        case ONDEMAND:
            label = "";
            widget = manualContainer;
            colWidth = "1px";
            setFormTableRowVisible(false);
            break;
        default:
            label = "";
            widget = new LabelWidget();
            setFormTableRowVisible(false);
            break;
        }
        triggerLabel.setText(label);
        triggerContainer.clear();
        triggerContainer.add(widget);

        triggerTypeList.setHelpInfoVisible(taskTriggerModel.getTriggerType().equals(
                TriggerType.ONDEMAND));

        // Set the left form field label width to determine if original
        // width can make the page go wide.
        formTable.setLabelWidth(1, colWidth);
    }

    /**
     * Take actions when the schedule type changed by user.
     */
    private void cascadeScheduleTypeChanges() {
        // Clear the schedule value panel.
        scheduleValueTable.removeAllRows();

        // Use the stored data to restore the schedule strings.
        long scheduleCount = taskTriggerModel.getScheduleCount();
        // Restoring assumes the hour, minute and day arrays hold at least scheduleCount entries.
        // Rows are rebuilt with the picker mode of the current schedule type.
        for (int i = 0; i < scheduleCount; i++) {
            addScheduleRow(taskTriggerModel.getScheduleHours()[i],
                    taskTriggerModel.getScheduleMinutes()[i],
                    taskTriggerModel.getScheduleDaysOrWeeks()[i]);
        }

        // If no record added, then add a default row.
        if (scheduleCount == 0) {
            // The table never starts empty: with no stored plans, one row at 00:00 is added.
            addScheduleRow();
        }
    }

    /**
     * add a default row to fill the schedule string information.
     */
    private void addScheduleRow() {
        // The default row is 00:00 with day value 1 for weekly or monthly pickers.
        addScheduleRow(0, 0, 1);
    }

    /**
     * This method is use to create edit panel widget to fill a schedule string
     * information in a row.
     * 
     * @param selectedHour
     *            the selected hour.
     * @param selectedMinute
     *            the selected minute.
     * @param selectedWeekOrMonth
     *            the selected day of the week or month, depending on the
     *            schedule type.
     */
    private void addScheduleRow(final long selectedHour, final long selectedMinute,
            final long selectedWeekOrMonth) {

        // Get the string value row count, and then use the row number as a
        // row to add the schedule string information.
        int row = scheduleValueTable.getRowCount();
        // The current row count is the index of the new row; with 2 rows the new one goes to row
        // 2.
        int column = 0;
        TimePickerPopupPanelMode mode = TimePickerPopupPanelMode.NORMAL;
        if (taskTriggerModel.isWeeklySchedule()) {
            mode = TimePickerPopupPanelMode.HAS_DAYS_OF_WEEK;
        } else if (taskTriggerModel.isMonthlySchedule()) {
            mode = TimePickerPopupPanelMode.HAS_DAYS_OF_MONTH;
        }

        // Set the schedule string panel to the cell.
        DropDownTimeWidget widget = new DropDownTimeWidget(selectedHour, selectedMinute,
                selectedWeekOrMonth, mode);
        widget.setWidth("150px");
        scheduleValueTable.setWidget(row, column++, widget);
        scheduleValueTable.setWidget(row, column, buildRemoveScheduleIconWidget());

        // This runs after every add, so only the new last row carries the add button and the first
        // row's delete button becomes visible.
        resetSchedulePlanControlButton();
    }

    /**
     * Set the validation error in the row.
     * 
     * @param row
     *            the row index.
     */
    private void setErrorStateOnRow(int row) {
        Widget widget = scheduleValueTable.getWidget(row, 0);
        // An empty message marks only the time picker; validate sends the clash text to the form
        // through setErrorMessage.
        ErrorStateWrapper.setErrorStateInSafety(widget, "");
    }

    /**
     * Add the enable check box event handler.
     */
    private void addEnabledChangeHandler() {
        maximumRunsPerDayCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // The spinner is shown only while the checkbox is checked.
                TaskTriggerSettingForm.this.maximumRunsPerDaySpinner.setVisible(event.getValue());

            }
        });
    }

    /**
     * Make the form invisible when schedule list not the daily schedule.
     */
    private void changeMaximumRunsWithScheduleList() {
        boolean showSetting = taskTriggerModel.isDailySchedule();
        setFormTableRowVisible(showSetting);
    }

    /**
     * Set the maximum runs row visibility.
     * 
     * @param isVisible
     *            the flag to set the row visibility.
     */
    private void setFormTableRowVisible(boolean isVisible) {
        // maximumRunsRow stays -1 until initMaximumRunsSetting has added the row, so calls made
        // before that do nothing. Every later call, whether showing or hiding, reloads the
        // checkbox and spinner from maximumRunsSetting, which drops unsaved edits.
        if (maximumRunsRow > 0) {
            formTable.setRowVisible(maximumRunsRow, isVisible);
            // If show setting row again, set the task maximum run list.
            setTaskMaximumRunsList();
        }
    }

    /**
     * Load the task maximum run per day to the setting.
     */
    private void setTaskMaximumRunsList() {
        // Read the maximum setting.
        int taskMaximumRuns = getTaskMaxmimumRuns();
        // Control the maximum runs setting showing with schedule editing.
        controlTheMaximumRunSettingVisible();

        // Set in the editor.
        maximumRunsPerDayCheckBox.setValue(taskMaximumRuns > 0);
        // A stored 0 means no limit and leaves the box unchecked; a stored "2" checks it and sets
        // the spinner to 2. The visibility check above runs first, so any values it resets are
        // overwritten by the stored ones.
        maximumRunsPerDaySpinner.setValue(taskMaximumRuns);
    }

    /**
     * Re-arrange the buttons in the schedule plan panel.
     */
    private void resetSchedulePlanControlButton() {

        // Each schedule row has three columns: column 0 is the DropDownTimeWidget, column 1 the
        // delete button, and column 2 holds the add button on the last row only. Only row 0's
        // delete button is toggled. It is hidden when it is the sole row, so the last remaining
        // row cannot be deleted from the UI. A row that moves up into row 0 after a removal gets
        // the same treatment.
        int row = scheduleValueTable.getRowCount();
        if (row < 1) {
            return;
        }

        // Remove the delete button when only one row.
        for (int i = 0; i < row; i++) {
            // Show the delete button of the first row only if the row count
            // above 1.
            scheduleValueTable.getWidget(0, 1).setVisible(row != 1);

            // Delete the add buttons first.
            scheduleValueTable.setWidget(i, 2, null);
        }

        // Add button to the last row if the row count below the max scheduler
        // count.
        if (row < MAX_SCHEDULE_COUNT) {
            // The single addScheduleButton is moved from the schedule type row into column 2 of
            // the last schedule row. GWT detaches a widget from its old parent when it is set
            // elsewhere, so it shows in one place only. Example: with 3 rows it lands in row 2. At
            // MAX_SCHEDULE_COUNT (5) rows the loop above has already cleared column 2, so the
            // button is shown nowhere and no further rows can be added from the UI.
            scheduleValueTable.setWidget(row - 1, 2, addScheduleButton);
        }

    }

    /**
     * Build a remove schedule string button widget.
     * 
     * @return new instance of remove schedule string button.
     */
    private Widget buildRemoveScheduleIconWidget() {
        return ButtonFactory.createDeleteRowSmallImageButton(constants.removeScheduleItem(),
                removeScheduleHandler);
    }

    /**
     * Bind events handler to the widgets.
     */
    private void bindEventHandler() {
        // Trigger type changed handler.
        triggerTypeList.addValueChangeHandler(new ValueChangeHandler<String>() {
            public void onValueChange(ValueChangeEvent<String> event) {
                TriggerType triggerType = TriggerType.fromValue(event.getValue());
                TaskTriggerSettingForm.this.taskTriggerModel.setTriggerType(triggerType);
                // The model's trigger type follows every change of the list, so validate, which
                // reads the model, sees the current choice before populateModel runs.
                cascadeTriggerTypeChanges();
            }
        });

        // Schedule type changed handler.
        scheduleTypeList.addValueChangeHandler(new ValueChangeHandler<String>() {
            public void onValueChange(ValueChangeEvent<String> event) {
                ScheduleType scheduleType = ScheduleType.fromValue(event.getValue());
                TaskTriggerSettingForm.this.taskTriggerModel.setScheduleType(scheduleType);
                // Reset the schedule count to avoid
                // cascadeScheduleTypeChanges without editing the value.
                TaskTriggerSettingForm.this.taskTriggerModel.setScheduleCount(0);
                // The schedule type is stored before the cascade because addScheduleRow picks the
                // picker mode (plain, days of week, days of month) from the model. With the count
                // reset to 0, the cascade builds one default row.
                cascadeScheduleTypeChanges();
                // Daily is the only type that shows the maximum runs row, so its visibility is
                // re-evaluated on every schedule type change.
                changeMaximumRunsWithScheduleList();
            }
        });

        // Button for add an schedule value row.
        addScheduleButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                addScheduleRow();
                // When a new row is added, check the maximum time settings.
                controlTheMaximumRunSettingVisible();
            }
        });

        // Handler for removing a schedule value row.
        removeScheduleHandler = new ClickHandler() {
            public void onClick(final ClickEvent event) {
                // One handler is shared by every delete button. The row is found from the clicked
                // cell at click time, so indexes that shifted after earlier removals do not
                // matter.
                int rowIndex = scheduleValueTable.getCellForEvent(event).getRowIndex();
                scheduleValueTable.removeRow(rowIndex);

                // The add button is placed again because the removed row may have held it. The
                // maximum runs range is checked again because it depends on the row count.
                resetSchedulePlanControlButton();
                // When row is removed, check the maximum time settings.
                controlTheMaximumRunSettingVisible();
            }
        };

        // Subscriber check changed handler.
        subscriberCheckbox.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // populateModel ignores the task selection while the box is unchecked.
                subscriberTask.setVisible(subscriberCheckbox.getValue());
            }
        });
    }

    /**
     * Check the rows in the table to determine if stop to show the maximum
     * check box and the list.
     * 
     * If user change the schedule type from daily to other types or the first
     * delete a schedule row from daily, we need no longer show the maximum
     * setting.
     */
    private void controlTheMaximumRunSettingVisible() {
        int planCount = scheduleValueTable.getRowCount();
        // The maximum runs option is offered only for a daily schedule with at least two runs;
        // with one run per day there is nothing to limit.
        boolean activatedMaximRunsSetting = taskTriggerModel.isDailySchedule() && planCount > 1;

        boolean currentVisible = maximumRunsPerDayCheckBox.isVisible();
        boolean visibilityIsChanged = currentVisible != activatedMaximRunsSetting;
        boolean toInvisible = visibilityIsChanged && !activatedMaximRunsSetting;

        // Adjust the max value by rows count.
        if (activatedMaximRunsSetting) {
            // The limit stays below the number of planned runs. With 3 daily rows the spinner
            // accepts 1 to 2.
            maximumRunsPerDaySpinner.setDataScope(1, scheduleValueTable.getRowCount() - 1);
        }

        // Adjust the visibility.
        if (visibilityIsChanged) {
            maximumRunsPerDayCheckBox.setVisible(activatedMaximRunsSetting);
            // When the option becomes visible, the spinner is shown only if the checkbox is
            // already checked.
            maximumRunsPerDaySpinner.setVisible(maximumRunsPerDayCheckBox.getValue());
        }
        // And reset values.
        if (toInvisible) {
            // On hiding, the choice is reset to unchecked with spinner value 1, so
            // getMaximumRunsSelected then yields "0" for a schedule that no longer offers a limit.
            maximumRunsPerDayCheckBox.setValue(false);
            maximumRunsPerDaySpinner.setVisible(false);
            maximumRunsPerDaySpinner.setValue(1);
        }
    }

    /**
     * Validate for the changed data.
     * 
     * @return - the validation messages if validate false which is to be
     *         displayed in dialog box. if validate success, return a empty
     *         array.
     */
    public List<String> validate() {

        // Clear previous errors.
        clearErrorState();

        List<String> validationMessages = new ArrayList<String>();
        // Trigger type.
        if (triggerTypeList.getSelectedItem() == null || triggerTypeList.getSelectedItem().isEmpty()) {
            validationMessages.add(constantsMsg.requiredTriggerTypeName());
            triggerTypeList.setErrorState();
            formTable.setErrorMessage(triggerTypeList, constantsMsg.requiredTriggerTypeName());
        }
        // As a ingest task, the ingest/export subscribing must be set.
        boolean invalidIngestTaskTrigger = taskTriggerModel.isOnDemandType()
                && subscriberCheckbox.getValue() && subscriberTask.getSelectedItem() == null;

        // For a export provider, the ingest/export subscribing must be set.
        if (invalidIngestTaskTrigger) {
            // This fails only for on-demand triggers with the subscriber box checked and no task
            // chosen; an unchecked box needs no task.
            validationMessages.add(constantsMsg.triggerTaskRequired());
            subscriberTask.setErrorState();
        }

        // If the trigger type is schedle then the schedule settings must
        // validate.
        if (taskTriggerModel.isScheduleType()) {
            // The schedule count must above 0.
            int scheduleCount = getScheduleCount();
            if (scheduleCount == 0) {
                validationMessages.add(constantsMsg.scheduleCountZero());
                formTable.setErrorMessage(triggerContainer, constantsMsg.scheduleCountZero());
            } else {
                long[] scheduleInMinutes = getScheduleInMinutes();
                boolean hasDuplicated = false;
                if (taskTriggerModel.isDailySchedule()) {
                    // Daily plans clash on time alone. Weekly and monthly plans clash only when
                    // both time and day value match, so day 1 at 08:00 and day 2 at 08:00 are both
                    // allowed.
                    hasDuplicated = validateDuplication(scheduleInMinutes);
                } else {
                    // weekly and monthly use same validation logic
                    long[] scheduleDayOrWeeks = getScheduleDayOrWeeks();
                    hasDuplicated = validateDuplication(scheduleInMinutes,
                            scheduleDayOrWeeks);
                }
                // The schedule string must not repeated.
                if (hasDuplicated) {
                    validationMessages.add(constantsMsg.scheduleDuplication());
                    formTable.setErrorMessage(triggerContainer, constantsMsg.scheduleDuplication());
                }
            }
        }
        return validationMessages;
    }

    /**
     * Validate the repeated schedule strings.
     * 
     * @param array
     *            the array that stored in minutes unit schedule string.
     * @return - true if have repeated value.
     */
    private boolean validateDuplication(long[] array) {
        boolean duplicated = false;
        for (int i = 0; i < array.length; i++) {
            for (int j = i + 1; j < array.length; j++) {
                // Every pair is checked without stopping early so that every row in a clash gets
                // marked. Index i is table row i because getScheduleData reads rows in order.
                if (array[i] == array[j]) {
                    setErrorStateOnRow(i);
                    setErrorStateOnRow(j);
                    duplicated = true;
                }
            }
        }
        return duplicated;
    }

    /**
     * Validate for weekly and monthly schedule that can have same time of one weekday/monthday.
     * <p>
     * For weekly schedule, schedule time and weekday should not be same at the same time.
     * </p>
     * <p>
     * For monthly schedule, schedule time and monthly should not be same at the same time.
     * </p>
     * @param scheduleInMinutes schedule time in minutes
     * @param scheduleDayOrWeeks weekday/monthday information 
     * @return - true if have repeated value.
     */
    private boolean validateDuplication(long[] scheduleInMinutes, long[] scheduleDayOrWeeks) {
        boolean duplicated = false;
        for (int i = 0; i < scheduleInMinutes.length; i++) {
            for (int j = i + 1; j < scheduleInMinutes.length; j++) {
                if (scheduleInMinutes[i] == scheduleInMinutes[j]) {
                    // Both the time and the day value must match for a clash.
                    if (scheduleDayOrWeeks[i] == scheduleDayOrWeeks[j]) {
                        setErrorStateOnRow(i);
                        setErrorStateOnRow(j);
                        duplicated = true;
                    }
                }
            }
        }
        return duplicated;
    }

    /**
     * Populate model.
     */
    public void populateModel() {
        // Populate data to model.
        taskTriggerModel.setTriggerType(TriggerType.fromValue(triggerTypeList.getSelectedItem()));

        // For schedule plan mode type, the hour minute information will be
        // stored.
        if (taskTriggerModel.isScheduleType()) {
            // The hour, minute and day arrays are written in table row order with the count taken
            // from the table, so index i refers to the same row in all three.
            populateScheduleValue();
            populateMaximumRuns();
        } else {
            // In manual mode, the select task id need be kept and pass to
            // setting.
            if (subscriberCheckbox.getValue() && subscriberTask.getSelectedItem() != null) {
                // Set the task setting to map.
                Map<String, Object> map = new HashMap<String, Object>();
                // Subscriber settings.
                if (subscribeSetting == null) {
                    // The subscription setting is created on first use and put into the task's
                    // settings so it is kept with the task.
                    subscribeSetting = new UITaskSetting();
                    subscribeSetting.setKey("SubscribeTo");
                    model.getTaskSettings().put("SubscribeTo",
                            subscribeSetting);
                }
                // Only the selected task's uuid is stored. GetTasksCallback matches it against
                // task uuids to reselect the task.
                map.put("SubscribeTo",
                        subscriberTask.getSelectedItem().getUuid());
                subscribeSetting.setSetting(map);
            } else {
                // An unchecked box or an empty selection removes the subscription from the task.
                model.getTaskSettings().remove("SubscribeTo");
                subscribeSetting = null;
            }
            // Outside schedule mode any maximum runs limit is cleared to no limit.
            populateNoLimitMaximumRuns();
        }
    }

    /**
     * Set the schedule attributes to model.
     */
    private void populateScheduleValue() {
        taskTriggerModel.setScheduleHours(getScheduleHours());
        taskTriggerModel.setScheduleMinutes(getScheduleMinutes());
        taskTriggerModel.setScheduleDaysOrWeeks(getScheduleDayOrWeeks());
        taskTriggerModel.setScheduleCount(getScheduleCount());
    }

    /**
     * Set maximum run settings to no limit.
     */
    private void populateNoLimitMaximumRuns() {
        // No setting is created when the task has none, since absence already reads as no limit in
        // getTaskMaxmimumRuns.
        if (maximumRunsSetting != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("TaskExecutionTimesLimit", NO_LIMIT_MAX_RUNS);
            maximumRunsSetting.setSetting(map);
        }
    }

    /**
     * Save the task maximum run settings.
     */
    private void populateMaximumRuns() {
        // Only daily schedules keep a limit; weekly and monthly ones store "0".
        if (!taskTriggerModel.isDailySchedule()) {
            populateNoLimitMaximumRuns();
            return;
        }
        // Set the task setting to map.
        Map<String, Object> map = new HashMap<String, Object>();
        // When absent, the setting is created and registered in the task's settings map so the
        // value written below becomes part of the model. A new map replaces the previous setting
        // contents each time.
        if (maximumRunsSetting == null) {
            maximumRunsSetting = new UITaskSetting();
            maximumRunsSetting.setKey("TaskExecutionTimesLimit");
            // the map is not put into the task setting map, so we should put it
            // to provide populate use.
            model.getTaskSettings().put("TaskExecutionTimesLimit",
                    maximumRunsSetting);
        }

        map.put("TaskExecutionTimesLimit", getMaximumRunsSelected());
        maximumRunsSetting.setSetting(map);
    }

    /**
     * Get the maximum memu selected value.
     * 
     * @return "0" if the check box are not selected, otherwise will be spinner
     *         selected value.
     */
    private String getMaximumRunsSelected() {
        // The limit is saved as a String so getTaskMaxmimumRuns can read it back through its
        // String cast. "0" means no limit.
        return maximumRunsPerDayCheckBox.getValue() ? Integer.toString(maximumRunsPerDaySpinner
                .getValue()) : NO_LIMIT_MAX_RUNS;
    }

    /**
     * Get the row count of schedule value panel.
     * 
     * @return - and integer number of the schedule value panel.
     */
    private int getScheduleCount() {
        return scheduleValueTable.getRowCount();
    }

    /**
     * Get all hour value in the schedule table.
     * 
     * @return - the array with values read from the time pickers, or null if
     *         none.
     */
    private long[] getScheduleHours() {
        TimePickerDataHolder[] scheduleData = getScheduleData();
        if (scheduleData == null) {
            return null;
        }

        long[] schedule = new long[scheduleData.length];
        for (int i = 0; i < scheduleData.length; i++) {
            schedule[i] = scheduleData[i].getHour();
        }
        return schedule;
    }

    /**
     * Get all minutes value in the schedule table.
     * 
     * @return - the array with values read from the time pickers, or null if
     *         none.
     */
    private long[] getScheduleMinutes() {
        TimePickerDataHolder[] scheduleData = getScheduleData();
        if (scheduleData == null) {
            return null;
        }

        long[] schedule = new long[scheduleData.length];
        for (int i = 0; i < scheduleData.length; i++) {
            schedule[i] = scheduleData[i].getMinute();
        }
        return schedule;
    }

    /**
     * Get all schedule times in the schedule table, in minutes of the day.
     * 
     * @return - the array with values read from the time pickers, or null if
     *         none.
     */
    private long[] getScheduleInMinutes() {
        TimePickerDataHolder[] scheduleData = getScheduleData();
        if (scheduleData == null) {
            return null;
        }

        long[] schedule = new long[scheduleData.length];
        for (int i = 0; i < scheduleData.length; i++) {
            // Example: hour 2, minute 30 gives 30 + 2 * 60 = 150 minutes.
            schedule[i] = scheduleData[i].getMinute() + scheduleData[i].getHour()
                    * MINUTES_PER_HOUR;
        }
        return schedule;
    }

    /**
     * Get all day of week or month values in the schedule table.
     * 
     * @return - the array with values read from the time pickers, or null if
     *         none.
     */
    private long[] getScheduleDayOrWeeks() {
        TimePickerDataHolder[] scheduleData = getScheduleData();
        if (scheduleData == null) {
            return null;
        }

        long[] schedule = new long[scheduleData.length];
        for (int i = 0; i < scheduleData.length; i++) {
            schedule[i] = scheduleData[i].getDayOfMonthOrWeek();
        }
        return schedule;
    }

    /**
     * Read back content from the schedule table rows.
     * 
     * @return - an array with data of <TimePickerDataHolder> read from the nodes in
     *         table rows.
     */
    private TimePickerDataHolder[] getScheduleData() {
        int scheduleCount = getScheduleCount();
        // With no rows this returns null rather than an empty array, and the hour, minute,
        // minute-of-day and day getters pass that null on.
        if (scheduleCount <= 0) {
            return null;
        }
        TimePickerDataHolder[] scheduleData = new TimePickerDataHolder[scheduleCount];
        Widget cellWidget;

        for (int row = 0; row < scheduleValueTable.getRowCount(); row++) {
            // Get schedule value data.
            cellWidget = scheduleValueTable.getWidget(row, 0);
            // Column 0 of every row must be a DropDownTimeWidget for this cast to hold.
            scheduleData[row] = ((DropDownTimeWidget) cellWidget).getDataHandler();
        }

        return scheduleData;
    }

    /**
     * Get tasks belonging to some partner.
     * 
     * @param providerId
     *            - the partner id.
     */
    private void getTasks(long providerId) {
        // The checkbox is unchecked and the task list hidden until the reply arrives.
        // GetTasksCallback checks the box again only if the stored subscription is among the
        // returned enabled tasks.
        subscriberCheckbox.setValue(false);
        subscriberCheckbox.setEnabled(true);
        subscriberTask.setVisible(false);

        dispatchService.execute(new GetTasksAction(providerId), new GetTasksCallback());
    }

    /**
     * Get tasks belonging to some partner.
     * 
     * @param providerUuid
     *            - the partner uuid.
     */
    private void getTasksByPartnerUuid(String providerUuid) {
        // This is the same reset as in getTasks, for a partner given by uuid.
        subscriberCheckbox.setValue(false);
        subscriberCheckbox.setEnabled(true);
        subscriberTask.setVisible(false);

        dispatchService.execute(new GetTasksByPartnerUuidAction(providerUuid),
                new GetTasksCallback());
    }

    /**
     * Get ingest task maximum runs setting. default value is 0
     * 
     * @return maximum task runes settings.
     */
    private int getTaskMaxmimumRuns() {
        // Set default value.
        String taskMaximumRuns = null;
        if (maximumRunsSetting != null && maximumRunsSetting.getSetting() != null) {
            // Get setting.
            Object settingValue = maximumRunsSetting.getSetting().get(
                    "TaskExecutionTimesLimit");

            if (settingValue != null) {
                taskMaximumRuns = (String) settingValue;
            }
        }

        // The setting is read as a String. A missing, null or blank value gives 0 (no limit). A
        // non-String value fails the cast above, and a non-numeric string makes Integer.parseInt
        // throw NumberFormatException.
        return StringUtils.isNotBlank(taskMaximumRuns) ? Integer.parseInt(taskMaximumRuns) : Integer
                .parseInt(NO_LIMIT_MAX_RUNS);
    }

    /**
     * @return the providerId
     */
    public Long getProviderId() {
        return providerId;
    }

    /**
     * @param providerId
     *            the providerId to set
     */
    public void setProviderId(Long providerId) {
        // providerId must not be null: getTasks takes a primitive long, so unboxing null throws
        // NullPointerException.
        this.providerId = providerId;
        // Each time the provider id set the ingest task also need be refreshed.
        getTasks(providerId);
    }

    /**
     * Clear validation error.
     */
    public void clearValidationError() {
        // This clears the form-level messages set by setErrorMessage; widget marks are cleared by
        // clearErrorState.
        formTable.clearErrorMessage();
    }

    /**
     * Async callback for get the tasks belong to some partner.
     */
    private class GetTasksCallback extends DefaultAsyncCallback<TasksResult> {

        /**
         * handles on success event.
         * 
         * @param result
         *            - the result.
         */
        public void onSuccess(TasksResult result) {

            // The list is rebuilt on each reply, so tasks from a previous partner do not remain.
            subscriberTask.clear();

            // SubscriberTaskChangeHandler relies on this follow-up order when it compares
            // neighbouring items.
            List<UIOrderedTask> sortedTasks = TaskSorter.sortByFollowUpOrder(result.getTasks());

            String subscribedTaskId = getSubscribedTask();
            UIOrderedTask findSubscribedTask = null;

            for (UIOrderedTask task : sortedTasks) {                
                // Disabled tasks are not offered, so a subscription to a disabled task is not
                // reselected and the box stays unchecked.
                if (!task.isEnabled()) continue;
                subscriberTask.addItem(task.getName(), task);
                if (subscribedTaskId != null && subscribedTaskId.equals(task.getUuid())) {
                    findSubscribedTask = task;
                }
            }

            if (findSubscribedTask != null) {
                subscriberCheckbox.setValue(true);
                subscriberTask.setSelectedItem(findSubscribedTask);
                subscriberTask.setVisible(true);
            }
        }
        
        private String getSubscribedTask() {
            String taskId = null;
            if (subscribeSetting != null && subscribeSetting.getSetting() != null) {
                // The uuid is read as a String under "SubscribeTo", as populateModel writes it.
                taskId = (String) subscribeSetting
                        .getSetting().get("SubscribeTo");
            }
            return taskId;
            
        }
    }

    /**
     * Subscriber change handler to limit the user select the order task.
     * 
     * @param <T>
     *            the item value type.
     */
    private final class SubscriberTaskChangeHandler<T> implements ValueChangeHandler<T> {
        
        @Override
        public void onValueChange(ValueChangeEvent<T> event) {  
            UIOrderedTask task = subscriberTask.getSelectedItem();
            int index = subscriberTask.getSelectedIndex();
            
            // Check the input order, must larger then the follow up task.            
            if (task != null && index < subscriberTask.getItemCount() - 1) {
                // The task list is already sorted by follow up order, so we can take just check the next element.
                UIOrderedTask nextTask = subscriberTask.getItem(index + 1);
                // Only the next item is compared, so selecting the last item never raises the
                // alert. Example: choosing a task with order 2 that is followed by one with order
                // 3 shows the alert. The selection itself is left as chosen.
                if (nextTask.getOrder() > task.getOrder()) {            
                    PopupBuilder.alert(constantsMsg.alertExportSubscriber());
                }
            }
        }
    }
}
