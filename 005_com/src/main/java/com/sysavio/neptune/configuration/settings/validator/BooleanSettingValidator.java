/*
 * Checks that a boolean setting holds a readable boolean and records one failure message, naming
 * the setting's display name, when it does not.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty or null value passes. Otherwise only "true" or "false", in any case, passes, as
 * Boolean.parseBoolean reads them.
 */
public class BooleanSettingValidator extends AbstractSettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();

        if (value != null && !value.trim().isEmpty()) {
            try {
                // parseBoolean is true only for "true" in any case, so the second test separates a
                // real "false" from anything else. The check runs on the untrimmed value: " true"
                // passes the emptiness test above, yet parses as false and fails here.
                if (!Boolean.parseBoolean(value) && !"false".equalsIgnoreCase(value)) {
                    throw new IllegalArgumentException(value);
                }
            }
            catch (Exception e) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(setting.getDisplayName());
                result.fail().addMessage("{0} must be a valid boolean value.", "en", params);
            }
        }
        // Only a result that has not failed is marked as a success, so a recorded failure is never
        // overwritten.
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }
}
