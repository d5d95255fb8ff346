/*
 * A dialog creates or edits a metadata-enhancement task for a partner, using a basic tab and a
 * plugin-properties tab. Choosing a different format in the basic tab reloads the plugin
 * properties for that format. The save button validates the basic fields, then builds the task
 * from both tabs. It refuses to disable a running task or to enable a task for an inactive
 * partner, and otherwise hands the task to the inherited validateAndSubmit. submit then sends a
 * create action for a new task or an update action for an existing one. An update that turns an
 * enabled task into a disabled one needs the user to confirm first. When a save succeeds, the
 * dialog closes and the parent list refreshes.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.CreateTaskAction;
import com.ericsson.cms.epgmgmt.shared.LongResult;
import com.ericsson.cms.epgmgmt.shared.TaskValidationResult;
import com.ericsson.cms.epgmgmt.shared.UpdateTaskAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public class METaskDialog extends AbstractTaskDialog
{

    /**
     * Assigned only in createBasicTab; bindHandler, populateTask and the save handler all read it
     * and assume that call has already happened.
     */
    private MEBasicTab basicTab;

    public METaskDialog(UIPartner partner, AbstractTaskListViewPanel parent)
    {
        super(partner, parent);
        // If the task has no name, the title is just the constant, so the text "null" is never
        // added to it.
        title.setText(constants.metadataEnhancementDetailsTitle()
                + (current.getName() == null ? "" : current.getName()));
    }

    public METaskDialog(UITask task, UIPartner partner,
            AbstractTaskListViewPanel parent)
    {
        super(task, partner, parent);
        title.setText(constants.metadataEnhancementDetailsTitle()
                + (current.getName() == null ? "" : current.getName()));
    }

    public void loadPluginProperties(String meFormatName)
    {
        // Clears the message area first, so messages about the previous format do not stay on
        // screen once the new properties load.
        clearMessageArea();
        pluginPropertiesTab.loadMEProperties(meFormatName);
    }

    @Override
    public UITask populateTask()
    {
        // Replaces current with a model built from the basic tab's fields; the properties steps
        // below then write into that same object.
        current = basicTab.populateModel();
        if (current.isNew())
        {
            // A new task is always saved with an empty endpoint list.
            current.getEndpoints().clear();
        }
        // populate parameters
        String formatId = basicTab.getFormatId();
        pluginPropertiesTab.populatePluginProperties(current, formatId);
        
        // Checks the property values only after populatePluginProperties has written them into the
        // task, so these two calls must stay in this order.
        basicTab.validatePropertyValue(current.getPluginPropertyValues());
        
        return current;
    }

    @Override
    protected IPartnerTab createBasicTab()
    {
        basicTab = new MEBasicTab(current);
        return basicTab;
    }

    @Override
    protected void bindHandler()
    {
        basicTab.getMEFormatTypeList().addValueChangeHandler(
                new ValueChangeHandler<String>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<String> event)
                    {
                        String formatName = EpgFormatUtil.getName(event.getValue());
                        // Picking the format that is already loaded does nothing, so the
                        // plugin-property values the user has entered are not reloaded.
                        if (formatName
                                .equals(pluginPropertiesTab.getCurrentFormatName()))
                        {
                            return;
                        }
                        loadPluginProperties(formatName);
                        // The basic tab is told about the new format only after the plugin
                        // properties for it have started loading.
                        basicTab.epgFormatValueChanged(formatName);
                    }
                });
    }

    @Override
    protected ClickHandler getSaveButtonClickHandler()
    {
        // validate and build task and submit to server
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event)
            {
                // before validate, reset the tab validate result
                messageArea.reset();
                // first validate basic props
                List<String> errors = basicTab.validate();
                // Stops before populateTask, so no model is built from basic fields that failed
                // validation.
                if (CollectionUtils.isNotEmpty(errors))
                {
                    MessageAreaUtils.displayErrorMessages("", errors, "", messageArea);
                    return;
                }

                // validate whether the disable is valid
                UITask newTask = populateTask();
                // enableToDisable is inherited; disabling a task that is still running is blocked
                // with an alert, and nothing is sent.
                if (enableToDisable(newTask) && newTask.inProceeding())
                {
                    PopupBuilder.alert(messages.disableRunningTaskConfirm());
                    return;
                }

                if (!partner.isActive() && newTask.isEnabled())
                {
                    // errors is known to be empty here, so this message is the only one shown.
                    errors.add(messages.enableTaskWhilePartnerIsDisabled());
                }
                if (!errors.isEmpty())
                {
                    MessageAreaUtils.displayErrorMessages("", errors, "",
                            messageArea);
                    return;
                }

                // validate
                validateAndSubmit(newTask);
            }
        };
    }

    @Override
    protected void setModelDefaultValue(UITask model)
    {
        // set default type
        model.setType(JobType.INGEST);
    }

    @Override
    protected void submit(final UITask task,
            TaskValidationResult validationResult)
    {
        if (task.isNew())
        {
            // On success the dialog closes and the list refreshes; on failure the exception shows
            // in the message area and the dialog stays open.
            rpc.execute(new CreateTaskAction(task),
                    new UIHandler<LongResult>() {

                        @Override
                        public boolean handleFailure(Throwable caught)
                        {
                            MessageAreaUtils.handleException(caught,
                                    messageArea);
                            return false;
                        }

                        @Override
                        public void onSuccess(LongResult result)
                        {
                            dialog.hide();
                            parent.refresh();
                        }
                    });
        }
        else
        {
            // check for if in proceeding
            if (task.inProceeding())
            {
                // A running task is never updated: the user sees an alert and no request goes out.
                PopupBuilder.alert(constants.cannotUpdateARunningTask());
                return;
            }
            // When the validation result reports an enabled-to-disabled change, the update waits
            // for confirmation, and any child tasks are named in the prompt.
            boolean needConfirm = validationResult.isEnableToDisable();
            if (needConfirm)
            {
                String info = constants.taskDisabledConfirm();
                if (CollectionUtils
                        .isNotEmpty(validationResult.getChildrenTasks()))
                {
                    info = info
                            + "\n "
                            + messages.subscriberTasksMessage(
                                    constants.targetTask(),
                                    tasks2String(validationResult
                                            .getChildrenTasks()));
                }
                // updateTask runs only if the user presses OK; cancelling sends nothing.
                PopupBuilder.confirmWithOkAction(info,
                        addSaveTaskOkAction(task));

            }
            else
            {
                updateTask(task);
            }
        }
    }

    private CallbackAction addSaveTaskOkAction(final UITask task)
    {
        // Wraps updateTask as a callback, so the confirm popup can run it later with the same
        // task.
        return new CallbackAction() {
            @Override
            public void doAction()
            {
                updateTask(task);
            }
        };
    }

    /**
     * Update Task to Server
     * 
     * @param task
     */
    private void updateTask(final UITask task)
    {
        // Unlike the create path, a failure here goes to onFailure, which shows the exception and
        // leaves the dialog open for another try.
        rpc.execute(new UpdateTaskAction(task), new AsyncCallback<VoidResult>() {

            @Override
            public void onFailure(Throwable caught)
            {
                MessageAreaUtils.handleException(caught, messageArea);
            }

            @Override
            public void onSuccess(VoidResult result)
            {
                // The info message is set just before the dialog hides.
                messageArea.setInfoMessage("Task updated.");
                dialog.hide();
                parent.refresh();
            }
        });
    }
}
