/*
 * Answers a request for the editable Pg fields settings of one provider, narrowed to one or more
 * table names. execute loads the provider's stored setting as a JSON string through the injected
 * manager. parseSetting then parses that string into a map and picks out the entry for each
 * requested table. The manager has to be injected through the setter before execute can run.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.EditablePgFieldsSetting;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.service.IEditablePgFieldsSettingManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetEditablePgFiledsActionHandler
		implements
			ActionHandler<GetEditablePgFieldsAction, MapResult> {
	private IEditablePgFieldsSettingManager settingManager;

	/**
	 * Separator between table names in the request: "a,b" asks for two tables, while "a" asks for
	 * one.
	 */
	private static final String TABLENAMESPIT = ",";

	@Override
	public Class<GetEditablePgFieldsAction> getActionType() {
		return GetEditablePgFieldsAction.class;
	}

	@Override
	public MapResult execute(GetEditablePgFieldsAction action) throws DispatchException {
		final long providerId = action.getProviderId();
		final String tableName = action.getTableName();
		EditablePgFieldsSetting setting = settingManager.getEditablePgFieldsSetting(providerId);
		// With no stored setting, the text "{}" is parsed instead, so every requested table maps
		// to null rather than failing the lookup.
		String settingStr = setting != null ? setting.getSetting() : "{}";

		return parseSetting(settingStr, tableName);
	}

	/**
	 * With a comma present, the result is a new map keyed by each name, e.g. "a,b" gives {a: entry
	 * a, b: entry b}. Without one, the single table's own entry becomes the result map directly.
	 * The JSON is parsed again for each name in the loop. In the single-table branch, an entry
	 * that is not a JSON object fails the cast.
	 */
	private MapResult parseSetting(String settingStr, String table) {
		if (table.indexOf(TABLENAMESPIT) > -1) {
			Map<String, Object> resultMap = new HashMap<String, Object>();

			for (String tableName : table.split(TABLENAMESPIT)) {
				resultMap.put(tableName, (Map<String, Object>) JsonUtil.parseJsonToMapQuietly(settingStr)
					.get(tableName));
			}
			return new MapResult(resultMap);
		}

		return new MapResult((Map<String, Object>) JsonUtil.parseJsonToMapQuietly(settingStr).get(table));
	}

	@Autowired
	public void setSettingManager(IEditablePgFieldsSettingManager settingManager) {
		this.settingManager = settingManager;
	}
}
