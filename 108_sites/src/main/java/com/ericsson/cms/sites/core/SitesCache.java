package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.entities.ISitesCache;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.internal.IUpdatePolicy;
import com.sysavio.workflow.core.service.internal.ReplicatedSimpleCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

/**
 * Replicated cache for Sites, keyed by site id.
 */
public class SitesCache extends ReplicatedSimpleCache<SiteCachable> implements ISitesCache {
	/**
	 * Capacity and topic name are passed to the replicated base cache.
	 */
	private static final int DEFAULT_CACHE_SIZE = 8192;
	private static final String SITES_CACHE_TOPIC_NAME = "SitesCacheRefreshTopic";

	private ISiteManager siteManager;

	/**
	 * Constructor.
	 *
	 * @param updatePolicy
	 *                          - how to update item in case of cache miss
	 * @param hzcs
	 *                          - Hazelcast cluster service
	 */
	public SitesCache(IUpdatePolicy<SiteCachable> updatePolicy, IClusterService hzcs) {
		super(SITES_CACHE_TOPIC_NAME, DEFAULT_CACHE_SIZE, updatePolicy, hzcs);
	}

	/**
	 * Get table ready for work.
	 *
	 * Calls base start() method, and then calls load to load the table with all the existing sites
	 */
	@Override
	public void start() {
		// The base cache must be started before load() adds entries.
		super.start();
		load();
	}

	/**
	 * Remove Site from the cache.
	 *
	 * Used when deleting Site.
	 *
	 * @param siteId
	 *                   - key to remove
	 */
	public void uncache(Integer siteId) {
		// Keys are stored as Long, so Integer ids are widened first. An Integer key would never
		// match.
		super.remove(siteId.longValue());
	}

	public void cache(SiteCachable siteCachable) {
		add(siteCachable.getId().longValue(), siteCachable);
	}

	/**
	 * Return site from the cache.
	 *
	 * @param siteId
	 *                   - key for table
	 * @return - the cached site
	 */
	public SiteCachable get(Integer siteId) {
		return get(Long.valueOf(siteId.longValue()));
	}

	/**
	 * Return Site from the cache by name.
	 *
	 * @param siteName
	 *                     - name of the site
	 * @return site cachable if found
	 */
	public SiteCachable get(String siteName) {
		// Scans every key linearly and returns the first site whose name matches. It throws
		// NoSuchElementException instead of returning null.
		for (Serializable siteId : getKeys()) {
			if (siteName.equals(get(siteId).getName())) {
				return get(siteId);
			}
		}
		// site not found report
		throw new NoSuchElementException("Site with name " + siteName + " not found.");
	}

	/**
	 * Get all Site with given type.
	 *
	 * @param type - the site type
	 * @return - the sites if found
	 */
	public List<SiteCachable> getSitesByType(SiteType type) {
		List<SiteCachable> sitesCache = new ArrayList<>();
		// Scans every cached site linearly. type must be non-null.
		for (Serializable siteId : getKeys()) {
			SiteCachable cache = get(siteId);
			if (type.equals(cache.getType())) {
				sitesCache.add(cache);
			}
		}
		return sitesCache;
	}

	public List<Integer> getAllDistributionSiteIds() {
		return getSitesByType(SiteType.DISTRIBUTION).stream()
				.map(site -> site.getId())
				.collect(Collectors.toList());
	}

	/**
	 * Load table from DB.
	 */
	private void load() {
		// Puts every site from the database into the cache on start.
		for (Site site : getSiteManager().getAllSites()) {
			cache(new SiteCachable(site));
		}
	}

	private ISiteManager getSiteManager() {
		if (siteManager == null) {
			// This class is created with new, not by the container, so the manager is looked up
			// lazily by its local JNDI name.
			siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		}
		return siteManager;
	}
}
