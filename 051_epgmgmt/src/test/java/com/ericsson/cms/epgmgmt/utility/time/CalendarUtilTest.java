/*
 * Checks two static CalendarUtil helpers against expected values built with GregorianCalendar in
 * the default time zone. constructDateInMilliSeconds should put a twelve-hour clock time onto the
 * calendar day of a date, and parseToDate should give null instead of throwing when the text does
 * not fit the pattern.
 */
package com.ericsson.cms.epgmgmt.utility.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The quick-export start (a day at a time of day typed on the screen) and the strict date reading
 * the ETV lite service validates its parameters with.
 */
public class CalendarUtilTest {

    @Test
    public void startIsTheDayAtTheTypedTimeWithTwelveHourMarkers() {
        Calendar day = new GregorianCalendar(2026, Calendar.MARCH, 4, 17, 45, 12);
        // The expected result is 21:30 on 4 March, so the day's own time of 17:45:12, seconds
        // included, is dropped.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 4, 21, 30).getTimeInMillis(),
                CalendarUtil.constructDateInMilliSeconds(day.getTime(), "9:30 PM"));
        // "12:15AM" with no space is expected to give 00:15, so twelve AM maps to hour zero.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 4, 0, 15).getTimeInMillis(),
                CalendarUtil.constructDateInMilliSeconds(day.getTime(), "12:15AM"));
        // Blank time text is expected to give midnight at the start of the day.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 4).getTimeInMillis(),
                CalendarUtil.constructDateInMilliSeconds(day.getTime(), " "));
    }

    @Test
    public void textOutsideThePatternReadsAsNoDate() {
        assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 28).getTime(),
                CalendarUtil.parseToDate("2026-02-28", "yyyy-MM-dd").getTime());
        // 30 February must give null, so the parse is strict; a lenient parse would roll over to 2
        // March.
        assertNull(CalendarUtil.parseToDate("2026-02-30", "yyyy-MM-dd"));
        // Trailing text after a matching date must also give null, so the whole text has to fit
        // the pattern.
        assertNull(CalendarUtil.parseToDate("2026-02-28T10", "yyyy-MM-dd"));
    }
}
