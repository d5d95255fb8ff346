/*
 * Keeps an in-memory site dependency graph and answers queries on it, such as BFS orders, parents,
 * children, ancestors and JSON forms. The graph is built once, on first use, from the row that
 * SitesDependencyDao.get returns. Every public method reaches the graph through
 * getDependencyGraph. The constructor registers, starts and subscribes to a distributed topic.
 * NotifyCluster publishes an empty message there, and each receiver whose address is not local
 * re-reads the row and refreshes its graph.
 */
package com.ericsson.cms.sites.dependency;

import com.ericsson.cms.sites.core.SiteManagementException;
import com.hazelcast.core.Hazelcast;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.workflow.core.service.Cluster;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.internal.DistributedTopic;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service
@Local(ISitesDepCacheService.class)
@Depends("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
public class SitesDepCacheService implements ISitesDepCacheService, ITopicMessageListener<SitesDependencyMessage> {
	private static final String SITES_DEPENDENCY_TOPIC_NAME = "SitesDependencyTopic";
	private static final Logger logger = Logger.getLogger(SitesDepCacheService.class);
	private DistributedTopic<SitesDependencyMessage> sitesDependencyTopic;

	/**
	 * The lookup runs as a field initializer before the constructor body, so a NamingException
	 * escapes the constructor through its throws clause.
	 */
	private TransactionManager transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
	/**
	 * Stays null until getDependencyGraph first builds it. After that, reload and refresh change
	 * this same instance rather than replacing it.
	 */
	private DependencyGraph dependencyGraph = null;


	public SitesDepCacheService() throws Exception {
		logger.info("Bringing up SitesDepCacheService.");
		if(Hazelcast.getConfig() != null)
			logger.info("SitesDepCacheService is a part of cluster: "+Hazelcast.getConfig().getGroupConfig().getName());
		sitesDependencyTopic = new DistributedTopic<SitesDependencyMessage>(SITES_DEPENDENCY_TOPIC_NAME);
		ServiceRegistry.getDefault().register(sitesDependencyTopic.getServiceName(), sitesDependencyTopic);
		// The topic is registered, started and then subscribed to, so this instance receives
		// messages published on it.
		sitesDependencyTopic.start();
		sitesDependencyTopic.subscribe(this);
		// When a transaction is already active, load joins it. Otherwise the constructor begins
		// one and commits it around load.
		boolean isTransactionOwner = transactionManager.getTransaction() == null;
		if (!isTransactionOwner)
			load();
		else {
			transactionManager.begin();
			load();
			transactionManager.commit();
		}
		logger.info("SitesDepCacheService initialized.");
	}


	private void load() {}

	@Override
	@Transactional
	public void onMessage(SitesDependencyMessage msg) {
		logger.info("Got message SitesDependencyMessage message from " + msg.getSender());
		// Notifications published from this member's own address are ignored, so only other
		// members reload.
		if (Cluster.isLocalMemberAddress(msg.getSender())) {
			logger.info("Skipping SitesDependencyMessage from " + msg.getSender());
			return;
		}
		// Exceptions from reload are logged and swallowed, so the listener always returns
		// normally.
		try {
			reload();
		} catch (Exception e) {
			logger.error(e);
		}
	}

	public List<Integer> getSitesFromBFSOrder(Integer siteId){
		return getDependencyGraph().getBfsSequence(siteId);
	}

	public List<Integer> getSitesFromReverseBFSOrder(Integer siteId){

		return getDependencyGraph().getReverseBfsSequence(siteId);
	}
	public List<Integer> getAllSitesFromReverseBFSOrder() {
		return getDependencyGraph().getAllSitesInReversBfsOrder();
	}
	@Override
	public List<Integer> getImmediateDependOnSites(Integer siteId){
		return getDependencyGraph().getChildren(siteId);
	}

	@Override
	public List<Integer> getImmediateDependentSites(Integer siteId){

		return getDependencyGraph().getParents(siteId);
	}

	public List<Integer> getNonUsableSitesForDependOn(Integer siteId){
		//ancestors of siteId: depending on any of them would create a cycle.
		return getDependencyGraph().getSiteAncestors(siteId);
	}
	@Override
	public void update(Integer siteId, List<Integer> dependOnSites) {
		// check for duplicates and self dependency
		Set<Integer> sites = new HashSet<Integer>();
		// Checks run for any non-empty list; a null or empty list goes straight to
		// the graph. Throws on a repeated id or on siteId in its own list.
		if(dependOnSites != null && dependOnSites.size() > 0){
			// HashSet.add returns false on a repeat. For siteId 5, the list [3,7,3] throws at the
			// second 3, and [3,5] throws at 5.
			for(Integer site : dependOnSites)
				if(!sites.add(site) || site.equals(siteId)) throw new IllegalArgumentException("Depend on sites , have duplicates elements.");
		}
		getDependencyGraph().update(siteId, dependOnSites);
	}

	@Override
	public void delete(Integer siteId) {
		getDependencyGraph().delete(siteId);
	}

	@Override
	public void refresh(String sitesGraph, Long version) {
		try {
			// If the graph was never built, getDependencyGraph first loads the stored graph from
			// the database before the supplied one is applied. Parse and graph errors are both
			// wrapped in SiteManagementException.
			getDependencyGraph().Refresh(new JSONArray(sitesGraph), version);
		} catch (Exception e) {
			throw new SiteManagementException (e);
		}
	}

	public String toJSON() {
		try {
			return  getDependencyGraph().toJSON();
		} catch (Exception e) {
			throw new SiteManagementException (e);
		}
	}

	@Override
	public String getJSON(Integer siteId, List<Integer> siteIds, boolean deleteAction) throws SiteManagementException {
		try {
			return  getDependencyGraph().getJSON(siteId, siteIds, deleteAction);
		} catch (Exception e) {
			throw new SiteManagementException (e);
		}
	}



	@Override
	public Long  getVersion(){
		return getDependencyGraph().getCurrentVersion();
	}

	@Transactional
	private SitesGraphResult getSitesGraphFromDB(){
		return SitesDependencyDao.get();
	}
	/**
	 * If loading fails, the field stays null, so the next call tries the database again instead of
	 * caching the failure.
	 */
	private DependencyGraph getDependencyGraph(){
		if(dependencyGraph == null){
			try {
				SitesGraphResult sitesGraphResult = getSitesGraphFromDB();
				dependencyGraph = new DependencyGraph(new JSONArray(sitesGraphResult.getSitesGraph()), sitesGraphResult.getVersion());
			} catch (Exception e) {
				logger.error("SitesDepCacheService getDependencyGraph failed." , e);
				throw new SiteManagementException (e);
			}
		}
		return dependencyGraph;
	}

	/**
	 * Publishing happens on a new thread, so the caller does not wait for the topic. The message
	 * carries no graph, and receivers read it from the database.
	 */
	public void NotifyCluster(){
		logger.debug("NotifyCluster SitesDependencyMessage message from " + Cluster.localAddress());
		Thread thread = new Thread() {
			@Override
			public void run() {
				SitesDependencyMessage updateMessage = new SitesDependencyMessage();
				sitesDependencyTopic.publish(updateMessage);
			}
		};
		thread.start();
	}

	/**
	 * If the graph was not yet built, this reads the row twice: once in getDependencyGraph to
	 * create the graph, then again to refresh it.
	 */
	private void reload() {
		try {
			SitesGraphResult sitesGraphResult = getSitesGraphFromDB();
			getDependencyGraph().Refresh(new JSONArray(sitesGraphResult.getSitesGraph()), sitesGraphResult.getVersion());
		} catch (Exception e) {
			logger.error("SitesDepCacheService onMessage failed." , e);
			throw new SiteManagementException (e);
		}

	}

}
