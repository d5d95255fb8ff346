package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.StringBaseSettingType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Checks that the trimmed value of a string setting matches the setting's regex as a whole. A
 * definition that is not a StringBaseSettingType, a blank value or a null regex passes.
 */
public class StringPatternValidator extends AbstractSettingValidator {
    private static Logger logger = Logger.getLogger(StringPatternValidator.class);
    @Override
    public ValidationResult validate(SettingDefinition s, String value) {
        ValidationResult result = new ValidationResult();
        StringBaseSettingType setting;
        if (!(s instanceof StringBaseSettingType)) {
            logger.warn("this validator cannot be applied on non-StringBaseSettingType, bypassing the validation." );
            result.success();
            return result;
        }
        setting = (StringBaseSettingType)s;
        // Pattern.matches needs the whole trimmed string to match, so with regex "\\d+", " 12 "
        // passes and "12a" fails. The regex is compiled on every call. A regex that does not
        // compile throws PatternSyntaxException out of validate.
        if (value != null && !value.trim().isEmpty() && setting.getRegex() != null  && !Pattern.matches(setting.getRegex(), value.trim())) {
            List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
            params.add(setting.getDisplayName());
            result.fail().addMessage("{0} must match the specified format. See help for more information.", "en", params);
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

}
