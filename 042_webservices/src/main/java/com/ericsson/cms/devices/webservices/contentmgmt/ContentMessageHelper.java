package com.ericsson.cms.devices.webservices.contentmgmt;

import java.util.Collection;
import java.util.Iterator;

public final class ContentMessageHelper {

	private static final int DEFAULT_MAXIMUM_MESSAGE_LENGTH = 2048;

	/**
	 * Trims a string into the maximum
	 * 
	 * @param msg
	 * @return
	 */
	public static String trimMessage(String msg) {
		return trimMessage(msg, DEFAULT_MAXIMUM_MESSAGE_LENGTH);
	}

	/**
	 * Trims a string into a defined maximum
	 * 
	 * @param msg
	 * @param maxLength
	 * @return
	 */
	public static String trimMessage(String msg, int maxLength) {

		if (msg == null) {
			return "";
		}

		if (msg.length() > maxLength) {
			msg = msg.substring(0, maxLength - 3) + "...";
		}

		return msg;
	}

	/**
	 * Returns a string value from an object
	 * 
	 * @param object
	 * @return
	 */
	public static String getOutputValue(Object object) {
		if (object == null) {
			return "";
		} else {
			return object.toString();
		}
	}

	/**
	 * Returns the indexed parameter name i.e. name1, name2, name3
	 * 
	 * @param paramName
	 * @param i
	 * @return
	 */
	public static String getIndexedParameterName(String paramName, int i) {
		return paramName + Integer.toString(i);
	}

	/**
	 * Returns a CSV string from a list of objects
	 * 
	 * @param list
	 * @return
	 */
	public static String getCSVString(Collection<?> list) {
		StringBuilder buf = new StringBuilder();
		String value;
		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			if (buf.length() != 0) {
				buf.append(",");
			}
			value = it.next() + "";
			buf.append(value);
		}
		return buf.toString();
	}

	/**
	 * Returns a collection's count (collection.size()) as a string, 0 for null
	 * 
	 * @param objects
	 * @return
	 */
	public static String getCount(Collection<?> objects) {

		int c = 0;
		if (objects != null) {
			c = objects.size();
		}

		return Integer.toString(c);
	}
}
