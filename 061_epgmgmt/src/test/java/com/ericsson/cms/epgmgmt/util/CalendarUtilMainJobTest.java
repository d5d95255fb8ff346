package com.ericsson.cms.epgmgmt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** The tool's main prints the current time in UTC in its date format; past and future days move the date. */
public class CalendarUtilMainJobTest {

    @Test
    public void mainPrintsNowInUtc() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        long before = System.currentTimeMillis();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            CalendarUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String line = printed.toString("UTF-8").trim();
        assertTrue(line, line.endsWith(" UTC"));
        SimpleDateFormat format = new SimpleDateFormat(CalendarUtil.DATEFORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long printedTime = format.parse(line).getTime();
        assertTrue(line, printedTime >= before && printedTime <= System.currentTimeMillis());

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(day.format(new Date(before - 2 * 86400000L)).substring(0, 10),
                day.format(format.parse(CalendarUtil.dayInPastAsUTC(2))));
    }
}
