package com.ericsson.cms.epgmgmt.client.utils;

import java.util.Date;

import com.google.gwt.i18n.client.DateTimeFormat;

/**
 * Date text conversions for the screens.
 */
public class DateConvert
{
    /**
     * The date in the pattern; null date gives null.
     */
    public static String formatDate(String pattern, Date date)
    {
        return date == null ? null : DateTimeFormat.getFormat(pattern).format(date);
    }

    /**
     * The text read in the pattern; blank or unreadable text gives null.
     */
    public static Date parseDate(String pattern, String text)
    {
        if (StringUtils.isBlank(text))
        {
            return null;
        }
        try
        {
            return DateTimeFormat.getFormat(pattern).parseStrict(text.trim());
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * The day of the date at the time of day given as text ("H", "HH:mm", optionally followed by
     * AM or PM).
     */
    @SuppressWarnings("deprecation")
    public static Date newDate(Date date, String time)
    {
        if (date == null)
        {
            return null;
        }
        Date result = new Date(date.getYear(), date.getMonth(), date.getDate());
        if (StringUtils.isBlank(time))
        {
            return result;
        }
        String t = time.trim().toUpperCase();
        boolean pm = t.endsWith("PM");
        boolean am = t.endsWith("AM");
        if (pm || am)
        {
            t = t.substring(0, t.length() - 2).trim();
        }
        int colon = t.indexOf(':');
        int hours = Integer.parseInt(colon < 0 ? t : t.substring(0, colon));
        int minutes = colon < 0 ? 0 : Integer.parseInt(t.substring(colon + 1).trim());
        if (pm && hours < 12)
        {
            hours += 12;
        }
        else if (am && hours == 12)
        {
            hours = 0;
        }
        result.setHours(hours);
        result.setMinutes(minutes);
        return result;
    }

    /**
     * newDate in milliseconds; 0 for no date.
     */
    public static long constructDateInMilliSeconds(Date date, String time)
    {
        Date d = newDate(date, time);
        return d == null ? 0 : d.getTime();
    }
}
