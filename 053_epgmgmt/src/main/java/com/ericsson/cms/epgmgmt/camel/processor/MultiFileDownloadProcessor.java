/*
 * Downloads the EPG files of one or more endpoint groups and hands the collected file exchanges on
 * as the grouped-exchange property of the incoming exchange. The endpoint groups come from the
 * "CAMEL_ENDPOINT" property, keyed by group identify, and the current identify comes from
 * "PLUGIN_ANALYSE_DATA_RESULT". Each endpoint is polled once per attempt by a file consumer that
 * has no scheduler. Attempts are retried with sleeps until files arrive, authentication fails or
 * the retry budget runs out, and corrupt zip downloads are discarded. If the current group lacks
 * files, the job fails and a CancellationException is thrown. In a batch, other groups that lack
 * files or cannot be reached are skipped. The job's error key, message and status are shared
 * state: they are reset before each endpoint and before each retry sleep, and they are read after
 * each attempt.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.processor.exception.EPGFileTransferConnectionException;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.ResourceBundleUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ZipFileVerifier;
import com.ericsson.epgmgr.plugin.PluginAnalyseDataResult;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Expression;
import org.apache.camel.builder.ExpressionBuilder;
import org.apache.camel.component.file.GenericFile;
import org.apache.camel.component.file.GenericFileConsumer;
import org.apache.camel.component.file.GenericFileEndpoint;
import org.apache.camel.spi.ExceptionHandler;
import org.apache.camel.util.StopWatch;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * The file consumer will finish if retrieve the file failure from ftp
 */
public class MultiFileDownloadProcessor extends AbstractManageableProcessor {

    static final Logger logger = LoggerFactory.getLogger(MultiFileDownloadProcessor.class);

    /**
     * Header name, and job context key, that is set to TRUE when the current group lacks files.
     */
    public static final String LACK_FILE_HEADER = "Lack_File";

    /**
     * An identify containing this separator gets a cancel message without the Date part.
     */
    public static final String ENDPOINT_FILENAME_SPLIT_KEY = "-";

    /**
     * Milliseconds per unit of the endpoint's retry interval. With the default of one minute, an
     * interval of 3 gives a sleep of 180000 ms.
     */
    private long redelayTimeUnit = 60 * 1000L;

    /**
     * Holds the exchange of the call in progress. innerProcess sets it, and downloadEndpoint uses
     * it to resolve include patterns and to reach the Camel context, so a second call on this
     * instance overwrites it.
     */
    private Exchange paramExchange;

    /**
     * Used only to check downloads whose local name ends in ".zip".
     */
    private ZipFileVerifier zipFileVerifier;

    @Override
    protected void innerProcess(Exchange exchange) throws Exception {
        // Must be stored before download runs, because downloadEndpoint reads the field instead of
        // taking a parameter.
        paramExchange = exchange;
        List<Exchange> allExchange = download(exchange);
        paramExchange.setProperty(Exchange.GROUPED_EXCHANGE, allExchange);
        for (Exchange ex : allExchange) {
            // Moves each file exchange's on-completion callbacks onto the incoming exchange, so
            // they run when that exchange completes rather than when the per-file exchange would.
            ex.handoverCompletions(exchange);
        }
    }

    private List<Exchange> download(Exchange exchange) {
        Job job = (Job) getJob();
        Map<String, List<Endpoint>> endpointsMap = (Map<String, List<Endpoint>>) exchange
                .getProperty("CAMEL_ENDPOINT");

        PluginAnalyseDataResult missingDataResult = (PluginAnalyseDataResult) exchange
                .getProperty("PLUGIN_ANALYSE_DATA_RESULT");
        String currentIdentify = missingDataResult.getCurrentIdentify();

        // A single group is never treated as a batch, so its connection failure is always rethrown
        // and its missing files are not skipped.
        boolean isBatchEndpoint = endpointsMap.size() > 1;

        List<Exchange> allExchange = new ArrayList<Exchange>();

        int endpointMapSize = endpointsMap.size();
        int downloadedFileGroupSize = 0;
        Long partnerId = job.getTask().getPartnerId();

        for (Map.Entry<String, List<Endpoint>> entry : endpointsMap.entrySet()) {
            checkCancel();

            String groupIdentify = entry.getKey();
            List<Endpoint> groupEndpoints = entry.getValue();

            List<Exchange> oneEndpointExchanges;
            try {
                oneEndpointExchanges = downloadOneGroupEndpoints(job, groupEndpoints);
            } catch (EPGFileTransferConnectionException e) {
                // A non-current group of a batch whose files cannot be retrieved is skipped below
                // like one that lacks files, and its error is not kept on the job.
                if (!isBatchEndpoint || StringUtils.equals(groupIdentify, currentIdentify)) {
                    throw e;
                }
                // downloadEndpoint left an error key and message on the job before throwing, so
                // they are cleared here to keep a skipped group from marking the job failed.
                cleanJobErrorInfo(job);
                oneEndpointExchanges = Collections.emptyList();
            }

            downloadedFileGroupSize++;
            // Progress counts finished groups, including skipped ones. For example, after the
            // second of 3 groups it is (int) 66.67, which is 66.
            setProgress((int) (downloadedFileGroupSize * 100f / endpointMapSize));

            String msg = String.format("Retrieve files for date [%s] for Task [%s]"
                    + ", %s file(s) are required, %s file(s) has been retrieved.", groupIdentify, job
                    .getTask().getName(), groupEndpoints.size(), oneEndpointExchanges.size());
            ingestLog(partnerId, PluginLogSeverity.INFORMATION, msg);

            String missingFileNames = FileNameMatcher.findMissingFileNames(job, oneEndpointExchanges);

            // Three outcomes: the current group with missing files cancels everything, another
            // group of a batch with missing files is dropped, and any other case keeps the
            // exchanges. A single non-current group therefore keeps its partial results.
            if (StringUtils.equals(groupIdentify, currentIdentify)
                    && StringUtils.isNotBlank(missingFileNames)) {
                String msgfmt = "Task [%s] is missing files [%s]. Cancel current Task.";
                String warn = String.format(msgfmt, job.getTask().getName(), missingFileNames);

                ingestLog(partnerId, PluginLogSeverity.WARNING, warn);
                addEmailMessage(warn);
                // cancelJob always throws CancellationException, so the loop ends here with the
                // exchanges gathered so far not returned.
                cancelJob(job, groupIdentify, missingFileNames, exchange);
                break;
            } else if (isBatchEndpoint && StringUtils.isNotBlank(missingFileNames)) {
                String msgfmt = "%s is missing files[%s]. Ignore files on %s.";
                String warn = String.format(msgfmt, groupIdentify, missingFileNames, groupIdentify);

                ingestLog(partnerId, PluginLogSeverity.INFORMATION, warn);
                continue;
            } else {
                allExchange.addAll(oneEndpointExchanges);
            }
        }
        return allExchange;
    }

    private void addEmailMessage(String warn) {
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", warn,
                PluginLogComponent.INGEST));

    }

    /**
     * Records the missing files on the exchange header, the job context, the job entity and the
     * first job step, which must exist, and then always throws.
     */
    private void cancelJob(Job job, String identify, String missingFileNames, Exchange exchange) {
        exchange.getIn().setHeader(LACK_FILE_HEADER, Boolean.TRUE);
        job.setStatus(JobStatusEnum.FAILDED);

        job.getContext().put(LACK_FILE_HEADER, Boolean.TRUE);
        exchange.getIn().setHeader(LACK_FILE_HEADER, Boolean.TRUE);
        job.getJobEntity().setErrorKey("ERR_FILE_MISSING");
        job.getJobEntity().setErrorMessage(missingFileNames);
        job.getSteps().get(0).setErrorMessage(missingFileNames);
        job.getSteps().get(0).setStatus(JobStatusEnum.FAILDED);

        Task task = job.getTask();

        String warn;
        // An identify without the separator is taken to carry a date and is quoted as Date[...].
        // An identify such as "a-b" gets the shorter message.
        if (identify.indexOf(ENDPOINT_FILENAME_SPLIT_KEY) > -1) {
            warn = String.format("Task%s is missing files[%s]. Cancel current Job.",
                    task.getTaskIdPhase(), missingFileNames);
        } else {
            warn = String.format("Task%s is missing files[%s] on Date[%s]. Cancel current Job.",
                    task.getTaskIdPhase(), missingFileNames, identify);
        }

        throw new CancellationException(warn);
    }

    /**
     * Endpoints are polled in order. If one throws EPGFileTransferConnectionException, the whole
     * group aborts and the files of earlier endpoints in the group are not returned.
     */
    private List<Exchange> downloadOneGroupEndpoints(Job job, List<Endpoint> endpoints) {
        int batchSize = endpoints.size();
        List<Exchange> groupEechanges = new ArrayList<Exchange>();

        for (int batchIndex = 0; batchIndex < batchSize; batchIndex++) {
            List<Exchange> echanges = downloadEndpoint((GenericFileEndpoint<?>) endpoints
                    .get(batchIndex));
            groupEechanges.addAll(echanges);

            checkCancel();
        }
        return groupEechanges;
    }

    /**
     * Polls one endpoint with retries and returns at least one exchange, or throws
     * EPGFileTransferConnectionException carrying the job's error message.
     */
    private List<Exchange> downloadEndpoint(GenericFileEndpoint<?> endpoint) {
        Job job = (Job) getJob();

        cleanJobErrorInfo(job);
        filterFileName(paramExchange, endpoint);

        try {
            // The endpoint's URI is unregistered from the Camel context before polling. A failure
            // here is not retried and surfaces as IllegalStateException.
            paramExchange.getContext().removeEndpoints(endpoint.getEndpointUri());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException("Faile to remove endpoint:" + endpoint.getEndpointUri());
        }

        com.ericsson.cms.epgmgmt.entity.Endpoint ingestEndpoint = job.getTask().getIngestEndpoint();
        long partnerId = job.getTask().getPartnerId();

        // The watch starts on construction, so stop() below gives the milliseconds spent across
        // all attempts.
        StopWatch stopWatch = new StopWatch();

        // The run count is the safe retry count plus one for the first try. For example, 2 gives 3
        // runs, and 0 or a negative count gives 1.
        int maxRun = ingestEndpoint.getSafeRetryCount() > 0 ? ingestEndpoint.getSafeRetryCount() + 1
                : 1;
        List<Exchange> downloadedFiles = null;

        int retryCount = 0;
        while (retryCount < maxRun) {
            checkCancel();
            downloadedFiles = downloadFiles(job, ingestEndpoint, endpoint, retryCount);

            retryCount++;

            // Retrying stops on any file, on an authentication failure, or when the last run is
            // used.
            boolean quitExecution = !CollectionUtils.isEmpty(downloadedFiles)
                    || job.isFailedToAuth() || retryCount == maxRun;
            if (quitExecution) {
                break;
            }

            // Without a retry requirement, the remaining runs follow each other with no wait.
            if (ingestEndpoint.isRetryRequired()) {
                checkCancel();
                sleepWorkThread(partnerId, retryCount, ingestEndpoint);
            }
        }

        if (CollectionUtils.isEmpty(downloadedFiles)) {
            // A specific key set during the attempts, such as ERR_CORRUPTED_FILES or one from
            // buildErrorInfo, is kept, and only a missing key gets the generic not-found error.
            if (job.getJobEntityErrorKey() == null) {
                job.setJobEntityErroKey("ERR_CANNOT_FIND_FILE");
                job.setJobEntityErrorMsg("No matched files found for Ingest Task"
                        + job.getTask().getTaskIdPhase());
            }
            if (ingestEndpoint.isRetryRequired() && !job.isFailedToAuth()) {
                // The first run is not a retry, so 3 runs are reported as "retried 2 runs".
                String error = job.getJobEntityErrorMsg() + " And has retried  " + (retryCount - 1)
                        + " runs in " + stopWatch.stop() + " ms.";
                job.setJobEntityErrorMsg(error);
            }

            logFailureInfo(job, ingestEndpoint);
            // This exception is what download catches to skip a non-current group of a batch.
            throw new EPGFileTransferConnectionException(job.getJobEntityErrorMsg());
        }

        return downloadedFiles;
    }

    private void logFailureInfo(Job job, com.ericsson.cms.epgmgmt.entity.Endpoint ingestEndpoint) {
        String erroString = ResourceBundleUtil.getString(job.getJobEntityErrorKey(),
                job.getJobEntityErrorMsg());
        String msg = "Failed to retrive the files[" + ingestEndpoint.getQuickURI() + " due to \""
                + erroString + "\"";
        ingestLog(job.getTask().getPartnerId(), PluginLogSeverity.ERROR, msg);

    }

    /**
     * The processor gets the job and collects the exchanges it processes. downloadFiles reads them
     * back after the consumer stops.
     */
    private FetchFileProcessor createFetchFileProcessor(Job job) {
        FetchFileProcessor fetchFileProcessor = getBean("fetchFileProcessor",
                FetchFileProcessor.class);
        fetchFileProcessor.setJob(job);

        return fetchFileProcessor;
    }

    private FileRetrivingPollStrategy createPollingStrategy(Job job) {
        FileRetrivingPollStrategy pollStrategy = new FileRetrivingPollStrategy();
        pollStrategy.setApplicationLogger(activityLogger);
        pollStrategy.setJob(job);

        return pollStrategy;
    }

    private void cleanJobErrorInfo(IJob iJob) {
        Job job = (Job) iJob;

        job.getJobEntity().setErrorKey(null);
        job.getJobEntity().setErrorMessage(null);
        job.setStatus(JobStatusEnum.RUNNING);
    }

    /**
     * Clears the job's error state, logs and sleeps for the retry interval, then asserts that the
     * run number is within the safe retry count. In downloadEndpoint, run is the count after
     * increment and the loop breaks when it reaches maxRun, so with a safe count of 2 only runs 1
     * and 2 sleep. An interrupt ends the sleep early, restores the thread's interrupt flag and
     * skips the second log entry.
     */
    private void sleepWorkThread(long partnerId, int run, com.ericsson.cms.epgmgmt.entity.Endpoint endpoint) {
        try {
            cleanJobErrorInfo(getJob());

            long redelayTime = endpoint.getSafeRetryInterval() * redelayTimeUnit;
            String taskInfo = getJob().getTask().getTaskIdPhase();

            String msg = "Wait "
                    + endpoint.getSafeRetryInterval()
                    + " miniute(s) to retry the retriving again for Task"
                    + taskInfo
                    + ".";
            ingestLog(partnerId, PluginLogSeverity.ERROR, msg);

            logger.debug("[" + taskInfo + "]. Job Status is "
                    + ((Job) getJob()).getJobEntity().getStatus());

            Thread.sleep(redelayTime);

            msg = "Start to re-retrieve the file[" + endpoint.getQuickURI()
                    + "]. It's The " + run + " Time(s) for maximum  "
                    + endpoint.getSafeRetryCount() + " Times";

            Assert.isTrue(run <= endpoint.getSafeRetryCount(), "The retry count[" + run
                    + "] have execeeded the maximum value[" + endpoint.getSafeRetryCount() + "]");
            ingestLog(partnerId, PluginLogSeverity.ERROR, msg);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Makes one polling attempt. It returns the valid file exchanges, or an empty list after a
     * connection failure or when any zip file is corrupt.
     */
    private List<Exchange> downloadFiles(Job job, com.ericsson.cms.epgmgmt.entity.Endpoint ingestEndpoint,
            GenericFileEndpoint<?> endpoint, int run) {
        List<Exchange> downloadedFiles = Lists.newArrayList();

        GenericFileConsumer<?> consumer = null;

        try {
            logger.debug("Job is " + job);
            FetchFileProcessor fetchFileProcessor = createFetchFileProcessor(job);

            consumer = endpoint.createConsumer(fetchFileProcessor);

            consumer.setPollStrategy(createPollingStrategy(job));
            // With the scheduler off, run() below performs a single poll on this thread, and
            // stop() in the finally block releases the consumer even when the poll fails.
            consumer.setStartScheduler(false);
            consumer.setExceptionHandler(addExceptionHandler(job));
            try {
                consumer.start();
                consumer.run();
            } finally {
                consumer.stop();
            }

            downloadedFiles.addAll(fetchFileProcessor.getProcessedExchange());
        } catch (EPGFileTransferConnectionException e) {
            logger.debug("fail to download file", e);

            // A connection failure is recorded on the job rather than rethrown, so the retry loop
            // can try again. Any other exception aborts the download as IllegalStateException.
            job.buildErrorInfo(e);
            job.setJobEntityErrorMsg("Cannot connect to channel " + ingestEndpoint.getQuickURI());

            if (job.isFailedToAuth()) {
                logFailureInfo(job, ingestEndpoint);
            }

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // The consumer is null when createConsumer itself failed, and findCorruptedFiles then
        // returns no names.
        List<String> corruptedFiles = findCorruptedFiles(consumer, downloadedFiles);
        if (!corruptedFiles.isEmpty()) {
            String fileNames = StringUtils.join(corruptedFiles, ",");
            job.setJobEntityErroKey("ERR_CORRUPTED_FILES");
            job.setJobEntityErrorMsg("The files[" + fileNames + "] are corrupted.");

            logCorruptedFilesInfo(fileNames, run, ingestEndpoint.getRetryCount());

            // Discarding the good files too makes the caller count this run as empty, so the next
            // run downloads the whole set again.
            downloadedFiles.clear();
        }

        logger.info("job status: " + job.getJobEntityErrorKey());
        return downloadedFiles;
    }

    /**
     * Creates an exception handler that records consumer errors on the job.
     */
    private ExceptionHandler addExceptionHandler(final Job job) {
        // All three overloads end in job.buildErrorInfo. The message and the exchange are not
        // recorded.
        return new ExceptionHandler() {
            public void handleException(String message, Exchange exchange, Throwable exception) {
                handleException(message, exception);
            }

            public void handleException(Throwable exception) {
                handleException("", exception);
            }

            @Override
            public void handleException(String message, Throwable exception) {
                job.buildErrorInfo(exception);
            }
        };
    }

    /**
     * Removes exchanges whose zip file fails verification from the given list, which the caller
     * owns, and returns their absolute paths. Each corrupt path is also removed from the
     * endpoint's in-progress repository, so a later poll can pick the file up again.
     */
    private List<String> findCorruptedFiles(Consumer consumer, List<Exchange> exchangesWithFile) {
        if (consumer == null) {
            return Collections.emptyList();
        }

        List<String> corruptedFileNames = new ArrayList<String>();

        List<Exchange> exchangeCorrupt = new ArrayList<Exchange>();
        for (Exchange oneExchange : exchangesWithFile) {
            String epgFileLocation = oneExchange.getIn().getHeader(Exchange.FILE_NAME_PRODUCED,
                    String.class);

            File epgFile = new File(epgFileLocation);

            // The suffix test is case-sensitive, so a name ending in ".ZIP" is not verified.
            boolean zipFileNotValid = epgFileLocation.endsWith(".zip")
                    && !zipFileVerifier.isZipFileValid(epgFile);
            if (zipFileNotValid) {
                String fileName = ((GenericFile<?>) oneExchange.getIn().getBody())
                        .getAbsoluteFilePath();
                logger.warn("The downloaded File [{}] is corrupt during the ingestion."
                        + "it will be redownload again if retry policy is setting in ftp/sftp connection",
                        fileName);

                ((GenericFileEndpoint) consumer.getEndpoint()).getInProgressRepository().remove(
                        fileName);

                exchangeCorrupt.add(oneExchange);
                corruptedFileNames.add(fileName);
            }
        }
        // The removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        exchangesWithFile.removeAll(exchangeCorrupt);

        return corruptedFileNames;
    }

    /**
     * Below maxRetry, only a re-download notice is logged. Otherwise, a failure message is logged
     * and also queued as a warning email.
     */
    private void logCorruptedFilesInfo(String corruptedFileNames, int retryCount, int maxRetry) {
        if (StringUtils.isEmpty(corruptedFileNames)) {
            return;
        }

        Long providerId = getJob().getTask().getPartnerId();

        if (retryCount < maxRetry) {
            String retryMsg = "File(s) [" + corruptedFileNames
                    + "] is(are) corrupt, need to re-download  it(them).";
            ingestLog(providerId, PluginLogSeverity.ERROR, retryMsg);
        } else {
            StringBuilder msg = new StringBuilder(100);

            msg.append("File(s) [" + corruptedFileNames + "] is(are) corrupt, ");
            if (retryCount > 1) {
                msg.append(" The current ingest job is failed due to the retry[ + " + retryCount
                        + " Runs]  execeded mamimum nuber");
            } else {
                msg.append(" The current ingest job is failed since no retrey policy setting in ftp/sftp connection  ");
            }

            ingestLog(providerId, PluginLogSeverity.ERROR, msg.toString());

            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", msg
                    .toString(), PluginLogComponent.INGEST));
        }
    }

    /**
     * Resolves the endpoint's include pattern as a simple expression against the exchange.
     */
    private void filterFileName(Exchange paramExchange, GenericFileEndpoint<?> endpoint) {
        if (Strings.isNullOrEmpty(endpoint.getInclude())) {
            return;
        }

        // The include pattern is evaluated as a Camel simple expression against the exchange, and
        // the endpoint's include is overwritten with the result, so a later call sees the resolved
        // text and not the template.
        Expression expression = ExpressionBuilder.simpleExpression(endpoint.getInclude());
        String finalInclue = expression.evaluate(paramExchange, String.class);

        endpoint.setInclude(finalInclue);
    }

    /**
     * Setter for redelayTimeUnit
     * 
     * @param redelayTimeUnit
     */
    public void setRedelayTimeUnit(long redelayTimeUnit) {
        this.redelayTimeUnit = redelayTimeUnit;
    }

    /**
     * Getter for zipFileVerifier
     * 
     * @return the zipFileVerifier
     */
    public ZipFileVerifier getZipFileVerifier() {
        return zipFileVerifier;
    }

    /**
     * Setter for zipFileVerifier
     * 
     * @param zipFileVerifier
     *            the zipFileVerifier to set
     */
    @Autowired
    public void setZipFileVerifier(ZipFileVerifier zipFileVerifier) {
        this.zipFileVerifier = zipFileVerifier;
    }

}
