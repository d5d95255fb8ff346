/*
 * Delivers the files handled by the current job to every endpoint of the job's task in parallel,
 * one pool thread per endpoint. process builds the file array, starts one delivery per endpoint
 * through executeJob, then waits up to the configured number of minutes for the pool to finish.
 * Each delivery looks up a Deliverer bean by endpoint type, transfers the files and records any
 * failure in a shared ExecuteStatus whose error text is joined by newlines. Afterwards the local
 * files are removed and, if any endpoint failed, the job is marked failed and an
 * EPGFileTransferConnectionException is thrown.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.processor.exception.EPGFileTransferConnectionException;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.export.distribution.Deliverer;
import com.ericsson.cms.epgmgmt.export.distribution.ExecuteStatus;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.util.FileUtil;
import com.ericsson.cms.epgmgmt.util.ResourceBundleUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class DistributionProcessor extends BaseProcessor {

    private Logger logger = LoggerFactory.getLogger(DistributionProcessor.class);

    /**
     * Default of 60 minutes, used as the awaitTermination limit once all deliveries are submitted.
     */
    private int distributionTimeoutWithMinutes = 60;

    /**
     * Set the distribution timeout
     * @param distributionTimeoutWithMinutes timeout in minutes
     */
    public void setDistributionTimeout(int distributionTimeoutWithMinutes) {
        this.distributionTimeoutWithMinutes = distributionTimeoutWithMinutes;
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        List<File> exportedFiles = getHandledFiles(exchange);
        File[] deliverFiles = exportedFiles.toArray(new File[exportedFiles.size()]);
        final Job job = getCurrentJob(exchange);
        final Task task = job.getTask();
        // Pool size equals the endpoint count, so each endpoint gets its own thread; a task with
        // no endpoints makes newFixedThreadPool reject size zero before the try block, so the
        // finally cleanup does not run.
        ExecutorService threadPool = Executors.newFixedThreadPool(task.getEndpoints().size());

        logFileSetInfo(deliverFiles, task);

        ExecuteStatus jobStatus = new ExecuteStatus();
        try {
            // executeJob returns as soon as the deliveries are submitted; the worker threads fill
            // in jobStatus, which is read only after awaitTermination.
            jobStatus = executeJob(threadPool, task, deliverFiles);
            threadPool.shutdown();

            // On timeout the remaining deliveries are interrupted and the job is marked failed
            // without throwing; jobStatus is still checked after the finally block.
            if (!threadPool.awaitTermination(this.distributionTimeoutWithMinutes, TimeUnit.MINUTES)) {
                String msg = " The Delivery job cannot finished in " + this.distributionTimeoutWithMinutes + " minutes , force cancel it now";
                exportLog(task.getPartnerId(), PluginLogSeverity.ERROR, msg);
                threadPool.shutdownNow();
                setJobFailed(job, msg);
            }
        } catch (InterruptedException e) {
            logger.error("Job is canceled.", e);
            failedJob(job, "Job is canceled.");
        } catch (Exception e) {
            logger.error("Error happend in delivering:", e);
            failedJob(job, ExceptionUtility.getRootExceptionMsg(e));
        } finally {
            //Clean local files
            FileUtil.cleanFile(exportedFiles);
            // Runs on success, timeout and failure alike, so files and threads are released even
            // when failedJob throws from a catch block.
            forceCloseThreadPool(threadPool);
        }

        // Example: with two endpoints where one transfer fails, jobStatus holds that endpoint's
        // message plus a newline, and the job fails with that text.
        if (jobStatus.isFailed()) {
            failedJob(job, jobStatus.getErrorMsg());
        }
    }

    private void failedJob(Job job, String msg) {
        // The failure is recorded on the job before throwing, so callers that catch the exception
        // still see the job as failed.
        setJobFailed(job, msg);
        throw new EPGFileTransferConnectionException(msg);
    }

    private ExecuteStatus executeJob(ExecutorService threadPool, final Task task, final File[] deliverFiles) {
        //Execute delivery job  start
        final ExecuteStatus jobStatus = new ExecuteStatus();
        for (final Endpoint endpoint : task.getEndpoints()) {
            endpoint.setPartnerId(task.getPartnerId());
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliver(task, endpoint, deliverFiles, jobStatus);
                    } catch (RuntimeException e) {
                        logger.error("Error happend in delivering:", e);
                        synchronized (jobStatus) {
                            jobStatus.setFailed(true);
                            jobStatus.appendErrorInfo(ExceptionUtility.getRootExceptionMsg(e) + " Failed to deliver data to Channel[" + endpoint.getQuickURI() + "]");
                            jobStatus.appendErrorInfo("\n");
                        }
                    }
                }
            });
        }

        return jobStatus;
        //Execute delivery job  end
    }

    /**
     * Deliver files to the given endpoint.
     *
     * @param task
     * @param endpoint
     * @param deliverFiles
     * @param jobStatus
     */
    private void deliver(Task task, Endpoint endpoint, File[] deliverFiles, ExecuteStatus jobStatus) {
        Deliverer deliverer = getDeliverer(endpoint.getEndpointType());
        TransferStatus transferStatus = deliverer.transfer(endpoint, deliverFiles);

        long partnerId = task.getPartnerId();

        if (transferStatus.isSuccess()) {
            // log success
            String msg = "Succeeded to deliver data to Channel[" + endpoint.getQuickURI() + "]";
            exportLog(partnerId, PluginLogSeverity.INFORMATION, msg);
        } else {
            // log fail

            jobStatus.setFailed(true);
            StringBuilder error = new StringBuilder(100);

            String errorMsg = transferStatus.getMsg();
            // An error key, when present, takes precedence over the raw transfer message and is
            // resolved through the resource bundle.
            if (transferStatus.getErrorKey() != null) {
                errorMsg = ResourceBundleUtil.getString(transferStatus.getErrorKey());
            }
            error.append(errorMsg + " Failed to deliver data to Channel[" + endpoint.getQuickURI() + "]");

            // Retry details are added only for endpoints set to retry and only when the failure
            // was not an authentication failure.
            if (endpoint.isRetryRequired() && !transferStatus.isFailedToAuth()) {
                error.append(". Has retried " + transferStatus.getRetryCount() + " times in " + transferStatus.getTimeCost() + " ms");
            }

            synchronized (jobStatus) {
                jobStatus.appendErrorInfo(error.toString());
                jobStatus.appendErrorInfo("\n");
            }

            exportLog(partnerId, PluginLogSeverity.ERROR, error.toString());
        }

    }

    private void forceCloseThreadPool(ExecutorService threadPool) {
        if (threadPool != null && !threadPool.isShutdown()) {
            threadPool.shutdownNow();
        }
    }

    private void logFileSetInfo(File[] deliverFiles, final Task task) {
        // The file set is announced only when there are two or more endpoints.
        if (task.getEndpoints().size() <= 1) {
            return;
        }

        String msg = "There are " + task.getEndpoints().size() + " Channels to distribute, try to deliver  data file[" + FileUtil.getFileNameSet(deliverFiles)
                + "] to them one by one now";
        exportLog(task.getPartnerId(), PluginLogSeverity.INFORMATION, msg);
    }

    /**
     * Looks up the deliverer bean for the given endpoint type.
     *
     * @param endpointType
     * @return the matching deliverer
     */
    protected Deliverer getDeliverer(EndpointSchemaEnum endpointType) {
        // The bean name is the type's lowercase safe name plus "-deliverer"; the assertion throws
        // IllegalArgumentException if no bean is returned.
        Deliverer deliverer = getBean(endpointType.toLowercaseSafeName() + "-deliverer", Deliverer.class);
        Assert.notNull(deliverer, "Cannot find the Deliverer for the endpoint:" + endpointType);
        return deliverer;
    }

}
