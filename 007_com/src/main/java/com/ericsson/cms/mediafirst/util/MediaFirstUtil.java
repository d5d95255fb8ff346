/*
 * Small shared helpers: debug-logging of a header map and a paginated status response, a sleep
 * that ignores interrupts, and formatting of epoch milliseconds as a UTC timestamp string.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.entity.IngestStatusesPaginatedResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;

public class MediaFirstUtil {

	/**
	 * The Z is a quoted literal, not a zone pattern, so it is only correct because the formatter's
	 * zone is set to UTC.
	 */
	final static String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	
	public static void display(Logger logger, MultivaluedMap<String, String> map) {
		for (String key : map.keySet()) {
			logger.debug(key + ": " + map.get(key));
		}
	}
	
	public static void display(Logger logger, IngestStatusesPaginatedResponse statusesPaginatedResponse) {
		logger.debug("response token:"+statusesPaginatedResponse.getSkipToken());
		// Assumes getTitles is non-null, since size is called on it directly.
		logger.debug("response title size:"+statusesPaginatedResponse.getTitles().size());
	}
	public static void sleepSliently(int seconds) {
		try {
			// An interrupt ends the sleep early and is swallowed, leaving the thread's interrupt
			// status cleared.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
		}
	}
	
	public static String convetToUtcStr(long msSince1970) {
		Date date = new Date(msSince1970);
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. For
		// example, 0 formats as 1970-01-01T00:00:00Z.
		SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
	
	
}
