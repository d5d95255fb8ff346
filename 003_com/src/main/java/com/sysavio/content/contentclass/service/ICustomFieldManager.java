/*
 * Declares one service to read, save, validate, import and delete custom fields and custom field
 * groups; only the save and import methods declare checked exceptions.
 */
package com.sysavio.content.contentclass.service;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import java.util.List;
import java.util.Map;
import com.sysavio.workflow.core.service.Service;

/**
 * Custom fields and their groups.
 */
public interface ICustomFieldManager extends Service {

	List<CustomFieldGroup> getAllGroups();

	void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException;

	/**
	 * The values use the title.conf CustomFieldGroup, written out in full because the imported
	 * CustomFieldGroup is the metadatamanager model class that the other methods take.
	 */
	Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec();

	boolean isValidField(String name, String displayName, String path, String groupDisplayName);

	void deleteCustomField(CustomField field);

	void deleteCustomFieldGroup(CustomFieldGroup group);

	void deleteCustomFieldGroups(List<CustomFieldGroup> groupList);

	int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception;
}
