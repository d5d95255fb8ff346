/*
 * Looks up validator message text by key in a bundle loaded once when the class initialises.
 */
package com.ericsson.cms.contractmgmt.validation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the contract manager validators (validationMessages.properties).
 */
public class ValidationMessages {

	private static final String BUNDLE_NAME = "com.ericsson.cms.contractmgmt.validation.validationMessages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ValidationMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A key the bundle lacks, such as "name", comes back as "!name!".
			return '!' + key + '!';
		}
	}
}
