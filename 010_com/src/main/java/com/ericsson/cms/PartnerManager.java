/*
 * Static Hibernate queries and inserts for partner rows and their distribution schedules. Each
 * call uses the thread's current session, so it joins whatever transaction the caller has open.
 * The lookups find only partners that are active and of DISTRIBUTION type.
 */
package com.ericsson.cms;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class PartnerManager {

	public static List<Partner> getDistPartners() {
		Query query = getSession().createQuery("from Partner where isActive = true and type = ?0");
		query.setParameter(0, PartnerType.DISTRIBUTION);
		List<Partner> results = query.list();

		// Returning an empty list instead of null lets callers iterate over the result and call
		// size without a check.
		return results == null ? new ArrayList<Partner>(0) : results;
	}

	public static Partner getDistPartner(long id) {

		Query query = getSession().createQuery("from Partner where isActive = true and type = ?0 and id = ?1");
		query.setParameter(0, PartnerType.DISTRIBUTION);
		query.setLong(1, id);
		// This returns null when no row matches, and Hibernate's uniqueResult throws if more than
		// one row matches.
		return (Partner) query.uniqueResult();
	}

	public static boolean isDistPartnerExistWithId(long id) {
		return getDistPartner(id) != null;
	}

	public List<DistributionSchedule> getFutureSchedules(long partnerId, Date now) {
		List<DistributionSchedule> futureSchedules = new ArrayList<DistributionSchedule>();
		for (DistributionSchedule schedule : getSchedules(partnerId)) {
			if (!schedule.getDate().before(now)) {
				futureSchedules.add(schedule);
			}
		}

		return futureSchedules;
	}

	/**
	 * The argument is matched against contextID, so callers pass a partner's container context id
	 * rather than its id.
	 */
	public static List<DistributionSchedule> getSchedules(long partnerId) {
		Query query = getSession().createQuery("from DistributionSchedule where isActive = true and contextID = ?0");
		query.setLong(0, partnerId);
		List<DistributionSchedule> results = query.list();

		return results == null ? new ArrayList<DistributionSchedule>(0) : results;
	}

	/**
	 * Builds an active DISTRIBUTION partner named after the site, so site 60 gives "SITE_60". It
	 * links a new contact to the partner in both directions and saves the partner in the current
	 * session.
	 */
	public static Partner createDistPartner(int siteId) {
		Partner partner = new Partner();
		partner.setType(PartnerType.DISTRIBUTION);
		partner.setName("SITE_" + siteId);
		PartnerContact contact = new PartnerContact();
		contact.setPartner(partner);
		partner.setContact(contact);
		partner.setIsActive(true);

		getSession().save(partner);

		return partner;
	}

	private static Session getSession() {
		return HibernateUtil.getSessionFactory().getCurrentSession();
	}
}
