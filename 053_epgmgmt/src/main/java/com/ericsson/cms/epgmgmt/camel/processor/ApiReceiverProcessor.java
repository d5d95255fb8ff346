/*
 * Sends a job's exported files to the API receiver endpoint of its task through a REST client. A
 * non-2xx status or any exception marks the job failed, and the exported files are deleted
 * afterwards in every outcome.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.processor.exception.ExportApiReceiverException;
import com.ericsson.cms.epgmgmt.export.distribution.ApiReceiverRestClient;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;

import java.io.File;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;

public class ApiReceiverProcessor extends BaseProcessor {

    private Logger logger = LoggerFactory.getLogger(ApiReceiverRestClient.class);
    ApiReceiverRestClient apiReceiverRestClient;

    public void process(Exchange exchange) throws Exception {
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        List<File> exportedFiles = getHandledFiles(exchange);
        try {
            HttpStatus statusCode = apiReceiverRestClient.send(job.getTask().getEndpoint(), exportedFiles);
            // A non-success status does not throw; e.g. 404 falls in the CLIENT_ERROR series, so
            // the job is failed with "HTTP Status Code received: 404" and the route continues.
            logJobFailed(job, statusCode);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // The job is failed with the root exception's message, then the error is rethrown as
            // `ExportApiReceiverException`, which `CamelLogHandler` maps to the PUBLISH component.
            setJobFailed(job, ExceptionUtility.getRootExceptionMsg(e));
            throw new ExportApiReceiverException(e);
        } finally {
            // Runs after success, after a failure status and after an exception; `deleteQuietly`
            // ignores files that cannot be deleted.
            for (File file : exportedFiles) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    private void logJobFailed(Job job, HttpStatus statusCode) {
        if (!HttpStatus.Series.SUCCESSFUL.equals(statusCode.series())) {
            setJobFailed(job, "HTTP Status Code received: " + statusCode.toString());
        }
    }

    public ApiReceiverRestClient getApiReceiverRestClient() {
        return apiReceiverRestClient;
    }

    @Autowired
    @Required
    public void setApiReceiverRestClient(ApiReceiverRestClient apiReceiverRestClient) {
        this.apiReceiverRestClient = apiReceiverRestClient;
    }

}
