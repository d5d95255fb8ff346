/*
 * Camel exception handler that turns any error raised by an ingest component into a failed job.
 * All three overloads end in the message-and-throwable one; the throwable-only form uses the root
 * cause message as log text.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.service.IJob;

import org.apache.camel.Exchange;
import org.apache.camel.spi.ExceptionHandler;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class IngestExceptionHandler is used to catch exceptions triggered from camel component.
 */
public class IngestExceptionHandler implements ExceptionHandler {

    static final Logger logger = LoggerFactory.getLogger(IngestExceptionHandler.class);

    /** The Job service. */
    private IJob job;

    /**
     * IngestExceptionHandler Constructor.
     * 
     * @param job
     *            the job
     */
    public IngestExceptionHandler(final IJob job) {
        this.job = job;
    }

    @Override
    public void handleException(final Throwable exception) {
        // E.g. a wrapped connection failure logs the innermost exception's class and message.
        handleException(ExceptionUtils.getRootCauseMessage(exception), exception);
    }

    @Override
    public void handleException(final String message, final Exchange exchange, final Throwable exception) {
        handleException(message, exception);
    }

    @Override
    public void handleException(final String message, final Throwable exception) {
        job.setStatus(JobStatusEnum.FAILDED);
        // The error key and message are filled only when none are set, so an error recorded
        // earlier by another step is kept; the status is set to failed in every case.
        if (job.getJobEntity().getErrorKey() == null) {
            final TransferStatus ts = TransferStatusBuilder.createConnectionError(exception);
            job.getJobEntity().setErrorMessage(ts.getMsg());
            job.getJobEntity().setErrorKey(ts.getErrorKey());
        }
        logger.error(message, exception);
    }

}
