/*
 * Builds the general-settings section of a task editor as a two-column form. The section holds an
 * id field, a task name box, an enabled checkbox, a provider selector for non-ingest jobs, and an
 * EPG format dropdown. Widgets are filled from a UITask at construction and again by loadModel,
 * and edit handlers write the name, enabled flag and format name back into that model as the user
 * works. populateModel copies everything once more and records the chosen format id as a
 * LAST_FORMAT task setting. Format changes reach listeners as format names, and validate gathers
 * error messages while marking the offending fields.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.partner.IdWidget;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.ValueChangedEventHolder;
import com.ericsson.cms.epgmgmt.client.widget.basic.ValueChangedListener;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskBasicSettingForm extends Composite {

	protected static final Long NONE_SELECTED_VALUE = Long.valueOf(-1);
	private UITask model;
	private final JobType type;	

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

	private final IdWidget idWidget = new IdWidget();
	private final TextBoxWidget taskName = new TextBoxWidget();	
	private final CheckBoxWidget isTaskEnabled = new CheckBoxWidget(constants.enable());
	private ProviderSelectionWidget providerSelectionWidget;	

	private MultiColumnForm formTable;
	
	/**
	 * Set only by populateModel, so getFormatId returns null until populateModel has run at least
	 * once.
	 */
	private String formatId;
	private static final String STANDARD_WIDTH = "180px";

	private TaskEpgformatForm epgformatForm;
	/**
	 * True for every job type except INGEST; providerSelectionWidget is created only when this is
	 * true and stays null otherwise.
	 */
	private boolean isNotIngestion;
	
	/**
	 * Listeners here receive the format name rather than the plugin id each time the format
	 * dropdown changes.
	 */
	private ValueChangedEventHolder<String> epgformatChangedListener = new ValueChangedEventHolder<String>();

	/**
	 * isNotIngestion, type and model must be assigned before initForm, which reads all three to
	 * fill the widgets and to decide whether to build the provider selector.
	 */
	private TaskBasicSettingForm(final JobType type, final UITask model) {
		this.isNotIngestion = !JobType.INGEST.equals(type);
		this.type = type;
		this.model = model;
		
		initForm();
		bindEventHandler();
	}

	public static TaskBasicSettingForm buildIngestForm(final UITask model) {
		return new TaskBasicSettingForm(JobType.INGEST, model);
	}

	/**
	 * The panel goes straight to the provider selection widget, which exists here because EXPORT
	 * makes isNotIngestion true.
	 */
	public static TaskBasicSettingForm buildExportFormWithSingleEndpoint(final UITask model, final ExportSettingPanel exportSettingPanel) {
		final TaskBasicSettingForm taskBasicSettingForm = new TaskBasicSettingForm(JobType.EXPORT, model);
		taskBasicSettingForm.setExportSettingPanel(exportSettingPanel);
		return taskBasicSettingForm;
	}

	/**
	 * Unlike buildExportFormWithSingleEndpoint, no export setting panel is attached.
	 */
	public static TaskBasicSettingForm buildExportForm(final UITask model) {
		return new TaskBasicSettingForm(JobType.EXPORT, model);
	}
	
	public void addEpgFormatValueChangedListener(final ValueChangedListener<String> listener) {
		epgformatChangedListener.add(listener);
	}
	
	private void notifyEpgFormateChangedEvent(final String value) {
		epgformatChangedListener.notifyListeners(value);
	}
	
	private void initForm() {

		// Column indexes 0 and 1 used by the width calls below refer to these two columns.
		formTable = new MultiColumnForm(2);

		idWidget.bindForm(formTable);		
		idWidget.setWidth(STANDARD_WIDTH);
		idWidget.setValue(model.getId());
		
		taskName.setValue(model.getName());
		taskName.setWidth(STANDARD_WIDTH);
		taskName.setMaxLength(50);
		formTable.addField(new LabelWidget(constants.providerTaskNameLabel()), taskName, true);
		isTaskEnabled.setValue(Boolean.valueOf(model.isEnabled()));
		formTable.addField(new LabelWidget(), isTaskEnabled);

		// Ingest forms skip this, so the provider row is absent and providerSelectionWidget
		// remains null.
		if (isNotIngestion) {
			providerSelectionWidget = new ProviderSelectionWidget(model);
			formTable.addField(new LabelWidget(constants.specifiedProvider()), providerSelectionWidget, true, 2);
		}

		epgformatForm = new TaskEpgformatForm(type, model);
		epgformatForm.setWidth("120px");
		formTable.addField(new LabelWidget(constants.formatType()), epgformatForm, true, 2);
		// The event value is a plugin id; it is turned into a name, passed to listeners and stored
		// in the model. For non-ingest tasks, the plugin settings for that name are then fetched
		// to update the export-to-folder choice.
		epgformatForm.addValueChangedHandler(new ValueChangeHandler<String>(){

			public void onValueChange(final ValueChangeEvent<String> event) {
				final String formatName = EpgFormatUtil.getName(event.getValue());
				notifyEpgFormateChangedEvent(formatName);
				model.setFormatName(formatName);
				if (isNotIngestion) {
					epgformatForm.setExportTaskSettingAsFormatChanged(formatName);
				}
			}
		});
		// Sets column 0's label and value widths and column 1's label width; column 1's value
		// width is not set here.
		formTable.setLabelWidth(0, "140px");
		formTable.setValueWidth(0, "180px");
		formTable.setLabelWidth(1, "80px");
		// The Composite wraps the table only after every row has been added.
		initWidget(formTable);

		// Only a task with a blank name, typically a new one, gets initial focus on the name box.
		setFocusOnNameWhenEmpty();
	}
	
	private void setFocusOnNameWhenEmpty() {
		if (StringUtils.isBlank(model.getName())) {
			taskName.setFocus(true);
		}
	}
	
	private void bindEventHandler() {
		// The name is copied on blur, not on each keystroke, so the model can lag the box until
		// focus leaves; populateModel reads the box again to cover that gap.
		taskName.addBlurHandler(new BlurHandler() {
			
			public void onBlur(final BlurEvent event) {
				model.setName(taskName.getValue());
			}
		});
		
		isTaskEnabled.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			
			public void onValueChange(final ValueChangeEvent<Boolean> event) {
				model.setEnabled(event.getValue());
			}
		});
	}
	
	/**
	 * Replaces the model and refreshes the widgets. The format list is fetched again from the
	 * server, so the dropdown selection updates asynchronously. The provider widget reloads only
	 * when the new model's type is EXPORT.
	 */
	public void loadModel(final UITask model) {
		this.model = model;
		
		idWidget.setValue(model.getId());
		isTaskEnabled.setValue(Boolean.valueOf(model.isEnabled()));
		taskName.setValue(model.getName());
	
		epgformatForm.loadByModel(model);

		if (JobType.EXPORT == model.getType()) {
			providerSelectionWidget.loadModel(model);		
		}
	}

	/**
	 * Clears earlier error marks first so stale messages disappear. Returns an empty list when
	 * everything passes; a blank name together with no format yields two messages.
	 */
	public List<String> validate() {
		final List<String> validationMessages = new ArrayList<String>();
		formTable.clearErrorMessage();

		if (model.getType() == JobType.EXPORT) {
			// Check task provider and endpoint
			providerSelectionWidget.clearErrorMessage();
			validationMessages.addAll(providerSelectionWidget.validateAdditionalProviderInfo());
		}
		
		// Check task name
		if (StringUtils.isBlank(taskName.getValue())) {
			validationMessages.add(constantsMsg.requiredTaskName());
			formTable.setErrorMessage(taskName, constantsMsg.requiredTaskName());
		}

		// Check epg format
		if (epgformatForm.getSelectedFormat() == null) {
			validationMessages.add(constantsMsg.requiredFormatTypeName());
			formTable.setErrorMessage(epgformatForm, constantsMsg.requiredFormatTypeName());

		}
		return validationMessages;
	}

	public UITask populateModel() {
		model.setName(taskName.getValue());
		model.setType(type);
		model.setEnabled(isTaskEnabled.getValue());

		// formatId has to be captured before setLastFormat, which reads the field rather than a
		// parameter.
		formatId = epgformatForm.getFormatId();
		model.setFormatName(EpgFormatUtil.getName(formatId));

		setLastFormat();

		if (isNotIngestion) {
			providerSelectionWidget.populateModel();		
		}
		return model;
	}

	/**
	 * The existing LAST_FORMAT entry's id is copied onto the replacement so it keeps the same
	 * identity; without a prior entry, the new setting has no id set. getTaskSettings must not
	 * return null.
	 */
	private void setLastFormat() {
		// Store the selected format id as the task's LAST_FORMAT setting
		final Map<String, Object> lastFormatValue = new HashMap<String, Object>();
		lastFormatValue.put("LAST_FORMAT", formatId);
		final UITaskSetting lastFormatSetting = new UITaskSetting();
		lastFormatSetting.setSetting(lastFormatValue);
		lastFormatSetting.setKey("LAST_FORMAT");
		lastFormatSetting.setTaskId(model.getId());
		final Map<String, UITaskSetting> taskSettings = model.getTaskSettings();
		if (taskSettings.get("LAST_FORMAT") != null) {
			lastFormatSetting.setId(taskSettings.get("LAST_FORMAT").getId());
		}
		taskSettings.put("LAST_FORMAT", lastFormatSetting);
	}
	
	public TypedListBoxWidget<String> getFormatTypeList() {
		return epgformatForm.getFormatTypeList();
	}
	
	public CheckBoxWidget getIsTaskEnabled() {
		return isTaskEnabled;
	}
	
	public void setExportSettingPanel(final ExportSettingPanel exportSettingPanel) {
		providerSelectionWidget.setExportSettingPanel(exportSettingPanel);
	}
	
	public TaskTriggerSettingForm getTriggerForm() {
		return providerSelectionWidget.getTriggerForm();
	}

	public void setTriggerForm(final TaskTriggerSettingForm triggerForm) {
		providerSelectionWidget.setTriggerForm(triggerForm);
	}

	/**
	 * Decides by the form's own type, whereas validate checks the model's type.
	 */
	public void clearValidationError() {
		formTable.clearErrorMessage();
		if (JobType.EXPORT == type) {
			providerSelectionWidget.clearErrorMessage();
		}
	}
	
	public String getFormatId() {
		return this.formatId;
	}
	
	public boolean isEnabled() {
		return isTaskEnabled.getValue();
	}

	public void setDeliverChannelForm(MultipleEndpoitsForm deliverChannelForm) {
		epgformatForm.setDeliverChannelForm(deliverChannelForm);	
	}
}
