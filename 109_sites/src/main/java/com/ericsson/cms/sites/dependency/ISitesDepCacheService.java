/*
 * Declares a cache of dependency links between sites. The cache can list sites in breadth-first or
 * reverse breadth-first order, and it is changed per site through update and delete. It is
 * exchanged as versioned JSON through refresh, toJSON and getVersion, and it has a call to notify
 * the cluster.
 */
package com.ericsson.cms.sites.dependency;

import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;

import java.util.List;
import java.util.Set;

public interface ISitesDepCacheService {
	List<Integer> getSitesFromBFSOrder(Integer siteId);

	List<Integer> getAllSitesFromBFSOrder();

	List<Integer> getSitesFromReverseBFSOrder(Integer siteId);
	
	List<Integer> getAllSitesFromReverseBFSOrder();

	List<Integer> getImmediateDependOnSites(Integer siteId);

	/**
	 * Overload with an extra boxed Boolean, so callers may pass null.
	 */
	List<Integer> getImmediateDependOnSites(Integer siteId, Boolean include);

	Set<Integer> getAllDependentSites(List<Integer> siteIds, Set<Integer> flag);

	List<Integer> getImmediateDependentSites(Integer siteId);

	List<Integer> getNonUsableSitesForDependOn(Integer siteId);

	void update(Integer siteId, List<Integer> dependOnSiteIds);

	void delete(Integer siteId);

	/**
	 * Takes the same JSON and version pair that toJSON and getVersion expose.
	 */
	void refresh(String json, Long version) throws SiteManagementException;

	String getJSON(Integer siteId, List<Integer> dependOnSiteIds, boolean create) throws SiteManagementException;

	String toJSON() throws SiteManagementException;

	Long getVersion();

	void notifyCluster();

	Boolean areAllDependencySitesSelected(List<Integer> dependSites);
	
	void updateSitesGraph(DistributionSite site, boolean updateDependent);
}
