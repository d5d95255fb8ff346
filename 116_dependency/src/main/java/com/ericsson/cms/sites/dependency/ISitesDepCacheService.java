/*
 * Declares a service over sites identified by Integer ids. Queries return ordered lists of ids,
 * update and delete change the data held for one id, and refresh, getJSON and toJSON declare
 * SiteManagementException. Call order and shared state are left to implementations.
 */
package com.ericsson.cms.sites.dependency;

import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;

import java.util.List;

public interface ISitesDepCacheService {

  List<Integer> getSitesFromBFSOrder(Integer siteId);

  List<Integer> getAllSitesFromBFSOrder();

  List<Integer> getSitesFromReverseBFSOrder(Integer siteId);

  List<Integer> getAllSitesFromReverseBFSOrder();

  List<Integer> getImmediateDependOnSites(Integer siteId);

  /**
   * Overload with a boxed Boolean flag, so callers can pass null.
   */
  List<Integer> getImmediateDependOnSites(Integer siteId, Boolean includeAll);

  List<Integer> getImmediateDependentSites(Integer siteId);

  List<Integer> getNonUsableSitesForDependOn(Integer siteId);

  void update(Integer siteId, List<Integer> dependencySites);

  void delete(Integer siteId);

  /**
   * The Long version has the same type that getVersion returns.
   */
  void refresh(String type, Long version) throws SiteManagementException;

  String getJSON(Integer siteId, List<Integer> nodes, boolean isDirected)
          throws SiteManagementException;

  String toJSON() throws SiteManagementException;

  Long getVersion();

  void notifyCluster();

  Boolean areAllDependencySitesSelected(List<Integer> dependencySiteIds);

  /**
   * Takes a whole DistributionSite entity rather than an Integer id.
   */
  void updateSitesGraph(DistributionSite site, boolean isUpdate);

}
