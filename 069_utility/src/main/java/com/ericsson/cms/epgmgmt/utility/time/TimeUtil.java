/*
 * Formats a millisecond count as hours, minutes and seconds, either as a compact digit string or
 * as readable text; both formatters split the count through the same three private helpers, which
 * truncate rather than round.
 */
package com.ericsson.cms.epgmgmt.utility.time;

import java.util.concurrent.TimeUnit;

public final class TimeUtil {

    private TimeUtil() {

    }

    public static String getDuration(long timeInMillSec) {
        long hours = getHours(timeInMillSec);
        long minutes = getMinutes(timeInMillSec);
        long seconds = getSeconds(timeInMillSec);

        // Each part is zero-padded to two digits, so 3725000 ms gives 01, 02, 05 and "010205";
        // hours above 99 are not capped and lengthen the string.
        return String.format("%02d%02d%02d", hours, minutes, seconds);
    }

    public static String getTimeTook(long timeInMillSec) {
        long hours = getHours(timeInMillSec);
        long minutes = getMinutes(timeInMillSec);
        long seconds = getSeconds(timeInMillSec);

        StringBuilder sb = new StringBuilder();
        if (hours != 0) {
            sb.append(String.format("%02d hours ", hours));
        }
        // Minutes stay whenever hours were printed, even at zero, so 3600000 ms reads "01 hours 00
        // minutes 00 seconds."; 65000 ms gives "01 minutes 05 seconds.".
        if (hours != 0 || minutes != 0) {
            sb.append(String.format("%02d minutes ", minutes));
        }
        sb.append(String.format("%02d seconds.", seconds));

        return sb.toString();
    }

    private static long getHours(long timeInMillSec) {
        return TimeUnit.MILLISECONDS.toHours(timeInMillSec);
    }

    private static long getMinutes(long timeInMillSec) {
        // Subtracting the whole hours leaves 0 to 59 minutes for non-negative input.
        return TimeUnit.MILLISECONDS.toMinutes(timeInMillSec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillSec));
    }

    private static long getSeconds(long timeInMillSec) {
        // Leftover milliseconds below one second are dropped.
        return TimeUnit.MILLISECONDS.toSeconds(timeInMillSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillSec));
    }
}
