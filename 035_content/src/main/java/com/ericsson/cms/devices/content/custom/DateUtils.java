package com.ericsson.cms.devices.content.custom;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    
    /**
     * Every date parameter is parsed with this pattern.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    
    /**
     * If the input dateValue could be parsed as a date and uses the following format <b>yyyy-MM-dd</b>, returns a Date instance. If the input
     * is not a valid date, a RuntimeException is thrown.
     * 
     * @param paramName - Parameter name used in the error message
     * @param dateValue - input date to transform
     * @return A Date instance, matching the input dateValue
     */
    public static Date validateAndGetDate(String paramName, String dateValue) {
        Date result = null;
        // A null, empty, or whitespace-only value is rejected with a message that names the
        // parameter.
        if ((dateValue == null) || (dateValue.trim().length() == 0)) {
            throw new RuntimeException("The " + paramName + " message parameter is blank / missing when a date value was expected.");
        }
        DateFormat dateFormat;
        try {
            // A new SimpleDateFormat is created on each call because the class is not thread-safe,
            // so it must not be shared as a static field.
            dateFormat = new SimpleDateFormat(DATE_FORMAT);
            result = dateFormat.parse(dateValue);
            //ensure that received format exactly matches the expected format
            if (!dateFormat.format(result).equals(dateValue)) {
                throw new RuntimeException("The " + paramName + " message parameter does not have a valid date value. Expected format: " + DATE_FORMAT + ", received value: " + dateValue);
            }
        } catch (ParseException e) {
            throw new RuntimeException("The " + paramName + " message parameter does not have a valid date value. Expected format: " + DATE_FORMAT + ", received value: " + dateValue, e);
        }
        
        return result;
    }

    /**
     * Checks whether start date is equal or before end date.
     * 
     * @param startDate input start date, cannot be null
     * @param endDate input end date, cannot be null
     */
    public static void validateDateRange(Date startDate, Date endDate) {
        // This throws only when startDate is strictly after endDate, so equal dates pass. The
        // check depends on Date.compareTo returning exactly 1 when the first date is later.
        if (startDate.compareTo(endDate) == 1){
            throw new RuntimeException("Invalid Date Range: endDate has to be equal or greater than startDate.");
        }
    }
    
}
