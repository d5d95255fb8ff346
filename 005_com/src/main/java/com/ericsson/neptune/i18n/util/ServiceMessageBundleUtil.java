/*
 * Looks up the message bundle anew on each call, using the I18nResourceService found under a JNDI
 * name. When that lookup fails with a runtime exception, it falls back to a fresh MessageBundle.
 * The locale code, e.g. "en_US", is parsed into a Locale before the bundle is asked.
 */
package com.ericsson.neptune.i18n.util;

import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.commons.lang.LocaleUtils;
import org.apache.log4j.Logger;

/**
 * Localized texts of the portal administration ("admin" property group), read through the Neptune
 * I18nResourceService; without that service the default text is used.
 */
public final class ServiceMessageBundleUtil {
	private static final Logger logger = Logger.getLogger(ServiceMessageBundleUtil.class);

	public static final String ADMIN_PROPERTY_GROUP = "admin";
	private static final String I18N_SERVICE_JNDI =
			"cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService";

	private ServiceMessageBundleUtil() {
	}

	public static String getAdminLocaleValueWithoutArguments(String key, String defaultValue, String locale) {
		MessageBundle bundle = getMessageBundle();
		return bundle.getMessageValue(key, ADMIN_PROPERTY_GROUP, defaultValue,
				LocaleUtils.toLocale(locale));
	}

	private static MessageBundle getMessageBundle() {
		try {
			return InjectionUtil.injectInstance(I18N_SERVICE_JNDI, I18nResourceService.class).getMessageBundleInstance();
		} catch (RuntimeException e) {
			logger.debug("I18nResourceService not bound, reading the bundles directly");
			return new MessageBundle();
		}
	}
}
