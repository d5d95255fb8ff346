package com.sysavio.workflow.message.util;

/**
 * String helpers for message values.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return true when the string is null, empty or only whitespace
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
