/*
 * Checks one setting's value against its definition. Any validator parameters and other settings'
 * values are supplied through the two setters.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.Map;

public interface SettingValidator {
    ValidationResult validate(SettingDefinition setting, String value) ;
    void setValidatorParameters(Map<String, String> validatorParameters);
    void setOtherSettingsValues(Map<String, String> otherSettingsValues);
}
