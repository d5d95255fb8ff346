/*
 * Keeps one timeout timer per distribution or tracking site title on a local scheduler, and
 * records in two Hazelcast maps which cluster member owns each timer. scheduleTimer replaces any
 * earlier local timer for the title. When the timer fires, it marks the title failed in a JTA
 * transaction, but only if this member still owns it and the timer is still the current one.
 * cancelTimer drops both the local future and the cluster entry. When a member leaves, the
 * reschedule methods start new timers here for each title it owned, which moves ownership to this
 * member. Every public method and each timer's check lock the singleton.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.core.proxy.SiteTitleProxy;
import com.ericsson.cms.sites.util.SitesConfigurationUtil;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.neptune.util.InjectionUtil;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class DistTimeoutManager {

    private static final Logger logger = Logger.getLogger(DistTimeoutManager.class);
    /**
     * Created on the first getInstance call; the class lock ensures only one is built, together
     * with its maps and scheduler.
     */
    private static DistTimeoutManager instance;

    private static final int INIT_SCHEDULER_POOL_SIZE = 5;
    /**
     * Five core threads are shared by the timers of both kinds; because expiry bodies run
     * transactions, more simultaneous expirations than that queue behind one another.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(INIT_SCHEDULER_POOL_SIZE);

    // Site Title Proxy to Schedule timeout future.
    private Map<SiteTitleProxy, ScheduledFuture<?>> distributionTimerTaskMap = Collections.synchronizedMap(new HashMap<SiteTitleProxy, ScheduledFuture<?>>());
    /**
     * Local futures, at most one pending per title, used to cancel a timer and to tell inside the
     * timer body whether it is still the current one. Keys are new SiteTitleProxy objects built on
     * each call, so lookups depend on SiteTitleProxy equality.
     */
    private Map<SiteTitleProxy, ScheduledFuture<?>> trackingTimerTaskMap = Collections.synchronizedMap(new HashMap<SiteTitleProxy, ScheduledFuture<?>>());
    
    private HazelcastInstance haz;
    private IClusterService hzcs;
    /**
     * Shared by all members through Hazelcast, which is how the titles of a member that leaves can
     * be found by its address and taken over.
     */
    private Map<SiteTitleProxy,String> distributionSiteTitleMapHaz; // distribution title -> server map in haz.
    private Map<SiteTitleProxy,String> trackingSiteTitleMapHaz; // tracking title -> server map in haz.

    
    private DistTimeoutManager() {
        hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);     
    	haz = hzcs.getInstance();
        // Every member must use the same map names for their entries to be shared.
        distributionSiteTitleMapHaz = haz.getMap("distributionSiteTitleMapHaz");
        trackingSiteTitleMapHaz = haz.getMap("dsttrackingSiteTitleMapHaz");
    }

    /**
     * Synchronized so that concurrent first calls cannot build two managers, each with its own
     * scheduler.
     */
    public static synchronized DistTimeoutManager getInstance() {
        if (instance == null) {
            instance = new DistTimeoutManager();
        }

        return instance;
    }

    /**
    * Cancel the timer started for a SiteTitle
    * @param distributionSiteTitle
    */
    public synchronized void cancelTimer(DistributionSiteTitle distributionSiteTitle) {
        // The cluster entry is removed even when no local future exists. A cancel on a member that
        // does not own the timer still stops it, because the owner's timer later finds no entry
        // and does nothing. cancel(true) also interrupts a body already running.
        SiteTitleProxy distributionSiteTitleProxy = new SiteTitleProxy(distributionSiteTitle);
        ScheduledFuture<?> task = distributionTimerTaskMap.get(distributionSiteTitleProxy);
        if (task != null) {
            task.cancel(true);
        }
        logger.debug("Removing Timer Task for Distribution Site Title Id: "+distributionSiteTitleProxy.getTitleId());
        distributionTimerTaskMap.remove(distributionSiteTitleProxy);
        distributionSiteTitleMapHaz.remove(distributionSiteTitleProxy);
    }

    /**
     * Same rules as the distribution version, applied to the tracking maps.
     */
    public synchronized void cancelTimer(TrackingSiteTitle trackingSiteTitle) {
        SiteTitleProxy trackingSiteTitleProxy = new SiteTitleProxy(trackingSiteTitle);
        ScheduledFuture<?> task = trackingTimerTaskMap.get(trackingSiteTitleProxy);
        if (task != null) {
            task.cancel(true);
        }
        logger.debug("Removing Timer Task for Tracking Site Title Id: "+trackingSiteTitleProxy.getTitleId());
        trackingTimerTaskMap.remove(trackingSiteTitleProxy);
        trackingSiteTitleMapHaz.remove(trackingSiteTitleProxy);
    }

    /** Iterates through distributionSiteTitleMapHaz which has the Distribution Site Titles as Key and The Host Address of the server where the timer for the site title is scheduled.
     * and re-schedules any jobs for the failedAddress meaning it left the cluster and these jobs must be taken over
     */
    public synchronized void rescheduleDistributionSiteTitles(String failedAddress) {
    	// Takes over the timers whose recorded owner equals failedAddress, ignoring case. Each
    	// title gets a full new delay, not its remaining time, and scheduleTimer rewrites its
    	// owner to this member. Titles or sites no longer found are skipped, and their entry still
    	// names the failed address.
    	if(distributionSiteTitleMapHaz==null) return;
        for (Map.Entry<SiteTitleProxy, String> entry: (distributionSiteTitleMapHaz.entrySet())) {
        	String address = entry.getValue();
            if (failedAddress.equalsIgnoreCase(address)) {
                DistributionSiteTitle distributionSiteTitle = getSiteManager().getDistributionSiteTitle(entry.getKey().getTitleId());
                DistributionSite distributionSite = (DistributionSite) getSiteManager().getSite(entry.getKey().getSiteId());
                if (distributionSiteTitle == null || distributionSite == null) {
                    continue;
                }
                distributionSiteTitle.setDistributionSite(distributionSite);
                // Example: a title in WAITING_FOR_DEPENDENCY gets the configured dependency
                // timeout, while any other status gets the site's alert delay period.
                if (distributionSiteTitle.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY) {
                    // use the dependency timeout interval
                    scheduleTimer(distributionSiteTitle, SitesConfigurationUtil.getDistributionDependencyTimeOut());
                } else {
                    scheduleTimer(distributionSiteTitle, distributionSite.getAlertDelayPeriod());
                }
             }
        }
     }
    
    /** Iterates through trackingSiteTitleMapHaz which has the Tracking Site Titles as Key and The Host Address of the server where the timer for the site title is scheduled.
     * and re-schedules any jobs for the failedAddress meaning it left the cluster and these jobs must be taken over
     */
    public synchronized void rescheduleTrackingSiteTitles(String failedAddress) {
    	if(trackingSiteTitleMapHaz!=null) {
    		for (Map.Entry<SiteTitleProxy, String> entry: (trackingSiteTitleMapHaz.entrySet())) {
    			String address = entry.getValue();
    			if (failedAddress.equalsIgnoreCase(address)) {
    				// Tracking titles are looked up by both title id and site id, unlike
    				// distribution titles.
    				TrackingSiteTitle trackingSiteTitle = getSiteManager().getTrackingSiteTitle(entry.getKey().getTitleId(), entry.getKey().getSiteId());
    				TrackingSite trackingSite = (TrackingSite) getSiteManager().getSite(entry.getKey().getSiteId());
    				if (trackingSiteTitle == null || trackingSite == null) {
    					continue;
    				}
    				// The timer's error message reads getTrackingSite().getId(), so the site is
    				// attached before scheduling.
    				trackingSiteTitle.setTrackingSite(trackingSite);
    				scheduleTimer(trackingSiteTitle, trackingSite.getAlertDelayPeriod());
    			}
    		}
    	}
    }
    
    /**
     * Schedule a timer for a site title
     * @param distributionSiteTitle the site title
     * @param timeoutMinutes the timeout threshold in minutes
     */
    public synchronized void scheduleTimer(DistributionSiteTitle distributionSiteTitle, int timeoutMinutes) {

        final SiteTitleProxy distributionSiteTitleProxy = new SiteTitleProxy(distributionSiteTitle);

        // Any earlier timer for the same title is cancelled first, interrupting it if it is
        // running, so at most one local timer per title stays pending.
        ScheduledFuture<?> task = distributionTimerTaskMap.get(distributionSiteTitleProxy);
        if (task != null) {
            task.cancel(true);
        }

        // One-element holder that lets the lambda compare against its own future, which exists
        // only after schedule returns.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        Runnable runnable = () -> {
            String hostAddress;
            boolean current;
            // The check is made under the lock, the action outside it, so no transaction runs
            // while scheduleTimer and cancelTimer wait.
            synchronized (this) {
                hostAddress = distributionSiteTitleMapHaz.get(distributionSiteTitleProxy);
                // scheduleTimer holds this same lock until self[0] and both maps are set. So even
                // a zero delay cannot let the body read an unset self[0] or a missing owner.
                current = distributionTimerTaskMap.get(distributionSiteTitleProxy) == self[0];
            }
            
            // The timer acts only if the cluster map still names this member as owner and this
            // timer is still the local one for the title. If cancelTimer removed the entry, or the
            // title was rescheduled here or on another member, a timer that still fires does nothing.
            if(hostAddress!=null && hostAddress.equals(getLocalHostAddress()) && current) {
            	//local host needs to take action
                String errMsg = "Unable to set the status for Distribution Status Title: " + distributionSiteTitle.getTitle().getId() + " to: "
                        + DistributionStatus.FAILED;
                // Passes the proxy, not the title object, so the update reloads current state
                // inside its own transaction.
                executeActionInTransaction(this::updateDistributionSiteTitleForExpiredTimer, distributionSiteTitleProxy, errMsg);
            }
        };
        // The delay is in whole minutes; a zero or negative value makes the body run at once,
        // though it then waits for this lock.
        ScheduledFuture<?> scheduleFeture = scheduler.schedule(runnable, timeoutMinutes, TimeUnit.MINUTES);
        self[0] = scheduleFeture;
        distributionTimerTaskMap.put(distributionSiteTitleProxy, scheduleFeture);
        // Ownership is claimed after the local entry is stored. For a title taken over from
        // another member, this overwrites that member's address.
        distributionSiteTitleMapHaz.put(distributionSiteTitleProxy, getLocalHostAddress());
        logger.info("Scheduling timer for distribution site title : " + distributionSiteTitle.getTitle().getId() + " on server: " + getLocalHostAddress());    
    }

    /**
     * Schedule a timer for a site title
     * @param trackingSiteTitle the site title
     * @param timeoutMinutes the timeout threshold in minutes
     */
    public synchronized void scheduleTimer(TrackingSiteTitle trackingSiteTitle, int timeoutMinutes) {

        final SiteTitleProxy trackingSiteTitleProxy = new SiteTitleProxy(trackingSiteTitle);

        ScheduledFuture<?> task = trackingTimerTaskMap.get(trackingSiteTitleProxy);
        if (task != null) {
            task.cancel(true);
        }

        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        Runnable runnable = () -> {
            String hostAddress;
            boolean current;
            synchronized (this) {
                hostAddress = trackingSiteTitleMapHaz.get(trackingSiteTitleProxy);
                current = trackingTimerTaskMap.get(trackingSiteTitleProxy) == self[0];
            }
            
            // Same ownership and current-timer test as the distribution timer.
            if(hostAddress!=null && hostAddress.equals(getLocalHostAddress()) && current) {
            	//local host needs to take action
                String errMsg = "Unable to set the Tracking Status for title: " + trackingSiteTitle.getTitle().getId() + " in tracking site: " + trackingSiteTitle.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED;
                executeActionInTransaction(this::updateTrackingSiteTitleForExpiredTimer, trackingSiteTitleProxy, errMsg);
            }
        };
        ScheduledFuture<?> scheduleFeture = scheduler.schedule(runnable, timeoutMinutes, TimeUnit.MINUTES);
        self[0] = scheduleFeture;
        trackingTimerTaskMap.put(trackingSiteTitleProxy, scheduleFeture);
        trackingSiteTitleMapHaz.put(trackingSiteTitleProxy, getLocalHostAddress());
        logger.info("Scheduling timer for tracking site title : " + trackingSiteTitle.getTitle().getId() + " on server: " + getLocalHostAddress());    
    }

    /**
     * Looks up the JTA TransactionManager on each call and runs action between begin and commit.
     * On any Throwable, including errors from the lookup, it logs errorMsg and rolls back if a
     * manager was obtained. Nothing is rethrown to the scheduler thread.
     */
    private <T> void executeActionInTransaction(Consumer<T> action, T arg, String errorMsg) {

        TransactionManager transactionManager = null;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            transactionManager.begin();
            action.accept(arg);
            transactionManager.commit();
        } catch (Throwable t) {
            logger.error(errorMsg, t);
            try {
                if (transactionManager != null) {
                    transactionManager.rollback();
                }
            } catch (Exception e) {
                logger.error("Could not rollback transaction: ", e);
            }
        }
    }

    private String getLocalHostAddress() {
    	// The IP of this member's Hazelcast endpoint as text. It is stored as owner and compared
    	// with stored owners, so every member's own address must appear in this same form.
    	InetSocketAddress address = haz.getCluster().getLocalMember().getInetSocketAddress();
    	return address.getAddress().getHostAddress();
    }
  
    private ISiteManager getSiteManager() {
        // Looked up anew on each call rather than cached in a field.
        return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }
    
    /**
     * Returns the live synchronized map, not a copy, to callers in this package.
     */
    Map<SiteTitleProxy, ScheduledFuture<?>> getDistributionTimerTaskMap() {
    	return distributionTimerTaskMap;
    }
    
    Map<SiteTitleProxy, ScheduledFuture<?>> getTrackingTimerTaskMap() {
    	return trackingTimerTaskMap;
    }
    
    /**
     * A timer of the title that is still pending was scheduled after the one now expiring.
     */
    private static boolean isRestarted(ScheduledFuture<?> current) {
        // Called from the expiring timer's own body, the future is still running, so isDone is
        // false but its delay is zero or negative, giving false. If scheduleTimer has meanwhile
        // replaced it with a new 30-minute timer, that future's delay is about 1,800,000 ms,
        // giving true.
        return current != null && !current.isDone() && current.getDelay(TimeUnit.MILLISECONDS) > 0;
    }

    void updateDistributionSiteTitleForExpiredTimer(SiteTitleProxy distributionSiteTitleProxy) {
    	// Both entries are removed before the status check, so an expired timer leaves no record
    	// even when no update is made; a timer restarted meanwhile (still pending) keeps its entries.
    	synchronized (this) {
    	    if (!isRestarted(distributionTimerTaskMap.get(distributionSiteTitleProxy))) {
    	        distributionTimerTaskMap.remove(distributionSiteTitleProxy);
    	        distributionSiteTitleMapHaz.remove(distributionSiteTitleProxy);
    	    }
    	}
        ISiteManager siteManager = getSiteManager();
        // Reloaded by id so the status check sees current data rather than the state when the
        // timer was set.
        DistributionSiteTitle distributionSiteTitle = siteManager.getDistributionSiteTitle(distributionSiteTitleProxy.getTitleId());
        if (distributionSiteTitle == null) {
            logger.debug("Unable to set the Distribution Status | Reason: No DistributionStatusTitle found with id: " + distributionSiteTitleProxy.getTitleId());
        } else if (distributionSiteTitle.getStatus() != DistributionStatus.IN_PROGRESS && distributionSiteTitle.getStatus() != DistributionStatus.WAITING_FOR_DEPENDENCY) {
            logger.debug("Not setting the Distribution Status for title: " + distributionSiteTitle.getTitle().getId() + " in distribution site: " + distributionSiteTitle.getDistributionSite().getId() + " to: " + DistributionStatus.FAILED + " | Reason: It is in status: " + distributionSiteTitle.getStatus());
        } else {
            if (distributionSiteTitle.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY) {
                // The detail is stored as the enum ordinal, so reordering DistributionStatusDetail
                // changes what stored values mean.
                distributionSiteTitle.setStatusDetail(DistributionStatusDetail.DEPENDENCY_TIMEOUT.ordinal());
            } else {
                distributionSiteTitle.setStatusDetail(DistributionStatusDetail.DISTRIBUTION_TIMEOUT.ordinal());
            }
            // Clears the title's recorded retry attempts before the status is set to FAILED.
            DistributionRetry.getInstance().removeSiteTitleAttempts(distributionSiteTitle.getTitle().getId());
            siteManager.updateDistributionStatus(distributionSiteTitle.getTitle().getId(), DistributionStatus.FAILED);
        }
    }
    
    void updateTrackingSiteTitleForExpiredTimer(SiteTitleProxy trackingSiteTitleProxy) {
    	 synchronized (this) {
    	     // Same removal rule as the distribution version: entries stay only if a newer pending
    	     // timer replaced this one.
    	     if (!isRestarted(trackingTimerTaskMap.get(trackingSiteTitleProxy))) {
    	         trackingTimerTaskMap.remove(trackingSiteTitleProxy);
    	         trackingSiteTitleMapHaz.remove(trackingSiteTitleProxy);
    	     }
    	 }
         ISiteManager siteManager = getSiteManager();
         TrackingSiteTitle trackingSiteTitle = siteManager.getTrackingSiteTitle(trackingSiteTitleProxy.getTitleId(), trackingSiteTitleProxy.getSiteId());
         if (trackingSiteTitle == null) {
             logger.debug("Unable to set the Tracking Status | Reason: No TrackingStatusTitle found for titleId: " + trackingSiteTitleProxy.getTitleId() + " and trackingSiteId: " + trackingSiteTitleProxy.getSiteId());
         } else if (trackingSiteTitle.getStatus() != TrackingStatus.DEPLOYMENT_IN_PROGRESS) {
             logger.debug("Not setting the Tracking Status for title: " + trackingSiteTitle.getTitle().getId() + " in tracking site: " + trackingSiteTitle.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED + " | Reason: It is in status: " + trackingSiteTitle.getStatus());
          } else {
             siteManager.updateTrackingStatus(trackingSiteTitle.getTrackingSite().getId(), trackingSiteTitle.getTitle().getId(), TrackingStatus.DEPLOYMENT_FAILED);
         }

    }
}
