package com.ericsson.cms.scheduler;

/**
 * A scheduler request that cannot be done (no such job, not the user's, inactive...). Unchecked, as
 * the scheduler bean's interface declares nothing; the container rolls the call back.
 */
public class SchedulerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SchedulerException(String message) {
        super(message);
    }

    public SchedulerException(String message, Throwable cause) {
        super(message, cause);
    }
}
