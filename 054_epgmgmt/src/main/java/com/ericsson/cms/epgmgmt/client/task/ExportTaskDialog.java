/*
 * Creates and edits export tasks on top of AbstractTaskDialog. createBasicTab builds the basic
 * tab, which bindHandler, populateTask and validation then use, so it must exist before they run.
 * Choosing a different format reloads the plugin properties. Saving runs client validation, copies
 * the form values into the task, refuses running tasks, asks for confirmation when an enabled task
 * is being disabled, and then calls validateAndSubmit.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

import java.util.List;

public class ExportTaskDialog extends AbstractTaskDialog {
    private ExportTaskBasicTab basicTab;
    
    /**
     * constructor
     *
     * @param partner
     * @param parent
     */
    public ExportTaskDialog(UIPartner partner, AbstractTaskListViewPanel parent) {
        // Used for a new task; no task is passed in.
        super(partner, parent);
    }

    /**
     * constructor
     * 
     * @param task
     * @param partner
     * @param parent
     */
    public ExportTaskDialog(UITask task, UIPartner partner, AbstractTaskListViewPanel parent) {
        // Used for an existing task.
        super(task, partner, parent);
    }

    public void loadPluginProperties() {
        // Clears old messages before the properties for the new format are loaded.
        clearMessageArea();
        pluginPropertiesTab.loadProperties();
    }

    @Override
    public UITask populateTask() {
        // The basic tab was built on current, so this returns the same object with the form values
        // written in.
        this.current = basicTab.populateModel();

        final String formatId = basicTab.getFormatId();
        // Plugin properties for the chosen format are written into the same task.
        pluginPropertiesTab.populatePluginProperties(this.current, formatId);

        return current;
    }

    @Override
    protected IPartnerTab createBasicTab() {
        this.basicTab = new ExportTaskBasicTab(this.current);
        return basicTab;
    }

    @Override
    protected void bindHandler() {
        basicTab.getFormatTypeList().addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                String formatName =  EpgFormatUtil.getName(event.getValue());
                // Reloading is skipped when the chosen value maps to the format already loaded.
                if (formatName.equals(pluginPropertiesTab.getCurrentFormatName())) {
                    return;
                }
                loadPluginProperties();
            }
        });

    }

    @Override
    protected ClickHandler getSaveButtonClickHandler() {
        return  new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Stops when validation fails; the errors are already shown in the message area.
                if (!validateInClient()) {
                    return;
                }
                final UITask task = populateTask();
                // The task is populated before this check, so current already holds the form
                // values even when the save is refused.
                if (task.inProceeding()) {
                    PopupBuilder.alert(constants.cannotUpdateARunningTask());
                    return;
                }

                if (enableToDisable(task)) {
                    // Submits only after the user confirms with OK.
                    PopupBuilder.confirmWithOkAction(constants.taskDisabledConfirm(),
                            addTaskSaveAction(task));
                } else {
                    validateAndSubmit(task);
                }
            }
        };
    }

    private CallbackAction addTaskSaveAction(final UITask task) {
        return new CallbackAction() {
            @Override
            public void doAction() {
                validateAndSubmit(task);
            }
        };
    }
    
    private boolean validateInClient() {
        messageArea.reset();
        final List<String> errors = basicTab.validate();
        // Adds an error when the task would be enabled while the partner is not active.
        if (!partner.isActive() && basicTab.isEnabled()) {
            errors.add(messages.enableTaskWhilePartnerIsDisabled());
        }

        if (CollectionUtils.isNotEmpty(errors)) {
            // Shows every collected error at once.
            MessageAreaUtils.displayErrorMessages("", errors, "", messageArea);
            return false;
        }
        return true;
    }

    @Override
    protected void setModelDefaultValue(UITask model) {
        // Marks every task created through this dialog as an export job.
        model.setType(JobType.EXPORT);
    }
}
