/*
 * Static helpers for retry decisions, driven by flags in the job's context map and in a JobEntry's
 * attribute map. needToRetryJob says yes only when "retry_current_job" is set, the failure was not
 * an FTP connection failure, the retry count is not zero, and the job is not canceled.
 * fillInRetryInfo seeds a job entry's retry delay and count without overwriting existing values.
 * clearRetryFlag removes both flags.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.job.data.JobEntry;
import com.ericsson.cms.epgmgmt.service.IJob;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobRetryChecker {

    private static final Logger logger = LoggerFactory
            .getLogger(JobRetryChecker.class);

    public static final int DEFAULT_RETRY_COUNT = 3;

    // 30 seconds
    public static final long DEFAULT_RETRY_DELAY = 30 * 1000;

    public static final int MILLISECONDS_PER_MINUTE = 60 * 1000;

    public static boolean needToRetryJob(IJob job) {
        // A missing flag counts as false, so retry has to be asked for explicitly.
        Boolean retryFlag = job.getContext().containsKey(
                "retry_current_job") ? (Boolean) job
                .getContext().get("retry_current_job") : false;

        if (retryFlag && isConnectionError(job)) {
            retryFlag = false;
        }

        if (retryFlag && isRunningOutOfRetry(job)) {
            retryFlag = false;
        }

        // Cancellation vetoes retry even when the flag is set.
        if (job.isCanceled()) {
            retryFlag = false;
        }

        return retryFlag;
    }

    public static boolean isConnectionError(IJob job) {
        boolean isConnectionErr = false;
        if (null != job) {
            isConnectionErr = job.getContext().containsKey(
                    "ftp_connect_fail") ? (Boolean) job
                    .getContext().get("ftp_connect_fail") : false;
        }
        return isConnectionErr;
    }

    public static JobEntry fillInRetryInfo(IJob job, JobEntry jobEntry) {

        boolean isConnectionErr = isConnectionError(job);

        logger.debug("is retry for connection error ? " + isConnectionErr);

        // A null job means no endpoint, so the defaults of 3 retries and a 30-second delay apply.
        return fillInRetryInfo(
                jobEntry,
                job == null ? null : job.getTask().getEndpoint(),
                        isConnectionErr);
    }

    private static JobEntry fillInRetryInfo(JobEntry entry,
            Endpoint endpoint, boolean forConnError) {
        Map<String, Object> infoMap = entry.getAttributes();
        if (!infoMap.containsKey("retry.timeout")) {
            long retryDelay = DEFAULT_RETRY_DELAY;

            // The endpoint interval is in minutes; for example, an interval of 2 gives 2 * 60000 =
            // 120000 ms. Endpoint values are used only for connection errors.
            if (null != endpoint && forConnError) {
                retryDelay = endpoint.getRetryInterval()
                        * MILLISECONDS_PER_MINUTE;
            }

            infoMap.put("retry.timeout", retryDelay);
        }

        // The count and the maximum count are seeded together with the same value, and only when
        // no count is present yet.
        if (!infoMap.containsKey("retry.count")) {
            int retryCount = DEFAULT_RETRY_COUNT;

            if (null != endpoint && forConnError) {
                retryCount = endpoint.getRetryCount();
            }

            infoMap.put("retry.count", retryCount);

            // Put the max retry count
            infoMap.put("maximium.retry.count", retryCount);
        }

        // These casts need a Long delay and an Integer count. The values put above satisfy that,
        // but a pre-existing value of another type throws ClassCastException.
        long lastRetryTime = (Long) infoMap
                .get("retry.timeout");
        int retryCount = (Integer) infoMap.get("retry.count");

        logger.debug("Retry count {}", retryCount);
        logger.debug("last retry time {}", lastRetryTime);

        return entry;
    }

    public static boolean isRunningOutOfRetry(IJob job) {
        // A count of 0 means retries are used up; a missing count does not.
        return job.getContext().containsKey("retry.count")
                && (Integer) job.getContext().get("retry.count") == 0;
    }

    public static void clearRetryFlag(JobEntry jobEntry) {
        jobEntry.getAttributes().remove("retry_current_job");
        jobEntry.getAttributes().remove("ftp_connect_fail");
    }

    public static boolean isMaximumRetryCountReached(JobEntry job) {
        Integer count = (Integer) job.getAttributes().get(
                "retry.count");
        // A missing count is not treated as exhausted.
        return count != null && count == 0;
    }
}
