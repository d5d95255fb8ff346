/*
 * Handles a failed distribution of a site title: when the site's action on failure is RETRY, it
 * schedules a Retry request to the workflow service after a back-off delay, and otherwise it marks
 * the title FAILED. Attempt counts live in a Hazelcast map keyed by title id, so every cluster
 * member sees the same count. Each pending retry is recorded in a Hazelcast multimap under this
 * member's address until its task has run. When a member leaves, rescheduleRetry reads that
 * member's pending entries and schedules them again here, and both entry points take a cluster
 * lock named by the title id before deciding on a retry.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.util.RandomBackOff;
import com.ericsson.cms.sites.util.ServicesManager;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;
import com.hazelcast.core.MultiMap;
import com.sysavio.cms.portal.util.transaction.Transactional;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Only one instance exists per JVM, built lazily by getInstance. The field initializers call
 * Cluster.getService when that instance is built.
 */
public class DistributionRetry {
    IClusterService clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
    HazelcastInstance hazelcastInstance = clusterService.getInstance();
    /**
     * This executor has a single thread, so this member's retry tasks run one at a time, in order
     * of their due time.
     */
    ScheduledExecutorService scheduler;
    ISiteManager siteManager;
    private static final Logger logger = Logger.getLogger(DistributionRetry.class);
    private static final String DST_SITE_TITLE_ATTEMPTS_MAP_HAZ = "dstSiteTitleAttemptsMapHaz";
    private static final String DST_RETRY_ENTRY_MAP = "retryEntryMap";
    private static final String PROCESS_POST_PREFIX = "/workflow/process/";
    private static final String RETRY_ACTION = "Retry";
    private static final String HEADER_API_VERSION = "X-API-Version";
    private static final String API_VERSION = "1";
    private static final String TITLE_WORKORDER_DELEMITER = ",";

    private static DistributionRetry instance;
    /**
     * Cluster-wide count of the retry requests already run for each title id; a title id that is
     * absent counts as zero.
     */
    private Map<Long, Integer> dstSiteTitleAttemptsMapHaz;
    /**
     * Cluster-wide record of retries that are scheduled but have not yet run. The key is a
     * member's host address and the value is "titleId,workOrderId", for example "12,345".
     */
    private MultiMap<String, String> retryEntryMap;
    /**
     * This member files its own entries in retryEntryMap under this key, and rescheduleRetry
     * compares it against the removed member's entries.
     */
    private String localMemberAddress = clusterService.getLocalMember().getSocketAddress().getAddress()
            .getHostAddress();

    private DistributionRetry() {
        dstSiteTitleAttemptsMapHaz = hazelcastInstance.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        siteManager = ServicesManager.getSiteManager();
        retryEntryMap = hazelcastInstance.getMultiMap(DST_RETRY_ENTRY_MAP);
    }

    /**
     * The method is synchronized so that concurrent first callers build only one instance.
     */
    public synchronized static DistributionRetry getInstance() {
        if (instance == null) {
            instance = new DistributionRetry();
        }
        return instance;
    }

    public void executeActionOnFailure(DistributionSiteTitle siteTitle, Long workOrderId) {
        executeActionOnFailure(siteTitle, workOrderId, null);
    }

    /**
     * The workflow's failure reason, when given, is kept on the title set FAILED.
     */
    public void executeActionOnFailure(DistributionSiteTitle siteTitle, Long workOrderId, String failureReason) {
        // A title that hit a dependency or distribution timeout gets no failure action here: it is
        // neither retried nor set FAILED.
        if (timedOut(siteTitle)) {
            return;
        }
        ActionOnFailureOption actionOnFailure = siteTitle.getDistributionSite().getActionOnFailure();
        if (actionOnFailure == ActionOnFailureOption.RETRY) {
            final Long siteTitleId = siteTitle.getTitle().getId();
            // The lock is named by the title id, the same name rescheduleRetry uses, so only one
            // member at a time decides on a retry for a given title.
            ILock lock = hazelcastInstance.getLock(siteTitleId.toString());
            try {
                lock.lock();
                doRetry(siteTitle, workOrderId);
            } finally {
                lock.unlock();
            }
        } else {
            // Any option other than RETRY sets the title FAILED at once, carrying the reason if
            // one was given.
            updateDistributionStatus(siteTitle, DistributionStatus.FAILED, failureReason);
        }
    }

    @Transactional
    public void rescheduleRetry(String removedMemberAddress) {
        Collection<String> remoteRetryList = retryEntryMap.get(removedMemberAddress);
        logger.info("reschedule unfinished title retry from " + removedMemberAddress + " , the retryList is "
                + remoteRetryList);
        Collection<String> localRetryList = retryEntryMap.get(localMemberAddress);
        // Entries that this member has already filed are skipped, because their tasks are already
        // scheduled here.
        remoteRetryList.stream().filter(retryEntry -> !localRetryList.contains(retryEntry)).forEach(retryEntry -> {
            // The entry "12,345" splits into title id 12 and work order 345.
            String[] titleWorkOrderIdArr = StringUtils.split(retryEntry, TITLE_WORKORDER_DELEMITER);
            Long titleId = Long.valueOf(titleWorkOrderIdArr[0]);
            Long workOrderId = Long.valueOf(titleWorkOrderIdArr[1]);
            ILock lock = hazelcastInstance.getLock(titleId.toString());
            try {
                lock.lock();
                doRetry(siteManager.getDistributionSiteTitle(titleId), workOrderId);
                // The removed member's entry is dropped after doRetry returns, whether doRetry
                // scheduled a new task or set the title FAILED.
                retryEntryMap.remove(removedMemberAddress, retryEntry);
            } finally {
                lock.unlock();
            }
        });
    }

    private void updateDistributionStatus(DistributionSiteTitle siteTitle, DistributionStatus status) {
        updateDistributionStatus(siteTitle, status, null);
    }

    /**
     * Only IN_PROGRESS and FAILED reach the site manager; for any other status nothing is stored,
     * but the log line still reports it as set. Errors from the site manager are logged and not
     * rethrown, so the caller's retry flow goes on.
     */
    private void updateDistributionStatus(DistributionSiteTitle siteTitle, DistributionStatus status, String failureReason) {
        // Setting FAILED on a title that is already FAILED writes nothing.
        if (siteTitle.getStatus() == DistributionStatus.FAILED && status == DistributionStatus.FAILED) {
            logger.info("Distribution status already to FAILED. ");
            return;
        }
        if (siteTitle.getStatus() == DistributionStatus.FAILED && status == DistributionStatus.IN_PROGRESS) {
            // Make status before re-distribute immediately.
            siteTitle.setStatus(status);
        }
        if (siteManager != null) {
            try {
                if (status == DistributionStatus.IN_PROGRESS) {
                    siteManager.updateDistributionStatus(siteTitle, status);
                } else if (status == DistributionStatus.FAILED && failureReason != null) {
                    siteManager.updateDistributionStatusFailed(siteTitle.getTitle().getId(),
                            new DistributionFailureInfo(failureReason), null);
                } else if (status == DistributionStatus.FAILED) {
                    siteManager.updateDistributionStatus(siteTitle.getTitle().getId(), status);
                }
                logger.info("The site title: " + siteTitle.getTitle().getId() + "'s status has been set to "
                        + status.toString() + " immediately. ");
            } catch (Exception e) {
                logger.error("Failed to update distribution status for site title(Id: "
                        + siteTitle.getTitle().getId() + "): ", e);
            }
        }
    }

    private boolean timedOut(DistributionSiteTitle siteTitle) {
        // The stored detail is compared with enum ordinals, so changing the order of the
        // DistributionStatusDetail constants changes which titles count as timed out.
        if (siteTitle.getStatusDetail() == DistributionStatusDetail.DEPENDENCY_TIMEOUT.ordinal()
                || siteTitle.getStatusDetail() == DistributionStatusDetail.DISTRIBUTION_TIMEOUT.ordinal()) {
            return true;
        }
        return false;
    }

    /**
     * Runs under the title's cluster lock. With maxAttempts 3, calls that see counts 0, 1 and 2
     * each schedule one more request. The call that sees 3 logs that all 3 attempts are done, sets
     * FAILED and clears the count, so a later failure starts again from zero.
     */
    private void doRetry(DistributionSiteTitle siteTitle, Long workOrderId) {
        Integer maxAttempts = siteTitle.getDistributionSite().getRetryAttempt();
        int actionOnFailureWaitingTime = siteTitle.getDistributionSite().getRetryWaitTime();
        // When there are no attempts and the wait time is negative, nothing happens at all, not
        // even FAILED. With no attempts and a wait time of zero or more, the else branch sets
        // FAILED.
        if ((maxAttempts == null || maxAttempts == 0) && actionOnFailureWaitingTime < 0) {
            return;
        }
        final Long siteTitleId = siteTitle.getTitle().getId();
        int currentAttempts = getSiteTitleAttempts(siteTitleId);
        int actualAttempts = currentAttempts + 1;
        // The delay for this attempt comes from RandomBackOff, given the attempt number and the
        // site's wait time in seconds.
        int randomBackOffWaitingTime = RandomBackOff.getWaitTimeInSeconds(actualAttempts, actionOnFailureWaitingTime);
        if (maxAttempts != null && currentAttempts < maxAttempts) {
            // The status goes to IN_PROGRESS before the request is sent, so the title does not
            // show FAILED while it waits.
            updateDistributionStatus(siteTitle, DistributionStatus.IN_PROGRESS);
            Runnable notifyWorkFlow = () -> {
                int responseCode = 0;
                try {
                    responseCode = retry(siteTitle, workOrderId);
                    logger.info("Retrying work order(ID: " + workOrderId + ") for site title(ID: " + siteTitleId
                            + ") in current attempt " + actualAttempts + ". Response code: " + responseCode);
                } catch (Exception e) {
                    logger.error("Retry failed for work order(ID: " + workOrderId + ") with site title(ID: "
                            + siteTitleId + ") in attempt " + actualAttempts + " due to response code: "
                            + responseCode, e);
                } finally {
                    logger.info("Timer " + actualAttempts + " is set. ");
                    // The count rises only when the task runs, inside finally, so it counts
                    // requests made whether or not they threw. A call made before then reads the
                    // old count.
                    increaseSiteTitleAttempts(siteTitleId);
                    removeRetryScheduleFlagFromHazelcast(siteTitleId, workOrderId);
                }
            };
            scheduler.schedule(notifyWorkFlow, randomBackOffWaitingTime, TimeUnit.SECONDS);
            // The entry is filed after scheduling, and the task clears the same entry when it
            // finishes. An entry that remains therefore marks a retry whose task has not run.
            addRetryScheduleFlagToHazelcast(siteTitleId, workOrderId);
        } else {
            logger.info(
                    "All " + (actualAttempts - 1) + " retry attempt(s) done. " + "No further action for work order(ID: "
                            + workOrderId + ") with site title(ID: " + siteTitleId + "). ");
            // Set to FAILED if max retry attempts reached.
            updateDistributionStatus(siteTitle, DistributionStatus.FAILED);
            // Remove site title's attempt count.
            removeSiteTitleAttempts(siteTitleId);
        }
    }

    /**
     * get the site title's distribution retry attempts
     * 
     * @param siteTitleId
     * @return the attempt count
     */
    public int getSiteTitleAttempts(Long siteTitleId) {
        dstSiteTitleAttemptsMapHaz = hazelcastInstance.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);
        // A missing title id yields 0, which means no retry has run yet.
        if (dstSiteTitleAttemptsMapHaz.containsKey(siteTitleId)) {
            return dstSiteTitleAttemptsMapHaz.get(siteTitleId);
        }
        return 0;
    }

    /**
     * increse the site title's distribution retry attempts
     * 
     * @param siteTitleId
     */
    public void increaseSiteTitleAttempts(Long siteTitleId) {
        dstSiteTitleAttemptsMapHaz = hazelcastInstance.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);
        int currentAttempts = 0;
        if (dstSiteTitleAttemptsMapHaz.containsKey(siteTitleId)) {
            currentAttempts = dstSiteTitleAttemptsMapHaz.get(siteTitleId);
        }
        // The first increase for a title stores 1.
        dstSiteTitleAttemptsMapHaz.put(siteTitleId, currentAttempts + 1);
    }

    /**
     * Called once all attempts are used, so the next failure of the same title starts counting at
     * zero.
     */
    public void removeSiteTitleAttempts(Long siteTitleId) {
        dstSiteTitleAttemptsMapHaz = hazelcastInstance.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);
        if (dstSiteTitleAttemptsMapHaz.containsKey(siteTitleId)) {
            dstSiteTitleAttemptsMapHaz.remove(siteTitleId);
        }
    }

    /**
     * The response code is returned only for logging. The timeout timer, using the site's alert
     * delay period, starts after the request, and does not start at all if the request throws.
     */
    private int retry(DistributionSiteTitle siteTitle, Long workOrderId) throws Exception {
        int responseCode = sendProcessAction(workOrderId.toString(), RETRY_ACTION);
        DistTimeoutManager.getInstance().scheduleTimer(siteTitle,
                siteTitle.getDistributionSite().getAlertDelayPeriod());
        return responseCode;
    }

    /**
     * Add a flag to hazelcast for avoiding duplication entries
     * after distributor crushed.
     * 
     * @param siteTitleId
     * @param workOrderId
     */
    private void addRetryScheduleFlagToHazelcast(Long siteTitleId, Long workOrderId) {
        // The entry is joined as "titleId,workOrderId", the format that rescheduleRetry splits.
        String retryEntry = StringUtils.join(new Long[] { siteTitleId, workOrderId }, TITLE_WORKORDER_DELEMITER);
        // Only this member's entries are checked, so a pair taken over from a removed member is
        // recorded here before rescheduleRetry drops the removed member's entry.
        if (!retryEntryMap.containsEntry(localMemberAddress, retryEntry)) {
            retryEntryMap.put(localMemberAddress, retryEntry);
        }
    }

    private void removeRetryScheduleFlagFromHazelcast(Long siteTitleId, Long workOrderId) {
        String retryEntry = StringUtils.join(new Long[] { siteTitleId, workOrderId }, TITLE_WORKORDER_DELEMITER);
        // Only this member's key is touched; after a takeover, the pair lives under this member
        // and no longer under the removed member.
        if (retryEntryMap.containsEntry(localMemberAddress, retryEntry)) {
            retryEntryMap.remove(localMemberAddress, retryEntry);
        }
    }

    /**
     * Posts {"operation" : "Retry"} to "/workflow/process/" plus the work order id, for example
     * "/workflow/process/345", with X-API-Version set to 1. It returns the HTTP status code that
     * the client reports.
     */
    private int sendProcessAction(String workOrderId, String action) throws Exception {
        String urlStr = PROCESS_POST_PREFIX + workOrderId;
        String body = "{\"operation\" : \"" + action + "\"}";
        String contentType = "application/json";
        Map<String, String> customHeader = new HashMap<>();
        customHeader.put(HEADER_API_VERSION, API_VERSION);
        SSLRestClient restClient = new SSLRestClient();
        restClient.getResponse(urlStr, "POST", customHeader, contentType, body);
        return restClient.getResponseCode();
    }
}
