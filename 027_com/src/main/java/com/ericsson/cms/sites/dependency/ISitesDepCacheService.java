package com.ericsson.cms.sites.dependency;

import com.ericsson.cms.sites.core.SiteManagementException;

import java.util.List;

/**
 * Allows to access a cache for site dependency relationships
 * 
 */
public interface ISitesDepCacheService
{

    /**
     * Get all the sites that are in effect using a BFS algorithm (breadth-first search algorithm) with detection of
     * directed cycles until we reach the desired site.
     * 
     * @param siteId
     *            The starting site to search
     * @return An ordered list of sites using a BFS algorithm starting from the siteId provided
     */
    List<Integer> getSitesFromBFSOrder(Integer siteId);

    /**
     * Get ALL sites that are in effect using a BFS algorithm (breadth-first search algorithm) with detection of
     * directed cycles.
     * 
     * @return An ordered list of ALL sites using a BFS algorithm starting from the all the sites
     */
    List<Integer> getAllSitesFromBFSOrder();

    /**
     * Get all the sites that are in effect using a Reverse BFS algorithm (breadth-first search algorithm) with
     * detection of directed cycles until we reach the desired site.
     * 
     * @param siteId
     *            The starting site to search
     * @return An ordered list of sites using a Reverse BFS algorithm starting from the siteId provided
     */
    List<Integer> getSitesFromReverseBFSOrder(Integer siteId);

    /**
     * Get ALL sites that are in effect using a Reverse BFS algorithm (breadth-first search algorithm) with detection of
     * directed cycles.
     * 
     * @return An ordered list of ALL sites using a Reverse BFS algorithm starting from the all the sites
     */
    List<Integer> getAllSitesFromReverseBFSOrder();

    /**
     * Get all the sites that this site depends on, and filter out the sites that are NOT in USABLE state.
     * 
     * @param siteId
     *            The site to fetch the dependencies for
     * @return A List of site IDs (may be empty)
     */
    List<Integer> getImmediateDependOnSites(Integer siteId);

    /**
     * Get all the sites that this site depends on
     * 
     * @param siteId
     *            The site to fetch the dependencies for
     * @param bySiteClaimOwner
     *            Whether to return USABLE sites that are accessible for this site owner, and NONE USABLE sites
     * @return A List of site IDs (may be empty)
     */
    List<Integer> getImmediateDependOnSites(Integer siteId, Boolean bySiteClaimOwner);

    /**
     * Get all the sites that this site is depending on it
     * 
     * @param siteId
     *            The site to fetch the dependencies for
     * @return A List of site IDs (may be empty)
     */
    List<Integer> getImmediateDependentSites(Integer siteId);

    /**
     * Get list of nonUsable sites for one site
     * 
     * @param siteId
     *            The site to fetch the dependent for
     * @return A List of site IDs (may be empty)
     */
    List<Integer> getNonUsableSitesForDependOn(Integer siteId);

    /**
     * Updates all relationships from siteId to dependOnSites entries
     * 
     * @param siteId
     *            Relationships starting from siteId
     * @param dependOnSites
     *            Identifiers of all target sites that this siteId depends upon
     */
    void update(Integer siteId, List<Integer> dependOnSites);

    /**
     * Delete this site from the cache
     * 
     * @param siteId
     *            The site id to delete from
     */
    void delete(Integer siteId);

    /**
     * Refreshes internal data structures with values received from database.
     * 
     * @param source
     *            The source of the refresh request
     * @param version
     *            The current version of this catalog
     */
    void refresh(String source, Long version) throws SiteManagementException;

    /**
     * Gets the starting site dependency JSON data
     * 
     * @param siteId
     *            The starting site to get dependency info from
     * @param dependencyType
     *            A list of other dependency types, see {@link DependencyType}
     * @param isUniqueNode
     *            If the list shall be reduced to unique node values
     * @return A JSON representation of the cached list
     * @throws SiteManagementException
     *             If serializing fails
     */
    String getJSON(Integer siteId, List<Integer> dependencyType, boolean isUniqueNode) throws SiteManagementException;

    /**
     * Gets the cached list as JSON data
     * 
     * @return A JSON representation of the cached list
     * @throws SiteManagementException
     *             If serializing fails
     */
    String toJSON() throws SiteManagementException;

    /**
     * Gets the current version of this cache
     * 
     * @return The cache version
     */
    Long getVersion();

    /**
     * Notify cluster.
     */
    void NotifyCluster();

    /**
     * Returns true if all provided site ids are in the dependency graph
     * 
     * @param siteIds
     *            The site ids to check
     */
    Boolean areAllDependencySitesSelected(List<Integer> siteIds);

}
