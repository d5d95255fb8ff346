/*
 * Fails a setting that is marked required and has no value, with one message naming its display
 * name.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;

public class RequiredSettingValidator extends AbstractSettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result  = new ValidationResult();
        // The test uses isEmpty without trimming, so a value of only spaces counts as present.
        if (setting.isRequired() && (value == null || value.isEmpty())) {
            List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
            params.add(setting.getDisplayName());
            result.fail().addMessage("{0} is required.", "en", params);
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

    

}
