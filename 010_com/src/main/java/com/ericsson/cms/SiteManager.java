/*
 * Static Hibernate queries and updates for distribution and logical sites on the current session.
 * The inactivateDistSite method also calls Scheduler to deactivate the timer jobs of TIMED sites.
 * The findNonExistingSiteName method gives callers an unused name before they create a site.
 */
package com.ericsson.cms;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class SiteManager {
	private static final Logger logger = Logger.getLogger(SiteManager.class);

	/**
	 * This is the associated-entity type under which a site's timer jobs are stored against the
	 * site id.
	 */
	private static final String ASSOCIATED_ENTITY_TYPE_SITE_TIMER = "sitetimer";

	public static List<DistributionSite> getDistSites() {
		Query query = getSession().createQuery("from DistributionSite");
		List<DistributionSite> result = query.list();

		return result == null ? new ArrayList<DistributionSite>(0) : result;
	}

	public static DistributionSite getDistSite(int id) {
		Query query = getSession().createQuery("from DistributionSite where id = ?0");
		query.setInteger(0, id);
		return (DistributionSite) query.uniqueResult();
	}

	public static List<LogicalSite> getLogicalSites() {
		Query query = getSession().createQuery("from LogicalSite");
		List<LogicalSite> result = query.list();

		return result == null ? new ArrayList<LogicalSite>(0) : result;
	}

	/**
	 * If "North" and "North 1" already exist, the loop returns "North 2". The suffix is always
	 * added to the original name, not to the previous attempt.
	 */
	public static String findNonExistingSiteName(String name) {
		String siteName = name;
		int count = 0;
		while (isSiteExistWithName(siteName)) {
			logger.info("A site with name: " + siteName + " already exists");
			siteName = name + " " + (++count);
		}

		return siteName;
	}

	public static boolean isSiteExistWithName(String name) {
		// The check covers all Site rows, so distribution and logical sites share one name space.
		Query query = getSession().createQuery("from Site where name = ?0");
		query.setString(0, name);
		return query.uniqueResult() != null;
	}

	public static DistributionSite inactivateDistSite(int siteId) {
		// The site must exist, because getDistSite returns null for an unknown id; callers look
		// the id up or validate it first.
		DistributionSite site = getDistSite(siteId);

		// Only an active site is changed, so calling this again on an inactive site leaves the
		// site and its timer jobs untouched.
		if (site.isActive()) {
			logger.info("Distribution Site: [" + site + "] was active. Making it inactive.");
			site.setActive(false);
			getSession().save(site);
			if (site.getDistributionOption() == DistributionOption.TIMED) {
				// Timer jobs are looked up by the site id and only set inactive, not deleted.
				List<Job> jobs = Scheduler.getJobsOfAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, siteId);
				if (jobs != null) {
					for (Job job : jobs) {
						logger.info("Inactivating timer job: " + job);
						Scheduler.inactivate(job.getId());
					}
				}
			}
		} else {
			logger.info("Distribution Site: [" + site + "] was already inactive.");
		}

		return site;
	}

	public static boolean isDistSiteExistWithId(int id) {
		Query query = getSession().createQuery("from DistributionSite where id = ?0");
		query.setInteger(0, id);
		return query.uniqueResult() != null;
	}

	private static Session getSession() {
		return HibernateUtil.getSessionFactory().getCurrentSession();
	}
}
