/*
 * Validates all the submitted values of one setting group together and returns a list of results.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.List;
import java.util.Map;

public interface GroupValidator {
    List<ValidationResult> validate(SettingGroup group, Map<String, String> values);
}
