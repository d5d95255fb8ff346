/*
 * Holds one validation message together with its language tag and a list of parameter groups,
 * where each group is a list of localized strings. ValidationResult.addMessage builds instances,
 * and there are no setters, so the values stay as given.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;

import java.util.Collections;
import java.util.List;

public class ValidationMessage {
    private List<List<LocalizedString>> params;
    private String lang;
    private String message;
    public ValidationMessage(String message, String lang, List<List<LocalizedString>> params) {
        this.message = message;
        this.lang = lang;
        this.params=params;
    }
    /**
     * This form stores an immutable empty list rather than null, so callers can loop over
     * getParams without a null check, but adding to that list throws
     * UnsupportedOperationException.
     */
    public ValidationMessage(String message, String lang) {
        this.message = message;
        this.lang = lang;
        this.params=Collections.emptyList();
    }
    public String getLang() {
        return lang;
    }

    public String getMessage() {
        return message;
    }

    public List<List<LocalizedString>> getParams() {
        return params;
    }
}
