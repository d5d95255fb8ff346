package com.ericsson.cms.epgmgmt.utility.misc;

public class ThreadUtil {

    public static void sleepSilently(long interval) {
        try {
            // Thread.sleep clears the interrupt flag when it throws, and it is not set again. The
            // caller returns early and cannot see the interruption afterwards.
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            // interruption is ignored
        }
    }

}
