/*
 * Keeps per-member timers that mark a distribution site title FAILED, or a tracking site title
 * DEPLOYMENT_FAILED, if the title is still in progress when its timeout expires. Each errorOut
 * call replaces any earlier timer for the same title, records the task in a local map, and records
 * this member's host address in a cluster-wide Hazelcast map. When a timer fires, it removes its
 * own mappings, then in a JTA transaction re-reads the title through ISiteManager and changes the
 * status only if it is still in an in-progress state. The reschedule methods let a surviving
 * member take over the titles recorded against a failed address. On this member, the maps are
 * changed only while holding the instance lock.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.core.entities.SiteDistributionCacheObject;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class DistTimeoutManager implements Serializable
{
    private static final long serialVersionUID = 7005953599128236728L;
    //*************************
    //*** Private Attributes ***
    //*************************
    private static final Logger logger = Logger.getLogger(DistTimeoutManager.class);

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DistTimeoutManager _instance;
    
    /**
     * One java.util.Timer runs every scheduled task on a single background thread, so tasks fire
     * one after another and a slow database update delays later timeouts.
     */
    private Timer timer;

    /**
     * Local record of the task now pending for each title: errorOut cancels it on a repeat call,
     * and a firing task checks it to see whether it is still the current task. The tracking map
     * below plays the same role for tracking site titles.
     */
    private Map<DistributionSiteTitle, TimerTask> dstTimerTasksMap = Collections.synchronizedMap( new HashMap<DistributionSiteTitle, TimerTask>() );
    private Map<TrackingSiteTitle, TimerTask> tstTimerTasksMap = Collections.synchronizedMap( new HashMap<TrackingSiteTitle, TimerTask>() );

    // Cluster-wide maps from a site title to the address of the member running its timer
    private HazelcastInstance haz;
    /**
     * DistTimeoutManagerInitService reads the map named dstSiteTitleMapHaz to decide whether crash
     * recovery is needed, so that map name must stay the same in both classes.
     */
    private Map<DistributionSiteTitle,String> dstSiteTitleMapHaz;
    private Map<TrackingSiteTitle,String> trackingSiteTitleMapHaz;

    /**
     * Private, so instances come only from getInstance; the first getInstance call is what obtains
     * the default Hazelcast instance and the two named maps.
     */
    private DistTimeoutManager()
    {
        timer = new Timer();
        haz = Hazelcast.getDefaultInstance();
        dstSiteTitleMapHaz = haz.getMap("dstSiteTitleMapHaz");
        trackingSiteTitleMapHaz = haz.getMap("dstTrackingSiteTitleMapHaz");
    }

    /**
     * Synchronized on the class, so two threads calling it at once still get the same instance.
     */
    public static synchronized DistTimeoutManager getInstance()
    {
        if ( _instance == null )
            _instance = new DistTimeoutManager();
        return _instance;
    }

    /**
     * Create and start timer for Distribution site title
     * @param dst - distribution site title
     * @param timeoutMinutes - time out period in minutes
     */
    public synchronized void errorOut( final DistributionSiteTitle dst, int timeoutMinutes )
    {

        // A repeat call for the same title cancels the pending task and starts a fresh countdown,
        // so the timeout is measured from the latest call. TimerTask.cancel stops a task that has
        // not run yet; a task that is already running finishes.
        TimerTask task = dstTimerTasksMap.get( dst );

        if ( task != null )
        {
            task.cancel();
        }

        // The anonymous task captures dst and refers to itself as this, which the identity check
        // below relies on.
        task = new TimerTask()
        {
            @Override
            public void run()
            {
                DistributionSiteTitle currentDST = null;
                TransactionManager transactionManager = null;
                try
                {
                    // The transaction begins before the title is re-read, so the status read and
                    // the update commit together; any Throwable leads to a rollback.
                    transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
                    transactionManager.begin();
                    // Mappings are dropped before the status check, if this task still owns them, so
                    // the title is no longer seen as owned by this member, even if the update later fails.
                    synchronized ( DistTimeoutManager.this )
                    {
                        // Identity check: an older task that was cancelled after it had already
                        // started must not remove the entry of the task that replaced it. It locks
                        // the same monitor that errorOut and the reschedule methods hold.
                        if ( dstTimerTasksMap.get( dst ) == this )
                        {
                            dstTimerTasksMap.remove( dst );
                            dstSiteTitleMapHaz.remove(dst);
                        }
                    }

                    ISiteManager siteManager = getSiteManager();
                    // The title is re-read rather than taken from the captured dst, because its
                    // status may have changed since the timer was scheduled.
                    currentDST = siteManager.getDistributionSiteTitle( dst.getTitle().getId() );

                    if ( currentDST == null )
                    {
                        logger.debug( "Unable to set the Distribution Status | Reason: No DistributionStatusTitle found with id: " + dst.getTitle().getId() );
                    }
                    else
                    {
                        // Only titles still in progress or waiting for a dependency are failed; a
                        // title that reached any other status before the timeout is left unchanged
                        // and only logged.
                        if ( currentDST.getStatus() == DistributionStatus.IN_PROGRESS || currentDST.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY )
                        {
                             // Set status detail explicitly to DEPENDENCY_TIMEOUT
                            if ( currentDST.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY )
                                currentDST.setStatusDetail( DistributionStatusDetail.DEPENDENCY_TIMEOUT.ordinal() );

                            siteManager.updateDistributionStatus( currentDST.getTitle().getId(), DistributionStatus.FAILED );
                        }
                        else
                        {
                            logger.debug( "Not setting the Distribution Status for title: " + currentDST.getTitle().getId() + " in distribution site: " + currentDST.getDistributionSite().getId() + " to: " + DistributionStatus.FAILED + " | Reason: It is in status: " + currentDST.getStatus() );
                        }
                    }
                    transactionManager.commit();
                }
                catch (Throwable t)
                {
                    logger.error( "Unable to set the status for Distribution Status Title: " + dst.getTitle().getId() + " to: " + DistributionStatus.FAILED, t );
                    try
                    {
                        // A rollback error is logged and swallowed, because an exception escaping
                        // run would cancel the Timer and stop every other pending timeout.
                        transactionManager.rollback();
                    }
                    catch (Exception e)
                    {
                        logger.error("Could not rollback transaction: ", e);
                    }
                }
            }
        };

        // Registered while errorOut holds the instance lock, so the task cannot reach its identity
        // check until errorOut returns.
        dstTimerTasksMap.put( dst, task );
        // Host address of this member in the cluster; reschedule calls on other members compare
        // it, ignoring case, with the address of a failed member.
        String localAddress = this.haz.getCluster().getLocalMember().getInetSocketAddress().getAddress().getHostAddress();
        SiteDistributionCacheObject cacheDistributionObject = new SiteDistributionCacheObject(dst.getId(),dst.getDistributionSite().getAlertDelayPeriod());
        dstSiteTitleMapHaz.put(dst,localAddress);
        // Minutes to milliseconds: 5 minutes gives 5 * 60 = 300, then 300 * 1000L = 300000 ms; the
        // long literal makes the last product a long.
        Long to = timeoutMinutes * 60*1000l;

        // A negative timeoutMinutes gives a negative delay, which makes Timer.schedule throw
        // IllegalArgumentException.
        timer.schedule( task, to );
        logger.info("Scheduling timer for distribution site title : "+dst.getTitle().getId()+" on server: "+localAddress);

    }

    /**
     * Create and start timer for Tracking site title
     * @param tst - tracking site title
     * @param timeoutMinutes - time out period in minutes
     */    
    public synchronized void errorOut( final TrackingSiteTitle tst, int timeoutMinutes )
    {
        // Same cancel-and-replace rule as the distribution variant, keyed by tracking site title.
        TimerTask task = tstTimerTasksMap.get( tst );

        if ( task != null ) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override public void run() {
                TrackingSiteTitle currentTST = null;
                TransactionManager transactionManager = null;
                try {
                    transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
                    transactionManager.begin();
                    synchronized ( DistTimeoutManager.this )
                    {
                        if ( tstTimerTasksMap.get( tst ) == this )
                        {
                            tstTimerTasksMap.remove( tst );
                            trackingSiteTitleMapHaz.remove(tst);
                        }
                    }
                    ISiteManager siteManager = getSiteManager();
                    // Looked up by the title id together with the tracking site id, whereas the
                    // distribution lookup uses the title id alone.
                    currentTST = siteManager.getTrackingSiteTitle( tst.getTitle().getId(), tst.getTrackingSite().getId() );
                    if ( currentTST == null ) {
                        logger.debug( "Unable to set the Tracking Status | Reason: No TrackingStatusTitle found for titleId: " + tst.getTitle().getId() + " and trackingSiteId: " + tst.getTrackingSite().getId() );
                    } else if ( currentTST.getStatus() == TrackingStatus.DEPLOYMENT_IN_PROGRESS ) {
                        // Only DEPLOYMENT_IN_PROGRESS moves to DEPLOYMENT_FAILED; the ids are
                        // narrowed to int and long to match the updateTrackingStatus parameters.
                        siteManager.updateTrackingStatus( currentTST.getTrackingSite().getId().intValue(), currentTST.getTitle().getId().longValue(), TrackingStatus.DEPLOYMENT_FAILED );
                    } else {
                        logger.debug( "Not setting the Tracking Status for title: " + currentTST.getTitle().getId() + " in tracking site: " + currentTST.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED + " | Reason: It is in status: " + currentTST.getStatus() );
                    }
                    transactionManager.commit();
                } catch (Throwable t) {
                    logger.error( "Unable to set the Tracking Status for title: " + tst.getTitle().getId() + " in tracking site: " + tst.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED, t );
                    try {
                        transactionManager.rollback();
                    } catch (Exception e) {
                        logger.error("Could not rollback transaction: ", e);
                    }
                }
            }
        };

        tstTimerTasksMap.put( tst, task );
        String localAddress = this.haz.getCluster().getLocalMember().getInetSocketAddress().getAddress().getHostAddress();
        // Records this member as the owner, so a rescheduleTrackingSiteTitles call on another
        // member can take the title over if this address is reported as failed.
        trackingSiteTitleMapHaz.put(tst,localAddress);
        // Same conversion as the distribution variant: 2 minutes becomes 120000 ms.
        Long to = timeoutMinutes * 60*1000l;
        timer.schedule( task, to );

        logger.info("Scheduling timer for tracking site title : "+tst.getTitle().getId()+" on server: "+localAddress);
    }

    //*************************
    //*** Private Methods ***
    //*************************
    private ISiteManager getSiteManager() {
        // Looked up again on every task run instead of being held in a field.
        return (ISiteManager)InjectionUtil.injectInstance( "cms/SiteManager/local", ISiteManager.class );
    }

    /**
     * Called with the address of a failed member. Every tracking title recorded against that
     * address gets a new timer on this member, which then records itself as the owner.
     */
    public synchronized void rescheduleTrackingSiteTitles(String failedAddress)
    {
        if(trackingSiteTitleMapHaz!=null)
        {

            // Iterates the cluster-wide map, so titles owned by any member are seen; entries for
            // other addresses are skipped.
            for( Map.Entry<TrackingSiteTitle,String> entry : trackingSiteTitleMapHaz.entrySet() )
            {
                TrackingSiteTitle tst = entry.getKey();
                String address = entry.getValue();
                // failedAddress must not be null, because equalsIgnoreCase is called on it; a null
                // stored address simply does not match.
                if(failedAddress.equalsIgnoreCase(address))
                {
                    TimerTask task = tstTimerTasksMap.get( tst );
                    // The countdown restarts from the site's full alert delay period, not from the
                    // time left on the failed member. For example, with a 10-minute delay and 2
                    // minutes left, this member still waits 10 minutes.
                    final int timeoutMinutes = tst.getTrackingSite().getAlertDelayPeriod();
                    if ( task != null ) {
                        task.cancel();
                    }

                    // Same body as the task built in the tracking errorOut, so any change to
                    // timeout handling must be made in both places.
                    task = new TimerTask() {
                        @Override public void run() {
                            TrackingSiteTitle currentTST = null;
                            TransactionManager transactionManager = null;
                            try {
                                transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
                                transactionManager.begin();
                                synchronized ( DistTimeoutManager.this )
                                {
                                    if ( tstTimerTasksMap.get( tst ) == this )
                                    {
                                        tstTimerTasksMap.remove( tst );
                                        trackingSiteTitleMapHaz.remove(tst);
                                    }
                                }
                                ISiteManager siteManager = getSiteManager();
                                currentTST = siteManager.getTrackingSiteTitle( tst.getTitle().getId(), tst.getTrackingSite().getId() );
                                if ( currentTST == null ) {
                                    logger.debug( "Unable to set the Tracking Status | Reason: No TrackingStatusTitle found for titleId: " + tst.getTitle().getId() + " and trackingSiteId: " + tst.getTrackingSite().getId() );
                                } else if ( currentTST.getStatus() == TrackingStatus.DEPLOYMENT_IN_PROGRESS ) {
                                    siteManager.updateTrackingStatus( currentTST.getTrackingSite().getId().intValue(), currentTST.getTitle().getId().longValue(), TrackingStatus.DEPLOYMENT_FAILED );
                                } else {
                                    logger.debug( "Not setting the Tracking Status for title: " + currentTST.getTitle().getId() + " in tracking site: " + currentTST.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED + " | Reason: It is in status: " + currentTST.getStatus() );
                                }
                                transactionManager.commit();
                            } catch (Throwable t) {
                                logger.error( "Unable to set the Tracking Status for title: " + tst.getTitle().getId() + " in tracking site: " + tst.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED, t );
                                try {
                                    transactionManager.rollback();
                                } catch (Exception e) {
                                    logger.error("Could not rollback transaction: ", e);
                                }
                            }
                        }
                    };

                    tstTimerTasksMap.put( tst, task );
                    String localAddress = this.haz.getCluster().getLocalMember().getInetSocketAddress().getAddress().getHostAddress();
                    // Replaces the failed address with this member's address, so a later call with
                    // the same failed address does not pick the title up again.
                    trackingSiteTitleMapHaz.put(tst,localAddress);

                    Long to = timeoutMinutes * 60*1000l;

                    timer.schedule( task, to );
                }

            }
        }

    }
    /**
     * Distribution counterpart of rescheduleTrackingSiteTitles; each distribution site's alert
     * delay period gives the timeout in minutes.
     */
    public synchronized void rescheduleDistSiteTitles(String failedAddress)
    {
        if(dstSiteTitleMapHaz!=null)
        {
            for( Map.Entry<DistributionSiteTitle,String> entry : dstSiteTitleMapHaz.entrySet() )
            {
                final DistributionSiteTitle dst = entry.getKey();
                String address = entry.getValue();
                if(failedAddress.equalsIgnoreCase(address))
                {
                    logger.info("re-schedule distribution timeout for failed address: " +failedAddress+" site title : "+dst.getTitle().getId());
                    final int timeoutMinutes = dst.getDistributionSite().getAlertDelayPeriod();
                    TimerTask task = dstTimerTasksMap.get( dst );
                    if ( task != null )
                    {
                        task.cancel();
                    }
                    // Copy of the task built in the distribution errorOut; keep the two in step.
                    task = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            DistributionSiteTitle currentDST = null;
                            TransactionManager transactionManager = null;
                            try
                            {
                                transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
                                transactionManager.begin();
                                synchronized ( DistTimeoutManager.this )
                                {
                                    if ( dstTimerTasksMap.get( dst ) == this )
                                    {
                                        dstTimerTasksMap.remove( dst );
                                        dstSiteTitleMapHaz.remove(dst);
                                    }
                                }
                                ISiteManager siteManager = getSiteManager();
                                currentDST = siteManager.getDistributionSiteTitle( dst.getTitle().getId() );

                                if ( currentDST == null )
                                {
                                    logger.debug( "Unable to set the Distribution Status | Reason: No DistributionStatusTitle found with id: " + dst.getTitle().getId() );
                                }
                                else
                                {
                                    if ( currentDST.getStatus() == DistributionStatus.IN_PROGRESS || currentDST.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY )
                                    {
                                         // Set status detail explicitly to DEPENDENCY_TIMEOUT
                                        if ( currentDST.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY )
                                            currentDST.setStatusDetail( DistributionStatusDetail.DEPENDENCY_TIMEOUT.ordinal() );

                                        siteManager.updateDistributionStatus( currentDST.getTitle().getId(), DistributionStatus.FAILED );
                                    }
                                    else
                                    {
                                        logger.debug( "Not setting the Distribution Status for title: " + currentDST.getTitle().getId() + " in distribution site: " + currentDST.getDistributionSite().getId() + " to: " + DistributionStatus.FAILED + " | Reason: It is in status: " + currentDST.getStatus() );
                                    }
                                }
                                transactionManager.commit();
                            }
                            catch (Throwable t)
                            {
                                logger.error( "Unable to set the status for Distribution Status Title: " + dst.getTitle().getId() + " to: " + DistributionStatus.FAILED, t );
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
                    };
                    dstTimerTasksMap.put( dst, task );
                    String localAddress = this.haz.getCluster().getLocalMember().getInetSocketAddress().getAddress().getHostAddress();
                    dstSiteTitleMapHaz.put(dst,localAddress);
                    // As in errorOut, minutes become milliseconds with a long final product.
                    Long to = timeoutMinutes * 60*1000l;
                    timer.schedule( task, to );

                    }



                }
            }

    }

}
