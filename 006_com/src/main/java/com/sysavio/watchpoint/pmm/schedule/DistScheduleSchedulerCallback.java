/*
 * Runs when a distribution schedule's job fires: it loads the schedule, finds the site for its
 * context id and, only if the status is APPROVED, targets each title of the schedule to that site.
 * After each successful title its id is added to the recovery service under "ProcessedTitleIds",
 * so a recovering run skips titles already done. Both exit paths of performAction end in markDone,
 * which clears the stored state and marks the job done. Each recovery-service access runs in its
 * own JTA transaction taken from java:/TransactionManager.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class DistScheduleSchedulerCallback implements ISchedulerCallback {
	private final static Logger logger = Logger.getLogger(DistScheduleSchedulerCallback.class);
	
	private static final String PROCESSED_TITLE_IDS = "ProcessedTitleIds";

	@SuppressWarnings("unchecked")
	@Override
	public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName, 
									Date filterValue, Date execDate, IRecoveryService rs) {
		logger.debug("performAction() called with jobId : " + jobId + ", associatedEntityType : " + associatedEntityType
				+ ", associatedEntityIds : " + associatedEntityIds + ", filterName : " + filterName + ", filterValue : "
				+ filterValue + ", execDate : " + execDate);
		// Only the first associated id is used; save in the persistence service creates jobs with
		// exactly one associated schedule.
		Long scheduleId = associatedEntityIds.iterator().next();
		IDistSchedulePersistenceService service = ServiceRegistry.getDefault().lookup(IDistSchedulePersistenceService.class);
		ISiteManager siteManager = getSiteManager();
		DistributionSchedule ds = service.get(scheduleId);
		//Get the site for the config context
		Site site = getSitePartnerManager().getSiteByContextId(ds.getContextID());
		//Check that the status is still approved
		if(ds.getStatus() != ScheduleStatus.APPROVED){
			logger.error("Status of distribution schedule: " + scheduleId + " of site: [" + site + "] is " + ds.getStatus() + ". Cannot pitch. Status must be " + ScheduleStatus.APPROVED);
			markDone(rs);
			return;
		}
		//Pitch the titles to site
		List<Integer> siteIds = new ArrayList<Integer>(1);
		siteIds.add(site.getId());
		Collection<Title> pendingTitles = ds.getTitles();
		// Only a recovering run filters out titles recorded earlier; a normal run targets every
		// title.
		if(rs.isRecovering()){
			pendingTitles = getPendingTitles(ds.getTitles(), rs);
		}
		for(Title t : pendingTitles){
			try {
				// The id is recorded only after target returns; a title whose targeting throws is
				// logged and not recorded, and the loop moves on to the next title.
				siteManager.target(t.getId(), siteIds);
				persistProcessedTitleId(t.getId(), rs);
			} catch (Exception e) {
				logger.error("Exception while targeting title: " + t.getId() + " to site: " + site.getId() + " while pitching schedule: " + scheduleId + " | Proceeding to the next title.", e);
			}
		}
		logger.info("Finished pitching schedule: " + scheduleId + " to site: " + site.getId());
		markDone(rs);
	}
	
	@SuppressWarnings("unchecked")
	private Collection<Title> getPendingTitles(Collection<Title> titles, IRecoveryService rs) {
		Set<Long> processedTitleIds = null;
		TransactionManager transactionManager = null;
		try {
			// If the lookup, read or commit fails and the rollback succeeds, processedTitleIds
			// stays null and every title is returned; if the rollback fails, including when the
			// lookup left transactionManager null, every title is returned too.
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			transactionManager.begin();
			processedTitleIds = (HashSet<Long>) rs.get(PROCESSED_TITLE_IDS);
			transactionManager.commit();
		}catch (Throwable t){
			logger.error("Could not read processed title ids: ", t);
			try {
				transactionManager.rollback();
			} catch (Exception e) {
				logger.error("Could not rollback transaction: ", e);
				return titles;
			}
		}
		// No stored progress means nothing is skipped.
		if(processedTitleIds == null || processedTitleIds.isEmpty())
			return titles;
		else {
			Collection<Title> pendingTitles = new ArrayList<Title>();
			for(Title t : titles){
				if(!processedTitleIds.contains(t.getId())){
					pendingTitles.add(t);
				}
			}
			return pendingTitles;
		}
	}

	@SuppressWarnings("unchecked")
	private void persistProcessedTitleId(Long titleId, IRecoveryService rs) {
		//Add the title id to the processed titles list
		TransactionManager transactionManager = null;
		try{
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			transactionManager.begin();
			// The whole set is read, extended and saved back for each title, each time inside its
			// own transaction.
			Set<Long> processedTitleIds = (HashSet<Long>) rs.get(PROCESSED_TITLE_IDS);
			if(processedTitleIds == null)
				processedTitleIds = new HashSet<>();
			processedTitleIds.add(titleId);
			//Save
			rs.save(PROCESSED_TITLE_IDS, (Serializable) processedTitleIds);
			transactionManager.commit();
		}catch (Throwable t){
			logger.error("Could not save processed title id: " + titleId, t);
			try {
				transactionManager.rollback();
			} catch (Exception e) {
				logger.error("Could not rollback transaction: ", e);
			}
		}
	}
	
	/**
	 * Clearing the stored ids and marking the job done share one transaction, so both commit or
	 * both roll back.
	 */
	private void markDone(IRecoveryService rs){
		TransactionManager transactionManager = null;
		try{
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			transactionManager.begin();
			//delete all
			rs.deleteAll();
			//mark job done
			rs.markDone();
			transactionManager.commit();
		}catch (Throwable t){
			logger.error("Could not mark job done: ", t);
			try {
				transactionManager.rollback();
			} catch (Exception e) {
				logger.error("Could not rollback transaction: ", e);
			}
		}
	}

	private ISiteManager getSiteManager() {
		// Looked up again on every call, as is the site partner manager below.
		return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	}

	private ISitePartnerManager getSitePartnerManager(){
		return InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
	}
}
