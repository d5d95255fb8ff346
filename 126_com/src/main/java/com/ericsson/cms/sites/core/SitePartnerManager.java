/*
 * Links each site to a partner record of the partner-management service by naming that partner
 * "SITE_" plus the site id. The name serves as the join key both through IPartnerManagement and in
 * native SQL over pmm_partner and sites_site. copy writes a SitePartner's provider id, lookup key,
 * contact and properties onto a Partner, and convert builds a SitePartner back from a Partner.
 * Partner and schedule services are fetched from ServiceRegistry on each use, while native queries
 * run on the current Hibernate session from HibernateContext.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.PitchSchedule;
import com.ericsson.cms.sites.core.entities.Property;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

@Stateless
@TransactionAttribute
public class SitePartnerManager implements ISitePartnerManager {

	@EJB
	private ISiteManager siteManager;
	
	@Override
	public void createPartnerForSite(int siteId) {
		Partner p = new Partner();
		p.setName("SITE_" + siteId);
		p.setType(PartnerType.DISTRIBUTION);
		copy(new SitePartner(), p);
		getPartnerManager().createPartner(p);
	}
	
	@Override
	public void createPartnerForSite(int siteId, SitePartner sitePartner) {
		Partner p = new Partner();
		p.setName("SITE_" + siteId);
		p.setType(PartnerType.DISTRIBUTION);
		// A null sitePartner falls back to the same defaults as the single-argument overload.
		if (sitePartner != null) {
			copy(sitePartner, p);
		} else {
			copy(new SitePartner(), p);
		}
		getPartnerManager().createPartner(p);		
	}
	
	@SuppressWarnings("unchecked")
	public Map<Long, String> getContextIdNameMap() {
		Map<Long, String> map = new HashMap<Long, String>();
		// Only active partners and site types 1, 2 and 4 are joined; if two rows share a
		// contextid, the later put overwrites the earlier one.
		String sql = "select p.contextid, s.name from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4)";
		// Declaring the scalars fixes the row shape as [Long, String], which the casts below rely
		// on.
		SQLQuery query = getSession().createSQLQuery(sql).addScalar("contextid", Hibernate.LONG).addScalar("name", Hibernate.STRING);
		List<Object[]> result = query.list();
		if (result != null && !result.isEmpty()) {
			for (Object[] row : result) {
				map.put((Long)row[0], (String)row[1]);
			}
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public Map<Long, Site> getContextIdSiteMap() {
		Map<Long, Site> map = new HashMap<Long, Site>();
		// addEntity maps the s.* columns to a Site, so each row is [Long contextid, Site].
		String sql = "select p.contextid, s.* from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4)";
		SQLQuery query = getSession().createSQLQuery(sql).addScalar("contextid", Hibernate.LONG).
			addEntity(Site.class);
		List<Object[]> result = query.list();
		if (result != null && !result.isEmpty()) {
			for (Object[] row : result) {
				map.put((Long)row[0], (Site)row[1]);
			}
		}
		return map;
	}
	
	@SuppressWarnings("unchecked")
	public Map<Long, Site> getContextIdActiveSiteMap() {
		Map<Long, Site> map = new HashMap<Long, Site>();
		// Same as getContextIdSiteMap but additionally limited to sites with active = 1.
		String sql = "select p.contextid, s.* from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4) and s.active = 1";
		SQLQuery query = getSession().createSQLQuery(sql).addScalar("contextid", Hibernate.LONG).
			addEntity(Site.class);
		List<Object[]> result = query.list();
		if (result != null && !result.isEmpty()) {
			for (Object[] row : result) {
				map.put((Long)row[0], (Site)row[1]);
			}
		}
		return map;
	}
	
	public Site getSiteByContextId(long contextId) throws SiteNotFoundException {
		// The join runs the other way here: substr(p.name, 6) drops the five-character "SITE_"
		// prefix, e.g. "SITE_42" yields "42" to compare with s.id_.
		String sql = "select s.* from sites_site s, pmm_partner p where s.type in (1, 2, 4) and s.id_ = substr(p.name, 6) and p.isactive = 1 and p.contextid = ?";
		SQLQuery query = getSession().createSQLQuery(sql).addEntity(Site.class);
		query.setLong(0, contextId);
		// No matching row gives null and so SiteNotFoundException; more than one row makes
		// Hibernate's uniqueResult throw.
		Site site = (Site)query.uniqueResult();
		if (site == null) {
			throw new SiteNotFoundException();
		}
		return site;		
	}
	
	@Override
	public SitePartner get(int siteId) throws SiteNotFoundException {
		// The site is checked first, so an unknown id fails with SiteNotFoundException before any
		// partner lookup.
		Site site = siteManager.getSite(siteId);
		if (site == null) {
			throw new SiteNotFoundException();
		}
		Partner p = getPartnerManager().getPartnerByName("SITE_" + site.getId());
		return convert(p);
	}
	
	public SitePartner getByName(String siteName) throws SiteNotFoundException {
		Site site = siteManager.getSiteByName(siteName);
		if (site == null) {
			throw new SiteNotFoundException();
		}
		Partner p = getPartnerManager().getPartnerByName("SITE_" + site.getId());
		return convert(p);
	}
	
	/**
	 * Unlike get, a missing partner yields null here instead of an exception.
	 */
	public SitePartner getByProviderId(String providerId) {
		Partner p = getPartnerManager().getPartnerByProviderId(providerId);
		if (p == null) {
			return null;
		}
		return convert(p);
	}

	public SitePartner getByLookupKey(String lookupKey) {
		Partner p = getPartnerManager().getPartnerByLookupKey(lookupKey);
		if (p == null) {
			return null;
		}
		return convert(p);
	}
	
	@Override
	public int getSchedulesCountForSite(int siteId) {
		SitePartner sp = get(siteId);
		// Schedules are counted against the partner's container context id, not the site id.
		return getPartnerManager().countPitchSchedules(sp.getContextId());
	}
	
	public List<PitchSchedule> getSchedulesForSite(int siteId, int month, int year) {
		List<PitchSchedule> siteSchedules = new ArrayList<PitchSchedule>();
	
		Calendar cal = Calendar.getInstance();
		// month is zero-based as in Calendar; e.g. month 11 starts on the first of December at
		// midnight, and adding one month gives the first of January of year + 1 as the end.
		cal.set(year, month, 1);
		setToBeginningOfTheDay(cal);
		
		Date start = cal.getTime();
		cal.add(Calendar.MONTH, 1);
		Date end = cal.getTime();
		
		SitePartner sp = get(siteId);
		Collection<DistributionSchedule> pmmSchedules = getScheduleSearchService().getPitchSchedulesByDateRange(sp.getContextId(), start, end);
		if (pmmSchedules != null) {
			// The notifier is looked up once for the whole loop.
			IScheduleNotifier service = (IScheduleNotifier)ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
			for (DistributionSchedule ds : pmmSchedules) {
				PitchSchedule ps = new PitchSchedule();
				ps.setId(ds.getId());
				ps.setPitchDate(ds.getPitchDate());
				// A schedule is flagged as an error whenever the notifier has a notification
				// stored for it.
				ps.setError(service.getNotification(ds) != null);
				siteSchedules.add(ps);
			}
		}
		return siteSchedules;
	}		
	
	@Override
	public void update(SitePartner sitePartner) {
		// The existing partner is loaded by context id, overwritten field by field, then saved
		// back.
		Partner p = getPartnerManager().getPartnerByContextId(sitePartner.getContextId());
		copy(sitePartner, p);
		getPartnerManager().updatePartner(p);
	}
	
	@Override
	public void deletePartnerForSite(int siteId) throws SiteManagementException {
		
		// The partner is found by the "SITE_" naming rule, and a DataOperationException from the
		// delete is wrapped in a SiteManagementException.
		Partner p = getPartnerManager().getPartnerByName("SITE_" + siteId);
		try {
			getPartnerManager().deletePartner(p.getId());
		} catch (DataOperationException e) {
			throw new SiteManagementException("Unable to delete the associated partner.", e);
		}
	}

	private SitePartner convert(Partner p) {
		SitePartner sp = new SitePartner();
		sp.setContextId(p.getContainerContextId());
		sp.setLookupKey(p.getLookupKey());
		sp.setProviderId(p.getProviderId());
		// The partner must have a contact, since its getters are called with no null check.
		sp.setContact(new Contact(p.getContact().getFirstName(), 
				p.getContact().getLastName(),
				p.getContact().getEmail()));
		
		// A null property list leaves the SitePartner with no properties.
		if (p.getProperties() != null) {
			for (ContainerProperty cp : p.getProperties()) {
				sp.addProperty(cp.getName(), cp.getValue());
			}
		}
		return sp;
	}
	
	private void copy(SitePartner sp, Partner p) {
		p.setProviderId(sp.getProviderId());
		p.setLookupKey(sp.getLookupKey());
		// An existing contact is edited in place; a new one is linked back to the partner before
		// being attached.
		PartnerContact pc = p.getContact();
		if (pc == null) {
			pc = new PartnerContact();
			pc.setPartner(p);
		}
		pc.setFirstName(sp.getContact().getFirstName());
		pc.setLastName(sp.getContact().getLastName());
		pc.setEmail(sp.getContact().getEmail());
		p.setContact(pc);
		// The property list is converted first; a null list becomes an empty one.
		p.updateProperties(convert(sp.getProperties()));
	}
	
	private List<ContainerProperty> convert(List<Property> props) {
		List<ContainerProperty> cprops = new ArrayList<ContainerProperty>();
		if (props != null) {
			for (Property p : props) {
				cprops.add(new ContainerProperty(p.getName(), p.getValue()));
			}
		}
		return cprops;
	}

	private void setToBeginningOfTheDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);		
	}
	
	private IPartnerManagement getPartnerManager() {
		return (IPartnerManagement)ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	}
	
	private IScheduleSearchService getScheduleSearchService() {
		return (IScheduleSearchService)ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
	}
	
	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
}
