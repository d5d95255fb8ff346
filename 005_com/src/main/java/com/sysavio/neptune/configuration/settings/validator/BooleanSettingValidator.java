package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty or null value passes. Boolean.parseBoolean never throws and returns false for any text
 * other than "true", so the catch branch is never reached and every value passes.
 */
public class BooleanSettingValidator extends AbstractSettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();

        if (value != null && !value.trim().isEmpty()) {
            try {
                Boolean.parseBoolean(value);
            }
            catch (Exception e) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(setting.getDisplayName());
                result.fail().addMessage("{0} must be a valid boolean value.", "en", params);
            }
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }
}
