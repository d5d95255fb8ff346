/*
 * Returns audit entry texts from the auditMessages resource bundle, loaded once when the class
 * initialises. A key missing from the bundle comes back wrapped in exclamation marks instead of
 * failing.
 */
package com.ericsson.cms.contractmgmt.audit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the contract manager audit entries (auditMessages.properties).
 */
public class AuditMessages {

	private static final String BUNDLE_NAME = "com.ericsson.cms.contractmgmt.audit.auditMessages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private AuditMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, key x gives "!x!".
			return '!' + key + '!';
		}
	}
}
