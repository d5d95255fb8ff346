package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown by a remote service when the submitted data breaks one or more rules; each message is one
 * broken rule, shown to the user as a list.
 */
public class ValidationException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> validationMessages = new ArrayList<String>();

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
        validationMessages.add(message);
    }

    public ValidationException(List<String> validationMessages) {
        super(join(validationMessages));
        if (validationMessages != null) {
            this.validationMessages.addAll(validationMessages);
        }
    }

    public List<String> getValidationMessages() {
        return validationMessages;
    }

    private static String join(List<String> messages) {
        if (messages == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String m : messages) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(m);
        }
        return sb.toString();
    }
}
