/*
 * Collects validation messages alongside a single pass/fail flag, and every mutator returns this
 * so checks can chain calls like fail().addMessage(...). The flag and the messages are
 * independent: adding a message never marks failure, so a check must call fail() itself.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

    private List<ValidationMessage> messages;
    /**
     * A fresh result reports hasSucceed() true with no messages until fail() is called.
     */
    private boolean success=true;

    public ValidationResult() {
        messages = new ArrayList<>();
    }

    public ValidationResult success() {
        this.success = true;
        return this;
    }

    public ValidationResult fail() {
        this.success = false;
        return this;
    }

    public ValidationResult addMessage(String message, String lang) {
        messages.add(new ValidationMessage(message, lang));
        return this;
    }

    public ValidationResult addMessage(String message, String lang, List<List<LocalizedString>> params) {
        messages.add(new ValidationMessage(message, lang, params));
        return this;
    }

    public boolean hasFailed(){
        return !success;
    }

    public boolean hasSucceed(){
        return success;
    }

    /**
     * Returns the internal list itself, so anything the caller adds or removes changes this
     * result.
     */
    public List<ValidationMessage> getMessages() {
        return messages;
    }
}
