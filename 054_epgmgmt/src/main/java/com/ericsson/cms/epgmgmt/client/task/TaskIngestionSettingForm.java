/*
 * Builds a one-column form for a task's ingestion options: two data-clean checkboxes and an
 * optional backup file location. The constructor adds the data-clean rows, then the backup rows,
 * and only then fills values from the task's "IngestionConfig" setting, because initForm needs the
 * widgets and their change handlers in place. loadModel refills the same widgets from another
 * task. populateModel writes the checkbox values back as a new "IngestionConfig" setting and sets
 * or clears the backup endpoint. validate checks the location form only while backup is ticked,
 * and callers show or hide the backup rows through resetAndHideBackupFields and
 * displayBackupFields.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskIngestionSettingForm extends Composite {
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private UITask model;
	private final CheckBoxWidget overwriteWithEmptyCheckBox = new CheckBoxWidget(constants.overwriteWithEmpty());
	private final CheckBoxWidget truncateProductionCheckBox = new CheckBoxWidget(constants.truncateProduction());
	private final MultiColumnForm formTable = new MultiColumnForm(1);
	/**
	 * Row indexes passed to setRowVisible: the detail row follows the backup checkbox, and
	 * resetAndHideBackupFields also hides the option row.
	 */
	private static final int BACKUP_DETAIL_ROW = 4;
	private static final int BACKUP_OPTION_ROW = 2;

	private EndpointForm backupFileLocationForm;
	private CheckBoxWidget backupCheckBox;

	public TaskIngestionSettingForm(UITask model) {
		this.model = model;

		addDataCleanPolicyFields();
		addBackupIngestedFileFields();

		initForm();

		initWidget(formTable);
	}

	private void initForm() {
		Map<String, UITaskSetting> taskSettings = model.getTaskSettings();
		UITaskSetting ingestionConfigSetting = taskSettings.get("IngestionConfig");
		// Without an "IngestionConfig" setting the checkboxes keep their defaults, and the backup
		// checkbox sync and the isNoEndPoint hiding below are skipped too.
		if (ingestionConfigSetting == null || ingestionConfigSetting.getSetting() == null) {
			return;
		}

		Map<String, Object> setting = ingestionConfigSetting.getSetting();
		overwriteWithEmptyCheckBox.setValue((Boolean) setting.get("OverwriteWithEmpty"));
		// Passing true fires the change event, so the handler from addDataCleanPolicyFields
		// disables the overwrite checkbox when truncate is loaded as true.
		truncateProductionCheckBox.setValue((Boolean) setting.get("TruncateProduction"), true);

		// Fires the event so the detail row's visibility follows the loaded value through the
		// handler added in addBackupIngestedFileFields.
		backupCheckBox.setValue(model.getBackupEndpoint() != null, true);
		if (model.isNoEndPoint()) {
			resetAndHideBackupFields();
		}
	}

	private void addBackupIngestedFileFields() {
		LabelWidget backupCheckBoxLabel = new LabelWidget();
		backupCheckBox = new CheckBoxWidget(constants.archiveLabel());
		// Set without an event, so the visibility of the detail row is synced by hand a few lines
		// below.
		backupCheckBox.setValue(model.getBackupEndpoint() != null);
		formTable.addField(backupCheckBoxLabel, this.backupCheckBox, BACKUP_OPTION_ROW);

		backupFileLocationForm = FileLocationFormFactory.getFileLocationForm(model, EndpointCategory.Backup);
		backupFileLocationForm.addStyleName("epg-task-archive-location-form");
		formTable.addField(new LabelWidget(), backupFileLocationForm, BACKUP_OPTION_ROW);

		setDetailFormVisible(backupCheckBox.getValue());

		backupCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				setDetailFormVisible(event.getValue());
			}
		});
	}

	/**
	 * Unchecks the backup option and hides the backup option and detail rows.
	 */
	public void resetAndHideBackupFields() {
		// This value change fires no event, so the detail row has to be hidden explicitly on the
		// next line.
		backupCheckBox.setValue(false);
		setDetailFormVisible(false);
		formTable.setRowVisible(BACKUP_OPTION_ROW, false);
	}

	/**
	 * Reveals the option row and shows the detail row only when backup is ticked; it never hides
	 * the detail row.
	 */
	public void displayBackupFields() {
		formTable.setRowVisible(BACKUP_OPTION_ROW, true);
		if (backupCheckBox.getValue()) {
			formTable.setRowVisible(BACKUP_DETAIL_ROW, true);
		}
	}

	private void setDetailFormVisible(boolean visible) {
		formTable.setRowVisible(BACKUP_DETAIL_ROW, visible);
	}

	private void addDataCleanPolicyFields() {

		// Registered before any value is set, so the event fired in initForm and loadModel reaches
		// it; ticking truncate greys out overwrite-with-empty, and unticking enables it again.
		truncateProductionCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				overwriteWithEmptyCheckBox.setEnabled(!truncateProductionCheckBox.getValue());
			}
		});

		truncateProductionCheckBox.setHelpInfo(constants.truncateProductionHelp());
		LabelWidget widget = new LabelWidget();
		widget.addStyleName("epg-task-form-first-label");
		formTable.addField(widget, truncateProductionCheckBox);
		overwriteWithEmptyCheckBox.setHelpInfo(constants.overwriteWithEmptyHelp());
		widget = new LabelWidget();
		widget.addStyleName("epg-task-form-first-label");
		formTable.addField(widget, overwriteWithEmptyCheckBox);
	}

	/**
	 * Unlike initForm, this does not apply the isNoEndPoint hiding; it does reload the location
	 * form from the new task's backup endpoint. On the early return the model is still replaced,
	 * but the widgets keep their old values.
	 */
	public void loadModel(UITask model) {
		this.model = model;
		Map<String, UITaskSetting> taskSettings = model.getTaskSettings();
		UITaskSetting ingestionConfigSetting = taskSettings.get("IngestionConfig");
		if (ingestionConfigSetting == null || ingestionConfigSetting.getSetting() == null) {
			return;
		}

		Map<String, Object> setting = ingestionConfigSetting.getSetting();
		overwriteWithEmptyCheckBox.setValue((Boolean) setting.get("OverwriteWithEmpty"));
		truncateProductionCheckBox.setValue((Boolean) setting.get("TruncateProduction"), true);

		backupCheckBox.setValue(model.getBackupEndpoint() != null, true);
		this.backupFileLocationForm.loadModel(model.getBackupEndpoint(), "");
	}

	/**
	 * Writes the form values into this.model.
	 */
	public void populateModel() {
		Map<String, Object> ingestionConfigValue = new HashMap<String, Object>();
		// Each checkbox value is unboxed here, so the map stores plain true or false values.
		ingestionConfigValue.put("OverwriteWithEmpty", overwriteWithEmptyCheckBox.getValue().booleanValue());
		ingestionConfigValue.put("TruncateProduction", truncateProductionCheckBox.getValue().booleanValue());

		// A new setting object is built on every call; the id of any existing "IngestionConfig"
		// entry is carried over so the entry keeps its identity when it is replaced.
		UITaskSetting ingestionConfigSetting = new UITaskSetting();
		ingestionConfigSetting.setSetting(ingestionConfigValue);
		ingestionConfigSetting.setKey("IngestionConfig");
		ingestionConfigSetting.setTaskId(model.getId());

		Map<String, UITaskSetting> taskSettings = model.getTaskSettings();
		if (taskSettings.get("IngestionConfig") != null) {
			ingestionConfigSetting.setId(taskSettings.get("IngestionConfig").getId());
		}

		taskSettings.put("IngestionConfig", ingestionConfigSetting);

		UIEndPoint backupEndpoint = null;
		// While backup is unticked, the endpoint stays null and the task's backup endpoint is
		// cleared below.
		if (backupCheckBox.getValue()) {
			backupEndpoint = this.backupFileLocationForm.parseFormToUIEndPointEntity();
			// Keeps the id of the task's current backup endpoint on the newly parsed one.
			if (model.getBackupEndpoint() != null) {
				backupEndpoint.setId(model.getBackupEndpoint().getId());
			}

			// the file name is folded into the folder, which always ends with "/"
			String folderName = backupEndpoint.getFileName() != null ? backupEndpoint.getFolder() + "/" + backupEndpoint.getFileName()
					: backupEndpoint.getFolder();
			backupEndpoint.setFileName("");
			// Example: folder "/data/in" with file "x" gives "/data/in/x/"; a null file name gives
			// "/data/in/".
			if (!folderName.endsWith("/")) {
				folderName = folderName + "/";
			}
			backupEndpoint.setFolder(folderName);
		}

		model.setBackupEndpoint(backupEndpoint);
	}

	/**
	 * Old error messages are cleared first, and the result is an empty list whenever backup is
	 * unticked.
	 */
	public List<String> validate() {
		this.formTable.clearErrorMessage();
		List<String> validationMessages = new ArrayList<String>();
		if (backupCheckBox.getValue()) {
			validationMessages.addAll(this.backupFileLocationForm.validate());
		}

		return validationMessages;
	}
}
