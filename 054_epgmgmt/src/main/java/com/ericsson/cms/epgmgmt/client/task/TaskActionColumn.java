/*
 * Renders a task row's action cell as a bar of Delete, Clone, Cancel and Start image buttons.
 * getView builds a new bar for each task. Each config method attaches a click handler that hands
 * the task to the data provider, or to the shared cancel handler for Cancel. The same methods set
 * each button's visibility from permissions and the task's job status. When the provider's partner
 * is inactive, the cell is an empty label instead.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ImageButtonBarView;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

final class TaskActionColumn extends ColumnBase<String, UIOrderedTask> {

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    /**
     * One instance serves the cancel buttons of every row this column renders.
     */
    private final CancelTaskHandler cancelTaskHandler = new CancelTaskHandler();

    /**
     * Supplies the partner state and carries out delete, clone and start.
     */
    private final AbstractTaskDataProvider dataProvider;

    TaskActionColumn(final AbstractTaskDataProvider dataProvider, final String name, final String displayName) {
        super(name, displayName);
        this.dataProvider = dataProvider;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase#getView(java.lang.Object)
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public View<String> getView(final UIOrderedTask task) {
        // An inactive partner gets no actions at all, whatever the permissions.
        if (!dataProvider.getPartner().isActive()) {
            return (View) new LabelStringView("");
        }

        // The task's own flag enables or disables the whole bar; the indexes below must follow the
        // label order in createButttonBar.
        ImageButtonBarView buttonBar = createButttonBar(task.isEnabled());
        configRemoveButton(task, buttonBar.getButton(0));
        configCloneButton(task, buttonBar.getButton(1));
        configCancelButton(task, buttonBar.getButton(2));
        configStartButton(task, buttonBar.getButton(3));
        return buttonBar;
    }

    /**
     * @param task
     * @param cloneButton
     */
    private void configCloneButton(final UIOrderedTask task, final ButtonWidget cloneButton) {
        cloneButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                dataProvider.cloneTask(task);
            }
        });
        // Shown only with the task-creation permission.
        cloneButton.setVisible(AuthManager.isAuthorized("EPGManager_CreatTask"));
    }

    /**
     * @param task
     * @param startButton
     */
    private void configStartButton(final UIOrderedTask task, final ButtonWidget startButton) {
        startButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                dataProvider.startTask(task);
            }
        });
        // Needs both the execute permission and a task state that allowToStartTask accepts.
        boolean suitableJobStatus = allowToStartTask(task);
        boolean executable = AuthManager.isAuthorized("EPGManager_ExecuteTask");
        startButton.setVisible(executable && suitableJobStatus);
    }

    private void configCancelButton(final UIOrderedTask task, final ButtonWidget cancelButton) {
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                TaskActionColumn.this.cancelTaskHandler.cancelTask(task.getJobStatus(), cancelButton);
            }
        });
        if (!task.getJobStatus().isCancellable()) {
            // The button can be disabled yet still visible, e.g. for a RUNNING job that is not
            // cancellable.
            WidgetUtils.disableTaskCancelButton(cancelButton, task.getJobStatus().getStep());
        }
        boolean executable = AuthManager.isAuthorized("EPGManager_ExecuteTask");
        // Only running or queuing jobs show the button.
        boolean suitableJobStatus = (task.getJobStatus().getJobStatus() == JobStatus.RUNNING)
                || (task.getJobStatus().getJobStatus() == JobStatus.QUEUING);
        cancelButton.setVisible(executable && suitableJobStatus);
    }

    /**
     * Add click handler to remove button.When remove button clicked, will pop up the confirm dialog.
     *
     * @param task the UIOrderedTask object.
     * @param removeButton the delete button.
     */
    private void configRemoveButton(final UIOrderedTask task, final ButtonWidget removeButton) {
        removeButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Goes through the provider's confirmation step rather than deleting at once.
                dataProvider.confirmDeleteTask(task);
            }
        });
        removeButton.setVisible(AuthManager.isAuthorized("EPGManager_DeleteTask"));
    }

    /**
     * Create the Delete, Clone, Cancel and Start button bar for the task.
     *
     * @return ImageButtonBarView
     */
    private ImageButtonBarView createButttonBar(final boolean enabled) {
        // Array order fixes the indexes used in getView: 0 Delete, 1 Clone, 2 Cancel, 3 Start;
        // labels and imageUrls must stay aligned.
        final String[] labels = { constants.buttonLabelDelete(), constants.cloneButtonLabel(), constants.buttonLabelCancel(),
                constants.buttonLabelStart() };
        final String[] imageUrls = { "deleterow_button_icon", "action_clone_button_icon", "action_stop_button_icon", "action_run_button_icon" };
        return new ImageButtonBarView(labels, imageUrls, enabled, HasHorizontalAlignment.ALIGN_DEFAULT);
    }

    private boolean allowToStartTask(final UIOrderedTask task) {
        // A disabled task never shows Start, whatever its trigger or status.
        if (task.isDisabled()) {
            return Boolean.FALSE;
        }

        // the start button is only shown for on-demand tasks that are not in progress, not API requests and not INVALID.
        return task.isOnDemandTrigger() && !task.inProceeding() && !UIEndPointEnum.isApiRequest(task.getDeafaultEndpointType())
                && !(JobStatus.INVALID.equals(task.getJobStatus().getJobStatus()));
    }
}
