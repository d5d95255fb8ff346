/*
 * Builds and edits the ordered list of follow-up tasks for one task. The list is stored in the
 * task's settings under a key chosen by whether the form serves ingestion or export. Construction
 * draws a header row, then fetches the partner's tasks asynchronously. Rows for saved follow-ups
 * are added first, and the remaining tasks are filtered into a pool that the add button offers
 * through a popup. Each later row holds up and down arrows, a task panel and a delete button, and
 * moving or deleting rows keeps the pool and arrow visibility in step. populateModel writes the
 * UUIDs back in row order.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.ToggleImage;
import com.ericsson.cms.epgmgmt.client.widget.basic.ButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.ericsson.cms.epgmgmt.shared.GetTasksAction;
import com.ericsson.cms.epgmgmt.shared.TasksResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FollowingTaskSettingForm extends Composite
{
    final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    /**
     * Row 0 is the header; each row from 1 on holds one selected follow-up task, and row order is
     * the saved order.
     */
    final FlexTable taskConfigureTable = new FlexTable();

    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    private UITask task;

    /**
     * UUIDs saved in this task's own setting when the form was built; rows are rebuilt from them
     * once the task list arrives.
     */
    private List<String> selectedTaskListFromDb;

    private final TaskAddHandler taskAddHandler = new TaskAddHandler();

    private final DeleteRowHandler deleRowHandler = new DeleteRowHandler();

    private final TaskListPopup taskPopup;

    /**
     * Tasks the add popup may offer. It is null until the task list loads, emptied when this task
     * itself follows another task, and grown again by row deletion.
     */
    List<UITask> availabelTasks;

    /**
     * Loaded tasks minus this task and minus those restored as rows; used to test whether a
     * deleted row's task is already followed elsewhere.
     */
    private List<UITask> candidateTasks;

    /**
     * Set when some loaded task already lists this task as its follower; the pool then stays
     * empty, even after deletions.
     */
    private boolean followingOtherTask;

    private boolean isIngestion;

    /**
     * The same key names the UITaskSetting entry and the list inside that setting's map.
     */
    private String taskSettingKey;

    private ButtonWidget addTaskButtonWidget;

    public FollowingTaskSettingForm(JobType type, UITask taskModel)
    {
        this.isIngestion = JobType.INGEST == type;

        this.taskSettingKey = isIngestion ? "FollowingIngestion" : "FollowingExport";

        initWidget(taskConfigureTable);

        this.taskPopup = new TaskListPopup(this);
        // task must be set before the saved list is read, and the saved list before initForm,
        // because the async load relies on both.
        this.task = taskModel;
        this.selectedTaskListFromDb = getSelectedTaskListFromDb();
        initForm();
    }

    private List<String> getSelectedTaskListFromDb()
    {
        UITaskSetting ts = task.getTaskSettings().get(taskSettingKey);

        // The setting map's value is cast unchecked to a list of strings; a missing setting or map
        // yields an immutable empty list.
        if (ts != null && ts.getSetting() != null) { return (List<String>) ts.getSetting().get(taskSettingKey); }

        return Collections.emptyList();
    }

    private void initForm()
    {
        buildFirstRow();
        loadFollowupTasks();
    }

    /**
     * Clears the whole table, so any task rows go too. The add button starts disabled with the
     * no-tasks tooltip until the task list is processed; enableAddTask can only run once the
     * button exists.
     */
    void buildFirstRow()
    {
        taskConfigureTable.removeAllRows();
        HorizontalPanel panel = new HorizontalPanel();
        panel.setHeight("100%");
        addTaskButtonWidget = ButtonFactory.createModifySmallImageButton(constants.editFollowingTask(), taskAddHandler);
        enableAddTask(false);
        panel.add(addTaskButtonWidget);
        Widget buildToggleImage = new TipWidget(constants.followingTasksTips());
        panel.add(buildToggleImage);
        panel.setCellVerticalAlignment(buildToggleImage, HasVerticalAlignment.ALIGN_MIDDLE);

        taskConfigureTable.setText(0, 0, isIngestion ? constants.followingIngestionTaskSetting() : constants.followingExportTaskSetting());
        taskConfigureTable.getCellFormatter().setStyleName(0, 0, "epg-task-form-first-label");
        taskConfigureTable.setText(0, 1, "");
        taskConfigureTable.setWidget(0, 2, panel);
        taskConfigureTable.getCellFormatter().addStyleName(0, 0, "cellAlignRight");
    }

    private void enableAddTask(boolean enabled)
    {
        addTaskButtonWidget.setEnabled(enabled);
        // The tooltip switches with the state, so a disabled button shows why.
        addTaskButtonWidget.setTitle(enabled ? constants.editFollowingTask() : constants.noAvailableTaskLabel());
    }

    /**
     * Only onSuccess is overridden here; until it runs, the pool stays null and the add button
     * disabled.
     */
    private void loadFollowupTasks()
    {
        dispatchService.execute(new GetTasksAction(task.getPartnerId()), new UIHandler<TasksResult>() {

            @Override
            public void onSuccess(TasksResult result)
            {
                buildFollowupTaskList(result.getTasks());
            }
        });
    }

    /**
     * Saved follow-ups become rows and leave result before the pool is built, so they are never
     * offered twice. The scan stops at the first task whose follow-up list names this task, which
     * marks this task as a follower and clears the pool. Example: loaded tasks A, B, C, with B
     * saved here and C listing this task: B becomes a row, A may enter the pool, then C clears it.
     */
    private void buildFollowupTaskList(List<UITask> result)
    {
        availabelTasks = new LinkedList<UITask>();
        if (CollectionUtils.isNotEmpty(selectedTaskListFromDb))
        {
            setSelectedItem(result);
        }

        List<UITask> copyResult = new ArrayList<UITask>(result);
        // This task's own saved follow-up list must not keep a deleted row out of the pool.
        candidateTasks = new ArrayList<UITask>();
        for (UITask t : copyResult)
        {
            if (t.getId() != task.getId())
            {
                candidateTasks.add(t);
            }
        }
        for (UITask t : result)
        {
            UITaskSetting taskSetting = t.getTaskSettings().get(taskSettingKey);
            if (taskSetting != null && CollectionUtils.isNotEmpty(taskSetting.getSetting()))
            {
                List<String> followingTaskIdList = (List<String>) taskSetting.getSetting().get(taskSettingKey);
                if (followingTaskIdList != null && followingTaskIdList.contains(task.getUuid()))
                {
                    followingOtherTask = true;
                    availabelTasks.clear();
                    break;
                }
            }
            // Checked against copyResult, the loaded tasks left after restored rows were removed.
            if (isThisTaskCanBeSelected(t, copyResult))
            {
                availabelTasks.add(t);
            }
        }

        enableAddTask(CollectionUtils.isNotEmpty(availabelTasks));
    }

    /**
     * Only saved IDs that match a loaded task with an on-demand trigger become rows, in saved
     * order; each match is removed from the list passed in.
     */
    private void setSelectedItem(List<UITask> result)
    {
        for (String selectedTaskId : selectedTaskListFromDb)
        {
            UITask t = UITask.filterById(result, selectedTaskId);
            if (t != null && t.getUiTaskTrigger().isOnDemandType())
            {
                addSelectedTaskRow(t);
                result.remove(t);
            }
        }
    }

    /**
     * Returns false when validatedTask excludes the task, when it already has follow-ups of its
     * own under this key, when it is an export task with a non-empty SubscribeTo setting, or when
     * any task in taskList already lists it; otherwise true.
     */
    private boolean isThisTaskCanBeSelected(UITask t, List<UITask> taskList)
    {
        if (validatedTask(t))
        {
            return false;
        }

        if (t.getTaskSettings() != null)
        {
            UITaskSetting taskSetting = t.getTaskSettings().get(taskSettingKey);
            if (taskSetting != null && taskSetting.getSetting() != null)
            {
                List<String> followingTaskIdList = (List<String>) taskSetting.getSetting().get(taskSettingKey);
                if (!CollectionUtils.isEmpty(followingTaskIdList))
                {
                    return false;
                }
            }
        }

        if (t.getType() == JobType.EXPORT)
        {
            UITaskSetting taskSetting = t.getTaskSettings().get("SubscribeTo");
            if (taskSetting != null && taskSetting.getSetting() != null)
            {
                String subScribeTo = (String) taskSetting.getSetting().get("SubscribeTo");
                if (StringUtils.isNotEmpty(subScribeTo))
                {
                    return false;
                }
            }
        }

        for (UITask otherTask : taskList)
        {
            UITaskSetting taskSetting = otherTask.getTaskSettings().get(taskSettingKey);
            if (taskSetting != null && taskSetting.getSetting() != null)
            {
                List<String> followingTaskIdList = (List<String>) taskSetting.getSetting().get(taskSettingKey);
                if (!CollectionUtils.isEmpty(followingTaskIdList))
                {
                    if (followingTaskIdList.contains(t.getUuid()))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns true when the task must be excluded: it is this task, it is disabled, it is an
     * ingestion fed by API request, or it has a scheduled trigger.
     */
    private boolean validatedTask(UITask t)
    {
        boolean disabled = t.getId() == task.getId() || t.isDisabled();
        boolean isAPIIngestion = t.isIngestion() && UIEndPointEnum.isApiRequest(t.getEndpoint().getEndpointType());
        boolean isScheduleType = t.getTriggerType().isScheduleType();

        return disabled || isAPIIngestion || isScheduleType;
    }

    /**
     * The row is appended at getRowCount(), so rows keep the order they were added; arrow
     * visibility is then recomputed for all rows.
     */
    void addSelectedTaskRow(UITask task)
    {
        int lastRowIndex = taskConfigureTable.getRowCount();
        taskConfigureTable.setWidget(lastRowIndex, 0, buildToggleImage("cms_epgmgmt_ui/images/circleArrowUp_black_16px.svg", new MoveHandler(), null, constants.increasePriority()));
        taskConfigureTable.setWidget(lastRowIndex, 1, buildToggleImage("cms_epgmgmt_ui/images/circleArrowDown_black_16px.svg", new MoveHandler(), null, constants.decreasePriority()));
        taskConfigureTable.setWidget(lastRowIndex, 2, createTaskPanel(task));
        taskConfigureTable.setWidget(lastRowIndex, 3, ButtonFactory.createDeleteRowSmallImageButton(constants.removeFollowingTask(), deleRowHandler));
        taskConfigureTable.getCellFormatter().setStyleName(lastRowIndex, 0, "cellAlignRight");
        resetArrows();
    }

    /**
     * Example: with rows 0 to 3, row 1 hides its up arrow, row 3 hides its down arrow and row 2
     * shows both; a single task row shows neither. Row 0 holds no arrows and is skipped.
     */
    private void resetArrows()
    {
        int rowCount = taskConfigureTable.getRowCount();
        for (int i = 1; i < rowCount; i++)
        {
            taskConfigureTable.getWidget(i, 0).setVisible(i != 1);
            taskConfigureTable.getWidget(i, 1).setVisible(i != rowCount - 1);
        }
    }

    private TaskPanel createTaskPanel(UITask task)
    {
        TaskPanel panel = new TaskPanel(task);
        panel.setWidth("191px");
        return panel;
    }

    private Image buildToggleImage(String url, ClickHandler handler, String width, String tip)
    {
        Image image = new ToggleImage<String>(url, tip);

        if (width != null)
        {
            image.setWidth(width);
        }

        if (handler != null)
        {
            image.addClickHandler(handler);

        }

        return image;
    }

    public List<String> validateField()
    {
        return new ArrayList<String>();
    }

    /**
     * Always puts a new UITaskSetting holding only the current list, carrying over the id of any
     * existing entry under the key. Example: rows B then A on an ingestion form give the map
     * {FollowingIngestion: [B's UUID, A's UUID]}.
     */
    public void populateModel()
    {
        Map<String, Object> setting = new HashMap<String, Object>();

        setting.put(taskSettingKey, populateTaskSetting());

        UITaskSetting taskSetting = new UITaskSetting();
        taskSetting.setKey(taskSettingKey);
        taskSetting.setSetting(setting);

        if (task.getTaskSettings().get(taskSettingKey) != null)
        {
            taskSetting.setId(task.getTaskSettings().get(taskSettingKey).getId());
        }

        task.getTaskSettings().put(taskSettingKey, taskSetting);
    }

    /**
     * UUIDs follow table row order, top row first; an empty table gives an empty list.
     */
    public List<String> populateTaskSetting()
    {
        List<String> selectedIngestTaskList = new ArrayList<String>();
        List<UITask> selected = getSelectedTasks();
        for (UITask t : selected)
        {
            selectedIngestTaskList.add(String.valueOf(t.getUuid()));
        }

        return selectedIngestTaskList;
    }

    private List<UITask> getSelectedTasks()
    {
        List<UITask> selected = new LinkedList<UITask>();
        // Starts at row 1 to skip the header, whose column 2 holds the add-button panel rather
        // than a TaskPanel.
        for (int i = 1; i < taskConfigureTable.getRowCount(); i++)
        {
            TaskPanel taskPanel = (TaskPanel) taskConfigureTable.getWidget(i, 2);
            if (taskPanel != null && taskPanel.getTask() != null)
            {
                selected.add(taskPanel.getTask());
            }
        }
        return selected;
    }

    final class AttachableCheckBox<T> extends CheckBox
    {
        private T attachement;

        public T getAttachement()
        {
            return attachement;
        }

        public void setAttachement(T attachement)
        {
            this.attachement = attachement;
        }
    }

    private final class TaskAddHandler implements ClickHandler
    {

        @Override
        public void onClick(ClickEvent event)
        {
            // The popup gets the add button as its source widget, the current pool and the tasks
            // already in rows.
            taskPopup.show((Widget) event.getSource(), availabelTasks, getSelectedTasks());
        }
    }

    private final class DeleteRowHandler implements ClickHandler
    {

        @Override
        public void onClick(ClickEvent event)
        {
            // The row comes from the clicked cell, so one shared handler serves every row's delete
            // button.
            int rowIndex = taskConfigureTable.getCellForEvent(event).getRowIndex();

            // The panel must be read before removeRow discards it.
            TaskPanel taskPanel = (TaskPanel) taskConfigureTable.getWidget(rowIndex, 2);
            // A removed task that may still be offered goes back to the end of the available pool,
            // which re-enables the add button.
            if (!followingOtherTask && isThisTaskCanBeSelected(taskPanel.getTask(), candidateTasks))
            {
                availabelTasks.add(taskPanel.getTask());
            }
            taskConfigureTable.removeRow(rowIndex);

            // Arrows are recomputed because the removed row may have been first or last; the add
            // button is enabled only while the pool has a task.
            resetArrows();
            enableAddTask(!availabelTasks.isEmpty());
        }
    }

    private final class MoveHandler implements ClickHandler
    {

        @Override
        public void onClick(ClickEvent event)
        {
            HTMLTable.Cell cellForEvent = taskConfigureTable.getCellForEvent(event);
            int rowIndex = cellForEvent.getRowIndex();
            int colIndex = cellForEvent.getCellIndex();

            // Ignores an up click in row 0 or a down click in the last row, where there is no row
            // to swap with.
            if (rowIndex == 0 && colIndex == 0 || rowIndex == taskConfigureTable.getRowCount() - 1 && colIndex == 1)
            {
                return;
            }

            // column 0 moves the task up, column 1 moves it down
            Widget box = taskConfigureTable.getWidget(rowIndex, 2);
            // Only the column-2 panels swap, while arrows and delete buttons stay put, so the
            // visibility set by resetArrows still fits. Example: a down click in row 2 of rows 0
            // to 3 swaps the tasks of rows 2 and 3.
            int exchangeRow = colIndex == 0 ? rowIndex - 1 : rowIndex + 1;
            taskConfigureTable.setWidget(rowIndex, 2, taskConfigureTable.getWidget(exchangeRow, 2));
            taskConfigureTable.setWidget(exchangeRow, 2, box);
        }
    }

    /**
     * Shows a task with a 16px icon, blank for enabled tasks and a prohibit sign otherwise, plus a
     * greyed label and tooltip when not enabled. It keeps the task so selected rows can be read
     * back.
     */
    private final class TaskPanel extends HorizontalPanel
    {
        private final UITask task;

        public TaskPanel(UITask task)
        {
            super();
            String url = "cms_epgmgmt_ui/images/layer-indicator-blank.png";
            if (!task.isEnabled())
            {
                url = "cms_epgmgmt_ui/images/prohibit.png";
            }
            Image image = new Image(url);
            image.setWidth("16px");
            image.setHeight("16px");
            add(image);
            LabelWidget label = new LabelWidget(task.getName());
            if (!task.isEnabled())
            {
                label.addStyleName("epg-disabled");
                setTitle(messages.disabledTaskTitile());
            }
            add(label);
            addStyleName("taskPanel");
            setCellWidth(label, "100%");
            this.task = task;
        }

        public UITask getTask()
        {
            return task;
        }
    }
}
