/*
 * Builds once, from two resource bundles, a JSON text of editable program and schedule fields, and
 * returns that cached text on later calls.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class EditablePgFieldsUtil {

	private static final ResourceBundle EDITABLE_PROGRAM_FIELDS_BUNDLE = ResourceBundle.getBundle("com.ericsson.cms.epgmgmt.server.editable_program_fields");
	private static final ResourceBundle EDITABLE_SCHEDULE_FIELDS_BUNDLE = ResourceBundle.getBundle("com.ericsson.cms.epgmgmt.server.editable_schedule_fields");
	private static boolean isInitialized = false;
	private static String cachedJosnStr;

	private EditablePgFieldsUtil() {
	}

	/**
	 * Writes each entry as "key":value with the value unquoted, so bundle values must already be
	 * JSON, e.g. key title with value true gives "title":true; keys are not escaped and follow
	 * keySet order.
	 */
	private static String queryJsonStr(ResourceBundle rb, String table) {
		Set<String> keys = rb.keySet();
		List<String> items = new ArrayList<String>(32);
		for (String key : keys) {
			items.add(String.format("\"%s\":%s", key, rb.getString(key)));
		}

		return String.format("\"%s\":{%s}", table, StringUtils.join(items, ","));
	}

	/**
	 * Synchronized so the cache is built once; the result has the shape
	 * {"PROGRAM":{...},"SCHEDULE":{...}}.
	 */
	public static synchronized String getJsonStr() {

		if (!isInitialized) {

			cachedJosnStr = String.format("{%s,%s}",
					queryJsonStr(EDITABLE_PROGRAM_FIELDS_BUNDLE, "PROGRAM"),
					queryJsonStr(EDITABLE_SCHEDULE_FIELDS_BUNDLE, "SCHEDULE"));
			isInitialized = true;
		}

		return cachedJosnStr;
	}

}
