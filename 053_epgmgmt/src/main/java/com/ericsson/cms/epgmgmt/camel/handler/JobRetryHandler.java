/*
 * Marks the job carried on the exchange for retry after a failure. When the caught exception is a
 * file-transfer connection error or a Camel file operation failure, it also sets a
 * connection-failure flag. If no job property is present it only warns and changes nothing.
 */
package com.ericsson.cms.epgmgmt.camel.handler;

import com.ericsson.cms.epgmgmt.camel.processor.exception.EPGFileTransferConnectionException;
import com.ericsson.cms.epgmgmt.service.IJob;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.component.file.GenericFileOperationFailedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobRetryHandler implements Processor {
    private static Logger logger = LoggerFactory.getLogger(JobRetryHandler.class);

    @Override
    public void process(Exchange exchange) throws Exception {

        IJob job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", IJob.class);
        if (job == null) {
            logger.warn("no job found while retrying");
            return;
        }

        Exception ex = exchange.getProperty("CamelExceptionCaught", Exception.class);
        if (ex instanceof EPGFileTransferConnectionException || ex instanceof GenericFileOperationFailedException) {
            // Both flags are written into the job's context map, where later job handling can read
            // them; the retry flag is set in every case where a job exists.
            job.getContext().put("ftp_connect_fail", true);
        }
        job.getContext().put("retry_current_job", true);

    }

}
