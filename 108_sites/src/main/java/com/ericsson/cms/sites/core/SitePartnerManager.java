/*
 * Ties each site to a distribution partner in the partner management service by naming the partner
 * "SITE_" followed by the site id. Every create, lookup and delete builds that name, and the
 * native SQL joins use the same rule. Writes map a SitePartner's provider id, lookup key, contact
 * and properties onto a Partner through copy, and reads map them back through convert. Partner and
 * schedule services are fetched from the ServiceRegistry on each call. The SQL queries run on the
 * current Hibernate session and match only active partners and site types 1, 2 and 4.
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

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

@Stateless
@TransactionAttribute
public class SitePartnerManager implements ISitePartnerManager
{
    /**
     * Container-injected site manager; get and getByName use it to resolve the site before looking
     * up its partner.
     */
    @EJB
    private ISiteManager siteManager; 

    /**
     * Copies a blank SitePartner, so provider id, lookup key, contact and properties take
     * SitePartner's defaults. Unlike the two-argument overload, it leaves the email and success
     * notify flags unset.
     */
    @Override
    public void createPartnerForSite(int siteId)
    {
        // Site 42 gives the partner name "SITE_42"; get, getByName and deletePartnerForSite find
        // the partner only through this name.
        Partner p = new Partner();
        p.setName(new StringBuilder().append("SITE_").append(siteId).toString());
        p.setType(PartnerType.DISTRIBUTION);
        
        copy(new SitePartner(), p);
        getPartnerManager().createPartner(p);
    }

    /**
     * Email and success notifications are switched off explicitly. A null sitePartner falls back
     * to a blank one, so the partner is still created.
     */
    @Override
    public void createPartnerForSite(int siteId, SitePartner sitePartner)
    {
        Partner p = new Partner();
        p.setName(new StringBuilder().append("SITE_").append(siteId).toString());
        p.setType(PartnerType.DISTRIBUTION);
        p.setIsEmailNotify(false);
        p.setIsSuccessNotify(false);

        if (sitePartner != null)
        {
            copy(sitePartner, p);
        }
        else
        {
            copy(new SitePartner(), p);
        }
        
        getPartnerManager().createPartner(p);        
    }

    /**
     * Builds a map from partner context id to site name. An empty result gives an empty map, never
     * null, and a repeated context id keeps the last row read.
     */
    @SuppressWarnings("unchecked")
    public Map<Long, String> getContextIdNameMap()
    {
        Map<Long, String> map = new HashMap<Long, String>();
        
        // The join concatenates 'SITE_' with the site id to match the partner names built in Java,
        // so partners with other names never appear.
        String sql = "select p.contextid, s.name from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4)";
        
        SQLQuery query = getSession().
            createSQLQuery(sql).
            addScalar("contextid", StandardBasicTypes.LONG).
            addScalar("name", StandardBasicTypes.STRING);
            
        List<Object[]> result = query.list();
        if (result != null && !result.isEmpty())
        {
            for (Object[] row : result)
            {
                map.put((Long) row[0], (String) row[1]);
            }
            
            return map;
        }
        else
        {
            return map;
        }
    }

    /**
     * Same join as getContextIdNameMap, but addEntity maps the s.* columns to a Site, which
     * arrives as row[1] after the context id scalar.
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Site> getContextIdSiteMap()
    {
        Map<Long, Site> map = new HashMap<Long, Site>();

        String sql = "select p.contextid, s.* from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4)";
        
        SQLQuery query = getSession().
            createSQLQuery(sql).
            addScalar("contextid", StandardBasicTypes.LONG).
            addEntity(Site.class);
        
        List<Object[]> result = query.list();
        if (result != null && !result.isEmpty())
        {
            for (Object[] row : result)
            {                
                map.put((Long) row[0], (Site) row[1]);
            }
            
            return map;
        }
        else
        {
            return map;
        }
    }

    @SuppressWarnings("unchecked")
    public Map<Long, Site> getContextIdActiveSiteMap()
    {
        Map<Long, Site> map = new HashMap<Long, Site>();

        // Differs from getContextIdSiteMap only by also requiring s.active = 1.
        String sql = "select p.contextid, s.* from pmm_partner p, sites_site s where p.isactive = 1 and p.name = 'SITE_'||s.id_ and s.type in (1, 2, 4) and s.active = 1";
        
        SQLQuery query = getSession().
            createSQLQuery(sql).
            addScalar("contextid", StandardBasicTypes.LONG).
            addEntity(Site.class);
        
        List<Object[]> result = query.list();
        if (result != null && !result.isEmpty())
        {
            for (Object[] row : result)
            {                
                map.put((Long) row[0], (Site) row[1]);
            }
            
            return map;
        }
        else
        {
            return map;
        }
    }

    /**
     * Reverse lookup from a context id to its site, throwing SiteNotFoundException when no row
     * matches.
     */
    public Site getSiteByContextId(long contextId) throws SiteNotFoundException
    {
        // Here the match runs the other way: substr(p.name, 6) drops the five-character "SITE_"
        // prefix, so "SITE_42" yields "42" and is compared with the site id cast to text.
        String sql = "select s.* from sites_site s, pmm_partner p where s.type in (1, 2, 4) and cast(s.id_ as text) = substr(p.name, 6) and p.isactive = 1 and p.contextid = ?";
        
        SQLQuery query = getSession().
            createSQLQuery(sql).
            addEntity(Site.class);        
        
        query.setLong(0, contextId);
        
        // uniqueResult gives null for no row, handled below, and makes Hibernate throw if more
        // than one row matches.
        Site site = (Site) query.uniqueResult();

        if (site == null)
        {
            throw new SiteNotFoundException();
        }
        else
        {
            return site;
        }
    }

    /**
     * Throws when the site does not exist, but returns null when the site exists without a
     * partner. The partner name is built from the loaded site's id.
     */
    @Override
    public SitePartner get(int siteId) throws SiteNotFoundException
    {
        Site site = siteManager.getSite(siteId);
        if (site == null)
        {
            throw new SiteNotFoundException();
        }
        
        Partner p = getPartnerManager().getPartnerByName(new StringBuilder().append("SITE_").append(site.getId()).toString());
        
        if (p == null)
        {
            return null;
        }
        else
        {
            return convert(p);
        }
    }
    
    /**
     * Same as get, but resolves the site by its name first.
     */
    public SitePartner getByName(String siteName) throws SiteNotFoundException
    {
        Site site = siteManager.getSiteByName(siteName);
        if (site == null)
        {
            throw new SiteNotFoundException();
        }
        
        Partner p = getPartnerManager().getPartnerByName(new StringBuilder().append("SITE_").append(site.getId()).toString());
        
        if (p == null)
        {
            return null;
        }
        else
        {
            return convert(p);
        }
    }

    /**
     * Returns null when no partner carries this provider id.
     */
    public SitePartner getByProviderId(String providerId)
    {
        Partner p = getPartnerManager().getPartnerByProviderId(providerId);
        
        if (p == null)
        {
            return null;
        }
        else
        {
            return convert(p);
        }
    }

    /**
     * Returns null when no partner carries this lookup key.
     */
    public SitePartner getByLookupKey(String lookupKey)
    {
        Partner p = getPartnerManager().getPartnerByLookupKey(lookupKey);
        
        if (p == null)
        {
            return null;
        }
        else
        {
            return convert(p);
        }
    }

    /**
     * A site without a partner counts as 0. A SiteNotFoundException from get propagates to the
     * caller.
     */
    @Override
    public int getSchedulesCountForSite(int siteId)
    {
        SitePartner sp = this.get(siteId);
        if (sp == null)
        {
            return 0;
        }
        return getPartnerManager().countPitchSchedules(sp.getContextId());
    }

    /**
     * Returns one PitchSchedule per partner schedule whose pitch date falls in the given month. A
     * site without a partner, or a null search result, gives an empty list.
     */
    public List<PitchSchedule> getSchedulesForSite(int siteId, int month, int year)
    {
        List<PitchSchedule> siteSchedules = new ArrayList<PitchSchedule>();
        
        Calendar cal = Calendar.getInstance();
        // month is Calendar's zero-based month, so 0 is January. The day is set to the 1st.
        cal.set(year, month, 1);
        // getInstance starts at the current time, so without clearing the time fields the range
        // would start partway through the first day.
        setToBeginningOfTheDay(cal);
        
        Date start = cal.getTime();
        
        // Calendar.add rolls the year over, so month 11 gives a range from the 1st of December to
        // the 1st of January of the next year.
        cal.add(Calendar.MONTH, 1);
        Date end = cal.getTime();
        
        SitePartner sp = this.get(siteId);
        if (sp == null)
        {
            return siteSchedules;
        }
        Collection<DistributionSchedule> pmmSchedules = getScheduleSearchService().getPitchSchedulesByDateRange(sp.getContextId(), start, end);
        
        if (pmmSchedules != null)
        {
            // The notifier is looked up once before the loop. A schedule is flagged as an error
            // when the notifier returns a notification for it.
            IScheduleNotifier service = ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
            
            for (DistributionSchedule ds : pmmSchedules)
            {
                PitchSchedule ps = new PitchSchedule();
                ps.setId(ds.getId());
                ps.setPitchDate(ds.getPitchDate());
                ps.setError(service.getNotification(ds) != null);
                siteSchedules.add(ps);
            }
            return siteSchedules;
        }
        else
        {
            return siteSchedules;
        }
    }

    /**
     * Loads the partner by the SitePartner's context id, overwrites its provider id, lookup key,
     * contact and properties, then saves it. Name and type stay unchanged.
     */
    @Override
    public void update(SitePartner sitePartner)
    {
        Partner p = getPartnerManager().getPartnerByContextId(sitePartner.getContextId());
        copy(sitePartner, p);
        getPartnerManager().updatePartner(p);
    }

    /**
     * Does nothing when the site has no partner. A DataOperationException from the delete is
     * wrapped in a SiteManagementException.
     */
    @Override
    public void deletePartnerForSite(int siteId) throws SiteManagementException
    {
        Partner p = getPartnerManager().getPartnerByName(new StringBuilder().append("SITE_").append(siteId).toString());
        
        if (p != null)
        {
            try
            {
                getPartnerManager().deletePartner(p.getId());
            }
            catch (DataOperationException e)
            {
                throw new SiteManagementException("Unable to delete the associated partner.", e);
            }            
        }
    }

    /**
     * The context id comes from the partner's container context id. The contact is copied into a
     * new Contact, and null properties leave the SitePartner with none added.
     */
    private SitePartner convert(Partner p)
    {
        SitePartner sp = new SitePartner();
        sp.setContextId(p.getContainerContextId());
        sp.setLookupKey(p.getLookupKey());
        sp.setProviderId(p.getProviderId());
        sp.setContact(new Contact(p.getContact().getFirstName(), p.getContact().getLastName(), p.getContact().getEmail()));        
        
        if (p.getProperties() != null)
        {
            for (ContainerProperty cp : p.getProperties())
            {
                sp.addProperty(cp.getName(), cp.getValue());
            }

            return sp;        
        }
        else
        {
            return sp;
        }
    }
    
    /**
     * Writes the SitePartner's fields into the partner. An existing contact is reused; otherwise a
     * new one is created and linked back to the partner. The property list passed to
     * updateProperties comes from convert, which is never null.
     */
    private void copy(SitePartner sp, Partner p)
    {        
        p.setProviderId(sp.getProviderId());
        p.setLookupKey(sp.getLookupKey());
        
        PartnerContact pc = p.getContact();
        if (pc == null)
        {
            pc = new PartnerContact();
            pc.setPartner(p);
        }
        
        pc.setFirstName(sp.getContact().getFirstName());
        pc.setLastName(sp.getContact().getLastName());
        pc.setEmail(sp.getContact().getEmail());
        p.setContact(pc);
        p.updateProperties(convert(sp.getProperties()));
    }
    
    /**
     * Converts each name and value pair into a ContainerProperty. A null list gives an empty one.
     */
    private List<ContainerProperty> convert(List<Property> props)
    {
        List<ContainerProperty> cprops = new ArrayList<ContainerProperty>();
        if (props != null)
        {
            for (Property p : props)
            {
                cprops.add(new ContainerProperty(p.getName(), p.getValue()));
            }
            
            return cprops;
        }
        else
        {
            return cprops;
        }
    }
    
    /**
     * Clears hour, minute, second and millisecond so the calendar points at midnight of its day.
     */
    private void setToBeginningOfTheDay(Calendar c)
    {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }


    /**
     * Looked up from the registry on every call; the service is not cached in a field.
     */
    private IPartnerManagement getPartnerManager()
    {
        return ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }
    
    private IScheduleSearchService getScheduleSearchService()
    {
        return ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
    }

    /**
     * Uses the session currently bound to the Hibernate context, so the queries run within
     * whatever session is open for the caller.
     */
    private Session getSession()
    {
        return HibernateContext.getContext().getCurrentSession();
    }
}
