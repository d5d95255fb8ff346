package com.ericsson.cms.epgmgmt.utility.misc;

import java.util.Date;

/**
 * The source of the current time for the timestamps of log and file names.
 */
public final class TimeProvider {

    private TimeProvider() {
    }

    public static Date getCurrentDate() {
        return new Date();
    }
}
