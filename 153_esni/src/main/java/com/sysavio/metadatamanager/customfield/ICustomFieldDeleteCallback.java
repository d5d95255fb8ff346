package com.sysavio.metadatamanager.customfield;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

/**
 * Told when custom fields are deleted (registered in META-INF/services); throwing from
 * beforeCustomFieldDelete keeps a field that is still in use.
 */
public interface ICustomFieldDeleteCallback {

    void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException;

    void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException;

    void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException;
}
