package com.ericsson.cms.prepack.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Checks on process variables and message parameter values.
 */
public class VariableUtil {

	/**
	 * True if any of the values is null.
	 */
	public static boolean hasNull(Object... values) {
		for (Object value : values) {
			if (value == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for null, an empty or blank string, and an empty collection or map.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			return ((String) value).trim().isEmpty();
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return false;
	}
}
