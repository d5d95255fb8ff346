/*
 * Schedules delayed failure of distribution and tracking site titles. errorOut arms a one-shot
 * task on a single shared Timer and keys it per title in one of two synchronized maps, so a later
 * errorOut for the same title cancels and replaces the pending task. When a task fires, it looks
 * up the JTA TransactionManager through JNDI and begins a transaction. It then removes its own map
 * entry, reloads the title through ISiteManager, marks it FAILED (or DEPLOYMENT_FAILED) only if it
 * is still in progress, and commits. Any Throwable is logged and the transaction rolled back; the
 * manager itself is a lazily created, process-wide singleton.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class DistTimeoutManager {

	private static final Logger logger = Logger.getLogger(DistTimeoutManager.class);

	/**
	 * Created on the first getInstance call; that method is synchronized on the class, so
	 * concurrent first callers still get one instance.
	 */
	private static DistTimeoutManager _instance;

	/**
	 * A single Timer means a single background thread, so every timeout task runs one after
	 * another and a slow task delays the ones due after it.
	 */
	private Timer timer;

    /**
     * Holds the most recently scheduled task per title; replacement depends on the same title
     * comparing equal as a map key across calls.
     */
    private Map<DistributionSiteTitle, TimerTask> dstTimerTasksMap = Collections.synchronizedMap(new HashMap<DistributionSiteTitle, TimerTask>());
    private Map<TrackingSiteTitle, TimerTask> tstTimerTasksMap = Collections.synchronizedMap(new HashMap<TrackingSiteTitle, TimerTask>());

	private DistTimeoutManager() {
		timer = new Timer();
	}

	public static synchronized DistTimeoutManager getInstance() {
		if (_instance == null) {
			_instance = new DistTimeoutManager();
		}
		return _instance;
	}

	/**
	 * Sets the status to FAILED in timeoutMinutes minutes.
	 * 
	 * @param dst
	 * @param timeoutMinutes
	 */
	public synchronized void errorOut(final DistributionSiteTitle dst, int timeoutMinutes) {
		// Cancelling the previous task makes only the latest timeout count; a task whose run has
		// already started is not interrupted by cancel.
		TimerTask task = dstTimerTasksMap.get(dst);
		if (task != null) {
			task.cancel();
		}

		task = new TimerTask() {

			@Override
			public void run() {
				DistributionSiteTitle currentDST = null; 
				TransactionManager transactionManager = null;
				try {
					transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
					transactionManager.begin();
					// The two-argument remove deletes the entry only while it still maps to this
					// task, so a replacement registered meanwhile by another errorOut stays in
					// place.
					dstTimerTasksMap.remove(dst, this);

					ISiteManager siteManager = getSiteManager();
					// Need to refresh the object retrieved as it may have changed while waiting
					currentDST = siteManager.getDistributionSiteTitleById(dst.getId());
					// A title that is gone is only logged; a title in any status other than
					// IN_PROGRESS has moved on while waiting, so it is left untouched.
					if (currentDST == null) {
						logger.error("Unable to set the Distribution Status | Reason: No DistributionStatusTitle found with id: " + dst.getId());
					} else if (currentDST.getStatus() != DistributionStatus.IN_PROGRESS) {
						logger.debug("Not setting the Distribution Status for title: " + currentDST.getTitle().getId() + " in distribution site: " + currentDST.getDistributionSite().getId() 
								+ " to: " + DistributionStatus.FAILED + " | Reason: It is in status: " + currentDST.getStatus());
					} else {
						siteManager.updateDistributionStatus(currentDST.getTitle().getId(), DistributionStatus.FAILED);
					}
					transactionManager.commit();
				} catch (Throwable t) {
					logger.error("Unable to set the status for Distribution Status Title: " + dst.getId() + " to: " + DistributionStatus.FAILED, t);
					try {
						transactionManager.rollback();
					} catch (Exception e1) {
						logger.error("Could not rollback transaction: ", e1);
					}
				} 
			}

		};

		dstTimerTasksMap.put(dst, task);
		// Example: timeoutMinutes 5 gives 5 * 60 = 300, then 300 * 1000L = 300000 ms, with the
		// final step done in long arithmetic.
		Long to = timeoutMinutes * 60 * 1000L;
		timer.schedule(task, to);
	}

	/**
	 * Sets the status to FAILED in timeoutMinutes minutes.
	 * 
	 * @param tst
	 * @param timeoutMinutes
	 */
	public synchronized void errorOut(final TrackingSiteTitle tst, int timeoutMinutes) {
		TimerTask task = tstTimerTasksMap.get(tst);
		if (task != null) {
			task.cancel();
		}

		task = new TimerTask() {

			@Override
			public void run() {

				TrackingSiteTitle currentTST = null;
				TransactionManager transactionManager = null;
				try {
					transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
					transactionManager.begin();
					// Same conditional removal as for distribution tasks, protecting a newer task
					// for this tracking title.
					tstTimerTasksMap.remove(tst, this);

					ISiteManager siteManager = getSiteManager();
					// Need to refresh the object retrieved as it may have changed while waiting
					currentTST = siteManager.getTrackingSiteTitle(tst.getTitle().getId(), tst.getTrackingSite().getId());
					// Tracking titles are reloaded by title id plus tracking-site id, and only
					// DEPLOYMENT_IN_PROGRESS is moved to DEPLOYMENT_FAILED.
					if (currentTST == null) {
						logger.error("Unable to set the Tracking Status | Reason: No TrackingStatusTitle found for titleId: " + tst.getTitle().getId() + " and trackingSiteId: " + tst.getTrackingSite().getId());
					} else if (currentTST.getStatus() != TrackingStatus.DEPLOYMENT_IN_PROGRESS) {
						logger.debug("Not setting the Tracking Status for title: " + currentTST.getTitle().getId() + " in tracking site: " + currentTST.getTrackingSite().getId() 
								+ " to: " + TrackingStatus.DEPLOYMENT_FAILED + " | Reason: It is in status: " + currentTST.getStatus());
					} else {
						siteManager.updateTrackingStatus(currentTST.getTrackingSite().getId(), currentTST.getTitle().getId(), TrackingStatus.DEPLOYMENT_FAILED);
					}
					transactionManager.commit();
				} catch (Throwable t) {
					logger.error("Unable to set the Tracking Status for title: " + tst.getTitle().getId() + " in tracking site: " + tst.getTrackingSite().getId() + " to: " + TrackingStatus.DEPLOYMENT_FAILED, t);
					try {
						transactionManager.rollback();
					} catch (Exception e1) {
						logger.error("Could not rollback transaction: ", e1);
					}
				} 
			}

		};

		tstTimerTasksMap.put(tst, task);
		// Same delay arithmetic as the distribution overload: minutes times 60000 ms.
		timer.schedule(task, timeoutMinutes * 60 * 1000L);
	}
	
	private ISiteManager getSiteManager() { 
		// Resolves the local SiteManager bean on each call, so every firing task gets it inside
		// its own freshly begun transaction.
		return (ISiteManager)InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	}
}
