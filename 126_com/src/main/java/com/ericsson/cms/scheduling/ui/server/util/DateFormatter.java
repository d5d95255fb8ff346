package com.ericsson.cms.scheduling.ui.server.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Each constant holds one shared SimpleDateFormat, so every caller in the process uses the same
 * instance and sees any pattern change.
 */
public enum DateFormatter {

	/*
	 * <Constant> ("Date Format")
	 */

	LIST_PAGE ("EEE, MMM d, yyyy h:mm a"),		// e.g. "Tue, Sep 8, 2009 10:00 PM" 
	PORTAL ("yyyy-MM-dd HH:mm");				// e.g. "2009-09-15 11:00"

	/*
	 * Internals
	 */

	private static final Logger logger = Logger.getLogger(DateFormatter.class);

	private SimpleDateFormat formatter;

	DateFormatter (final String pattern) {
		this.formatter = new SimpleDateFormat(pattern);
	}

	/**
	 * Change the date format pattern of this Date Formatter.
	 * @param pattern - Format pattern for this Date Formatter
	 */
	public synchronized void setPattern (final String pattern) {
		// Changes the pattern for every user of this constant, not just the caller.
		this.formatter.applyPattern(pattern);
	}
	
	/**
	 * Format a Date into this Formatter's defined pattern.
	 * @param date - Date to format
	 * @return String value representing the date, as formatted by this DateFormatter.
	 */
	public synchronized String format (final Date date) {
		// SimpleDateFormat keeps mutable state, so format, parse and setPattern are all
		// synchronized on the constant.
		return this.formatter.format(date);
	}

	/**
	 * Parse the given String into a Date using this DateFormatter's pattern.
	 * @param s - String to parse into Date.
	 * @return Date representing the given String, or null if the parsing fails.
	 */
	public synchronized Date parse (final String s) {
		try {
			return this.formatter.parse(s);
		} catch (ParseException e) {
			// A bad string is logged and returns null rather than throwing, so callers must check
			// for null.
			logger.error(e);
			return null;
		}
	}

}
