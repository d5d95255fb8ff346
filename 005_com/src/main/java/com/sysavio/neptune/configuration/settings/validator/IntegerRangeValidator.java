/*
 * Checks that an integer setting's value lies within its optional BigInteger minimum and maximum,
 * both inclusive. Each bound that is broken adds its own failure message, naming the setting's
 * display name and the bound as text.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.IntegerSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class IntegerRangeValidator extends AbstractSettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition s, String value) {
        IntegerSetting setting = (IntegerSetting) s;
        ValidationResult result = new ValidationResult();
        if (value != null && !value.trim().isEmpty()) {
            // The BigInteger constructor does not trim, and nothing here catches its
            // NumberFormatException. " 5" passes the blank test above, but then throws out of
            // validate, as does a decimal such as "5.0".
            BigInteger intValue = new BigInteger(value);
            BigInteger min = setting.getMinimumValue();
            // Example: with min 10, "9" compares below it and fails with 10 in {1}. "10" passes,
            // since equality is allowed.
            if (min != null && intValue.compareTo(min) < 0) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(2);
                params.add(setting.getDisplayName());
                List<LocalizedString> minParam = new ArrayList<LocalizedString>(1);
                minParam.add(new LocalizedString(min.toString(), "en"));
                params.add(minParam);
                result.fail().addMessage("{0} must be greater than or equal to {1}", "en", params);
            }
            BigInteger max = setting.getMaximumValue();
            if (max != null && intValue.compareTo(max) > 0) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(setting.getDisplayName());
                List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
                maxParam.add(new LocalizedString(max.toString(), "en"));
                params.add(maxParam);
                result.fail().addMessage("{0} must be less than or equal to {1}", "en", params);
            }
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }
}
