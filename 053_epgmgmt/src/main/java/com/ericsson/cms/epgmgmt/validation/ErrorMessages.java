package com.ericsson.cms.epgmgmt.validation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An accessor to the ResourceBundle that provides exception error messages for this application.
 * 
 */
public class ErrorMessages {

    private static final String BUNDLE_NAME = "com.ericsson.cms.epgmgmt.validation.errorMessages";

    /**
     * Holder class: the bundle loads only on the first getString call, and class initialisation
     * makes that load happen once.
     */
    static class ErrorMessagesHolder {
        private ErrorMessagesHolder() {

        }

        private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private ErrorMessages() {
    }

    /**
     * @param key
     * @return the String value with the specified <code>key</code>
     */
    public static String getString(final String key) {
        // Only a missing key is turned into IllegalArgumentException here. A missing bundle fails
        // during holder initialisation instead.
        try {
            return ErrorMessagesHolder.RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            throw new IllegalArgumentException("Cannot find error message by " + key, e);
        }
    }
}
