/*
 * Checks that a float setting's value lies within its optional minimum and maximum, both
 * inclusive. Each bound that is broken adds its own failure message, naming the display name and
 * that bound.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.FloatSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;

public class FloatRangeValidator extends AbstractSettingValidator {

    @Override
    public ValidationResult validate(SettingDefinition s, String value) {
        FloatSetting setting = (FloatSetting) s;
        ValidationResult result = new ValidationResult();
        if (value != null && !value.trim().isEmpty()) {
            // Nothing here catches the NumberFormatException that parseFloat throws, so a value it
            // rejects leaves validate as an exception rather than as a failed result.
            float floatValue = Float.parseFloat(value);
            Float min = setting.getMinimumValue();
            // Example: with min 1.5, "1.4" fails with 1.5 in {1}. If min were above max, a single
            // value could fail both checks and gather two messages.
            if (min != null && floatValue < min) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(2);
                params.add(setting.getDisplayName());
                List<LocalizedString> minParam = new ArrayList<LocalizedString>(1);
                minParam.add(new LocalizedString(min.toString(), "en"));
                params.add(minParam);
                result.fail().addMessage("{0} must be greater than or equal to {1}", "en", params);
            }
            Float max = setting.getMaximumValue();
            if (max != null && floatValue > max) {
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
