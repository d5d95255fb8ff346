package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.StringBaseSettingType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Checks the trimmed length of a string setting's value against its optional minimum and maximum
 * lengths, both inclusive. A definition that is not a StringBaseSettingType is logged at warn
 * level and passes.
 */
public class StringLengthValidator extends AbstractSettingValidator {
    private static Logger logger = Logger.getLogger(StringLengthValidator.class);
    
    @Override
    public ValidationResult validate(SettingDefinition s, String value) {
        ValidationResult result = new ValidationResult();
        StringBaseSettingType setting;
        // Returning here skips the cast below, which would otherwise throw ClassCastException.
        if (!(s instanceof StringBaseSettingType)) {
            logger.warn("this validator cannot be applied on non-StringBaseSettingType, bypassing the validation." );
            result.success();
            return result;
        }
        setting = (StringBaseSettingType)s;
        if (value != null && !value.trim().isEmpty()) {
            int length = 0;
            // Length is measured after trimming: "  ab  " counts as 2, so padding cannot satisfy a
            // minimum length.
            length = value.trim().length();
            BigInteger min = setting.getMinimumLength();
            // Example: with min 3, "ab" fails with 3 in {1}. Each bound that is broken adds its
            // own message.
            if (min != null && length < min.intValue()) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(setting.getDisplayName());
                List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
                maxParam.add(new LocalizedString(min.toString(), "en"));
                params.add(maxParam);
                result.fail().addMessage("{0} must be at least {1} characters long.", "en", params);
            }
            BigInteger max = setting.getMaximumLength();
            if (max != null && length > max.intValue()) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(setting.getDisplayName());
                List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
                maxParam.add(new LocalizedString(max.toString(), "en"));
                params.add(maxParam);
                result.fail().addMessage("{0} should not exceed the {1} characters limit. ", "en", params);
            }
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }
}
