/*
 * Parses request date parameters in yyyy-MM-dd form and checks that a start date does not come
 * after an end date. Every failure is a RuntimeException, and the parse errors name the offending
 * parameter.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.custom;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    public static final String DATE_FORMAT = "yyyy-MM-dd";


    /**
     * A null or whitespace-only value is rejected before parsing, and the parsed date must format
     * back to exactly the input text.
     */
    public static Date validateAndGetDate(String paramName, String dateValue)
    {
        Date result = null;

        if ((dateValue == null) || (dateValue.trim().length() == 0))
        {
            throw new RuntimeException("The " + paramName
                    + " message parameter is blank / missing when a date value was expected.");
        }

        try
        {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            DateFormat format = new SimpleDateFormat(DATE_FORMAT);
            result = format.parse(dateValue);

            // check if the date was properly formatted
            if (!format.format(result).equals(dateValue))
            {
                throw new RuntimeException("The " + paramName
                        + " message parameter does not have a valid date value. Expected format: "
                        + DATE_FORMAT + ", received value: " + dateValue);
            }
        }
        catch (ParseException e)
        {
            throw new RuntimeException("The " + paramName
                    + " message parameter does not have a valid date value. Expected format: "
                    + DATE_FORMAT + ", received value: " + dateValue, e);
        }

        return result;
    }


    public static void validateDateRange(Date startDate, Date endDate)
    {
        // Date.compareTo returns 1 only when startDate is later, so equal dates pass; both
        // arguments must be non-null.
        if (startDate.compareTo(endDate) == 1)
        {
            throw new RuntimeException("Invalid Date Range: endDate has to be equal or greater than startDate.");
        }
    }
}
