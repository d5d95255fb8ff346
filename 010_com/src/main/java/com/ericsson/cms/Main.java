/*
 * Upgrades every active distribution partner by linking it to a distribution site, driven by an
 * optional file that maps partner ids to existing site ids. Within one transaction on the current
 * Hibernate session it validates every mapping and removes orphaned quartz jobs. Then, for each
 * partner, it deletes the partner's old jobs and either merges it into the mapped site,
 * inactivating that site, or creates a new IMMEDIATE distribution site. It then schedules the
 * partner's pitch schedules from tomorrow on. Afterwards it creates a partner for every
 * distribution site that was neither mapped nor just created, and for every logical site, and
 * writes a finish record so later runs abort.
 */
package com.ericsson.cms;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * An application to upgrade distribution partners, sites and pitch schedules
 */
public class Main {

	private static final Logger logger = Logger.getLogger(Main.class);

	public static void main(String[] args) {
		try {
			upgrade();
		} catch (Throwable e) {
			logger.error(e);
		}
	}

	private static void upgrade() {
		Date startTime = new Date();
		logger.info("Upgrade started at: " + startTime);

		final Date beginningOfTomorrow = getBeginningOfTomorrow(startTime);
		logger.info("All pitch schedules with pitch date before " + beginningOfTomorrow + " will be ignored from scheduling");

		// Without a merge file the map stays empty, so every partner gets a newly created site.
		Map<Long, Integer> mergeMap = new HashMap<Long, Integer>();
		final File mergeFile = new File("../resources/merge.info");
		if (mergeFile.exists()) {
			try {
				mergeMap = MergeMapReader.getMergeMap(mergeFile);
			} catch (IOException e) {
				throw new RuntimeException("Error in getting merge information from file: " + mergeFile, e);
			}
		} else {
			logger.info("Merge information file not found at: " + mergeFile + ". Assumed to not merge");
		}

		try {
			getSession().beginTransaction();

			Scheduler.start();

			// The return still goes through the finally block, which stops the scheduler; the
			// transaction is never committed on this path.
			if (Util.hasFinishRecord()) {
				logger.info("Finish record found. Aborting.");
				return;
			}

			// Every mapping is checked before any write, so one unknown partner or site id aborts
			// the whole run.
			for (Map.Entry<Long, Integer> entry : mergeMap.entrySet()) {
				long partnerId = entry.getKey();
				int siteId = entry.getValue();

				if (!PartnerManager.isDistPartnerExistWithId(partnerId)) {
					throw new RuntimeException("No distribution partner exists with id: " + partnerId);
				}

				if (!SiteManager.isDistSiteExistWithId(siteId)) {
					throw new RuntimeException("No distribution site exists with id: " + siteId);
				}
			}

			logger.info("Cleaning up quartz jobs");
			Scheduler.cleanupQuartz();

			// Collects the ids of sites created in this run, so the loop after the partner loop
			// does not give them a second partner.
			Set<Integer> siteIdCreatedSet = new HashSet<Integer>();
			// The list is read once here, so partners created later in this run are not upgraded
			// again.
			for (Partner partner : PartnerManager.getDistPartners()) {
				logger.info("Upgrading distribution partner: [" + partner.getId() + " | " + partner.getName() + "]");

				Scheduler.deleteSchedulesOfDistPartner(partner.getId());

				// For a merge entry 7=42, partner 7 is renamed "SITE_42" and site 42 is
				// inactivated; a partner with no entry gets a fresh site instead.
				Integer siteId = mergeMap.get(partner.getId());
				if (siteId == null) {
					DistributionSite site = new DistributionSite();
					String siteName = SiteManager.findNonExistingSiteName(partner.getName());
					site.setName(siteName);
					site.setDistributionOption(DistributionOption.IMMEDIATE);
					// Saving first assigns the site id, which is used both for the created-set and
					// for the partner's new name.
					getSession().save(site);
					siteIdCreatedSet.add(site.getId());

					partner.setName("SITE_" + site.getId());
					save(partner);
					logger.info("Merged with a new site: [" + site + "]");
				} else {
					DistributionSite inactivatedSite = SiteManager.inactivateDistSite(siteId);

					partner.setName("SITE_" + siteId);
					save(partner);
					logger.info("Merged with existing site: [" + inactivatedSite + "]");
				}

				List<DistributionSchedule> schedules = PartnerManager.getSchedules(partner.getContainerContextId());
				logger.info("There are " + schedules.size() + " pitch schedules for this partner");
				for (DistributionSchedule schedule : schedules) {
					// Because before() is strict, a pitch date exactly at tomorrow's midnight is
					// still scheduled.
					if (schedule.getPitchDate().before(beginningOfTomorrow)) {
						logger.info("Ignored scheduling a job for pitch schedule: " + schedule.getId() + ". Reason: Pitch Time ["
								+ schedule.getPitchDate() + "] is before tomorrow");
						continue;
					}
					Scheduler.schedule(schedule.getId(), schedule.getPitchDate());
				}
			}

			for (DistributionSite site : SiteManager.getDistSites()) {
				// For example, if site 42 was merged, site 50 was just created and site 60 is
				// neither, only site 60 gets a new partner, named "SITE_60".
				if (!mergeMap.values().contains(site.getId()) && !siteIdCreatedSet.contains(site.getId())) {
					Partner partner = PartnerManager.createDistPartner(site.getId());
					logger.info("Created a new partner: [" + partner.getId() + " | " + partner.getName() + "] for site: [" + site + "]");
				}
			}

			// Each logical site returned gets a new partner named after its id, whatever partners
			// already exist.
			for (LogicalSite site : SiteManager.getLogicalSites()) {
				Partner partner = PartnerManager.createDistPartner(site.getId());
				logger.info("Created a new partner: [" + partner.getId() + " | " + partner.getName() + "] for site: [" + site + "]");
			}

			Util.addFinishRecord();

			getSession().getTransaction().commit();
		} finally {
			// Runs on success, failure and the early return alike, so the quartz scheduler is
			// always stopped.
			Scheduler.stop();
		}

		Date endTime = new Date();

		logger.info("Finished upgrading at: " + endTime);
	}

	private static void save(Object entity) {
		getSession().save(entity);
	}

	/**
	 * Return the beginning of tomorrow as date object
	 * 
	 * @param referenceDate
	 * @return beginning of tomorrow date object
	 */
	private static Date getBeginningOfTomorrow(Date referenceDate) {
		// The calculation uses the default time zone. A reference time of 23:59:59 gives
		// 00:00:00.000 of the next day, and the day addition rolls over into the next month at a
		// month's end.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(referenceDate);
		calendar.add(Calendar.DAY_OF_MONTH, 1);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	private static Session getSession() {
		return HibernateUtil.getSessionFactory().getCurrentSession();
	}
}
