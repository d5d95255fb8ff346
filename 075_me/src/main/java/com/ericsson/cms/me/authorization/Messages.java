/*
 * Looks up authorization message strings by key in one resource bundle that is loaded when the
 * class initializes, used only through static calls.
 */
package com.ericsson.cms.me.authorization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ericsson.cms.me.authorization.messages"; //$NON-NLS-1$

	// The bundle locale is supplied by the ResourceBundleLocaleModifier aspect
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);


	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so "title" becomes "!title!"
			// and the gap shows in the text.
			return '!' + key + '!';
		}
	}
}
