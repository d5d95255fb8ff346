/*
 * Camel exception handler for source file cleanup that logs each error and flags the current job
 * with a fixed error key; all three handleException overloads end in the two-argument form.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;

import org.apache.camel.Exchange;
import org.apache.camel.spi.ExceptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteSourceFileExceptionHandler implements ExceptionHandler {

    static final Logger LOGGER = LoggerFactory.getLogger(DeleteSourceFileExceptionHandler.class);

    public static final String DELETE_FILE_FAIL = "Some errors happened when cleaning source files";

    private Job job;

    @Override
    public void handleException(Throwable exception) {
        handleException(ExceptionUtility.getRootExceptionMsg(exception), exception);
    }

    @Override
    public void handleException(String message, Throwable exception) {
        LOGGER.error(message, exception);
        // Requires setJob to have been called; only the fixed key is set on the job entity, while
        // the detailed message goes to the log.
        job.getJobEntity().setErrorKey(DELETE_FILE_FAIL);
    }

    @Override
    public void handleException(String message, Exchange exchange, Throwable exception) {
        this.handleException(message, exception);
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

}
