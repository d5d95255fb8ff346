/*
 * Declares a site cache: update takes a full Site, while delete and the lookups use SiteCachable.
 * Sites can be looked up singly by integer id or name, grouped by SiteType, or listed as
 * distribution site ids.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SiteType;

import java.util.List;
import java.util.Map;

public interface ISitesCacheService {

    void update(Site site);

    void delete(SiteCachable site);

    SiteCachable getSite(Integer id);

    SiteCachable getSite(String name);

    List<SiteCachable> getSitesByType(SiteType siteType);

    Map<String, Integer> getDistSiteIdAndNameIndexMap();

    Map<SiteType, List<SiteCachable>> getAllSiteTypeMap();

    List<Integer> getAllDistributionSiteIds();
}
