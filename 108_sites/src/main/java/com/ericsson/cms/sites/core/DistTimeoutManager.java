/*
 * Keeps one failure timeout per distribution site title and per tracking site title, each on a
 * single JVM-wide Timer. Local maps hold the pending TimerTask per title, while Hazelcast maps
 * hold, per title, the host address of the cluster node that scheduled it. When a task fires, it
 * does nothing unless the Hazelcast entry still names this node; otherwise, inside a JTA
 * transaction, it clears its entries and marks the title failed if it is still pending.
 * cancelTimer removes both entries, and the reschedule methods let a surviving node take over the
 * timers of a failed node. All public methods synchronize on the singleton, so map updates and
 * scheduling for one title never interleave.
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
import com.ericsson.cms.sites.core.proxy.DistributionSiteTitleProxy;
import com.ericsson.cms.sites.core.proxy.TrackingSiteTitleProxy;
import com.ericsson.cms.sites.util.SitesConfigurationUtil;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * An object of class controls, schedules and stores the distribution timer.
 * It supports the following operations:
 * 
 * <ul>
 * <li> Adding a distribution timer </li>
 * <li> Removing a distribution timer </li>
 * </ul>
 * 
 */

public class DistTimeoutManager implements Serializable
{
    private static final long serialVersionUID = 7005953599128236728L;

    private static final Logger logger = Logger.getLogger(DistTimeoutManager.class);

    /**
     * Created lazily by getInstance, so the Hazelcast lookups in the constructor run on first use
     * rather than at class load.
     */
    private static DistTimeoutManager _instance;

    /**
     * java.util.Timer runs every task on one background thread, so a slow expiry update delays
     * later expiries.
     */
    private Timer timer;

    /**
     * Local pending task per distribution title; only this node's tasks are here, and the
     * synchronized wrapper guards the unsynchronized accesses made by timer threads.
     */
    private Map<DistributionSiteTitleProxy, TimerTask> distributionTimerTaskMap = Collections.synchronizedMap(new HashMap<DistributionSiteTitleProxy, TimerTask>());

    private Map<TrackingSiteTitleProxy, TimerTask> trackingTimerTaskMap = Collections.synchronizedMap(new HashMap<TrackingSiteTitleProxy, TimerTask>());

    /**
     * Cluster-wide ownership maps: the value is the host address of the node whose timer is live
     * for that title, shared by all nodes using the same map names.
     */
    private HazelcastInstance haz;
    private IClusterService hzcs;
    private Map<DistributionSiteTitleProxy, String> distributionSiteTitleMapHaz;
    private Map<TrackingSiteTitleProxy, String> trackingSiteTitleMapHaz;
    
    /**
     * Private so getInstance is the only way in; it obtains the Hazelcast instance from the
     * cluster service before opening the two named maps.
     */
    private DistTimeoutManager()
    {
        timer = new Timer();
        hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz = hzcs.getInstance();

        distributionSiteTitleMapHaz = haz.getMap("distributionSiteTitleMapHaz");
        trackingSiteTitleMapHaz = haz.getMap("dsttrackingSiteTitleMapHaz");
    }

    /**
     * Synchronized so concurrent first callers in this JVM get the same instance.
     */
    public static synchronized DistTimeoutManager getInstance()
    {
	    if (_instance == null)
	    {
            _instance = new DistTimeoutManager();
	    }
	    return _instance;
    }

    /*
     * Cancel distributionTimerTask for the supplied DistributionSiteTitle
     */
    public synchronized void cancelTimer(DistributionSiteTitle distributionSiteTitle)
    {
        // The lookup key is a new proxy built from the entity, so the maps are keyed by proxies
        // rather than by the entities themselves.
        DistributionSiteTitleProxy distributionSiteTitleProxy = new DistributionSiteTitleProxy(distributionSiteTitle);
        TimerTask task = distributionTimerTaskMap.get(distributionSiteTitleProxy);
        if (task != null)
        {
            task.cancel();
        }
        logger.debug("Removing Timer Task for Distribution Site Title Id: " + distributionSiteTitleProxy.getTitleId());
        // Both entries are removed even when no local task existed, so a timer owned by another
        // node loses its Hazelcast entry and will skip its update when it fires.
        distributionTimerTaskMap.remove(distributionSiteTitleProxy);
        distributionSiteTitleMapHaz.remove(distributionSiteTitleProxy);
    }

    /*
     * Cancel trackingTimerTask for the supplied TrackingSiteTitle
     */
    public synchronized void cancelTimer(TrackingSiteTitle trackingSiteTitle)
    {
        TrackingSiteTitleProxy trackingSiteTitleProxy = new TrackingSiteTitleProxy(trackingSiteTitle);
        TimerTask task = trackingTimerTaskMap.get(trackingSiteTitleProxy);
        if (task != null)
        {
            task.cancel();
        }
        logger.debug("Removing Timer Task for Tracking Site Title Id: " + trackingSiteTitleProxy.getTitleId());
        trackingTimerTaskMap.remove(trackingSiteTitleProxy);
        trackingSiteTitleMapHaz.remove(trackingSiteTitleProxy);
    }

    /**
     * Takes over timers owned by a node that left the cluster: each Hazelcast entry whose address
     * equals failedAddress, ignoring case, is reloaded and scheduled here. scheduleTimer
     * overwrites the entry with this node's address, and the full delay restarts from now rather
     * than from the original schedule.
     */
    public synchronized void rescheduleDistributionSiteTitles(String failedAddress)
    {
        if (distributionSiteTitleMapHaz != null)
        {
            for (Map.Entry<DistributionSiteTitleProxy, String> entry : distributionSiteTitleMapHaz.entrySet())
            {
                String address = entry.getValue();
                if (failedAddress.equalsIgnoreCase(address))
                {
                    // The key carries only ids, so the title and its site are reloaded; a title no
                    // longer found is skipped and its Hazelcast entry is left as is.
                    DistributionSiteTitle distributionSiteTitle = getSiteManager().getDistributionSiteTitle(entry.getKey().getTitleId());
                    if (distributionSiteTitle == null)
                    {
                        logger.debug("No DistributionSiteTitle found with id: " + entry.getKey().getTitleId());
                        continue;
                    }
                    DistributionSite distributionSite = (DistributionSite) getSiteManager().getSite(entry.getKey().getSiteId());
                    distributionSiteTitle.setDistributionSite(distributionSite);
                    // The delay is chosen by status: the configured dependency timeout for
                    // WAITING_FOR_DEPENDENCY titles, and the site's alert delay period for all
                    // others.
                    if (distributionSiteTitle.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY)
                    {
                        scheduleTimer(distributionSiteTitle, SitesConfigurationUtil.getDistributionDependencyTimeOut());
                    }
                    else
                    {
                        scheduleTimer(distributionSiteTitle, distributionSite.getAlertDelayPeriod().intValue());
                    }
                }
            }
        }
    }

    /**
     * Same takeover as for distribution titles, always using the tracking site's alert delay
     * period.
     */
    public synchronized void rescheduleTrackingSiteTitles(String failedAddress)
    {
        if (trackingSiteTitleMapHaz != null)
        {
            for (Map.Entry<TrackingSiteTitleProxy, String> entry : trackingSiteTitleMapHaz.entrySet())
            {
                String address = entry.getValue();
                if (failedAddress.equalsIgnoreCase(address))
                {
                    TrackingSiteTitle trackingSiteTitle = getSiteManager().getTrackingSiteTitle(entry.getKey().getTitleId(), entry.getKey().getSiteId());
                    if (trackingSiteTitle == null)
                    {
                        logger.debug("No TrackingSiteTitle found for titleId: " + entry.getKey().getTitleId() + " and trackingSiteId: " + entry.getKey().getSiteId());
                        continue;
                    }
                    TrackingSite trackingSite = (TrackingSite) getSiteManager().getSite(entry.getKey().getSiteId());
                    trackingSiteTitle.setTrackingSite(trackingSite);
                    scheduleTimer(trackingSiteTitle, trackingSite.getAlertDelayPeriod().intValue());
                }
            }
        }
    }

    /*
     * Creates a timer task for distribution site title which will mark the
     * distribution site title as failed after the specified delay
     */
    public synchronized void scheduleTimer(final DistributionSiteTitle distributionSiteTitle, int timeoutMinutes)
    {
        // Any earlier task for the same title is cancelled first, so at most one live local task
        // exists per title and a new schedule replaces the old deadline.
        final DistributionSiteTitleProxy distributionSiteTitleProxy = new DistributionSiteTitleProxy(distributionSiteTitle);
        TimerTask task = distributionTimerTaskMap.get(distributionSiteTitleProxy);

        if (task != null)
        {
            task.cancel();
        }
        task = new TimerTask()
        {
            public void run()
            {
                // The owner is checked when the task fires. If the title was cancelled, or
                // rescheduled on another node after a failover, the entry is missing or names
                // another address, and this task does nothing.
                String hostAddress = distributionSiteTitleMapHaz.get(distributionSiteTitleProxy);
                if (hostAddress != null && hostAddress.equals(getLocalHostAddress()))
                {
                    TransactionManager transactionManager = null;
                    try
                    {
                        // The container transaction manager is looked up from JNDI on each expiry,
                        // so the status update and the retry cleanup commit or roll back together.
                        transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
                        transactionManager.begin();
                        // Passing this lets the update remove the map entries only while they
                        // still belong to this task.
                        updateDistributionSiteTitleForExpiredTimer(distributionSiteTitleProxy, this);
                        transactionManager.commit();
                    }
                    catch (Throwable t)
                    {
                        logger.error("Unable to set the status for Distribution Status Title: " + distributionSiteTitle.getTitle().getId() + " to: "
                            + DistributionStatus.FAILED, t);
                        try
                        {
                            transactionManager.rollback();
                        }
                        catch (Exception e)
                        {
                            logger.error("Could not rollback transaction: ", e);
                        }
                    }
                }
            }
        };

        // The task is recorded locally and published as owned by this node before it is scheduled,
        // so it finds its own ownership entry when it fires.
        distributionTimerTaskMap.put(distributionSiteTitleProxy, task);
        distributionSiteTitleMapHaz.put(distributionSiteTitleProxy, getLocalHostAddress());
        // The minutes are converted to milliseconds, for example 30 becomes 30 * 60 * 1000 =
        // 1,800,000 ms. A negative value makes Timer.schedule throw IllegalArgumentException.
        timer.schedule(task, timeoutMinutes * 60 * 1000L);
        logger.info("Scheduling timer for distribution site title : " + distributionSiteTitle.getTitle().getId() + " on server: " + getLocalHostAddress());
    }

    /*
     * Creates a timer task for tracking site title which will mark the tracking
     * site title as failed after the specified delay
     */
    public synchronized void scheduleTimer(final TrackingSiteTitle trackingSiteTitle, int timeoutMinutes)
    {
        final TrackingSiteTitleProxy trackingSiteTitleProxy = new TrackingSiteTitleProxy(trackingSiteTitle);
        TimerTask task = trackingTimerTaskMap.get(trackingSiteTitleProxy);
    
        if (task != null)
        {
            task.cancel();
        }
        task = new TimerTask()
        {
            public void run()
            {
                String hostAddress = trackingSiteTitleMapHaz.get(trackingSiteTitleProxy);
                if (hostAddress != null && hostAddress.equals(getLocalHostAddress()))
                {
                    TransactionManager transactionManager = null;
                    try
                    {
                        transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
                        transactionManager.begin();
                        updateTrackingSiteTitleForExpiredTimer(trackingSiteTitleProxy, this);
                        transactionManager.commit();
                    }
                    catch (Throwable t)
                    {
                        logger.error("Unable to set the Tracking Status for title: " + trackingSiteTitle.getTitle().getId() + " in tracking site: "
                            + trackingSiteTitle.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED, t);
                        try
                        {
                            transactionManager.rollback();
                        }
                        catch (Exception e)
                        {
                            logger.error("Could not rollback transaction: ", e);
                        }
                    }
                }
            }
        };
    
        trackingTimerTaskMap.put(trackingSiteTitleProxy, task);
        trackingSiteTitleMapHaz.put(trackingSiteTitleProxy, getLocalHostAddress());
        timer.schedule(task, timeoutMinutes * 60 * 1000L);
        logger.info("Scheduling timer for tracking site title : " + trackingSiteTitle.getTitle().getId() + " on server: " + getLocalHostAddress());
    }

    /**
     * The address of this node's Hazelcast member, used as the ownership value; run compares it
     * exactly, while the reschedule methods compare ignoring case.
     */
    private String getLocalHostAddress()
    {
        InetSocketAddress address = haz.getCluster().getLocalMember().getInetSocketAddress();
        return address.getAddress().getHostAddress();
    }

    /**
     * Looks up the site manager from JNDI on every call instead of caching it.
     */
    private ISiteManager getSiteManager()
    {
        return (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }

    /**
     * Both map entries are cleared first, unless a newer timer of the title replaced this one, so a
     * later cancel or failover does not act on an expired timer.
     */
    private void updateDistributionSiteTitleForExpiredTimer(DistributionSiteTitleProxy distributionSiteTitleProxy, TimerTask task)
    {
        // Only the map cleanup holds the manager lock, so other threads can schedule or cancel
        // while the database work below runs. The two-argument remove succeeds only if the map
        // still holds this exact task.
        synchronized (this)
        {
            if (distributionTimerTaskMap.remove(distributionSiteTitleProxy, task))
            {
                distributionSiteTitleMapHaz.remove(distributionSiteTitleProxy);
            }
        }
        ISiteManager siteManager = getSiteManager();
        DistributionSiteTitle distributionSiteTitle = siteManager.getDistributionSiteTitle(distributionSiteTitleProxy.getTitleId());
        // The title may have been deleted while its timer was pending; then nothing is updated.
        if (distributionSiteTitle == null)
        {
            logger.debug("Unable to set the Distribution Status | Reason: No DistributionStatusTitle found with id: " + distributionSiteTitleProxy.getTitleId());
        }
        else if (distributionSiteTitle.getStatus() != DistributionStatus.IN_PROGRESS && distributionSiteTitle.getStatus() != DistributionStatus.WAITING_FOR_DEPENDENCY)
        {
            // Titles that already left IN_PROGRESS or WAITING_FOR_DEPENDENCY, for example
            // completed ones, keep their status.
            logger.debug("Not setting the Distribution Status for title: " + distributionSiteTitle.getTitle().getId() + " in distribution site: "
                + distributionSiteTitle.getDistributionSite().getId() + " to: " + DistributionStatus.FAILED + " | Reason: It is in status: "
                + distributionSiteTitle.getStatus());
        }
        else
        {
            // The status detail is stored as an enum ordinal and records which timeout expired,
            // depending on the status the title was waiting in.
            if (distributionSiteTitle.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY)
            {
                distributionSiteTitle.setStatusDetail(DistributionStatusDetail.DEPENDENCY_TIMEOUT.ordinal());
            }
            else
            {
                distributionSiteTitle.setStatusDetail(DistributionStatusDetail.DISTRIBUTION_TIMEOUT.ordinal());
            }
            // Pending retry attempts for the title are dropped before it is set to FAILED.
            DistributionRetry.getInstance().removeSiteTitleAttempts(distributionSiteTitle.getTitle().getId());
            siteManager.updateDistributionStatus(distributionSiteTitle.getTitle().getId().longValue(), DistributionStatus.FAILED);
        }
    }

    /**
     * Clears the entries as the distribution version does, then fails the tracking title only
     * while it is in DEPLOYMENT_IN_PROGRESS.
     */
    private void updateTrackingSiteTitleForExpiredTimer(TrackingSiteTitleProxy trackingSiteTitleProxy, TimerTask task)
    {
        synchronized (this)
        {
            if (trackingTimerTaskMap.remove(trackingSiteTitleProxy, task))
            {
                trackingSiteTitleMapHaz.remove(trackingSiteTitleProxy);
            }
        }
        ISiteManager siteManager = getSiteManager();
        TrackingSiteTitle trackingSiteTitle = siteManager.getTrackingSiteTitle(trackingSiteTitleProxy.getTitleId(), trackingSiteTitleProxy.getSiteId());
        if (trackingSiteTitle == null)
        {
            logger.debug("Unable to set the Tracking Status | Reason: No TrackingStatusTitle found for titleId: " + trackingSiteTitleProxy.getTitleId()
                + " and trackingSiteId: " + trackingSiteTitleProxy.getSiteId());
        }
        else if (trackingSiteTitle.getStatus() != TrackingStatus.DEPLOYMENT_IN_PROGRESS)
        {
            logger.debug("Not setting the Tracking Status for title: " + trackingSiteTitle.getTitle().getId() + " in tracking site: "
                + trackingSiteTitle.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED + " | Reason: It is in status: "
                + trackingSiteTitle.getStatus());

        }
        else
        {
            // The tracking status is keyed by both the tracking site id and the title id, because
            // one title can be tracked at several sites.
            siteManager.updateTrackingStatus(trackingSiteTitle.getTrackingSite().getId().intValue(), trackingSiteTitle.getTitle().getId().longValue(), TrackingStatus.DEPLOYMENT_FAILED);
        }
    }
}
