package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.PitchSchedule;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local-only view; a site carries at most one partner, so create, get and delete are keyed by the
 * site id alone.
 */
@Local
public interface ISitePartnerManager {

    /**
     * Method creates a new partner object based on seedSiteId
     * 
     * @param seedSiteId
     */
    void createPartnerForSite(int seedSiteId);

    /**
     * Creates a Partner for a given site. Site Partner relation is 1-1.
     * 
     * @param seedSiteId
     * @param sitePartner
     */
    void createPartnerForSite(int seedSiteId, SitePartner sitePartner);

    /**
     * Returns a map contextId - siteId from ContextIdSys mapping table
     */
    Map<Long, String> getContextIdNameMap();

    /**
     * Returns a map contextId(KEY) and site(VALUE) from SitePartner mapping
     * table
     */
    Map<Long, Site> getContextIdSiteMap();

    /**
     * Returns a map of contextId(KEY) and site(VALUE) from active sites
     * present in SitePartner mapping table
     */
    Map<Long, Site> getContextIdActiveSiteMap();

    /**
     * Gives a site by for a given contextId from ContextIdSys mapping table
     * 
     * @param contextId
     * @throws SiteNotFoundException
     */
    Site getSiteByContextId(long contextId) throws SiteNotFoundException;

    /**
     * Obtains a site partner for a given site id
     * 
     * @param siteId
     * @return SitePartner Object
     * @throws SiteNotFoundException
     */
    SitePartner get(int siteId) throws SiteNotFoundException;

    /**
     * Obtains a site partner for a given site name
     * 
     * @param siteName
     * @return SitePartner Object
     * @throws SiteNotFoundException
     */
    SitePartner getByName(String siteName) throws SiteNotFoundException;

    /**
     * Obtains a site partner for a given provider id
     * 
     * @param providerId
     * @return SitePartner Object
     */
    SitePartner getByProviderId(String providerId);

    /**
     * Obtains a site partner for a given contextId
     * 
     * @param contextId
     * @return SitePartner Object
     */
    SitePartner getByLookupKey(String contextId);

    /**
     * Look up count of the amount of schedules are that use this Site
     * 
     * @param siteId
     * @return Integer count of schedules
     */
    int getSchedulesCountForSite(int siteId);

    /**
     * Look up of the Schedules Objects that use this Site
     * 
     * @param siteId
     * @return List of PitchSchedule objects
     */
    List<PitchSchedule> getSchedulesForSite(int siteId, int offset, int limit);

    /**
     * Method to update the SitePartner Object
     * 
     * @param sitePartner
     */
    void update(SitePartner sitePartner);

    /**
     * Method to delete a partner for a given each site.
     * 
     * @param siteId
     */
    void deletePartnerForSite(int siteId) throws SiteManagementException;

}
