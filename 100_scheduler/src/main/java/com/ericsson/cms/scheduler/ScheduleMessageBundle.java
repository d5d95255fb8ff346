package com.ericsson.cms.scheduler;

import java.util.ResourceBundle;

/**
 * Loading of scheduling message bundle
 */
public class ScheduleMessageBundle {

	/**
	 * Loaded once when the class initializes; a missing bundle fails class loading, and later key
	 * lookups throw MissingResourceException for unknown keys.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.sysavio.watchpoint.i18n.schedule");
	
	private ScheduleMessageBundle() {
	}
	
	/**
	 * Retrieves message bundle resource for specified key
	 * @param key the resource key
	 * @return message resource
	 */
	public static String getString(String key) {
		return bundle.getString(key);
	}
}
