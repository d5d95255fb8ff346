/*
 * Keeps one cache entry per site, keyed by site id, in a Hazelcast distributed map shared by the
 * cluster, plus two local maps: a per-type, name-sorted view and a set of distribution sites
 * waiting for automatic distribution. Only the cluster master fills the cache at startup. It loads
 * every site from the site manager, resolves the monitored groups and resources of each
 * distribution site, and registers a post-start task that distributes ready titles. Each write
 * goes through refreshHazelcast or delete, and both clear the sorted view so it is rebuilt on the
 * next read. Resource status updates scan all entries and start distribution when an active site
 * turns from OFFLINE to ONLINE.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.entities.AssociatedResource;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.MonitoredResource;
import com.ericsson.cms.sites.core.entities.OperationStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.PostStart;
import com.sysavio.watchpoint.pmm.entities.ResourceStatus;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

@Singleton
@ConcurrencyManagement(value = ConcurrencyManagementType.BEAN)
@Local(ISitesCacheService.class)
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@Startup
public class SitesCacheService implements ISitesCacheService {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SitesCacheService.class));

	private static final String SITE_CACHE_MAP_NAME = "site_cache";

	private ISiteManager siteManager;
	
	private IClusterService hzcs;

	/**
	 * Pairs each distribution-site entry with its operation status from before its monitored
	 * resources were set; initMonitoredResourcesStatus fills it and the task registered in load
	 * drains it.
	 */
	private Map<SiteCachable, OperationStatus> distMap = new ConcurrentHashMap<>();
	
	/**
	 * Local cache behind getAllSiteTypeMap; an empty map means it must be rebuilt.
	 */
	private Map<SiteType, List<SiteCachable>>  orderedSiteMap = new ConcurrentHashMap<>(SiteType.values().length);

	@PostConstruct
	public void start() {
		logger.info("Bringing up SitesCacheService.");
		HazelcastInstance haz = getClusterService().getInstance();

		if (haz.getConfig() != null) logger.info(new StringBuilder().append("SitesCacheService is a part of cluster: ")
				.append(haz.getConfig().getGroupConfig().getName()).toString());

		// Non-master nodes start without writing to the shared map.
		if (getClusterService().isMaster()) {

			load();
			logger.info("SitesCacheService cache loaded.");
		}

	}

	
	/**
	 * Puts the entry back under its id so changes reach the shared map, then clears the sorted
	 * view so it is rebuilt from the new content.
	 */
	private void refreshHazelcast(SiteCachable site) {
		
		getCache().put(site.getId(), site);
		
		orderedSiteMap.clear();
	}
	
	@Override
	public void update(Site site) {
		
		updateSiteCache(site, ResourceAndTemplateUtils.getAllGroups());
	}

	/**
	 * Calls update on an existing entry instead of replacing it, and creates a new entry only when
	 * the id is not cached yet.
	 */
	private void updateSiteCache(Site site, Collection<ResourceGroup> resourceGroups) {

		SiteCachable siteCachable = getCache().get(site.getId());

		if (siteCachable == null)
			siteCachable = new SiteCachable(site);
		else
			siteCachable.update(site);

		initMonitoredResourcesStatus(siteCachable, site, resourceGroups);
		refreshHazelcast(siteCachable);
	}

	/**
	 * Resolves the monitored groups and resources of a distribution site and
	 * stores their status in the cache entry.
	 * 
	 * @param cache
	 * @param site
	 * @param allGroups
	 */
	private void initMonitoredResourcesStatus(SiteCachable cache, Site site, Collection<ResourceGroup> allGroups) {
		// Other site types keep whatever operation status their entry already has.
		if (!(site instanceof DistributionSite))
			return;

		DistributionSite dist = (DistributionSite) site;
		// A distribution site with no monitored resources is set ONLINE outright and never enters
		// distMap.
		if (!dist.getMonitoredResources().isEmpty()) {
			List<MonitoredResource> monitoredResources = new ArrayList<>(dist.getMonitoredResources().size());
			for (AssociatedResource associatedResource : dist.getMonitoredResources()) {
				MonitoredResource monitoredResource = new MonitoredResource(associatedResource);
				// Takes the first non-null group whose name matches; an unknown name is logged and
				// skipped, so that resource is left out of the stored list.
				Optional<ResourceGroup> group = allGroups.stream().filter(g -> {
					return (Objects.nonNull(g) && g.getName().equals(monitoredResource.getGroupName()));
				}).findFirst();
				if (!group.isPresent()) {
					logger.error(String.format("invalid monitored group name %s for site %s", monitoredResource.getGroupName(), cache.getName()));
					continue;
				}

				// put all group resources
				if (monitoredResource.isGroupOnly()) {
					for (Resource rs : group.get().getResources()) {
						monitoredResource.addResourceStatus(new ResourceStatus(rs, group.get().getName()));
					}
					monitoredResources.add(monitoredResource);
					continue;
				}

				// Compares the string forms of both ids, so resource id 42 matches an associated
				// id whose toString gives "42".
				Optional<Resource> rs = group.get().getResources().stream()
						.filter(r -> Objects.nonNull(r) && String.valueOf(r.getId()).equals(associatedResource.getResourceId().toString())).findFirst();
				if (rs.isPresent()) {
					monitoredResource.addResourceStatus(new ResourceStatus(rs.get(), group.get().getName()));
					monitoredResources.add(monitoredResource);
				} else
					logger.error(String.format("invalid monitored resource id %s for site %s", associatedResource.getResourceId(),
							cache.getName()));
			}
			// remember the status before the update for the post-start distribution
			OperationStatus preStatus = cache.getOperationStatus();

			// Every distribution site with monitored resources is added to distMap, even if its
			// status is unchanged; distributeReadyTitles later acts only on an OFFLINE to ONLINE
			// change.
			cache.setMonitoredResources(monitoredResources);
			distMap.put(cache, preStatus);
		} else {
			cache.setOperationStatus(OperationStatus.ONLINE);
		}
	}

	@Override
	public void delete(SiteCachable site) {
		// Removes the entry by id and clears the sorted view so it no longer lists the deleted
		// site.
		getCache().remove(site.getId());
		orderedSiteMap.clear();
	}

	@Override
	public SiteCachable getSite(Integer siteId) {
		SiteCachable siteCachable = getCache().get(siteId);
		if (siteCachable == null) {
			throw new SiteManagementException(String.format("Not found cache for the site %d", siteId));
		}
		return siteCachable;
	}

	/**
	 * Scans every entry and returns the first one whose name matches exactly;
	 * NoSuchElementException if none does.
	 */
	public SiteCachable getSite(String siteName) {
		for (SiteCachable value : getCache().values()) {
			if (value.getName().equals(siteName))
				return value;
		}
		throw new NoSuchElementException(new StringBuilder().append("Site with name ").append(siteName).append(" not found.").toString());
	}

	public List<Integer> getAllDistributionSiteIds() {
		return getSitesByType(SiteType.DISTRIBUTION).stream().map(SiteCachable::getId).collect(Collectors.toList());
	}

	public void updateResourceStatus(ResourceStatus status) {
		for (SiteCachable cache : getCache().values()) {
			// The status must be read before updateResourcesStatus changes it, so the transition
			// can be checked afterwards.
			OperationStatus preStatus = cache.getOperationStatus();
			if (cache.updateResourcesStatus(status)) {
				// need update hazelcast if status changed
				refreshHazelcast(cache);
				distributeReadyTitles(cache, preStatus);
			}
		}
	}

	/**
	 * Acts only on active sites whose status moved from OFFLINE to ONLINE; any other pair, such as
	 * ONLINE to ONLINE, does nothing.
	 */
	private void distributeReadyTitles(SiteCachable cache, OperationStatus preStatus) {
		if (!cache.isActive())
			return;
		if (preStatus == OperationStatus.OFFLINE && cache.getOperationStatus() == OperationStatus.ONLINE) {
			logger.info(String.format("Site %s change to online, trigger distribute automatically", cache.getName()));
			getSiteManager().distributeReadyTitlesImmediately(cache.getId());
		}
	}

	public List<SiteCachable> getSitesByType(SiteType siteType) {
		List<SiteCachable> sitesCache = new ArrayList<>();
		for (SiteCachable cache : getCache().values()) {
			if (siteType.equals(cache.getType()))
				sitesCache.add(cache);
		}
		return sitesCache;
	}

	/**
	 * Maps the id string to the position in a case-sensitive name order; for example, sites "b"
	 * (id 7) and "a" (id 3) give {"3":0, "7":1}.
	 */
	public Map<String, Integer> getDistSiteIdAndNameIndexMap() {
		List<SiteCachable> sites = getSitesByType(SiteType.DISTRIBUTION);
		Map<String, Integer> map = new HashMap<>(sites.size());
		sites.sort(Comparator.comparing(SiteCachable::getName));
		for (int i = 0; i < sites.size(); i++) {
			map.put(sites.get(i).getId().toString(), i);// use the node order id
		}
		return map;
	}

	/**
	 * Built lazily with one list per site type, sorted case-insensitively by name. It stays until
	 * refreshHazelcast or delete clears it, and the returned map is the cached one itself.
	 */
	public Map<SiteType, List<SiteCachable>> getAllSiteTypeMap() {
		if (orderedSiteMap.isEmpty()) {
			for (SiteType siteType : SiteType.values()) {
				// Types with no sites get the empty list that was just fetched; all other types
				// get a sorted list.
				orderedSiteMap.computeIfAbsent(siteType, type -> {
					List<SiteCachable> sites = getSitesByType(type);
					if (sites.isEmpty()) {
						return sites;
					}
					return getSitesByType(type).stream()
					// Keep sorted when get the first time
							.sorted(Comparator.comparing(SiteCachable::getName, String.CASE_INSENSITIVE_ORDER))
							// Set ascending order output
							.collect(Collectors.toList());
				});
			}
		}
		return orderedSiteMap;
	}

	/**
	 * Every call fetches the distributed map by name, so all cache reads and writes see the shared
	 * cluster state.
	 */
	Map<Integer, SiteCachable> getCache() {
		return getClusterService().getInstance().getMap(SITE_CACHE_MAP_NAME);
	}

	/**
	 * Resolved on first use and kept for later calls.
	 */
	IClusterService getClusterService() {
		if (hzcs == null)
			hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		return hzcs;
	}

	private void load() {
		// One snapshot of all resource groups is shared by every site during the load.
		Collection<ResourceGroup> allGroups = ResourceAndTemplateUtils.getAllGroups();
		for (Site site : getSiteManager().getAllSites()) {
			updateSiteCache(site, allGroups);
		}

		// distribute the ready titles of the loaded sites once startup is complete
		PostStart.getInstance().register(() -> {
			logger.info(new StringBuilder().append("Site Cache Service start to distribute ready titles, the cache map size is: ")
					.append(distMap.size()).toString());

			// Checks each remembered pre-status against the site's current status, then clears
			// distMap so no entry is handled twice.
			for (Map.Entry<SiteCachable, OperationStatus> entry : distMap.entrySet()) {
				distributeReadyTitles(entry.getKey(), entry.getValue());
			}
			distMap.clear();
		}, true);

	}

	private ISiteManager getSiteManager() {

		if (siteManager == null) {
			// Looked up on first use and kept, so later calls reuse the same manager.
			siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		}

		return siteManager;
	}

}
