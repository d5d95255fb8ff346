/*
 * Checks that a non-blank value parses as a float and adds one message naming the display name
 * when it does not. A null or blank value passes.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;

public class FloatSettingValidator extends AbstractSettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();
        if (value != null && !value.trim().isEmpty()) {
            try {
                // Anything parseFloat accepts passes, including "1e3" and "NaN".
                Float.parseFloat(value);
            }
            catch (Exception e) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(setting.getDisplayName());
                result.fail().addMessage("{0} must be a valid float value.", "en", params);
            }

        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

}
