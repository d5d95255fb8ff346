package com.ericsson.cms.epgmgmt.utility.misc;

public class ThreadUtil {

    public static void sleepSilently(long interval) {
        try {
            // Thread.sleep clears the interrupt flag when it throws, so it is set again below. The
            // caller returns early and can see the interruption afterwards.
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            // interruption is passed on to the caller
            Thread.currentThread().interrupt();
        }
    }

}
