package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Accepts only an existing directory that this process can both read and write; checks stop at the
 * first failure.
 */
public class BasicFileSystemValidator implements SettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();
        List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
        params.add(setting.getDisplayName());

        if (value == null || value.isEmpty()) {
            result.addMessage(
                    "{0} setting needs a valid directory path", "en", params);
            return result.fail();
        }
        // A path that does not exist, or that names a regular file, fails here with the same
        // message as an empty value.
        File directory = new File(value);
        if (!directory.isDirectory()) {
            result.addMessage("{0} setting needs a valid directory path",
                    "en", params);
            return result.fail();
        }
        if (!directory.canRead()) {
            // The raw value is quoted before it joins the MessageFormat template, so braces or
            // quotes in the path stay literal text.
            result.addMessage("{0}: '" + value.replace("'", "''")
                    + "' directory is not accessible", "en", params);
            return result.fail();
        }
        if (!directory.canWrite()) {
            result.addMessage("{0}: '" + value.replace("'", "''")
                    + "' directory does not have write permission", "en",
                    params);
            return result.fail();
        }
        return result.success();
    }

    /*
     * This validator only uses the setting value, so other params & values are not relevant.
     * 
     * @see com.sysavio.neptune.configuration.settings.validator.SettingValidator#setOtherSettingsValues(java.util.Map)
     */
    @Override
    public void setOtherSettingsValues(Map<String, String> otherSettingsValues) {
        // not relevant for this validator.
    }

    /*
     * This validator only uses the setting value, so other params & values are not relevant.
     * 
     * @see com.sysavio.neptune.configuration.settings.validator.SettingValidator#setValidatorParameters(java.util.Map)
     */
    @Override
    public void setValidatorParameters(Map<String, String> validatorParameters) {
    }
}
