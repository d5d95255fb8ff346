/*
 * Stores EditablePgFieldsSetting records by long id. The five-argument update also takes two
 * names, each with a list of field-name and boolean pairs.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EditablePgFieldsSetting;

import java.util.AbstractMap;
import java.util.List;

public interface IEditablePgFieldsSettingManager {
	long create(EditablePgFieldsSetting entity);

	EditablePgFieldsSetting getEditablePgFieldsSetting(long id);

	void update(EditablePgFieldsSetting entity, String name1, List<AbstractMap.SimpleEntry<String, Boolean>> fields1, String name2, List<AbstractMap.SimpleEntry<String, Boolean>> fields2);

	List<EditablePgFieldsSetting> getAll();

    void update(EditablePgFieldsSetting setting);
}
