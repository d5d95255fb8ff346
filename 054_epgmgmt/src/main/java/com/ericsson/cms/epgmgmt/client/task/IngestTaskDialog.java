/*
 * Provides the create and edit dialog for ingest tasks on top of AbstractTaskDialog. The basic tab
 * builds the task model and supplies the format id, and the plugin properties tab then adds
 * format-specific values to that same model. Changing the format list reloads the plugin
 * properties unless the new format's name matches the one already loaded. Saving checks the basic
 * tab, builds the task, and applies two state rules before passing the task to validateAndSubmit.
 * submit then receives the task with a TaskValidationResult and either creates the task or updates
 * it, updating only after a confirmation when the result asks for one.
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

/**
 * This is creating or updating dialog for tasks.
 */
public class IngestTaskDialog extends AbstractTaskDialog {
	/**
	 * Set by createBasicTab; bindHandler, populateTask and the save handler all dereference it, so
	 * the tab must be created before any of them runs.
	 */
	private IngestTaskBasicTab basicTab;
	
    public IngestTaskDialog(UIPartner partner, AbstractTaskListViewPanel parent) {
        super(partner, parent);
    }

    public IngestTaskDialog(UITask task, UIPartner partner, AbstractTaskListViewPanel parent) {
        super(task, partner, parent);
    }
    
    /**
     * Clears old messages first so errors from the previous format are not left beside the newly
     * loaded properties.
     */
    public void loadPluginProperties() {
    	clearMessageArea();
    	pluginPropertiesTab.loadProperties();
    }
    
    @Override
    public UITask populateTask() {
    	// The order matters: the basic tab replaces current first, and the plugin properties are
    	// then written into that same object for the selected format id.
    	current = basicTab.populateModel();
    	String formatId = basicTab.getFormatId();
    	pluginPropertiesTab.populatePluginProperties(current, formatId);
    	return current;
    }

	@Override
	protected IPartnerTab createBasicTab() {
        basicTab = new IngestTaskBasicTab(current);
		return basicTab;
	}

	@Override
	protected void bindHandler() {
		basicTab.getFormatTypeList().addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				// Compares format names so that reselecting the format already shown does not
				// reload its properties.
				String formatName = EpgFormatUtil.getName(event.getValue());
				if(formatName.equals(pluginPropertiesTab.getCurrentFormatName())) {
					return;
				}
				
				loadPluginProperties();
			}
		});
	}

    @Override
	protected ClickHandler getSaveButtonClickHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	messageArea.reset();
            	// Field-level errors from the basic tab stop the save before the task is
            	// populated.
            	List<String> errors = basicTab.validate();
            	if(CollectionUtils.isNotEmpty(errors)){
            		MessageAreaUtils.displayErrorMessages("", errors, "", messageArea);
            		return;
            	}
                UITask task = populateTask();
                // A task in progress that would go from enabled to disabled gets an alert instead
                // of an inline error, and nothing is saved.
                if(enableToDisable(task) && task.inProceeding()) {
                	PopupBuilder.alert(messages.disableRunningTaskConfirm());
                	return;
                }
                // An enabled task under an inactive partner is added as an error; at this point it
                // is the only error the list can hold.
                if(!partner.isActive() && task.isEnabled()){
                	errors.add(messages.enableTaskWhilePartnerIsDisabled());
                }
                if(!errors.isEmpty()) {
            		MessageAreaUtils.displayErrorMessages("", errors, "", messageArea);
                    return;
                } else {
                    validateAndSubmit(task);
                }
            }
        };
    }

	@Override
	protected void setModelDefaultValue(UITask model) {
		// Every model this dialog defaults gets the INGEST job type.
		model.setType(JobType.INGEST);
	}
	
	@Override
	protected void submit(final UITask task, TaskValidationResult validationResult) {
		// New tasks are created without any confirmation; on success the dialog closes and the
		// parent list refreshes.
		if(task.isNew()){
		    rpc.execute(new CreateTaskAction(task), new UIHandler<LongResult>() {
	            @Override
	            public boolean handleFailure(Throwable caught) {
					// On failure the exception is shown in the dialog's message area and the
					// dialog stays open.
					MessageAreaUtils.handleException(caught, messageArea);
	                return false;
	            }
	
	            @Override
	            public void onSuccess(LongResult result) {
		            dialog.hide();
	                parent.refresh();
	            }
		    });
		}else{
			  // Updates are refused for a task in progress, whatever the validation result says.
			  if (task.inProceeding()) {
					PopupBuilder.alert(constants.cannotUpdateARunningTask());
					return;
			  }
			  // When validation reports an enabled-to-disabled change, the user must confirm; any
			  // dependent child tasks are named in the confirmation text.
			  boolean needConfirm = validationResult.isEnableToDisable();
			  if (needConfirm) {
					String info = constants.taskDisabledConfirm();
					if (CollectionUtils.isNotEmpty(validationResult.getChildrenTasks()))
						info += "\n " + messages.subscriberTasksMessage(constants.targetTask(), tasks2String(validationResult.getChildrenTasks()));
					PopupBuilder.confirmWithOkAction(info, addSaveTaskOkAction(task));
			  }else{
					updateTask(task);
			  }
        }
	}
	
	/**
	 * Wraps updateTask so that the confirm popup's OK button runs it with this same task instance.
	 */
	private CallbackAction addSaveTaskOkAction(final UITask task){
		return new CallbackAction(){
			@Override
			public void doAction() {
				updateTask(task);
			}};
	}

	private void updateTask(UITask task) {
		// The dialog closes and the list refreshes only on success; on failure the dialog stays
		// open with the error shown.
		rpc.execute(new UpdateTaskAction(task), new AsyncCallback<VoidResult>() {
			@Override
			public void onFailure(Throwable caught) {
				MessageAreaUtils.handleException(caught, messageArea);
			}
			@Override
			public void onSuccess(VoidResult result) {
				messageArea.setInfoMessage("Task updated.");
				dialog.hide();
				parent.refresh();
			}
		});
	}

}
