package com.sysavio.metadatamanager.customfield.persistence;

import java.util.List;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

/** The stored custom field groups and their fields. */
public interface ICustomFieldPersistenceService {

    List<CustomFieldGroup> getAllGroups();

    /**
     * Stores the groups as given; fields a stored group had and the given one lacks are deleted
     * (the delete callbacks may refuse).
     */
    void saveGroups(List<CustomFieldGroup> groups) throws CustomFieldDeleteCallbackException;

    void deleteCustomField(CustomField field);

    void deleteCustomFieldGroup(CustomFieldGroup group);

    void deleteCustomFieldGroups(List<CustomFieldGroup> groups) throws CustomFieldDeleteCallbackException;

    /**
     * Adds imported groups, and imported fields to the groups already stored.
     *
     * @return the number of imported fields left out because they are not valid
     */
    int saveImportedCustomFields(List<CustomFieldGroup> groups) throws Exception;

    /**
     * Whether a new field may be added: no field at the asset path has its name, and no field of
     * the group of that display name has its display name.
     */
    boolean validField(String name, String displayName, String path, String groupDisplayName);
}
