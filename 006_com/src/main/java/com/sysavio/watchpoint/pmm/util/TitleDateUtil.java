package com.sysavio.watchpoint.pmm.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Bounds of the current calendar month in the server's time zone, as the licence usage counts use
 * them.
 */
public final class TitleDateUtil {

    private TitleDateUtil() {
    }

    /** The first millisecond of the current month. */
    public static Date getCurrentMonthStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The last millisecond of the current month. */
    public static Date getCurrentMonthEnd() {
        Calendar c = Calendar.getInstance();
        c.setTime(getCurrentMonthStart());
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }
}
