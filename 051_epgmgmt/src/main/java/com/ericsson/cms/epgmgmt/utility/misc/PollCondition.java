/*
 * Polls a Condition up to retryCount times, sleeping interval milliseconds between tries and
 * returning true on the first success.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

public class PollCondition {
    private long retryCount;
    private long interval;
    private Condition condition;

    public PollCondition(long retryCount, long interval, Condition condition) {
        this.retryCount = retryCount;
        this.interval = interval;
        this.condition = condition;
    }
    
    public boolean isTrue() {
        long count = retryCount;

        // With retryCount 3 the condition is checked three times with two sleeps; zero or less
        // returns false unchecked.
        while (count > 0) {
            if (condition.isTrue()) {
                return true;
            }

            count--;
            if (count <= 0) {
                return false;
            }

            ThreadUtil.sleepSilently(interval);
        }
        return false;
    }

}
