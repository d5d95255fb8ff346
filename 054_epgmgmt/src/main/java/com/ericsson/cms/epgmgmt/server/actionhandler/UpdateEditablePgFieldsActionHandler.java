/*
 * Stores, for each provider, which program and schedule fields are editable. The action carries a
 * table name and a list of field/flag pairs for each of the two tables, and both lists are
 * converted into map entries. For a provider with no stored setting, a new one is filled and
 * created; otherwise the entries go to the manager's update. The manager arrives by setter
 * injection and must be set before execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiPair;
import com.ericsson.cms.epgmgmt.entity.EditablePgFieldsSetting;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.service.IEditablePgFieldsSettingManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.UpdateEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UpdateEditablePgFieldsActionHandler implements ActionHandler<UpdateEditablePgFieldsAction, VoidResult> {

	/**
	 * Set through setSettingManager; execute uses it without a null check.
	 */
	private IEditablePgFieldsSettingManager settingManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<UpdateEditablePgFieldsAction> getActionType() {
		return UpdateEditablePgFieldsAction.class;
	}

	@Override
	public VoidResult execute(UpdateEditablePgFieldsAction action) throws DispatchException {
		long providerId = action.getProviderId();
		String programTable = action.getProgramTable();
		List<UiPair<String, Boolean>> programSettings = action.getProgramSettings();
		String scheduleTable = action.getScheduleTable();
		List<UiPair<String, Boolean>> scheduleSettings = action.getScheduleSettings();

		EditablePgFieldsSetting pgFieldsSetting = settingManager.getEditablePgFieldsSetting(providerId);
		// When the provider has no stored setting, a new one is built with both tables filled in
		// and is created. For example, provider 5 with no row gets a setting with providerId 5
		// holding the program list and the schedule list.
		if (pgFieldsSetting == null) {
			pgFieldsSetting = new EditablePgFieldsSetting();
			pgFieldsSetting.setProviderId(providerId);
			pgFieldsSetting.updateSetting(programTable, convert(programSettings));
			pgFieldsSetting.updateSetting(scheduleTable, convert(scheduleSettings));
			settingManager.create(pgFieldsSetting);
		} else {
			// For an existing setting, merging the two tables into it is left entirely to the
			// manager's update.
			settingManager.update(pgFieldsSetting, programTable, convert(programSettings), scheduleTable,
				convert(scheduleSettings));
		}
		return new VoidResult();
	}

	/**
	 * Converts UI field settings into map entries of field name and editable flag.
	 */
	private static List<AbstractMap.SimpleEntry<String, Boolean>> convert(List<UiPair<String, Boolean>> settings) {
		// Each pair is copied into a SimpleEntry in the same order. An empty list gives an empty
		// result, and a null list throws NullPointerException in the for-each. Duplicate field
		// names are kept as separate entries because the result is a list, not a map.
		List<AbstractMap.SimpleEntry<String, Boolean>> result = new ArrayList<>();

		for (UiPair<String, Boolean> fieldSetting : settings) {
			result.add(new AbstractMap.SimpleEntry<>(fieldSetting.getKey(), fieldSetting.getValue()));
		}

		return result;
	}

	/**
	 * @param settingManager the settingManager to set
	 */
	@Autowired
	public void setSettingManager(IEditablePgFieldsSettingManager settingManager) {
		this.settingManager = settingManager;
	}

}
