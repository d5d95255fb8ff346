/*
 * Declares the settings operations, keyed by component or group name. It covers reading a
 * component's properties as a name-to-value map or as JSON, and saving one value, a whole map or
 * an imported map of maps. It also covers loading a component and querying setting definitions by
 * version or parent path. The save and import methods report rejected input through
 * SettingValidationException. One saveSettings overload takes a flag saying whether validations
 * run.
 */
package com.sysavio.neptune.configuration.settings.service;

import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.validation.SettingValidationException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ISettingsService {
    public Map<String, String> getProperties(String componentName);

    public void saveSettings(String componentName, Map<String, String> newValues)
            throws SettingValidationException;

    public void saveSettings(String componentName, Map<String, String> newValues,
            boolean runValidations) throws SettingValidationException;

    public void saveSingleSetting(String groupName, String name, String value)
            throws SettingValidationException;

    public void importAllSettings(
            Map<String, Map<String, String>> importedSettings,
            boolean clearPreviousValues) throws SettingValidationException;

    public void loadSettings(String componentName);

    public List<ValidationResult> validateSettingGroup(String groupName);

    public List<SettingGroup> getAllSettingDefinitions();

    List<SettingGroup> findSettingDefinitions(String version);

    List<SettingGroup> findSettingDefinitionsByParentPath(String parent);

    public Set<String> getInconsistentSettingGroupList();

    public String getAllSettingDefinitionsAsJSON();

    public String getPropertiesAsJSON(String componentName);

    public Collection<Setting> findSettingsByGroup(String groupName);
}
