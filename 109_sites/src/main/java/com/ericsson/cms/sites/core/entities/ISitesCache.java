package com.ericsson.cms.sites.core.entities;

import java.util.List;

/**
 * Lookup of lightweight site snapshots by numeric id or external id.
 */
public interface ISitesCache {

	/**
	 * uncache site with specific id.
	 * @param id
	 */
	void uncache(Integer id);
	
	/**
	 * put the site instance into cache
	 * @param site
	 */
	void cache(SiteCachable site);

	/**
	 * get site instance with specific id
	 * @param id
	 * @return
	 */
    SiteCachable get(Integer id);

    /**
	 * get site instance with specific external id
	 * @param externalId
	 * @return
	 */
    SiteCachable get(String externalId);

    /**
     * get all sites by specified type
     * @param type
     * @return
     */
    List<SiteCachable> getSitesByType(SiteType type);
    
    /**
     * Get the ids of all distribution sites
     * @return
     */
    List<Integer> getAllDistributionSiteIds();
}
