/*
 * Checks which text forms DateUtil accepts and how it reads them. A day alone, a day with a time
 * (T or space, optional fraction) and forms with offsets are accepted. Anything else must throw
 * DateParseException.
 */
package com.sysavio.metadatamanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void dayAndDayTimeFormsAreTold() throws Exception {
        // validateCommonDate is true only for forms with a time part; a bare day gives false.
        assertFalse(DateUtil.validateCommonDate("2021-03-05"));
        assertTrue(DateUtil.validateCommonDate("2021-03-05T10:15:30"));
        assertTrue(DateUtil.validateCommonDate("2021-03-05 10:15:30.250"));
        // A bare day is read as midnight in the system's default zone.
        assertEquals(LocalDate.of(2021, 3, 5).atStartOfDay(ZoneId.systemDefault()).toInstant(),
            DateUtil.convertDate("2021-03-05").toInstant());
        // an offset is honoured
        assertEquals(1614939330000L, DateUtil.convertDate("2021-03-05T10:15:30Z").getTime());
        // An hour later at +01:00 is the same instant as the Z form, so both give one millisecond
        // count.
        assertEquals(1614939330000L, DateUtil.convertDate("2021-03-05T11:15:30+01:00").getTime());
    }

    @Test
    public void otherValuesAreRejected() {
        // Wrong field order, month 13, hour 25 and empty text must each throw.
        for (String value : new String[] { "05/03/2021", "2021-13-05", "2021-03-05T25:00:00", "" }) {
            try {
                DateUtil.convertDate(value);
                fail(value + " must be rejected");
            } catch (DateParseException expected) {
                // the value is in none of the accepted forms
            }
        }
    }
}
