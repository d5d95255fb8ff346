package com.ericsson.neptune.i18n;

import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;

/**
 * The locale of the request being served, kept per thread (set by {@link LocaleFilter}); en_US when
 * none was set.
 */
public final class I18nLocaleUtil {

	public static final String DEFAULT_LOCALE = "en_US";

	private static final ThreadLocal<String> THREAD_LOCALE = new ThreadLocal<String>();

	private I18nLocaleUtil() {
	}

	public static void setThreadScopeLocale(String locale) {
		THREAD_LOCALE.set(locale);
	}

	public static void clearThreadScopeLocale() {
		THREAD_LOCALE.remove();
	}

	/**
	 * @return the thread's locale code, e.g. "en_US"
	 */
	public static String getThreadScopeLocaleValue() {
		String value = THREAD_LOCALE.get();
		return value == null ? DEFAULT_LOCALE : value;
	}

	public static Locale getThreadScopeLocale() {
		return LocaleUtils.toLocale(getThreadScopeLocaleValue());
	}
}
