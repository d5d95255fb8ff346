/*
 * Unchecked exception for the scheduler module, so callers need not declare it;
 * QuartzSchedulerFactory wraps Quartz's checked SchedulerException in it.
 */
package com.ericsson.cms.scheduler;

/**
 *
 * A Custom exception that can be thrown by Quartz com.ericsson.cms.scheduler module
 * 
 *
 */
public class QuartzSchedulerException extends RuntimeException{

    private static final long serialVersionUID = 2165765087751764046L;

    public QuartzSchedulerException(){}

    /**
     * Keeps the underlying Quartz error as the cause.
     */
    public QuartzSchedulerException(final String message, final Throwable cause){
        super(message, cause);
    }

    public QuartzSchedulerException(final String message){
        super(message);
    }

    public QuartzSchedulerException(final Throwable cause){
        super(cause);
    }

}
