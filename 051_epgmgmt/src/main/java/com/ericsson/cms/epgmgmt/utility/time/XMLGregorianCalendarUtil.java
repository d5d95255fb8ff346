/*
 * Converts a SQL timestamp into an XML calendar that holds only its date and time fields as seen
 * in UTC.
 */
package com.ericsson.cms.epgmgmt.utility.time;

import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public final class XMLGregorianCalendarUtil {
    private XMLGregorianCalendarUtil() {
    }

    /**
     * Created lazily on the first call and then reused by later calls.
     */
    private static DatatypeFactory datatypeFactory = null;

    public static XMLGregorianCalendar getXMLDate(Timestamp date) throws DatatypeConfigurationException {
        if (datatypeFactory == null) {
            datatypeFactory = DatatypeFactory.newInstance();
        }

        XMLGregorianCalendar result = null;
        // A null timestamp returns null, though the factory is still created first.
        if (date != null) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);
            result = datatypeFactory.newXMLGregorianCalendar(cal);
            // Clearing the milliseconds and the time zone leaves a value that prints without a
            // fraction or an offset, in the form yyyy-MM-ddThh:mm:ss.
            result.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
            result.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
        }
        return result;
    }
}
