package com.ericsson.cms.sites.dependency;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;

/**
 * The CMS site dependency cache service. Enables coordination between cluster
 * nodes for cache consistency.
 * This will be a singleton
 */

@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local({ISitesDepCacheService.class })
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
public class SitesDepCacheService implements ISitesDepCacheService,
		ITopicMessageListener<SitesDependencyMessage> {
	private static final String SITES_DEPENDENCY_TOPIC_NAME = "SitesDependencyTopic";
	private static final Logger logger = Logger
			.getLogger(SitesDepCacheService.class);
	private DistributedTopic<SitesDependencyMessage> sitesDependencyTopic;
	private TransactionManager transactionManager = (TransactionManager) new InitialContext()
			.lookup("java:/TransactionManager");
	private DependencyGraph dependencyGraph = null;

	// the cluster service
	private IClusterService hzcs;
	// the cluster instance
	private HazelcastInstance haz;

	// Subscribes to the topic before the first load, so a change published by another node while
	// this node starts still triggers a reload.
	public SitesDepCacheService() throws Exception {
		logger.info("Bringing up SitesDepCacheService.");
		// initialize the cluster stuff
		hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		haz = hzcs.getInstance();
		if (haz.getConfig() != null) {
			logger.info("SitesDepCacheService is a part of cluster: "
					+ haz.getConfig().getGroupConfig().getName());
		}
		// establish the distributed topic for site dependency change
		// notifications to and from the cluster members
		sitesDependencyTopic = new DistributedTopic<>(
				SITES_DEPENDENCY_TOPIC_NAME);
		ServiceRegistry.getDefault().register(
				sitesDependencyTopic.getServiceName(), sitesDependencyTopic);
		sitesDependencyTopic.setClusterService(hzcs);
		sitesDependencyTopic.start();
		sitesDependencyTopic.subscribe(this);
		// A null transaction means no caller transaction is running, so this constructor begins
		// and commits its own around load(); otherwise it joins the caller's.
		boolean isTransactionOwner = (transactionManager.getTransaction() == null);
		if (!isTransactionOwner) {
			load();
		} else {
			transactionManager.begin();
			load();
			transactionManager.commit();
		}
		logger.info("SitesDepCacheService initialized.");
	}

	private void load() {
	}

	@Transactional
	public void onMessage(SitesDependencyMessage message) {
		logger.info("Got message SitesDependencyMessage message from "
				+ message.getSender());
		// Every node receives its own publications; the sender already holds the current graph, so
		// reloading would only repeat a database read.
		if (hzcs.isLocalMember(message.getSender())) {
			logger.info("Skipping SitesDependencyMessage from "
					+ message.getSender());
			return;
		}
		try {
			// The reload runs on a scheduler after 5000 ms instead of on the listener thread; an
			// exception thrown by reload() there does not reach this catch block.
			final Scheduler<Void> scheduler = new Scheduler<Void>("Synchronize dependency graph.", 1, 1);
			scheduler.start();
			scheduler.schedule(
					() -> {
						try {
							reload();
						} finally {
							scheduler.stop();
						}
					}, 5000, 0);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Returns true if all dependencies exists in the given list otherwise false
	 */
	public Boolean areAllDependencySitesSelected(List<Integer> siteIds) {
		return getDependencyGraph().areAllChildrenSelectedForGivenList(siteIds);
	}

	/**
	 * Returns a list of site IDs that are in the system.
	 * 
	 * This list is sorted in BFS order.
	 */
	public List<Integer> getSitesFromBFSOrder(Integer siteId) {
		return getDependencyGraph().getBfsSequence(siteId);
	}

	/**
	 * Returns a list of site IDs that are in the system.
	 * 
	 * This list is sorted in reverse BFS order.
	 */
	public List<Integer> getSitesFromReverseBFSOrder(Integer siteId) {
		return getDependencyGraph().getReverseBfsSequence(siteId);
	}

	/**
	 * Returns a list of All site IDs that are in the system.
	 * 
	 * This list is sorted in BFS order.
	 */
	@Override
	public List<Integer> getAllSitesFromBFSOrder() {
		return getDependencyGraph().getAllSitesInBfsOrder();
	}

	/**
	 * Returns a list of All site IDs that are in the system.
	 * 
	 * This list is sorted in Reverse BFS order.
	 */
	@Override
	public List<Integer> getAllSitesFromReverseBFSOrder() {
		return getDependencyGraph().getAllSitesInReversBfsOrder();
	}

	/**
	 * Returns a list of the site IDs that are depend-on by the specified site.
	 */
	@Override
	public List<Integer> getImmediateDependOnSites(Integer siteId,
			Boolean activeOnly) {
		if (!activeOnly) {
			return getDependencyGraph().getChildren(siteId);
		}
		return getDependencyGraph().getActiveChildren(siteId);
	}

	/**
	 * Returns a list of the site IDs that are depend-on by the specified site.
	 */
	@Override
	public List<Integer> getImmediateDependOnSites(Integer siteId) {
		return getImmediateDependOnSites(siteId, false);
	}

	/**
	 * Returns a list of the site IDs that immediately dependent-on the
	 * specified site.
	 */
	public List<Integer> getImmediateDependentSites(Integer siteId) {
		return getDependencyGraph().getParents(siteId);
	}

	/**
	 * Returns a list of site IDs that cannot be used as an depend-on site for
	 * the specified site.
	 */
	public List<Integer> getNonUsableSitesForDependOn(Integer siteId) {
		return getDependencyGraph().getSiteAncestors(siteId);
	}

	/**
	 * Updates the dependency for the given site using the given set of depend
	 * on sites.
	 */
	public void update(Integer siteId, List<Integer> dependOnSites) {
		// Validate Input
		Set<Integer> hashSet = new HashSet<Integer>();
		// Empty lists are passed through unchecked.
		if (dependOnSites != null && dependOnSites.size() > 0) {
			for (Integer siteIdToValidate : dependOnSites) {
				// Rejects a repeated ID and also the site naming itself as a dependency, although
				// the message only mentions duplicates.
				if (!hashSet.add(siteIdToValidate)
						|| siteIdToValidate.equals(siteId)) {
					throw new IllegalArgumentException(
							"Depend on sites , have duplicates elements.");
				}
			}
		}
		getDependencyGraph().update(siteId, dependOnSites);
	}

	/**
	 * Removes the given site from the dependency graph.
	 */
	public void delete(Integer siteId) {
		getDependencyGraph().delete(siteId);
	}

	public void refresh(String sitesGraph, Long version) {
		try {
			getDependencyGraph().Refresh(new JSONArray(sitesGraph), version);
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
	}

	/**
	 * Returns JSON format.
	 */
	@Override
	public String toJSON() {
		try {
			return getDependencyGraph().toJSON();
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
	}

	/**
	 * Returns JSON format of the dependency graph.
	 */
	public String getJSON(Integer siteId, List<Integer> dependOnSites,
			boolean isDeleted) throws SiteManagementException {
		try {
			return getDependencyGraph().getJSON(siteId, dependOnSites,
					isDeleted);
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
	}

	/**
	 * Returns version.
	 */
	public Long getVersion() {
		return getDependencyGraph().getCurrentVersion();
	}

	@Transactional
	private SitesGraphResult getSitesGraphFromDB() {
		return SitesDependencyDao.get();
	}

	// Built lazily on first use from the database row plus the active site set. It is
	// synchronized, so concurrent first calls build the graph only once.
	private synchronized DependencyGraph getDependencyGraph() {
		if (dependencyGraph == null) {
			try {
				// Get the SitesGraph from DB
				SitesGraphResult sitesGraphResult = getSitesGraphFromDB();
				// Init sites graph in memory
				dependencyGraph = new DependencyGraph(new JSONArray(
						sitesGraphResult.getSitesGraph()),
						sitesGraphResult.getVersion());
				// Load Active Sites
				dependencyGraph.setActiveSitesList(loadActiveSites());
			} catch (Exception e) {
				logger.error("SitesDepCacheService getDependencyGraph failed.",
						e);
				// dependencyGraph stays null after a failure, so the next call retries the
				// database read.
				throw new SiteManagementException(e);
			}
		}
		return dependencyGraph;
	}

	// Notify all nodes that site-dependency table is changed
	@SuppressWarnings("static-access")
	public void notifyCluster() {
		logger.debug("notifyCluster SitesDependencyMessage message from "
				+ haz.getCluster().getLocalMember().getAddress().getHost());
		// Refreshes the local active site set before other nodes are told, because this node skips
		// its own message.
		getDependencyGraph().setActiveSitesList(loadActiveSites());
		@SuppressWarnings("rawtypes")
		Thread thread = new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				SitesDependencyMessage message = new SitesDependencyMessage();
				sitesDependencyTopic.publish(message);
			}
		};
		thread.start();
	}

	/**
	 * Adds every site that depends, directly or through other sites, on one of the given sites to
	 * the given set and returns it.
	 */
	@Override
	public Set<Integer> getAllDependentSites(List<Integer> siteIds, Set<Integer> dependentSites) {
		for (Integer siteId : siteIds) {
			for (Integer dependent : getImmediateDependentSites(siteId)) {
				if (dependentSites.add(dependent)) {
					getAllDependentSites(java.util.Collections.singletonList(dependent), dependentSites);
				}
			}
		}
		return dependentSites;
	}

	/**
	 * Writes the graph with the site's depend-on sites (or without the site) to the database, then
	 * updates this cache; a failure after the write puts the cache back.
	 */
	@Override
	public void updateSitesGraph(DistributionSite site, boolean deleteAction) {
		Long version = 0L;
		String rollbackJSON = null;
		boolean exceptionFromCacheUpdate = false;
		try {
			version = getVersion();
			rollbackJSON = toJSON();
			String sitesGraphJSON = getJSON(site.getId(), site.getDependsOnSites(), deleteAction);
			long storedVersion = SitesDependencyDao.update(sitesGraphJSON, version);
			exceptionFromCacheUpdate = true;
			if (deleteAction) {
				delete(site.getId());
			} else {
				update(site.getId(), site.getDependsOnSites());
			}
			// the cache takes the version the write stored
			getDependencyGraph().currentVersion = storedVersion;
		} catch (Exception ex) {
			if (exceptionFromCacheUpdate) {
				refresh(rollbackJSON, version);
			}
			logger.error("Error updating the sites graph cache", ex);
			throw new SiteManagementException(ex);
		}
	}

	// hit DB and refresh the in memory graph based on the version.
	private void reload() {
		try {
			// Unlike getDependencyGraph(), this always rereads the row; Refresh receives the
			// stored version with the graph.
			SitesGraphResult sitesGraphResult = getSitesGraphFromDB();
			getDependencyGraph().Refresh(
					new JSONArray(sitesGraphResult.getSitesGraph()),
					sitesGraphResult.getVersion());
			getDependencyGraph().setActiveSitesList(loadActiveSites());
		} catch (Exception e) {
			logger.error("SitesDepCacheService onMessage failed.", e);
			throw new SiteManagementException(e);
		}
	}

	/**
	 * Fetches the IDs of the active distribution sites.
	 */
	public Set<Integer> loadActiveSites() {
		logger.debug("Load Active Sites..");
		ISiteManager sm = InjectionUtil.injectInstance(
				"cms/SiteManager/local", ISiteManager.class);
		List<DistributionSite> activeSites = sm.getActiveDistributionSites();
		Set<Integer> activeSitesId = new HashSet<Integer>();
		for (DistributionSite site : activeSites) {
			activeSitesId.add(site.getId());
		}
		return activeSitesId;
	}
}
