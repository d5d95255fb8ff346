/*
 * Checks date strings against a pattern by quiet parsing, where a null parse means invalid.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.utility.misc.DateConverter;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DateValidator {
	private DateValidator() {

	}

	public static boolean isTimeRangeValid(String startTime, String endTime) {
		String errorMsg = validateTimeRanges(startTime, endTime);
		return StringUtils.isBlank(errorMsg);
	}

	/**
	 * Returns null only when both times parse as yyyy-MM-dd HH:mm:ss and start is not after end.
	 * Each failing check overwrites the message, so the last one wins: if both fail, the end-date
	 * message is returned. Equal times are valid.
	 */
	public static String validateTimeRanges(String startTime, String endTime) {
		String errorMsg = null;
		Date startDate = DateConverter.toDateWithQuiet(startTime, "yyyy-MM-dd HH:mm:ss");
		if (startDate == null) {
			errorMsg  = "The Start Date is invalid format.";
		}
		
		Date endDate = DateConverter.toDateWithQuiet(endTime, "yyyy-MM-dd HH:mm:ss");
		if (endDate == null) {
			errorMsg = "The End Date Date is invalid format.";
		}
		
		if (startDate != null && endDate != null && startDate.after(endDate)) {
			errorMsg = "The End Date should be greater than or equal to the Start Date.";
		}
		
		return errorMsg;
	}
	
	public static boolean isValid(String time, String format) {
		Date startDate = DateConverter.toDateWithQuiet(time, format);
		
		return startDate != null;
	}

}
