package com.sysavio.neptune.i18n.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Localized texts of the components, kept per property group (e.g. "epg", "me", "admin") in the resource
 * bundles i18n/&lt;group&gt;[_&lt;locale&gt;].properties. A text missing for the locale falls back to the
 * given default; {n} placeholders are filled with the arguments.
 */
public class MessageBundle {
	private static final Logger logger = Logger.getLogger(MessageBundle.class);

	private static final String BUNDLE_PREFIX = "i18n/";

	public String getMessageValue(String key, String group, String defaultValue, Locale locale, Object... arguments) {
		String pattern = defaultValue;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_PREFIX + group,
					locale == null ? Locale.getDefault() : locale);
			if (bundle.containsKey(key)) {
				pattern = bundle.getString(key);
			}
		} catch (MissingResourceException e) {
			logger.debug("No message bundle for group " + group + ", using the default text of " + key);
		}
		if (pattern == null || arguments == null || arguments.length == 0) {
			return pattern;
		}
		return new MessageFormat(pattern, locale == null ? Locale.getDefault() : locale).format(arguments);
	}
}
