/*
 * Looks up message strings by key in one resource bundle that is loaded when the class
 * initializes, used only through static calls.
 */
package com.ericsson.cms.me.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class MEServiceMessages {
	private static final String BUNDLE_NAME = "com.ericsson.cms.me.i18n.MEServiceMessages"; //$NON-NLS-1$

	// The bundle locale is supplied by the ResourceBundleLocaleModifier aspect
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private static final Logger logger = Logger.getLogger(MEServiceMessages.class);

	private MEServiceMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is logged at debug level with its exception, then turns into an empty
			// string, so an unknown key shows as blank text rather than failing the caller.
			logger.debug("Can not find message in MEServiceMessages.properties, the key is:" + key, e);
			return "";
		}
	}
}
