package com.sysavio.watchpoint.pmm.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Server-side messages of a component, read from its resource bundle (by default
 * i18n/&lt;component&gt;Messages on the class path) and formatted with MessageFormat.
 */
public class LocalizedMessageUtil {

	private static final Logger logger = Logger.getLogger(LocalizedMessageUtil.class);

	private final String component;
	private final String bundleName;
	private final Locale locale;

	public LocalizedMessageUtil(String component) {
		this(component, "i18n." + component + "Messages", null);
	}

	public LocalizedMessageUtil(String component, String bundleName, Locale locale) {
		this.component = component;
		this.bundleName = bundleName;
		this.locale = locale;
	}

	public String getMessageValue(String key) {
		return getMessageValue(key, (Object[]) null);
	}

	/**
	 * @return the message of the key formatted with the parameters; the key itself when the
	 *         bundle or the key is missing
	 */
	public String getMessageValue(String key, Object... parameters) {
		String pattern;
		try {
			ResourceBundle bundle = (locale != null) ? ResourceBundle.getBundle(bundleName, locale)
					: ResourceBundle.getBundle(bundleName);
			pattern = bundle.getString(key);
		} catch (MissingResourceException e) {
			logger.warn("No message " + key + " for component " + component + " in " + bundleName);
			return key;
		}
		if (parameters == null || parameters.length == 0) {
			return pattern;
		}
		return MessageFormat.format(pattern, parameters);
	}
}
