/*
 * Shows one check box for a task's ME data filter and keeps it in step with the task's
 * "MEDataFilterConfig" setting. The constructor builds the widget, loads the saved "SinceLastME"
 * flag into the box and then binds the change handler. populateModel writes the box's value back
 * into the same setting object. Ticking the box on a task that is not new asks the server whether
 * the option is allowed; a true answer shows a message and clears the box.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.LabelWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.MeTaskDataFilterAction;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MEDataFiltersSettingForm extends Composite {
    private final JobType type;
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    protected final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    private final CheckBoxWidget sinceListME = new CheckBoxWidget();
    private Long providerId;
    private UITask model;
    private UITaskSetting taskSetting;
    private MultiColumnForm formTable;

    public MEDataFiltersSettingForm(JobType type, UITask model) {
        this.type = type;
        this.model = model;
        // initForm runs first because it calls initWidget and places the check box in the form.
        initForm();
        loadModel(model);
        bindEventHandler();
    }
    
    public void loadModel(UITask model) {
        this.model = model;
        // When the setting is absent, a fresh one is made here; it joins the task's settings only
        // when populateModel runs.
        taskSetting = model.getTaskSettings().get("MEDataFilterConfig");
        if (taskSetting == null) {
        	taskSetting = new UITaskSetting();
        	taskSetting.setKey("MEDataFilterConfig");
        }
        Boolean sinceLast = (Boolean) taskSetting.getSetting().get("SinceLastME");
        // A missing flag or Boolean.FALSE leaves the box unticked.
        sinceListME.setValue(sinceLast != null && sinceLast.booleanValue());
    }

    private void initForm() {
        formTable = new MultiColumnForm(4);
        initWidget(formTable);
        sinceListME.setText(constants.publisherFilterByLastProviderName());
        sinceListME.setHelpInfo(constants.publisherFilterByLastReceivedNameInfo());
        formTable.addField(new LabelWidget(), sinceListME, false, 3);
    }

    private void bindEventHandler() {
	 sinceListME.addValueChangeHandler(new ValueChangeHandler<Boolean>(){
	     public void onValueChange(ValueChangeEvent<Boolean> event) {
		 // Only a tick on a task that is not new triggers the server check; unticking never calls
		 // the server.
		 if(!model.isNew() && event.getValue()) {
		     MEDataFiltersSettingForm.this.rpc.executeImmediate(new MeTaskDataFilterAction(model.getId()), new UIHandler<BooleanResult>(){
			 @Override
			 public void onSuccess(BooleanResult result) {
			     // A true result means the tick is not accepted, so the user is told and the box
			     // is cleared again.
			     if(result.isTrue()) {
				 PopupBuilder.inform(constants.sinceLastDistributionCanNotBeChecked());
				 sinceListME.setValue(false);
			     }
			 }
		     });
		 }
	     }
	 });
    }
    

    public List<String> validate() {
	List<String> validationMessages = new ArrayList<String>();
	return validationMessages;
    }

    public void populateModel() {
	Map<String, Object> setting = taskSetting.getSetting();
    setting.put("SinceLastME", sinceListME.getValue());
	// Putting the setting back is what adds a setting created in loadModel to the task.
	model.getTaskSettings().put("MEDataFilterConfig", taskSetting);
    }


    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public void clearValidationError() {
	formTable.clearErrorMessage();
    }
}
