package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.util.RandomBackOff;
import com.ericsson.cms.sites.util.ServicesManager;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Keeps a per-site-title count of action-on-failure retries in a cluster-wide Hazelcast map, so
 * every node sees the same count, and schedules each retry on a local single-thread executor.
 */
public class DistributionRetry {

	HazelcastInstance haz;
	IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

	private static final Logger logger = Logger.getLogger(DistributionRetry.class);
	private static final String DST_SITE_TITLE_ATTEMPTS_MAP_HAZ = "dstSiteTitleAttemptsMapHaz";
	private static final String PROCESS_POST_PREFIX = "/workflow/process/";
	private static final String RETRY_ACTION = "Retry";
	private static DistributionRetry instance;

	private Map<Long, Integer> dstSiteTitleAttemptsMapHaz;

	ScheduledExecutorService service;

	private DistributionRetry() {
		haz = hzcs.getInstance();
		dstSiteTitleAttemptsMapHaz = haz.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);
		service = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * Synchronized, so only one instance is built per JVM; building it looks up the Hazelcast map
	 * and starts the executor thread.
	 */
	public static synchronized  DistributionRetry getInstance() {
		if (instance == null)
			instance = new DistributionRetry();
		return instance;
	}

	public void executeActionOnFailure(DistributionSiteTitle siteTitle, Long workOrderId) {

		// Timed out distributions could not be handled with action-on-failure option.
		// If distribution has timed out we will not retry.
		if(timedOut(siteTitle))
			return;

		Integer maxAttempts = siteTitle.getDistributionSite().getRetryAttempt();

		// A missing or zero retry count turns retries off for the site.
		if (maxAttempts==null || maxAttempts==0 ) {
			return;
		}

		ActionOnFailureOption actionOnFailure = siteTitle.getDistributionSite().getActionOnFailure();

		if (actionOnFailure == null) {
			return;
		}

		int actionOnFailureWatingTime = siteTitle.getDistributionSite().getRetryWaitTime();
		Long siteTitleId = siteTitle.getTitle().getId();
		if (actionOnFailure == ActionOnFailureOption.RETRY) {
			// The lock is keyed by site title id and held across the read, schedule and increment
			// in doRetry, so two nodes handling failures for the same title cannot both read the
			// same count and retry twice.
			ILock lock = haz.getLock(siteTitleId.toString());

			try{
				// Taken after try opens, so if lock() throws, unlock() in finally is still called
				// on a lock that is not held.
				lock.lock();
				doRetry(maxAttempts, actionOnFailureWatingTime, siteTitle, workOrderId);
			}finally{
				lock.unlock();
			}
		} 
	}


	/**
	 * @param siteTitle
	 * @desc change the state of the siteTitle into IN_PROGRESS before start
	 * retry by action-on-failure option
	 */
	private void updateStatus(DistributionSiteTitle siteTitle) {
		// Only a FAILED title is moved back to IN_PROGRESS; any other status is left as it is. The
		// in-memory status is set before the persisted update, so it stays IN_PROGRESS even when
		// the update fails and only logs.
		if (siteTitle.getStatus() == DistributionStatus.FAILED) {
			siteTitle.setStatus(DistributionStatus.IN_PROGRESS);
			ISiteManager siteManager = ServicesManager.getSiteManager();
			if (siteManager != null) {					
				try {
					siteManager.updateDistributionStatus(siteTitle, DistributionStatus.IN_PROGRESS);
				} catch (Exception ex) {
					logger.error(new StringBuilder("Failed to update Distribution Status for SiteTitleId :").append(siteTitle.getTitle().getId()).toString(), ex);
				}
			} 	 		
		}
	}

	/**
	 * 
	 * @param siteTitle
	 * @desc check is distribution timed out.
	 * @return
	 */
	private boolean timedOut(DistributionSiteTitle siteTitle) {
		// Compares the stored detail code with enum ordinals, so reordering
		// DistributionStatusDetail changes what counts as a timeout.
		if(( siteTitle.getStatusDetail()==DistributionStatusDetail.DEPENDENCY_TIMEOUT.ordinal()) || 
				(siteTitle.getStatusDetail()==DistributionStatusDetail.DISTRIBUTION_TIMEOUT.ordinal())){
			return true;
		}
		return false;
	}


	/**
	 * @param maxAttempts
	 * @param actionOnFailureWatingTime
	 * @param siteTitle
	 * @desc Per distribution site title number of retries are restricted
	 * by maxAttemps.Also wait time is a random exponential back-off time.
	 * In case of retries get exceeded, we should not retry anymore from here.
	 */
	private void doRetry(int maxAttempts,
			int actionOnFailureWatingTime,
			DistributionSiteTitle siteTitle,
			Long workOrderId) {
		final Long siteTitleId = siteTitle.getTitle().getId();
		// The count stored in the map is the number of retries already scheduled. actualAttempts
		// is the number this retry would be, e.g. stored 2 gives attempt 3 and its back-off.
		int currentAttempts = getSiteTitleAttempts(siteTitleId);
		final int actualAttempts = currentAttempts + 1;

		int randomBackOffWaitingTime = RandomBackOff.getWaitTimeInSeconds(actualAttempts, actionOnFailureWatingTime);
		int alertDelayPeriod = siteTitle.getDistributionSite().getAlertDelayPeriod();

		// With maxAttempts 3, retries go out at stored counts 0, 1 and 2. The fourth failure finds
		// 3 and clears the entry, so a later failure starts again from zero.
		if (currentAttempts < maxAttempts) {
			updateStatus(siteTitle);
			final DistributionSiteTitle dstSite = siteTitle;
			
			//New timer to start with every single retry
			DistTimeoutManager.getInstance().scheduleTimer(dstSite, alertDelayPeriod);
			
			// Runs on the executor thread after the delay, outside the cluster lock. An exception
			// is only logged, and the attempt stays counted because the increment has already
			// happened.
			final Runnable notifyWorkFlow = new Runnable() {

				public void run() {
					int responseCode = 0;
					try {
						responseCode = sendProcessAction(workOrderId.toString(), RETRY_ACTION);
						logger.info(new StringBuilder("Retrying workOrderId: ").append(workOrderId).
								append(" for siteTitleId: ").append(siteTitleId).
								append(" currentAttempts: ").append(actualAttempts).
								append(" responseCode: ").append(responseCode).toString());

					} catch (Exception e) {
						//TODO alert ??
						//DO we consider this as an attempt ??
						logger.error(new StringBuilder("Retry failed for workOrderId: ").append(workOrderId).
								append(" for siteTitleId: ").append(siteTitleId).
								append(" currentAttempts: ").append(actualAttempts).
								append(" responseCode: ").append(responseCode).toString(), e);

					}
				}
			};

			//WorkFlow requires time to mark as running by PM
			//So wait the random back-off time before retrying
			//possible the work order maybe in running state
			service.schedule(notifyWorkFlow, randomBackOffWaitingTime, TimeUnit.SECONDS);

			//update the current retrying site title attempt
			incrementSiteTitleAttempts(siteTitleId);

		} else {
			//we have exhausted all the retry options 
			//we can not retry anymore. Clean from attempts map
			logger.info(new StringBuilder("We have retried all the attempts & will not retry anymore for this workOrderId: ").append(workOrderId).
					append(" for siteTitleId: ").append(siteTitleId).
					append(" currentAttempts: ").append(actualAttempts).toString());

			//clean the attempts
			removeSiteTitleAttempts(siteTitleId);
		}
	}


	/**
	 * 
	 * @param siteTitleId
	 * @return
	 * @desc Gets Site Title Retry attempt from distributed attempts map
	 * @if attempt is present then return.
	 * @if attempt is not present, retry attempt is 0
	 */

	public int getSiteTitleAttempts(Long siteTitleId){

		// Looks the map up again on every call, so these public helpers use the cluster map even
		// when called without the lock.
		dstSiteTitleAttemptsMapHaz = haz.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);

		if(dstSiteTitleAttemptsMapHaz.containsKey(siteTitleId)){
			return dstSiteTitleAttemptsMapHaz.get(siteTitleId);
		}
		return 0;
	}


	/**
	 * @param siteTitleId
	 * @desc increment the attempts
	 */
	public void incrementSiteTitleAttempts(Long siteTitleId){

		dstSiteTitleAttemptsMapHaz = haz.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);
		int currentAttempts = 0;
		if(dstSiteTitleAttemptsMapHaz.containsKey(siteTitleId)){
			currentAttempts =  dstSiteTitleAttemptsMapHaz.get(siteTitleId);
		}
		// Read then put, with no atomic increment, so two calls at once without the site-title
		// lock can lose a count.
		dstSiteTitleAttemptsMapHaz.put(siteTitleId, currentAttempts+1);
	}


	/**
	 * @param siteTitleId
	 * @desc Removes the Site Title Retry from distributed attempts map
	 */
	public void removeSiteTitleAttempts(Long siteTitleId){

		dstSiteTitleAttemptsMapHaz = haz.getMap(DST_SITE_TITLE_ATTEMPTS_MAP_HAZ);

		if(dstSiteTitleAttemptsMapHaz.containsKey(siteTitleId)){
			dstSiteTitleAttemptsMapHaz.remove(siteTitleId);
		}
	}


	/**
	 * @param workOrderId
	 * @param action
	 * @desc process workorder with retry operation
	 * @return
	 * @throws Exception
	 */
	private int sendProcessAction(String workOrderId, String action) throws Exception{
		String urlStr = PROCESS_POST_PREFIX + workOrderId;
		// Produces {"operation" : "Retry"}. The action is put in without JSON escaping.
		String body = new StringBuilder("{\"operation\" : \"").append(action).append("\"}").toString();
		String contentType = "application/json";
		// Each call makes a new client, but all clients share one static socket factory.
		SSLRestClient rc = new SSLRestClient();
		rc.getResponse(urlStr, "POST", contentType, body);

		return rc.getResponseCode();
	}


}
