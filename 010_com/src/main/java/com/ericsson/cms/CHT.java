/*
 * Upgrades three configured distribution partners, named north, south and both. It reads their ids
 * and two site ids from a properties file, then makes all database changes in one Hibernate
 * transaction on the thread's current session. The north and south partners are each merged into
 * an existing distribution site, which is inactivated. The both partner is attached to a new
 * logical site whose children are the north and south sites. For each partner its old scheduler
 * jobs are deleted first, then jobs are created only for pitch schedules from tomorrow on, and a
 * finish record makes later runs stop early.
 */
package com.ericsson.cms;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;

import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * A simple application to merge the configured north, south and both distribution partners into distribution sites
 */
public class CHT {

	private static final Logger logger = Logger.getLogger(CHT.class);

	/**
	 * Any failure, errors included, is only logged here, so a failed upgrade ends main normally
	 * with the cause visible only in the log.
	 */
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

		// The relative path is resolved against the working directory, and a missing file fails
		// before any session or scheduler is touched.
		final File resourcesFile = new File("../resources/cht_merge.info");
		if (!resourcesFile.exists()) {
			throw new RuntimeException("Configuration file does not exist: " + resourcesFile);
		}

		Properties props = new Properties();
		// These -1 values are placeholders only; each is overwritten by the parse below or the
		// method throws.
		long northPartnerId = -1;
		long southPartnerId = -1;
		long bothPartnerId = -1;
		int northSiteId = -1;
		int southSiteId = -1;
		try (FileReader reader = new FileReader(resourcesFile)) {
			props.load(reader);
		} catch (Exception e) {
			throw new RuntimeException("Exception while reading properties from file: " + resourcesFile, e);
		}

		// All five keys must be present and numeric; a missing key hands null to the parser, which
		// throws NumberFormatException, wrapped here.
		try {
			northPartnerId = Long.parseLong(props.getProperty("northPartnerId"));
			southPartnerId = Long.parseLong(props.getProperty("southPartnerId"));
			bothPartnerId = Long.parseLong(props.getProperty("bothPartnerId"));
			northSiteId = Integer.parseInt(props.getProperty("northSiteId"));
			southSiteId = Integer.parseInt(props.getProperty("southSiteId"));
		} catch (Exception e) {
			throw new RuntimeException("Exception while parsing merge information", e);
		}

		// Kept outside the try so the finally block can see whether the transaction is still
		// active.
		Transaction tx = null;
		try {
			tx = getSession().beginTransaction();

			// Started inside the try so the finally block stops the scheduler even when a later
			// step fails.
			Scheduler.start();

			// The early return still runs the finally block, so the begun transaction is rolled
			// back and the scheduler stopped.
			if (Util.hasFinishRecord()) {
				logger.info("Finish record found. Aborting.");
				return;
			}

			// All five lookups run before any change, and each throws when not found, so a bad id
			// aborts before anything is written.
			Partner northPartner = getDistPartner(northPartnerId);
			Partner southPartner = getDistPartner(southPartnerId);
			Partner bothPartner = getDistPartner(bothPartnerId);

			DistributionSite northSite = getDistSite(northSiteId);
			DistributionSite southSite = getDistSite(southSiteId);

			logger.info("Cleaning up quartz jobs");
			// Quartz jobs whose names match no Job row are removed before any jobs are deleted or
			// created.
			Scheduler.cleanupQuartz();

			logger.info("Upgrading north distribution partner: " + northPartner.getId() + " | " + northPartner.getName());
			// The order for each partner is: delete its old jobs, merge it into the site, then
			// schedule jobs for its remaining pitch schedules.
			Scheduler.deleteSchedulesOfDistPartner(northPartner.getId());
			merge(northPartner, northSiteId);
			scheduleFuturePitchSchedules(northPartner.getContainerContextId(), beginningOfTomorrow);

			logger.info("Upgrading south distribution partner: " + southPartner.getId() + " | " + southPartner.getName());
			Scheduler.deleteSchedulesOfDistPartner(southPartner.getId());
			merge(southPartner, southSiteId);
			scheduleFuturePitchSchedules(southPartner.getContainerContextId(), beginningOfTomorrow);

			logger.info("Upgrading both distribution partner: " + bothPartner.getId() + " | " + bothPartner.getName());
			Scheduler.deleteSchedulesOfDistPartner(bothPartner.getId());
			// Only the partner id is passed, because the method reads the partner again itself.
			upgradeToNewLogicalSite(bothPartner.getId(), northSite, southSite);
			scheduleFuturePitchSchedules(bothPartner.getContainerContextId(), beginningOfTomorrow);

			// The finish record is written in the same transaction, so it is committed only
			// together with the upgrade.
			Util.addFinishRecord();

			getSession().getTransaction().commit();
		} finally {
			try {
				// After a successful commit the transaction is no longer active, so rollback runs
				// only after an exception or the early return. The inner finally stops the
				// scheduler even if rollback throws.
				if (tx != null && tx.isActive()) {
					tx.rollback();
				}
			} finally {
				Scheduler.stop();
			}
		}

		Date endTime = new Date();

		logger.info("Finished upgrading at: " + endTime);
	}

	/**
	 * @param distPartnerId
	 * @return the distribution partner for given id
	 * @throws RuntimeException
	 *             if none found
	 */
	private static Partner getDistPartner(long distPartnerId) {
		// The lookup matches only active DISTRIBUTION partners, so an inactive partner or one of
		// another type counts as not found.
		Partner distPartner = PartnerManager.getDistPartner(distPartnerId);
		if (distPartner == null) {
			throw new RuntimeException("No distribution partner can be found for id: " + distPartnerId);
		}

		return distPartner;
	}

	/**
	 * @param distSiteId
	 * @return the distribution site for given id
	 * @throws RuntimeException
	 *             if none found
	 */
	private static DistributionSite getDistSite(int distSiteId) {
		DistributionSite distSite = SiteManager.getDistSite(distSiteId);
		if (distSite == null) {
			throw new RuntimeException("No distribution site can be found for id: " + distSiteId);
		}

		return distSite;
	}

	private static void merge(Partner partner, int siteId) {
		// This also inactivates the timer jobs of a TIMED site. The partner is then renamed after
		// the site, so site id 42 gives the name "SITE_42".
		DistributionSite inactivatedSite = SiteManager.inactivateDistSite(siteId);

		partner.setName("SITE_" + siteId);
		save(partner);
		logger.info("Merged with existing site: [" + inactivatedSite + "]");
	}

	private static void upgradeToNewLogicalSite(long partnerId, DistributionSite... children) {
		Partner partner = PartnerManager.getDistPartner(partnerId);

		LogicalSite site = new LogicalSite();
		// The new logical site takes the partner's current name, or that name with " 1", " 2" and
		// so on appended if it is taken.
		String siteName = SiteManager.findNonExistingSiteName(partner.getName());
		site.setName(siteName);

		for (DistributionSite child : children) {
			site.addChild(child);
			// Both sides of the parent-child link are set, so the in-memory objects agree with
			// what is stored.
			child.setParent(site); // the child's side keeps the link (inverse children of the sites mapping)
		}

		// Saving assigns the site's identifier, which the partner's new name below depends on.
		getSession().save(site);

		partner.setName("SITE_" + site.getId());
		save(partner);
		logger.info("Merged with a new site: [" + site + "]");
	}

	/**
	 * The contextId is the partner's container context id, which is the value getSchedules
	 * matches. Because before() is strict, a pitch date exactly at tomorrow's midnight is still
	 * scheduled.
	 */
	private static void scheduleFuturePitchSchedules(long contextId, Date beginningOfTomorrow) {
		List<DistributionSchedule> schedules = PartnerManager.getSchedules(contextId);
		logger.info("There are " + schedules.size() + " pitch schedules for this partner");
		for (DistributionSchedule schedule : schedules) {
			if (schedule.getPitchDate().before(beginningOfTomorrow)) {
				logger.info("Ignored scheduling a job for pitch schedule: " + schedule.getId() + ". Reason: Pitch Time ["
						+ schedule.getPitchDate() + "] is before tomorrow");
				continue;
			}
			Scheduler.schedule(schedule.getId(), schedule.getPitchDate());
		}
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
		// 00:00:00.000 of the next day, and adding to DAY_OF_MONTH rolls over into the next month
		// at a month's end.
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
