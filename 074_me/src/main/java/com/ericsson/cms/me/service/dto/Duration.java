package com.ericsson.cms.me.service.dto;

import com.ericsson.cms.me.exception.MetadataEnhancementException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * A class for Duration is used to compute values for time intervals.
 *
 */

public class Duration implements Serializable
{
	private static final long serialVersionUID = -8393096762109061892L;

	private static final Logger logger = Logger.getLogger( Duration.class );


	private static final String DEFAULT_FORMAT = "HH:mm:ss" + ".SSS";

	/**
	 * One hour in milliseconds, 3,600,000; DAY is 86,400,000, which toHHmmss and setTime(String)
	 * use for whole days.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	private static final long DAY = 24 * HOUR;

	// define and initialize formats in order from most specific to least specific
	private static final SimpleDateFormat HHmmssSSS = gmt(DEFAULT_FORMAT);

	private static final SimpleDateFormat HHmmss = gmt("HH:mm:ss");

	private static final SimpleDateFormat mmss = gmt("mm:ss");

	private static final SimpleDateFormat ss = gmt("s");

	/**
	 * Instead of using <code>setTimeZone()</code> on each instance, we ensure consistant time zones throughout this
	 * class.
	 * 
	 * By forcing UTC as the time zone we ensure we only report time values, not dates.
	 * 
	 * @param format
	 * @return new SimpleDateFormat(format) with the time zone set to UTC
	 */
	private static SimpleDateFormat gmt(final String format)
	{
		SimpleDateFormat result = new SimpleDateFormat(format);
		result.setTimeZone(TimeZone.getTimeZone("UTC"));
		return result;
	}

	/* duration in milliseconds */
	private long time = 0;

	/**
	 * Every instance starts with the shared static HH:mm:ss.SSS format until setFormat replaces it
	 * with a new instance of its own.
	 */
	private SimpleDateFormat format = HHmmssSSS;


	public Duration()
	{
		super();
	}


	public Duration(final long millis)
	{
		setTime(millis);
	}


	public Duration(final String format)
	{
		setFormat(format);
	}


	public Duration(final String format, final long millis)
	{
		setFormat(format);
		setTime(millis);
	}


	/**
	 * Sets the duration in milliseconds.
	 */
	public void setTime(final long millis)
	{
		time = millis;
	}


	/**
	 * Overrides the default format used to parse and print time values. Note that this must be set first, prior to
	 * calling setTime(String).
	 */
	public void setFormat(final String format)
	{
		// A new UTC formatter is built on every call, so no other Duration's format changes.
		this.format = gmt(format);
	}


	public void setSeconds(final long seconds)
	{
		setTime(seconds * 1000);
	}


	public void setMinutes(final long minutes)
	{
		setTime(minutes * 60 * 1000);
	}


	public void setHours(final long hours)
	{
		setTime(hours * 60 * 60 * 1000);
	}


	public void setDays(final long days)
	{
		// The int literals fold into 86,400,000 and then widen to long when multiplied by days, so
		// the product is computed in long arithmetic.
		setTime(days * 24 * 60 * 60 * 1000);
	}


	public void setSeconds(final double seconds)
	{
		// The cast truncates toward zero, so 1.0005 seconds gives 1000 ms, not 1001.
		setTime((long) (seconds * 1000));
	}


	public void setMinutes(final double minutes)
	{
		setTime((long) (minutes * 60 * 1000));
	}


	public void setHours(final double hours)
	{
		setTime((long) (hours * 60 * 60 * 1000));
	}


	public void setDays(final double days)
	{
		setTime((long) (days * 24 * 60 * 60 * 1000));
	}


	public void setDuration(final Date date)
	{
		setTime(date.getTime());
	}


	/**
	 * @param value
	 *            a String representing the date to convert to a Time.
	 * @return default duration value based on a string.
	 * @throws ParseException
	 *             if the format is invalid
	 */
	public static Duration getDuration(final String value) throws ParseException
	{
		Duration result = new Duration();
		result.setTime(value);
		return result;
	}


	/**
	 * @param simpleDateFormat
	 * @param value
	 *            a String representing the date to convert to a Time.
	 * @return specified duration value based on a string.
	 * @throws ParseException
	 *             if the format is invalid
	 */
	public static Duration getDuration(final String simpleDateFormat, final String value) throws ParseException
	{
		Duration result = new Duration(simpleDateFormat);
		result.setTime(value);
		return result;
	}


	public String getFormat()
	{
		return format.toPattern();
	}


	public Date getDate()
	{
		return new Date(getTime());
	}


	public long getTime()
	{
		return time;
	}


	public double getSeconds()
	{
		return (double) getTime() / 1000D;
	}


	public double getMinutes()
	{
		return (double) getTime() / 1000D / 60D;
	}


	public double getHours()
	{
		return (double) getTime() / 1000D / 60D / 60D;
	}


	public double getDays()
	{
		return (double) getTime() / 1000D / 60D / 60D / 24D;
	}


	/**
	 * Set the Time based on a string value.
	 * @throws ParseException
	 *             if the format is invalid
	 */
	public void setTime(final String duration) throws ParseException
	{
		// A leading count before '+' adds whole days, e.g. "2+01:00:00" gives 2 * 86,400,000 +
		// 3,600,000 = 176,400,000 ms.
		String s = duration;
		long days = 0;

		int plus = s.indexOf("+");
		// The test is plus > 0, so a string that begins with '+' is passed whole to the parsers.
		if (plus > 0)
		{
			days = Long.valueOf(s.substring(0, s.indexOf("+"))) * DAY;
			s = s.substring(plus + 1);
		}

		try
		{
			// The instance format is tried first, then the fixed formats from most to least
			// specific; the first one that parses wins.
			setTime(format.parse(s).getTime());
		}
		catch (ParseException e)
		{
			try
			{
				setTime(HHmmssSSS.parse(s).getTime());
			}
			catch (ParseException e1)
			{
				try
				{
					setTime(HHmmss.parse(s).getTime());
				}
				catch (ParseException e2)
				{
					try
					{
						setTime(mmss.parse(s).getTime());
					}
					catch (ParseException e3)
					{
						// A ParseException from this last fallback reaches the caller.
						setTime(ss.parse(s).getTime());
					}
				}
			}
		}

		// Days are added after parsing because each formatter covers only a time of day.
		setTime(getTime() + days);
	}


	public String toHHmmss()
	{

		// A value of one DAY or more fails this check.
		if (getTime() >= DAY)
		{
			MetadataEnhancementException mee = fail("Duration exceeds requested format: HH:mm:ss");
			logger.error(mee, mee);
			throw mee;
		}
		return HHmmss.format(getDate());
	}


	public String toMmss()
	{
		if (getTime() >= HOUR)
		{
			MetadataEnhancementException mee = fail("Duration exceeds requested format: mm:ss");
			logger.error(mee, mee);
			throw mee;
		}
		return mmss.format(getDate());
	}


	@Override
	public String toString()
	{
		// The day count comes first so that setTime(String) can read the string back; e.g.
		// 90,000,000 ms prints "1+01:00:00.000".
		return new Double(getDays()).longValue() + "+" + format.format(getDate());
	}


	/**
	 * overrides the default format set.
	 */
	public String toString(final String format)
	{
		// A new UTC formatter per call, so the pattern applies to this call only and the stored
		// format is left as is.
		SimpleDateFormat sdf = gmt(format);
		return sdf.format(getDate());
	}


	public static void main(final String[] args)
	{
		for (int s = 0; s < 86401L; s += 10)
		{
			long i = s * 1000;
			Duration d = new Duration(i);
			try
			{
				System.out.println("i=" + i + " time=" + d.getTime() + " string=" + d.toString() + " HHmmss="
						+ d.toString("HH:mm:ss") + " mmss=" + d.toString("mm:ss") + " hours=" + d.getHours() + " min="
						+ d.getMinutes() + " seconds=" + d.getSeconds() + " parse=" + getDuration(d.toString()).getTime());
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
	}


	private MetadataEnhancementException fail(String message)
	{
		return new MetadataEnhancementException(message);
	}


	private MetadataEnhancementException fail(Exception e)
	{
		return fail("Unexpected exception: " + e, e);
	}


	private MetadataEnhancementException fail(String message, Exception e)
	{
		if (e instanceof MetadataEnhancementException)
			return (MetadataEnhancementException) e;
		return new MetadataEnhancementException(message + " " + e, e);
	}
}
