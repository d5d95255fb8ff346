/*
 * Reports every submitted key that is not the name of a setting in the group, with one message per
 * key that names the key and the group's display name. Values are not inspected.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleSettingsValidator implements GroupValidator {

    @Override
    public List<ValidationResult> validate(SettingGroup group, Map<String, String> values) {
        List<ValidationResult> errors = new ArrayList<ValidationResult>();
        // Only the names of the group's direct settings are collected, so a dotted key such as
        // "a.b" fails unless a setting is literally named that.
        Set<String> validSettings = new HashSet<String>(group.getSettings().size());
        for (SettingDefinition def : group.getSettings()) {
            validSettings.add(def.getName());
        }
        for (String settingToBeSaved : values.keySet()) {
            if (!validSettings.contains(settingToBeSaved)) {
                ValidationResult result = new ValidationResult();
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(2);
                List<LocalizedString> settingToBeInserted = new ArrayList<LocalizedString>(1);
                settingToBeInserted.add(new LocalizedString(settingToBeSaved, "en"));
                params.add(settingToBeInserted);
                params.add(group.getDisplayName());
                result.fail().addMessage("Setting {0} does not belong to the {1} component. ", "en", params);
                errors.add(result);
            }
        }
        return errors;
    }



}
