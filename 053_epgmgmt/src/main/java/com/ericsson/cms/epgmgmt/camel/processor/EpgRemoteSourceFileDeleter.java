/*
 * Deletes, on a separate thread, the source files that an ingestion read from FTP or SFTP servers.
 * run() takes the Job and the endpoint map from exchange properties. For each endpoint URI it asks
 * an ftp or sftp cleaner bean from the Spring context to clean that URI, and keeps any consumer
 * the cleaner returns. It then stops those consumers and reports one outcome to the job step
 * through the delete-file logger. A cleaner exception is stored in cleanFailed and cleanFailureMsg
 * and overrides the summary message at the end. setExchange must be called before run.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.FtpFileCleaner;
import com.ericsson.cms.epgmgmt.camel.SftpFileCleaner;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.JobStep;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.component.file.remote.RemoteFileConsumer;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/**
 * Task runnable to delete original ftp or sftp endpoint source file refer to
 * the Job to delete Camel Ftp or Sftp Consumer refer to the file name to delete
 * needed files asynchronously
 */
public class EpgRemoteSourceFileDeleter implements Runnable, ApplicationContextAware {
    /**
     * Logger
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(EpgRemoteSourceFileDeleter.class);

    /**
     * Name given to whichever thread runs this task, so its log lines can be told apart from other
     * pool work.
     */
    private static final String THREAD_NAME = "EPG_SOURCE_FILE_DELETER";

    private ApplicationContext applicationContext;

    private Exchange exchange;

    private EpgDeleteSourceFileLogger epgDeleteFileLogger;

    private Job job;

    private JobStep deleteFileJobStep;

    /**
     * Set by markDownFailure when any endpoint's cleaning throws; it forces the final result to
     * failure even if other endpoints produced consumers.
     */
    private boolean cleanFailed;

    /**
     * Only the last failure's root message survives, because each later failure overwrites it.
     */
    private String cleanFailureMsg;

    public void setExchange(final Exchange exchange) {
        this.exchange = exchange;
    }

    @Override
    public void run() {

        // The name stays on the executor thread after run returns, since the previous name is not
        // restored.
        Thread.currentThread().setName(THREAD_NAME);

        job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);

        // A new step and reset failure state keep an earlier run on the same instance from
        // affecting this result.
        deleteFileJobStep = new JobStep();
        cleanFailed = false;
        cleanFailureMsg = null;

        // Mark job step start
        epgDeleteFileLogger.markStepStart(job, deleteFileJobStep);

        // Step 1: collect the ingestion endpoints stored on the exchange
        @SuppressWarnings("unchecked")
        final Map<String, List<Endpoint>> endpointsMap = (Map<String, List<Endpoint>>) exchange
                .getProperty("CAMEL_ENDPOINT");
        // Map keys are ignored; all endpoint lists are flattened into one list, in the map's
        // iteration order.
        List<Endpoint> ingestionEndpoints = new ArrayList<Endpoint>();

        for (Map.Entry<String, List<Endpoint>> entry : endpointsMap.entrySet()) {
            ingestionEndpoints.addAll(entry.getValue());
        }

        // Step 2: delete all files based on Endpoint consumers
        List<RemoteFileConsumer<?>> consumersForDelete = new ArrayList<RemoteFileConsumer<?>>();

        RemoteFileConsumer<?> consumer = null;

        for (Endpoint ingestionEndpoint : ingestionEndpoints) {
            String endpointUri = ingestionEndpoint.getEndpointUri();
            // Reset for every endpoint so a consumer from the previous iteration is not added a
            // second time when this endpoint's cleaning throws or matches no scheme.
            consumer = null;

            try {
                /* depend on the prefix to set ftp or sftp delete bean name */
                if (endpointUri.startsWith("ftp")) {
                    // The cleaner bean is looked up again for each endpoint rather than cached in
                    // a field.
                    FtpFileCleaner ftpFileCleanner = (FtpFileCleaner) applicationContext.getBean("ftpFileCleanner");
                    consumer = ftpFileCleanner.clean(exchange, endpointUri);
                } else if (endpointUri.startsWith("sftp")) {
                    SftpFileCleaner sftpFileCleanner = (SftpFileCleaner) applicationContext.getBean("sftpFileCleanner");
                    consumer = sftpFileCleanner.clean(exchange, endpointUri);
                }
            } catch (Exception e) {
                // record the error into the job step result
                markDownFailure(e);
            }
            
            LOGGER.debug("Completed deleting File with options [{}] successfully.",
                    endpointUri);

            // An entry is added only when a consumer was created for this endpoint.
            if (consumer != null) {
                consumersForDelete.add(consumer);
            }
        }

        // The result is reported before the key file is removed, so the step outcome does not
        // depend on that removal.
        checkDeleteResult(consumersForDelete);

        // Runs whatever the deletion result was, including when no consumer was created.
        deleteSftpKefyFile();
    }

    /**
     * Removes the temporary key file whose path the job context holds under "SFTP_KEY_TMP_FILE";
     * the boolean from File.delete is ignored, so a failed removal leaves no trace.
     */
    public void deleteSftpKefyFile() {
        if (job.getContext().containsKey("SFTP_KEY_TMP_FILE")) {
            new File((String) job.getContext().get("SFTP_KEY_TMP_FILE")).delete();
        }
    }

    /**
     * Reduces the exception to its root cause message, which is both logged and kept as the step
     * failure text.
     */
    private void markDownFailure(Exception e) {
        String rootCauseMessage = ExceptionUtility.getRootExceptionMsg(e);

        LOGGER.error("Some errors happened during delete source file on remote ftp/sftp server:" + rootCauseMessage);

        cleanFailed = true;
        cleanFailureMsg = rootCauseMessage;
    }

    private void checkDeleteResult(List<RemoteFileConsumer<?>> consumersForDelete) {
        // No consumer means failure. If every endpoint threw, the recorded clean error is
        // reported. If no endpoint was ftp or sftp, the fixed "No consumer" text is reported.
        // Consumers are not stopped on this path, since there are none.
        if (CollectionUtils.isEmpty(consumersForDelete)) {
            String noConsumer = "No consumer is created to delete ingestion source files at all.";

            // NO Consumer created, and then mark Job step failure
            LOGGER.error("Some errors happened during delete source files on remote ftp/sftp server:" + noConsumer);

            epgDeleteFileLogger.logResult(false, cleanFailed ? cleanFailureMsg : noConsumer, job, deleteFileJobStep);

            return;
        }

        // stop all consumers which are used for deletion
        stopConsumers(consumersForDelete);

        StringBuilder resultMsg = new StringBuilder(100);

        // The base outcome comes from the job entity's error key. A recorded cleaner exception
        // then turns it into failure and replaces the whole message with that exception's text.
        boolean succeed = prepareResultMsg(resultMsg);

        if (cleanFailed) {
            succeed = false;
            resultMsg.setLength(0);
            resultMsg.append(cleanFailureMsg);
        }

        // update job step result and log self delete result for user
        epgDeleteFileLogger.logResult(succeed, resultMsg.toString(), job, deleteFileJobStep);
    }

    /**
     * Reports success unless the job entity's error key equals, ignoring case, the fixed
     * cleaning-error text. For a task named T, success yields "All source files ... for task
     * [T]."; otherwise it yields "Some errors happened when cleaning source files for task [T]."
     */
    protected boolean prepareResultMsg(StringBuilder resultMsg) {

        boolean succeed = false;

        String errorKey = job.getJobEntity().getErrorKey();
        // Some consumer thrown Ex during deleting source files
        if (StringUtils.isNotBlank(errorKey)
                && errorKey.equalsIgnoreCase("Some errors happened when cleaning source files")) {
            resultMsg.append("Some errors happened when cleaning source files").append(" for task [")
                    .append(job.getTask().getName()).append("].");
        } else {
            // All files are delete successfully
            succeed = true;

            resultMsg.append("All source files on remote ftp/sftp server are deleted successfully after ingestion ")
                    .append("for task [").append(job.getTask().getName()).append("].");
        }

        return succeed;
    }

    private void stopConsumers(List<RemoteFileConsumer<?>> consumersForDelete) {
        for (RemoteFileConsumer<?> consumer : consumersForDelete) {
            try {
                // Each consumer is stopped on its own; a failure is only logged, so the remaining
                // consumers are still stopped and the result is still reported.
                consumer.stop();
            } catch (Exception e) {
                String stopConsumerError = "Some errors happened when stopping the Camel file deletion Consumers: ";

                LOGGER.error(stopConsumerError + ExceptionUtility.getRootExceptionMsg(e));
            }
        }
    }

    @Autowired
    public void setEpgDeleteSourceFileLogger(EpgDeleteSourceFileLogger logger) {
        this.epgDeleteFileLogger = logger;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
