package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class DefaultDateTimeFormatter.
 * 
 * 
 */
public class DefaultDateTimeFormatter {
	/** The Constant MILLIS_IN_MINUTE. */
	public static final long MILLIS_IN_MINUTE = 60 * 1000;

	/** The Constant TIMEZONE_OFFSET_NULL_VALUE. */
	public static final int TIMEZONE_OFFSET_NULL_VALUE = -1000;

	/**
	 * The timezone offset in minutes to apply on format and parse.
	 * {@link #TIMEZONE_OFFSET_NULL_VALUE} means no offset is set.
	 */
	private int timeZoneOffsetInMinutes = TIMEZONE_OFFSET_NULL_VALUE;

	/** The Constant DEFAULT_FORAMT. */
	private static final String DEFAULT_FORAMT = StandardDateFormatter
			.getDisplayDateFormat();

	/** The date time format. */
	private final DateTimeFormat dateTimeFormat;

	/** The Logger. */
	private static final Logger logger = Logger
			.getLogger("DefaultFormatter");

	/**
	 * Instantiates a new default formatter.
	 * 
	 * @param format
	 *            the format
	 */
	public DefaultDateTimeFormatter(String format) {
		String pattern = format;
		// Only null or "" falls back to the display format. A whitespace-only pattern is passed to
		// getFormat unchanged.
		if (format == null || "".equals(format)) {
			pattern = DEFAULT_FORAMT;
		}
		this.dateTimeFormat = DateTimeFormat.getFormat(pattern);
	}

	/**
	 * Instantiates a new default formatter.
	 * 
	 * @param dateTimeFormat
	 *            the date time format
	 */
	public DefaultDateTimeFormatter(DateTimeFormat dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	/**
	 * Format the date with the configured time zone offset, or with the local
	 * time zone if no offset is set.
	 * 
	 * @param date
	 *            the date
	 * @return the formatted date
	 */
	public String format(Date date) {
		if (date == null) {
			return "";
		}

		// The -1000 sentinel means no offset, so the browser's own time zone is used.
		return timeZoneOffsetInMinutes != TIMEZONE_OFFSET_NULL_VALUE ? dateTimeFormat
				.format(date,
						TimeZone.createTimeZone(timeZoneOffsetInMinutes))
				: dateTimeFormat.format(date);
	}

	/**
	 * Format the local time to string.Do not change the vale without timezone.
	 * 
	 * @param date
	 *            the date
	 * @return the formatted date
	 */
	public String formatWithoutTimzeZone(Date date) {
		// Ignores any configured offset and always formats in the browser's time zone.
		return date == null ? "" : dateTimeFormat.format(date);
	}

	/**
	 * Gets the date time format.
	 * 
	 * @return the date time format
	 */
	public DateTimeFormat getDateTimeFormat() {
		return dateTimeFormat;
	}

	/**
	 * To local date with local zone offset substraction. If text is empty or
	 * invalid, null will return.
	 * 
	 * @param text
	 *            the formatted date text. Timezone should be the ones in this
	 *            formatter.
	 * @return the date adjusted to the configured timezone offset.
	 */
	public Date toDateWithTimeZone(String text) {

		// First parse the date with default format.
		Date localDate = toDate(text);

		// A blank or invalid text gives null from toDate, and createDateWithTimezone passes that
		// null through.
		return createDateWithTimezone(localDate);
	}

	/**
	 * To local date. If text is empty or invalid, null will return.
	 * 
	 * @param text
	 *            the formatted date text.
	 * @return the parsed local date.
	 */
	public Date toDate(String text) {
		// Blank input returns null without logging.
		if (StringUtils.isBlank(text)) {
			return null;
		}

		Date localDate = null;
		try {
			localDate = dateTimeFormat.parseStrict(text);

			// limit the min and max year
			int year = localDate.getYear();
			// getYear counts from 1900, so these bounds accept only calendar years 1000 to 9999.
			if (year > 8099 || year < -900) {
				localDate = null;
			}

		} catch (IllegalArgumentException e) {
			// Parse errors are logged, not rethrown. localDate stays null and the caller gets
			// null.
			logger.log(Level.SEVERE, "Invalid date format."+text, e);
		}
		return localDate;
	}

	/**
	 * Creates the date with timezone. If the local date is null, null will
	 * return.
	 * 
	 * @param localDate
	 *            the local date
	 * 
	 * @return the date adjusted to the configured timezone offset.
	 */
	public Date createDateWithTimezone(Date localDate) {

		if (localDate == null) {
			return localDate;
		}

		if (timeZoneOffsetInMinutes != TIMEZONE_OFFSET_NULL_VALUE) {
			// Uses the parsed date's own offset, so a daylight-saving shift on that date is
			// respected.
			long localOffset = localDate.getTimezoneOffset() * MILLIS_IN_MINUTE;
			long targetOffset = timeZoneOffsetInMinutes * MILLIS_IN_MINUTE;

			// The shift uses the same sign as getTimezoneOffset. Example: local offset -60 and
			// target 0 gives time + 60 min, so 10:00 becomes 11:00.
			localDate = new Date(localDate.getTime() - localOffset
					+ targetOffset);
		}

		return localDate;
	}

	/**
	 * Format timezone offset.
	 * 
	 * @param timeZoneOffsetInMinutes
	 *            the timezone offset in minutes. UTC has value 0.
	 */
	public void setTimezoneOffset(int timeZoneOffsetInMinutes) {
		// Passing TIMEZONE_OFFSET_NULL_VALUE (-1000) returns to the local zone. Real offsets stay
		// within ±840 minutes, so they never collide with it.
		this.timeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
	}

	/**
	 * Format the date with display date format and time format the same as list
	 * when edit the datebox.
	 * 
	 * @param value
	 *            the current dateBox value
	 * @param listValuestr
	 *            the list value str
	 * @param format
	 *            the display format
	 * @return the string
	 */
	public String formatDateTime(Date value, String listValuestr, String format) {
		// Display uses this formatter's pattern. The format argument only decides whether to
		// splice.
		String display = formatWithoutTimzeZone(value);
		// Splicing applies only when format is the default date pattern followed by more, such as
		// a time part.
		boolean isShouldConcat = format.startsWith(DEFAULT_FORAMT)
				&& !format.equalsIgnoreCase(DEFAULT_FORAMT);
		// Treated as editing only when the list string has the same length as the formatted value.
		boolean isinEdit = StringUtils.isNotBlank(listValuestr)
				&& listValuestr.length() == display.length();
		if (isShouldConcat && isinEdit) {
			// Keeps the date from value and the time from the list string. The cut uses the
			// pattern's length, so this only lines up when the date pattern formats to exactly
			// that many characters.
			String datestr = display.substring(0, DEFAULT_FORAMT.length());
			String timeStr = listValuestr.substring(DEFAULT_FORAMT.length());
			display = datestr + timeStr;
		}
		return display;

	}

}
