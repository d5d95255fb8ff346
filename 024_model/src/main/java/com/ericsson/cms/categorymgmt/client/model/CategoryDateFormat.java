package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateTimeInputWidget;

import java.util.Date;

public class CategoryDateFormat extends DateTimeFormat implements DateTimeInputWidget.Format {
	/**
	 * Constructor for the category date format
	 * @param pattern the date pattern
	 */
	public CategoryDateFormat(String pattern) {
		super(pattern);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date parse(final DateTimeInputWidget widget, final String text, final boolean reportError) {
		Date date = null;

		if (text != null && text.length() > 0) {
			try {
				// Strict parsing rejects text that does not fully match the pattern or gives an
				// invalid date; the caught exception leaves the result null, and reportError is
				// never used.
				date = super.parseStrict(text);
			} catch (IllegalArgumentException e) {
				// text that does not match the pattern yields null
			}
		}

		return date;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String format(final DateTimeInputWidget widget, final Date date) {
		// A null date shows as an empty string, which parse turns back into null.
		String strDate = "";

		if (date != null) {
			strDate = super.format(date);
		}

		return strDate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset(DateTimeInputWidget widget, boolean reportError) {}
}
