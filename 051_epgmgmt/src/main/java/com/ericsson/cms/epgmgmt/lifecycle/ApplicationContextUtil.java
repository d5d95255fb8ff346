/*
 * Keeps the Spring application context in a static field once the container calls
 * setApplicationContext. Static helpers then use that shared field to look up beans,
 * comma-separated string beans and messages from code that is not itself a bean. Every lookup
 * depends on that injection having happened first.
 */
package com.ericsson.cms.epgmgmt.lifecycle;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.NoSuchMessageException;

public class ApplicationContextUtil implements ApplicationContextAware {
	private static Logger logger = LoggerFactory
			.getLogger(ApplicationContextUtil.class);
	private static ApplicationContext ac;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		ac = context;
	}

	public static Object getBean(String id) {
		return ac.getBean(id);
	}

	public static <T> T getBean(String id, Class<T> type) {
		return ac.getBean(id, type);
	}

	public static String[] getStrArray(String id) {
		// A string bean holding "a, b,c" splits into a, b and c. Whitespace after each comma is
		// dropped, but any whitespace before the first item is kept.
		return getBean(id, String.class).split(",\\s*");
	}

	/**
	 * Get message with the default locale, or "No message" if the key is not
	 * found.
	 */
	@Deprecated
	public static String getMessage(String key, Object... args) {
		try {
			return getMessage(key, Locale.getDefault(), args);
		} catch (NoSuchMessageException ex) {
			// A missing key is logged only at debug level, and the method falls back to the fixed
			// text below.
			logger.debug(ex.getMessage(), ex);
		}
		return "No message";
	}

	/**
	 * Get message with locale, or null if no application context is set.
	 */
	@Deprecated
	public static String getMessage(String key, Locale locale, Object... args) {
		// Before the context is injected this returns null, so the one-locale overload returns
		// null too rather than "No message".
		if (ac == null) {
			return null;
		}
		return ac.getMessage(key, args, locale);
	}

	public static ApplicationContext getAc() {
		return ac;
	}
}
