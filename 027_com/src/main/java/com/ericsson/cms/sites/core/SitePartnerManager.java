/*
 * Maps each site onto a distribution partner in the partner-management service and back, pairing
 * the two only through the partner name "SITE_" plus the site id. Create, lookup, update and
 * delete go through the partner manager fetched from the service registry. The private copy and
 * convert methods move provider id, lookup key, contact and properties between the SitePartner
 * view and the Partner entity. The context-id maps and getSiteByContextId instead query the
 * partner and site tables directly in the current Hibernate session, keeping only active partners
 * and site types 1, 2 and 4. Schedule methods first resolve the site's partner, then ask the
 * partner or search service for its pitch schedules.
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

	/**
	 * Injected by the container; get and getByName use it to confirm the site exists before
	 * looking for its partner.
	 */
	@EJB
	private ISiteManager siteManager;

	@Override
	public void createPartnerForSite(int siteId) {
		Partner p = new Partner();
		// The name is the only link between site and partner: site 42 becomes "SITE_42", which
		// get, deletePartnerForSite and the SQL joins rebuild the same way.
		p.setName("SITE_" + siteId);
		p.setType(PartnerType.DISTRIBUTION);
		// copy is fed a new SitePartner so the partner still gets a contact record and a property
		// list built from that object's defaults.
		copy(new SitePartner(), p);
		getPartnerManager().createPartner(p);
	}

	@Override
	public void createPartnerForSite(int siteId, SitePartner sitePartner) {
		Partner p = new Partner();
		p.setName("SITE_" + siteId);
		p.setType(PartnerType.DISTRIBUTION);
		// Unlike the one-argument overload, email notification is switched off explicitly here.
		p.setIsEmailNotify(false);
		
		// A null sitePartner falls back to a new one, so copy has a source in both branches.
		if (sitePartner!=null) {
			copy(sitePartner, p);
		} else {
			copy(new SitePartner(), p);
		}
		
		getPartnerManager().createPartner(p);
	}
	
	@SuppressWarnings("unchecked")
	public Map<Long, String> getContextIdNameMap() {
		Map<Long,String> map = new HashMap<Long,String>();

		// Pairs partners and sites by rebuilding the partner name inside SQL; if two rows share a
		// context id, the later row replaces the earlier one in the map. No rows yield an empty
		// map, never null.
		String sql = "select p.contextid, s.name from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4)";
		SQLQuery query = getSession().createSQLQuery(sql).addScalar("contextid", Hibernate.LONG).addScalar("name", Hibernate.STRING);
		List<Object[]> result = (List<Object[]>)query.list();
		if (result != null && !result.isEmpty()) {
			for (Object[] row : result) {
				map.put((Long)row[0], (String)row[1]);
			}
		}
		return map;
	}
	
	@SuppressWarnings("unchecked")
	public Map<Long, Site> getContextIdSiteMap() {
		Map<Long,Site> map = new HashMap<Long,Site>();

		// Same join as getContextIdNameMap, but addEntity maps the s.* columns onto a Site, so
		// each row is the scalar context id followed by the Site.
		String sql = "select p.contextid, s.* from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4)";
		SQLQuery query = getSession().createSQLQuery(sql).addScalar("contextid", Hibernate.LONG).addEntity(Site.class);
		List<Object[]> result = (List<Object[]>)query.list();
		if (result != null && !result.isEmpty()) {
			for (Object[] row : result) {
				map.put((Long)row[0], (Site)row[1]);
			}
		}
		
		return map;
	}

	@SuppressWarnings("unchecked")
	public Map<Long, Site> getContextIdActiveSiteMap() {
		Map<Long,Site> map = new HashMap<Long,Site>();

		// Adds s.active = 1, so inactive sites are left out while every other filter stays the
		// same.
		String sql = "select p.contextid, s.* from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4) and s.active = 1";
		SQLQuery query = getSession().createSQLQuery(sql).addScalar("contextid", Hibernate.LONG).addEntity(Site.class);
		List<Object[]> result = (List<Object[]>)query.list();
		if (result != null && !result.isEmpty()) {
			for (Object[] row : result) {
				map.put((Long)row[0], (Site)row[1]);
			}
		}
		
		return map;
	}

	public Site getSiteByContextId(long contextId) throws SiteNotFoundException {
		// Runs the join the other way: substr(p.name, 6) drops the five-character SITE_ prefix, so
		// "SITE_42" compares as 42. uniqueResult expects at most one match, and no match means the
		// context id has no active site partner.
		String sql = "select s.* from sites_site s, pmm_partner p where s.type in (1, 2, 4) and s.id_ = substr(p.name, 6) and p.isactive = 1 and p.contextid = ?";
		SQLQuery query = getSession().createSQLQuery(sql).addEntity(Site.class); 
		query.setLong(0, contextId);
		Site site = (Site)query.uniqueResult();
		
		if (site == null) {
			throw new SiteNotFoundException();
		}
		
		return site;
	}

	@Override
	public SitePartner get(int siteId) throws SiteNotFoundException {
		// A missing site is an error, whereas an existing site without a partner returns null;
		// callers must handle both outcomes.
		Site site = siteManager.getSite(siteId);
		
		if(site==null)
			throw new SiteNotFoundException();
		
		Partner p = getPartnerManager().getPartnerByName("SITE_" + site.getId());
		
		if (p == null) {
			return null;
		}
		
		return convert(p);
	}

	public SitePartner getByName(String siteName) throws SiteNotFoundException {
		Site site = siteManager.getSiteByName(siteName);
		
		if(site==null)
			throw new SiteNotFoundException();
		
		Partner p = getPartnerManager().getPartnerByName("SITE_" + site.getId());
		
		if (p == null) {
			return null;
		}
		
		return convert(p);
	}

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
		// SiteNotFoundException from get passes straight through, and it must be unchecked because
		// this method declares no throws clause. A site without a partner counts zero schedules.
		SitePartner sp = get(siteId);
		if (sp == null) {
			return 0;
		}
		return getPartnerManager().countPitchSchedules(sp.getContextId());
	}
	
	public List<PitchSchedule> getSchedulesForSite(int siteId, int month, int year) {
		
		List<PitchSchedule> siteSchedules = new ArrayList<PitchSchedule>();
		
		// Calendar months are zero-based, so month 0 is January; the window starts on day 1 of
		// that month at midnight.
		Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        setToBeginningOfTheDay(cal);
        Date start = cal.getTime();
        
        // Adding one month gives the first of the next month at midnight, so month 11 rolls into
        // January of year + 1.
        cal.add(Calendar.MONTH, 1);
        Date end = cal.getTime();
		
		SitePartner sp = get(siteId);
		if (sp == null) {
			return siteSchedules;
		}
		Collection<DistributionSchedule> pmmSchedules = getScheduleSearchService().getPitchSchedulesByDateRange(sp.getContextId(), start, end);
		
		if (pmmSchedules != null) {
			// The notifier is looked up once for the whole loop. A schedule is flagged as an error
			// when the notifier holds any notification for it.
			IScheduleNotifier service = (IScheduleNotifier)ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
			for (DistributionSchedule ds : pmmSchedules) {
				PitchSchedule ps = new PitchSchedule();
				ps.setId(ds.getId());
				ps.setPitchDate(ds.getPitchDate());
				ps.setError(service.getNotification(ds)!=null);
				siteSchedules.add(ps);
			}
		}
		
		return siteSchedules;
	}

	@Override
	public void update(SitePartner sitePartner) {
		// The partner is reloaded by context id and overwritten field by field, so a partner for
		// that context id must already exist.
		Partner p = getPartnerManager().getPartnerByContextId(sitePartner.getContextId());
		
		copy(sitePartner, p);
		getPartnerManager().updatePartner(p);
	}

	@Override
	public void deletePartnerForSite(int siteId) throws SiteManagementException {
		// A site without a partner makes this a no-op; a failed delete is rewrapped as
		// SiteManagementException with the cause kept.
		Partner p = getPartnerManager().getPartnerByName("SITE_" + siteId);

		if (p != null) {
			try {
				getPartnerManager().deletePartner(p.getId());
			} catch (DataOperationException e) {
				throw new SiteManagementException("Unable to delete the associated partner.", e);
			}
		}
	}

	private SitePartner convert(Partner p) {
		SitePartner sp = new SitePartner();
		// The container context id becomes the SitePartner's context id, the value update later
		// uses to reload the partner. The partner's contact is read without a null check, so it
		// must be present.
		sp.setContextId(p.getContainerContextId());
		sp.setLookupKey(p.getLookupKey());
		sp.setProviderId(p.getProviderId());
		sp.setContact(new Contact(p.getContact().getFirstName(), p.getContact().getLastName(), p.getContact().getEmail()));
		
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
		
		// An existing contact is reused and updated in place; only a partner with no contact gets
		// a new one tied back to it.
		PartnerContact pc = p.getContact();
		if (pc == null) {
			pc = new PartnerContact();
			pc.setPartner(p);
		}
		// The SitePartner's contact is dereferenced directly, so it must be non-null.
		pc.setFirstName(sp.getContact().getFirstName());
		pc.setLastName(sp.getContact().getLastName());
		pc.setEmail(sp.getContact().getEmail());
		p.setContact(pc);
		
		// updateProperties receives the full converted list, and a null property list converts to
		// an empty one.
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
	
	/**
	 * Looked up from the registry on every call rather than cached.
	 */
	private IPartnerManagement getPartnerManager() {
		return (IPartnerManagement)ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	}
	
	private IScheduleSearchService getScheduleSearchService() {
		return (IScheduleSearchService)ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
	}
	
	/**
	 * The native queries run in whatever Hibernate session is current for this context.
	 */
	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
}
