/*
 * Collects every editable program-guide field setting from the injected manager and returns them
 * as one map keyed by provider id, wrapped in an ObjectResult. The manager arrives through the
 * autowired setter, so it must be set before execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.EditablePgFieldsSetting;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.service.IEditablePgFieldsSettingManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetAllEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetAllEditablePgFieldsActionHandler
		implements ActionHandler<GetAllEditablePgFieldsAction, ObjectResult> {

	private IEditablePgFieldsSettingManager settingManager;
	
	@Override
	public Class<GetAllEditablePgFieldsAction> getActionType() {
		return GetAllEditablePgFieldsAction.class;
	}

	@Override
	public ObjectResult execute(GetAllEditablePgFieldsAction action) throws DispatchException {
		List<EditablePgFieldsSetting> settings = settingManager.getAll();
		// Keyed by provider id: if two settings share an id, the later one in the manager's list
		// replaces the earlier, and an empty list yields an empty map.
		Map<Long, Object> result = new HashMap<Long, Object>();
		for (EditablePgFieldsSetting setting : settings) {
			result.put(setting.getProviderId(), setting.toSettingObject());
		}
		ObjectResult objectResult = new ObjectResult();
		objectResult.setObject(result);
		return objectResult;
	}

	@Autowired
	public void setSettingManager(IEditablePgFieldsSettingManager settingManager) {
		this.settingManager = settingManager;
	}

}
