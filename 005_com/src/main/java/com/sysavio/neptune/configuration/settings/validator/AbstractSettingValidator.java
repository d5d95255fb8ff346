/*
 * Keeps the validator parameters and the other settings' values passed to the two setters, in
 * protected fields that subclasses may read, and leaves validate abstract.
 */
package com.sysavio.neptune.configuration.settings.validator;

import java.util.Map;

public abstract class AbstractSettingValidator implements SettingValidator {

    protected Map<String, String> validatorParameters;
    protected Map<String, String> otherSettingsValues;
    
    @Override
    public void setValidatorParameters(Map<String, String> validatorParameters) {
        this.validatorParameters = validatorParameters;
    }

    @Override
    public void setOtherSettingsValues(Map<String, String> otherSettingsValues) {
        this.otherSettingsValues = otherSettingsValues;
    }
}
