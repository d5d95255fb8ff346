/*
 * Checks that a non-blank value parses as a whole number of any size, adding one message naming
 * the display name if it does not.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class IntegerSettingValidator extends AbstractSettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();
        if (value != null && !value.trim().isEmpty()) {
            try {
                // BigInteger takes an optional sign and digits only. "99999999999999999999"
                // passes, but "12.0" and " 12" fail.
                new BigInteger(value);
            }
            catch (Exception e) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(setting.getDisplayName());
                result.fail().addMessage("{0} must be a valid integer value.", "en", params);
            }
            
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

}
