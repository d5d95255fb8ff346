/*
 * Runs a polling loop that moves job entries from a cluster-shared retry queue back into the job
 * queue once their retry delay has passed. Each pass sleeps, does nothing unless this node is the
 * master, and then takes at most one entry. Cancelled or exhausted jobs are stopped through the
 * executor. Due jobs get their count decremented and their last-retry time stamped before going to
 * the job queue, and the rest go back to the retry queue. The loop runs until stop() clears the
 * flag, which run() also does itself on interruption.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.job.data.JobEntry;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.utility.misc.ThreadUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class JobRetryDaemon implements Runnable {

    /**
     * Five minutes in milliseconds, used when an entry carries no retry.timeout attribute.
     */
    private static final long DEFAULT_RETRY_TIMEOUT = 5 * 60 * 1000L;

    private static final int DEFAULT_INTERVAL = 60000; // thread check interval every 60 seconds

    /**
     * Milliseconds each poll waits for an entry before the pass ends with nothing to do.
     */
    private static final long DEFAULT_POLL_INTERVAL = 500;

    private HazelcastManager hazelcastManager;
    private ITaskJobExecutor jobExecutor;

    private long interval = DEFAULT_INTERVAL;

    /**
     * Volatile so that a stop() from another thread is seen at the loop's next condition check.
     */
    private volatile boolean isRunning = false;

    private Logger logger = LoggerFactory.getLogger(JobRetryDaemon.class);

    private static final String DEBUG_LOG_PRE = "executor-lock-debug **********";

    /**
     * Only enqueues the entry; a later pass of run picks it up on whichever node is master.
     */
    public void addRetry(JobEntry job) {
        hazelcastManager.getRetryQueue().add(job);
    }

    @Override
    public void run() {
        logger.debug("Job retry daemon starting");
        isRunning = true;
        while (isRunning) {
            JobEntry job = null;
            try {
                // The sleep comes first in every pass, so at most one entry is handled per
                // interval. With the default 60000 ms, ten queued entries take about ten minutes
                // to each be visited once.
                ThreadUtil.sleepSilently(interval);

                // if not master, skip
                if (!hazelcastManager.isMaster()) {
                    continue;
                }
                // The entry is removed here. The cancel branch ends its retries, and every other
                // path offers it to the job queue or back to the retry queue.
                job = hazelcastManager.getRetryQueue().poll(DEFAULT_POLL_INTERVAL, TimeUnit.MILLISECONDS);
                if (job == null) {
                    continue;
                }
                logger.debug(DEBUG_LOG_PRE + "check job {} for retry", job.getKey());
                // A cancelled key or a count already at zero ends retrying; a null count never
                // counts as exhausted.
                if (isJobCancelled(job.getKey())
                        || (isMaximumRetryCountReached(job))) {
                    logger.debug(DEBUG_LOG_PRE + "job {} cancelled, quit retry ", job.getKey());
                    cancelJob(job.getKey());
                } else {
                    // Stamps a start time on the first visit, so isRetryTimeup always finds a
                    // last-retry date.
                    updateFirstRetry(job);
                    if (isRetryTimeup(job)) {
                        Integer ttl = (Integer) job.getAttributes().get(JobEntry.KEY_RETRY_COUNT);
                        // Example: a count of 1 becomes 0 and the job is dispatched; if it returns
                        // through addRetry still at 0, the next visit stops it. A null count is
                        // never decremented.
                        if (ttl != null && ttl > 0) {
                            job.getAttributes().put(JobEntry.KEY_RETRY_COUNT, --ttl);
                        }
                        // Resetting the last-retry time starts the next timeout window from this
                        // dispatch.
                        job.getAttributes().put(JobEntry.KEY_LAST_RETRY, new Date());
                        logger.debug(DEBUG_LOG_PRE + "job retry time up, throw into job queue ");
                        hazelcastManager.getJobQueue().offer(job);
                    } else {
                        logger.debug(DEBUG_LOG_PRE + "job retry continue, throw back to retry queue ");
                        // Not yet due, so the entry goes to the tail and is seen again only after
                        // the entries ahead of it.
                        hazelcastManager.getRetryQueue().offer(job);
                    }
                }
            } catch (InterruptedException e) {
                logger.warn("daemon thread interrupted");
                // Clearing the flag makes the while condition fail, ending the loop.
                this.stop();
            } catch (Exception e) {
                logger.error("error", e);
                if (job != null) {
                    // Puts the entry back on any other failure, such as a cast error on a
                    // malformed attribute, so it stays queued.
                    hazelcastManager.getRetryQueue().offer(job);
                }
            }
        }
        logger.debug("Job retry daemon end due to isRunning set to false");
    }

    private void updateFirstRetry(JobEntry job) {
        if (null == job.getAttributes().get(JobEntry.KEY_LAST_RETRY)) {
            job.getAttributes().put(JobEntry.KEY_LAST_RETRY, new Date());
        }
        logger.debug("job last retry time {}", job.getAttributes().get(JobEntry.KEY_LAST_RETRY));
    }

    private boolean isMaximumRetryCountReached(JobEntry job) {
        // check if max retry count reached
        Integer count = (Integer) job.getAttributes().get(JobEntry.KEY_RETRY_COUNT);
        // Only an explicit zero means exhausted; a missing count gives no limit here.
        return count != null && count == 0;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void stop() {
        logger.debug("isRunning set to false");
        this.isRunning = false;
    }

    private boolean isJobCancelled(String key) {
        // A job counts as cancelled while its key is present in the cluster's cancelled queue.
        return hazelcastManager.getCancelledQueue().contains(key);
    }

    private void cancelJob(String jobId) {
        jobExecutor.stopJobById(jobId);
    }

    private boolean isRetryTimeup(JobEntry job) {
        // return true if it's time for next retry
        Date lastRetry = (Date) job.getAttributes().get(JobEntry.KEY_LAST_RETRY);
        // A present retry.timeout is cast to Long, so it must hold a Long. Example: with the
        // default 300000 ms, an entry last retried 200000 ms ago is not due; at 300000 ms or more
        // it is.
        long timeout = (Long) (job.getAttributes().containsKey(JobEntry.KEY_RETRY_TIMEOUT) ? job.getAttributes()
                .get(JobEntry.KEY_RETRY_TIMEOUT) : DEFAULT_RETRY_TIMEOUT);
        return ((new Date().getTime() - lastRetry.getTime()) >= timeout);
    }

    @Required
    @Autowired
    public void setHazelcastManager(HazelcastManager hazelcastManager) {
        this.hazelcastManager = hazelcastManager;
    }

    @Required
    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    /**
     * Milliseconds slept at the start of every pass.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

}
