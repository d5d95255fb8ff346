/*
 * Looks up message text by key from one resource bundle, which is loaded once when the class
 * initializes, and returns an empty string instead of throwing when the key is missing.
 */
package com.ericsson.cms.me.i18n;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class MEServiceMessages {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MEServiceMessages.class));

	private static final String BUNDLE_NAME = "com.ericsson.cms.me.i18n.MEServiceMessages";

	// The locale of the bundle is supplied by the ResourceBundleLocaleModifier aspect
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private MEServiceMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			logger.debug(
					"Can not find message in MEServiceMessages.properties, the key is:" + key,
					e);
			// A missing key gives an empty string, not null or an exception, so the debug log is
			// the only sign of it.
			return "";
		}
	}
}
