package com.ericsson.cms.me.i18n;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Locale;

/**
 * The I18n resource service utility class for Metadata Enhancement
 */
public class MEServiceMessageBundleUtil {

	private static final String ME_PROPERTY_GROUP = "me";

	/**
	 * I18nResourceService looked up through JNDI
	 */
	private static I18nResourceService i18nResourceService = InjectionUtil
			.injectInstance(
					"cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService",
					I18nResourceService.class);

	/**
	 * Bound once when the class loads; if the lookup fails, class initialization fails and every
	 * method of this class becomes unusable.
	 */
	private static MessageBundle messageBundle = i18nResourceService
			.getMessageBundleInstance();

	private MEServiceMessageBundleUtil() {

	}

	/**
	 * Gets the internationalized message for the provided key for the
	 * current locale.
	 * 
	 * @param localeKey
	 *            the message key to lookup.
	 * @param defaultValue
	 *            the fallback value if there is no locale message.
	 * @return String representing the internationalized message.
	 */
	public static String getMEMessage(String localeKey, String defaultValue) {

		// The locale comes from the current thread, so the result depends on which thread calls
		// this, not on any locale argument.
		Locale locale = getCurrentLocale();

		return messageBundle.getMessageValue(localeKey, ME_PROPERTY_GROUP,
				defaultValue, locale);

	}

	/**
	 * Gets the internationalized message for the provided key for the current
	 * locale. Supports key values with place holders for parameter substitution
	 * via {x} elements in the key value string.
	 * 
	 * @param localeKey
	 *            the message key to lookup.
	 * @param defaultValue
	 *            the fallback value if there is no locale message.
	 * @param parameters
	 *            the list of parameter objects for substitution.
	 * @return String representing the internationalized message.
	 */
	public static String getMEMessageWithParameters(String localeKey,
			String defaultValue, Object... parameters) {

		Locale locale = getCurrentLocale();

		// Substitutes parameters into {x} placeholders in the stored text, e.g. "{0} of {1}" with
		// 3 and 5 gives "3 of 5".
		return messageBundle.getMessageValue(localeKey, ME_PROPERTY_GROUP,
				defaultValue, locale, parameters);

	}

	/*
	 * Return current locale.
	 */
	private static Locale getCurrentLocale() {
		Locale locale = I18nLocaleUtil.getThreadScopeLocale();
		return locale;
	}

}
