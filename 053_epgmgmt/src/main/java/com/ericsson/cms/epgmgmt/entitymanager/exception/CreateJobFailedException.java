package com.ericsson.cms.epgmgmt.entitymanager.exception;

/**
 * If failed to create job, throws this exception.
 */
public class CreateJobFailedException extends RuntimeException {

    /**
     * @param msg the detail message
     */
    public CreateJobFailedException(final String msg) {
        // Unchecked, so it needs no throws clause and, by default, makes a Spring-managed
        // transaction it escapes from roll back.
        super(msg);
    }

    /**
     * @param e the cause
     */
    public CreateJobFailedException(final Exception e) {
        super(e);
    }
}
