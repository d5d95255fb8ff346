/*
 * Builds a one-column GWT form for a task's publishing options: a per-station distribution
 * checkbox and a backup location sub-form that is shown only while its own checkbox is ticked. The
 * constructor builds the widgets from the given UITask, then loadModel copies the stored
 * per-station setting into its checkbox. Callers then use validate, which checks the location
 * sub-form only while backup is ticked. populateModel writes the checkbox value, and either a
 * parsed backup endpoint or null, back into that same UITask. resetAndHideBackupFields and
 * displayBackupFields let outside code hide or show the backup rows.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.utils.GwtConsole;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.LabelWidget;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskPublishingSettingForm extends Composite {
	private final JobType type;
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final CheckBoxWidget distributePerStationCheckbox = new CheckBoxWidget();
	private Long providerId;
	private UITask model;
	private UITaskSetting distributePerStationSetting;
	private MultiColumnForm formTable;
	/**
	 * Row indices passed to formTable.setRowVisible; they must match the rows created by the
	 * addField calls during initForm, so adding or reordering fields there would toggle the wrong
	 * rows.
	 */
	private static final int BACKUP_DETAIL_ROW = 3;
	private static final int BACKUP_OPTION_ROW = 1;
	private EndpointForm backupFileLocationForm;
	private CheckBoxWidget backupCheckBox;

	public TaskPublishingSettingForm(JobType type, UITask model) {
		this.type = type;
		distributePerStationSetting = model.getTaskSettings().get("DistributePerStation");
		// The model must be stored before initForm, which reads its backup endpoint and
		// isNoEndPoint flag.
		this.model = model;
		initForm();
		loadModel(model);

		initWidget(formTable);
	}

	public void loadModel(UITask model) {
		this.model = model;
		distributePerStationSetting = model.getTaskSettings().get("DistributePerStation");
		// With no stored setting the checkbox keeps whatever value it already had, so reloading a
		// task without this key does not reset it.
		if (distributePerStationSetting != null) {
			Boolean distributePerStation = (Boolean) distributePerStationSetting.getSetting().get("DistributePerStation");
			distributePerStationCheckbox.setValue(distributePerStation);
		}

		if (model.getBackupEndpoint() != null) {
			GwtConsole.log(" model getBackupEndpoint getFolder:" + model.getBackupEndpoint().getFolder());
		}
	}

	private void initForm() {
		GwtConsole.log("initForm");
		formTable = new MultiColumnForm(1);

		distributePerStationCheckbox.setText(constants.distributePerStationLabel());
		distributePerStationCheckbox.setHelpInfo(constants.distributePerStationHelpInfo());
		formTable.addField(new LabelWidget(), distributePerStationCheckbox, false);
		GwtConsole.log("distributePerStationCheckbox");
		addBackupExportedFileFields();

		// For a task with no endpoint, the backup checkbox is unticked and both backup rows are
		// hidden, whatever the stored backup endpoint says.
		backupCheckBox.setValue(model.getBackupEndpoint() != null, true);
		if (model.isNoEndPoint()) {
			GwtConsole.log("isNoEndPoint");
			resetAndHideBackupFields();
		}
	}

	private void addBackupExportedFileFields() {
		GwtConsole.log("addBackupExportedFileFields");

		LabelWidget backupCheckBoxLabel = new LabelWidget();
		backupCheckBox = new CheckBoxWidget(constants.archiveExportLabel());
		backupCheckBox.setValue(model.getBackupEndpoint() != null);
		formTable.addField(backupCheckBoxLabel, backupCheckBox, 2);

		// Exported File Location
		backupFileLocationForm = FileLocationFormFactory.getFileLocationForm(model, EndpointCategory.Backup);
		backupFileLocationForm.addStyleName("epg-task-archive-location-form");
		formTable.addField(new LabelWidget(), backupFileLocationForm, 2);

		setDetailFormVisible(backupCheckBox.getValue());

		backupCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				setDetailFormVisible(event.getValue());
			}
		});

	}

	public void resetAndHideBackupFields() {
		backupCheckBox.setValue(false);
		setDetailFormVisible(false);
		formTable.setRowVisible(BACKUP_OPTION_ROW, false);
	}

	public void displayBackupFields() {
		formTable.setRowVisible(BACKUP_OPTION_ROW, true);
		// The detail row is shown again only if backup is still ticked, so after
		// resetAndHideBackupFields just the checkbox row reappears.
		if (Boolean.TRUE.equals(backupCheckBox.getValue())) {
			formTable.setRowVisible(BACKUP_DETAIL_ROW, true);
		}
	}

	public List<String> validate() {
		formTable.clearErrorMessage();

		List<String> validationMessages = new ArrayList<String>();

		// An empty list means the form is valid; while backup is unticked, no location checks run
		// at all.
		if (Boolean.TRUE.equals(backupCheckBox.getValue())) {
			validationMessages.addAll(backupFileLocationForm.validate());
		}
		return validationMessages;
	}

	private void setDetailFormVisible(boolean visible) {
		GwtConsole.log("setDetailFormVisible:" + visible);
		formTable.setRowVisible(BACKUP_DETAIL_ROW, visible);
	}

	public void populateModel() {
		GwtConsole.log("populateModel:");
		Map<String, Object> map = new HashMap<String, Object>();

		// The setting is created on the first save for tasks that had none, under the same key
		// loadModel looks up next time.
		if (distributePerStationSetting == null) {
			distributePerStationSetting = new UITaskSetting();
			distributePerStationSetting.setKey("DistributePerStation");
		}

		model.getTaskSettings().put("DistributePerStation", distributePerStationSetting);
		map.put("DistributePerStation", distributePerStationCheckbox.getValue());
		// A fresh map replaces the old one on each save, so any other keys previously held in this
		// setting are dropped.
		distributePerStationSetting.setSetting(map);

		UIEndPoint backupEndpoint = null;
		if (Boolean.TRUE.equals(backupCheckBox.getValue())) {
			GwtConsole.log("backupCheckBox true");
			backupEndpoint = backupFileLocationForm.parseFormToUIEndPointEntity();
			// The stored endpoint's id is carried over to the newly parsed endpoint so it stays
			// linked to the same record.
			if (model.getBackupEndpoint() != null) {
				backupEndpoint.setId(model.getBackupEndpoint().getId());
			}
			// The file name is merged into the folder: folder "/data/out" with file "epg.xml"
			// gives "/data/out/epg.xml/" after the trailing slash is added, and a null file name
			// gives "/data/out/".
			String folderName = (backupEndpoint.getFileName() != null) ? backupEndpoint.getFolder() + "/" + backupEndpoint.getFileName() : backupEndpoint.getFolder();
			backupEndpoint.setFileName("");
			GwtConsole.log("setFolder:" + folderName);
			if (!folderName.endsWith("/")) {
				folderName = folderName + "/";
			}
			backupEndpoint.setFolder(folderName);
		}
		// Left null when backup is unticked, which clears any earlier backup endpoint on the
		// model.
		model.setBackupEndpoint(backupEndpoint);
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	/**
	 * Clears shown errors without running validation.
	 */
	public void clearValidationError() {
		formTable.clearErrorMessage();
	}

}
