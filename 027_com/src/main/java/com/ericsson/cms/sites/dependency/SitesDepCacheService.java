/*
 * Keeps an in-memory DependencyGraph of site dependencies and answers BFS-order, child, parent,
 * ancestor and JSON queries by delegating to it. The graph is built from the single
 * sites_dependencies row, read through SitesDependencyDao on first use. Cluster members stay in
 * step through a distributed topic: NotifyCluster refreshes the local active-site set and
 * publishes a SitesDependencyMessage, and each other member's onMessage reloads the graph and
 * active sites from the database. Every public query goes through the synchronized
 * getDependencyGraph, which builds the graph once and then returns the same instance.
 */
package com.ericsson.cms.sites.dependency;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.hazelcast.core.Hazelcast;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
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

/**
 * Caching service which stores the sites dependency graph in memory
 */
@Service
@Local(ISitesDepCacheService.class)
@Depends({ "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService" })
public class SitesDepCacheService implements ISitesDepCacheService, ITopicMessageListener<SitesDependencyMessage> {
	// Members publish and subscribe on this name, so it must match across the cluster.
	private static final String SITES_DEPENDENCY_TOPIC_NAME = "SitesDependencyTopic";
	private final static Logger logger = Logger.getLogger(SitesDepCacheService.class);
	private DistributedTopic<SitesDependencyMessage> sitesDependencyTopic;
	private TransactionManager transactionManager = (TransactionManager) new InitialContext()
			.lookup("java:TransactionManager");
	// Null until the first getDependencyGraph call; after that, reload and refresh update this
	// instance instead of replacing it.
	private DependencyGraph dependencyGraph = null;

	public SitesDepCacheService() throws Exception {
		logger.info("Bringing up SitesDepCacheService.");
		if (Hazelcast.getConfig() != null) {
			logger.info("SitesDepCacheService is a part of cluster: " + Hazelcast.getConfig().getGroupConfig().getName());
		}
		
		// The topic is registered, started and subscribed in that order, so this instance can
		// receive cluster messages before the graph is loaded; onMessage then loads it through
		// getDependencyGraph.
		sitesDependencyTopic = new DistributedTopic<SitesDependencyMessage>(SITES_DEPENDENCY_TOPIC_NAME);
        ServiceRegistry.getDefault().register(sitesDependencyTopic.getServiceName(),sitesDependencyTopic);
        sitesDependencyTopic.start();
        sitesDependencyTopic.subscribe(this);
		// When a caller's transaction is already in progress, load runs inside it; otherwise the
		// constructor begins a transaction and commits it itself.
		boolean isTransactionOwner = (transactionManager.getTransaction() == null);
		if(!isTransactionOwner) {
			load();
		}
		else
		{
			transactionManager.begin();
			load();
			transactionManager.commit();
		}
		logger.info("SitesDepCacheService initialized.");
	}
	
	private void load()
	{
		//DependencyGraph is lazy loaded, see getDependencyGraph().
	}

	@Transactional
	@Override
	public void onMessage(SitesDependencyMessage message) {
		 logger.info("Got message SitesDependencyMessage message from " + message.getSender());
		  
	        // Messages this member published are skipped, so only other members reload from the
	        // database.
	        if (Cluster.isLocalMemberAddress(message.getSender())) {
	            logger.info("Skipping SitesDependencyMessage from " + message.getSender());
	            return;
	        }
	        
	        // Failures are logged and not rethrown, so a failed reload does not propagate out of
	        // the topic listener.
	        try {
	            reload();
	        } catch (Exception e) {
	            logger.error(e);
	        }
	}
	
    public Boolean areAllDependencySitesSelected(List<Integer> selectedSitesList) {
        return getDependencyGraph().areAllChildrenSelectedForGivenList(selectedSitesList);
    }	

	public List<Integer> getSitesFromBFSOrder(Integer siteId) {
		return this.getDependencyGraph().getBfsSequence(siteId);
	}

	public List<Integer> getSitesFromReverseBFSOrder(Integer siteId) {
		return this.getDependencyGraph().getReverseBfsSequence(siteId);
	}

	@Override
	public List<Integer> getAllSitesFromBFSOrder() {
		return this.getDependencyGraph().getAllSitesInBfsOrder();
	}

	@Override
	public List<Integer> getAllSitesFromReverseBFSOrder() {
		return this.getDependencyGraph().getAllSitesInReversBfsOrder();
	}

	@Override
	public List<Integer> getImmediateDependOnSites(Integer siteId,
			Boolean onlyActive) {
		// The Boolean is unboxed, so a null onlyActive throws NullPointerException; true asks the
		// graph for active children only.
		if (!onlyActive) {
			return this.getDependencyGraph().getChildren(siteId);
		} else {
			return this.getDependencyGraph().getActiveChildren(siteId);
		}
	}

	@Override
	public List<Integer> getImmediateDependOnSites(Integer siteId) {
		// Defaults to all children, whether active or not.
		return this.getImmediateDependOnSites(siteId, false);
	}

    @Override
    public List<Integer> getImmediateDependentSites(Integer siteId) {
        return this.getDependencyGraph().getParents(siteId);
    }

	public List<Integer> getNonUsableSitesForDependOn(Integer siteId) {
		return this.getDependencyGraph().getSiteAncestors(siteId);
	}

	//Input parameters - siteId, New dependency sites ID list
	@Override
	public void update(Integer siteId, List<Integer> dependOnSites) {
		// Example with siteId 5: [3, 4] passes, [3, 3] fails on the second 3 because add returns
		// false, and [5] fails as a self-dependency; a null or empty list skips the check and goes
		// straight to the graph.
		Set<Integer> s = new HashSet<Integer>();
		// Every non-empty list is checked, so a single entry equal to siteId is rejected too.
		if (dependOnSites != null && dependOnSites.size() > 0) {
			for (Integer x : dependOnSites) {
				if (!s.add(x) || x.equals(siteId)) {
					throw new IllegalArgumentException("Depend on sites , have duplicates elements.");
				}
			}
		}
		this.getDependencyGraph().update(siteId, dependOnSites);
	}

	@Override
	public void delete(Integer siteId) {
		this.getDependencyGraph().delete(siteId);
	}
	
	@Override
	public void refresh(String sitesGraph, Long version)
	{
		try {
			// Any error, including malformed JSON in sitesGraph, is rethrown as
			// SiteManagementException.
			this.getDependencyGraph().Refresh(new JSONArray(sitesGraph), version);
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
	}

       @Override
       public String toJSON(){
           try {
                return this.getDependencyGraph().toJSON();
            } catch (Exception e) {
                throw new SiteManagementException(e);
            }
        }

	 @Override
	    public String getJSON(Integer siteId, List<Integer> siteIds, boolean deleteAction) throws SiteManagementException {
	        try {
	            return this.getDependencyGraph().getJSON(siteId, siteIds, deleteAction);
	        } catch (Exception e) {
	            throw new SiteManagementException(e);
	        }
	    }
	 
	 @Override
	 public Long getVersion()
	 {
		 return this.getDependencyGraph().getCurrentVersion();
	 }
	 
	 @Transactional
    private SitesGraphResult getSitesGraphFromDB() {
        return SitesDependencyDao.get();
       }

    private synchronized DependencyGraph getDependencyGraph() {
        // The method is synchronized, so concurrent first calls load the graph only once.
        if (dependencyGraph == null) {
            // If reading or parsing fails, the field stays null and the next call tries the
            // database again.
            SitesGraphResult sitesGraphResult;
        try {
            sitesGraphResult = getSitesGraphFromDB();
            // The row's JSON text and version seed the graph; active sites are attached afterwards
            // from the site manager.
            dependencyGraph = new DependencyGraph(new JSONArray(sitesGraphResult.getSitesGraph()), sitesGraphResult.getVersion());
            dependencyGraph.setActiveSitesList(loadActiveSites());
        } catch (Exception e) {
            logger.error("SitesDepCacheService getDependencyGraph failed.",e);
            throw new SiteManagementException(e);
        }
        }
        return dependencyGraph;
    }
	 	 
	 public void NotifyCluster() {
	        logger.debug("NotifyCluster SitesDependencyMessage message from " + Cluster.localAddress());
	        // Active sites are refreshed locally before publishing, because this member skips its
	        // own message in onMessage.
	        getDependencyGraph().setActiveSitesList(loadActiveSites());
	        // Publishing runs on a new thread so the caller does not wait on the cluster; the
	        // message carries only the sender, and receivers reload everything from the database.
	        Thread t = new Thread() {
	            public void run() {
	                SitesDependencyMessage m = new SitesDependencyMessage();
	                sitesDependencyTopic.publish(m);
	            }
	        };
	        t.start();
	    }
	
	 private void reload() {
	        SitesGraphResult sitesGraphResult;
            try {
                // If the graph is not yet loaded, getDependencyGraph reads the database first, so
                // a first reload reads the row twice.
                sitesGraphResult = getSitesGraphFromDB();
                getDependencyGraph().Refresh(new JSONArray(sitesGraphResult.getSitesGraph()), sitesGraphResult.getVersion());
                getDependencyGraph().setActiveSitesList(loadActiveSites());
            } catch (Exception e) {
                logger.error("SitesDepCacheService onMessage failed.",e);
                throw new SiteManagementException(e);
            }
                    	    
	    }
	 
	 public Set<Integer> loadActiveSites() {
	        logger.debug("Load Active Sites..");
	        // The site manager is looked up by JNDI name on every call; the returned set holds the
	        // ids of active distribution sites.
	        ISiteManager sm = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	        List<DistributionSite> l = sm.getActiveDistributionSites();
	        Set<Integer> siteIds = new HashSet<Integer>();
	        for (DistributionSite s : l) {
	            siteIds.add(s.getId());
	        }
	        return siteIds;
	   }
}
