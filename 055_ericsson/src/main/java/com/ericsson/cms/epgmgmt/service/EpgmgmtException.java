/*
 * Checked exception holding a list of error strings; getMessage joins them with List.toString, so
 * one message "a" reads "[a]".
 */
package com.ericsson.cms.epgmgmt.service;

import java.util.ArrayList;
import java.util.List;

public class EpgmgmtException extends Exception {

    private static final long serialVersionUID = 7834975863750508153L;

    /**
     * Starts empty, so the no-argument constructor gives getMessage() "[]".
     */
    private List<String> errorMessages = new ArrayList<String>();

    public EpgmgmtException() {
        // zero argument default constructor supplied intentionally
    }

    public EpgmgmtException(String message) {
        errorMessages.add(message);
    }

    public EpgmgmtException(List<String> validationMessages) {
        setValidationMessages(validationMessages);
    }

    public List<String> getValidationMessages() {
        return errorMessages;
    }

    /**
     * Keeps a non-null list by reference, so later edits to the caller's list show here; null
     * clears the current list instead.
     */
    public void setValidationMessages(List<String> validationMessages) {
        if (validationMessages == null) {
            errorMessages.clear();
        } else {
            errorMessages = validationMessages;
        }
    }

    public void addValidationMessage(String validationMessage) {
        errorMessages.add(validationMessage);
    }

    @Override
    public String getMessage() {
        return errorMessages.toString();
    }
}
