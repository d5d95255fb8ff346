/*
 * Turns site lifecycle events (creation, activation, inactivation, update, deletion, and tracking
 * sites being added, detached or shared) into calls on a status plug-in manager, which is looked
 * up once and then cached. For deployment-status monitoring of a tracking site, the tracking
 * site's own plug-in is preferred, with the distribution site's plug-in as the fallback. Updates
 * diff the old and new plug-in lists by plug-in type into added, removed and changed sets, then
 * associate or dissociate accordingly. Each handler logs and returns on null site arguments
 * instead of throwing.
 */
package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class SiteChangeListener implements ISiteChangeListener {

	private static Logger logger = Logger.getLogger(SiteChangeListener.class.getName());
	
	/**
	 * Cache filled by getStatusPluginManager. Each handler reads it through a local variable of
	 * the same name that shadows this field.
	 */
	private IStatusPluginManager statusPluginManager;
	
	public void newTrackingSiteAdded(DistributionSite distributionSite,
			TrackingSite trackingSite) {
		
		logger.info("TrackingSite added : " + trackingSite + " to distributionSite : " + distributionSite);
		
		// The lookup happens before the null check, so the injection lookup can run even when the
		// call then only logs an error.
		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (distributionSite != null && trackingSite != null) {
		
			// Check if one of the distribution site or tracking site has a plug-in with the DEPLOYMENT_STATUS function.
			// if it is not, then no monitoring will be started.
			// In order to efficiently achieve this, we first check if the tracking site has the plug-in with DEPLOYMENT_STATUS function.
			// If not, only afterwards we go and check if the distribution site has such a plug-in.
			// TODO incorporate this logic into the StatusPlugImpl in order to make it more efficient
			Integer distributionSiteId = distributionSite.getId();
			Integer trackingSiteId = trackingSite.getId();
			
			StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
			// Only the DEPLOYMENT_STATUS plug-in type is considered here. Other plug-in types on
			// either site do not affect whether monitoring starts.
			IStatusPlugin trackingSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(trackingSiteId, statusPluginType);
			
			if (trackingSiteDeplStatusPlugin != null) {
				logger.info("Tracking site : " + trackingSite + " has plug-in associated : " + trackingSiteDeplStatusPlugin);
				String pluginId = trackingSiteDeplStatusPlugin.getId();
				// The site set holds just the tracking site. The distribution site is not passed
				// in either branch.
				Collection<Integer> siteIds = new HashSet<Integer>();
				siteIds.add(trackingSiteId);
				logger.info("Starting monitoring tracking site : " + trackingSiteId + " with it's plug-in : "  + trackingSiteDeplStatusPlugin);
				statusPluginManager.startMasterMonitoring(pluginId, siteIds);
			} else {
			
				logger.info("Tracking site : " + trackingSite + " has no plug-in associated...");
				IStatusPlugin distSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(distributionSiteId, statusPluginType);
				if (distSiteDeplStatusPlugin != null) {
					logger.info("Distribution site : " + distributionSite + " has plug-in associated : " + distSiteDeplStatusPlugin);
					String pluginId = distSiteDeplStatusPlugin.getId();
					Collection<Integer> siteIds = new HashSet<Integer>();
					// Even when the plug-in is borrowed from the distribution site, the monitored
					// ID is still the tracking site's. Example: tracking site 7 has no plug-in and
					// distribution site 3 has plug-in P, so the call is startMasterMonitoring(P's
					// id, {7}).
					siteIds.add(trackingSiteId);
					logger.info("Starting monitoring tracking site : " + trackingSiteId + " with distribution site's plug-in : "  + distSiteDeplStatusPlugin);
					statusPluginManager.startMasterMonitoring(pluginId, siteIds);
						
				} else {
					logger.info("Neither Tracking site : " + trackingSite + " nor Distribution Site : " + distributionSite + " have plug-in associated. Monitoring will not be started...");
				}
			}
		} else {
			logger.error("'null' distributionSite or trackingSite passed.");
		}		
		
	}

	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.monitoring.ISiteChangeListener#siteActivated(com.ericsson.cms.sites.core.entities.Site)
	 */
	@Override
	public void siteActivated(Site site) {
		
		logger.info("Site activated : " + site);

		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (site != null) {
			SiteType siteType = site.getType();
			// Only distribution and tracking sites start monitoring. Activating a site of any
			// other type, or one with a null type, does nothing and is not logged.
			if (SiteType.DISTRIBUTION.equals(siteType) || SiteType.TRACKING.equals(siteType)) {				
	            Integer siteId = site.getId();
	            statusPluginManager.startMonitoringWithAllPluginsForSite(siteId);
			}
		} else {
			logger.error("'null' site passed.");
		}
		
	}

	/**
	 * Associates every listed plug-in with the new site and asks for monitoring to start. Each
	 * plug-in gets its own call with a fresh one-element site set. A null list logs a warning, and
	 * an empty list does nothing. Unlike activation, there is no site type filter here.
	 */
	public void siteCreated(Site site, Collection<PluginInformation> pluginInfos) {

		logger.info("Site created : " + site + ", pluginInfos : " + pluginInfos);

		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (site != null) {
			Integer siteId = site.getId();
			
			if (pluginInfos != null) {
				for (PluginInformation pluginInfo : pluginInfos) {
			        String pluginId = pluginInfo.getPluginId();
			        Collection<Integer> siteIds = new HashSet<Integer>();
			        siteIds.add(siteId);
					boolean startMonitoring = true;
					statusPluginManager.associate(pluginId, siteIds, startMonitoring);
				}
			} else {
				logger.warn("'null' Collection<PluginInformation> pluginInfos passed.");
			}
		} else {
			logger.error("'null' site passed.");
		}
		
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.monitoring.ISiteChangeListener#siteDeleted(com.ericsson.cms.sites.core.entities.Site)
	 */
	@Override
	public void siteDeleted(Site site) {

		logger.info("Site deleted : " + site);

		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (site != null) {
			Integer siteId = site.getId();
			// Deletion dissociates every plug-in from the site regardless of its type, unlike
			// activation and inactivation, which filter by type.
			statusPluginManager.dissociateAllPluginsForSite(siteId);
		} else {
			logger.error("'null' site passed.");
		}
		
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.monitoring.ISiteChangeListener#siteInactivated(com.ericsson.cms.sites.core.entities.Site)
	 */
	@Override
	public void siteInactivated(Site site) {

		logger.info("Site inactivated : " + site);

		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (site != null) {
			SiteType siteType = site.getType();
			// Mirrors siteActivated: only distribution and tracking sites stop monitoring, and
			// other types are silently ignored.
			if (SiteType.DISTRIBUTION.equals(siteType) || SiteType.TRACKING.equals(siteType)) {				
	            Integer siteId = site.getId();
	            statusPluginManager.stopMonitoringWithAllPluginsForSite(siteId);
			}
		} else {
			logger.error("'null' site passed.");
		}
		
	}

	/**
	 * Only newSite's ID is used. oldSite is merely null-checked and logged. Example: old {T1→A,
	 * T2→B} and new {T1→C, T3→D} give added {T3}, which associates D; removed {T2}, which
	 * dissociates B; and changed {T1}, which dissociates A and then associates C.
	 */
	public void siteUpdated(Site oldSite, Site newSite, Collection<PluginInformation> oldPluginInfos, Collection<PluginInformation> newPluginInfos) {

		logger.info("Site updated : oldSite " + oldSite + ", newSite : " + newSite + ", oldPluginInfos : " + oldPluginInfos + ", newPluginInfos : " + newPluginInfos);

		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (oldSite != null && newSite != null) {
			Integer siteId = newSite.getId();
			
			if (oldPluginInfos != null && newPluginInfos != null) {
				// The lists are reduced to one plug-in id per type, so duplicate types within a
				// list collapse to the last entry before diffing.
				Map<StatusPluginType, String> oldPluginInfosMap = getPluginInfosMap(oldPluginInfos);
				Map<StatusPluginType, String> newPluginInfosMap = getPluginInfosMap(newPluginInfos);
				
				Set<StatusPluginType> oldPluginTypes = oldPluginInfosMap.keySet();
				Set<StatusPluginType> newPluginTypes = newPluginInfosMap.keySet();
				
				Set<StatusPluginType> addedPluginTypes = getAddedPluginTypes(oldPluginTypes, newPluginTypes);
				logger.info("Got addedPluginTypes = " + addedPluginTypes);
				Set<StatusPluginType> removedPluginTypes = getRemovedPluginTypes(oldPluginTypes, newPluginTypes);
				logger.info("Got removedPluginTypes = " + removedPluginTypes);
				Set<StatusPluginType> changedPluginTypes = getChangedPluginTypes(oldPluginInfosMap, newPluginInfosMap);
				logger.info("Got changedPluginTypes = " + changedPluginTypes);
				
				// Processing order is added, then removed, then changed. A type falls into at most
				// one of the three sets, so no type is handled twice.
				for (StatusPluginType addedPluginType : addedPluginTypes) {
					String pluginId = newPluginInfosMap.get(addedPluginType);
			        Collection<Integer> siteIds = new HashSet<Integer>();
			        siteIds.add(siteId);
					boolean startMonitoring = true;
					statusPluginManager.associate(pluginId, siteIds, startMonitoring);
				}
				
				for (StatusPluginType removedPluginType : removedPluginTypes) {
					String pluginId = oldPluginInfosMap.get(removedPluginType);
			        Collection<Integer> siteIds = new HashSet<Integer>();
			        siteIds.add(siteId);
					// Removal passes the plug-in type as well as the id, because the old plug-in
					// is dissociated only for that function.
					statusPluginManager.dissociateMaster(pluginId, removedPluginType, siteIds);
				}
				
				for (StatusPluginType changedPluginType : changedPluginTypes) {
					String oldPluginId = oldPluginInfosMap.get(changedPluginType);
			        Collection<Integer> siteIds = new HashSet<Integer>();
			        siteIds.add(siteId);
					// For a changed type, the old plug-in is dissociated before the new one is
					// associated. The same one-element site set is used for both calls.
					statusPluginManager.dissociateMaster(oldPluginId, changedPluginType, siteIds);
					String newPluginId = newPluginInfosMap.get(changedPluginType);
					boolean startMonitoring = true;
					statusPluginManager.associate(newPluginId, siteIds, startMonitoring);
				}
			} else {
				logger.warn("'null' Collection<PluginInformation> oldPluginInfos or 'null' Collection<PluginInformation> newPluginInfos passed.");
			}
		} else {
			logger.error("'null' oldSite or 'null' newSite passed.");
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.monitoring.ISiteChangeListener#trackingSiteDetached(com.ericsson.cms.sites.core.entities.DistributionSite, com.ericsson.cms.sites.core.entities.TrackingSite)
	 */
	@Override
	public void trackingSiteDetached(DistributionSite distributionSite, TrackingSite trackingSite) {
		
		logger.info("TrackingSite : " + trackingSite + " detached from distributionSite : " + distributionSite);
		
		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (distributionSite != null && trackingSite != null) {
		
			Integer distributionSiteId = distributionSite.getId();
			Integer trackingSiteId = trackingSite.getId();
			
			// Stop monitoring the previosly shared site (using the old distribution site)
			StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
			IStatusPlugin distSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(distributionSiteId, statusPluginType);
			if (distSiteDeplStatusPlugin != null) {
				logger.info("Distribution site : " + distributionSite + " has plug-in associated : " + distSiteDeplStatusPlugin);
				String pluginId = distSiteDeplStatusPlugin.getId();
				Collection<Integer> siteIds = new HashSet<Integer>();
				siteIds.add(trackingSiteId);
				logger.info("Stopping monitoring tracking site : " + trackingSiteId + " with distribution site's plug-in : "  + distSiteDeplStatusPlugin);
				// The tracking site's ID, not the distribution site's, is passed for stopping. The
				// third argument is passed as false.
				statusPluginManager.stopMasterMonitoring(pluginId, siteIds, false);
					
			} else {
				logger.info("The Distribution Site : " + distributionSite + " has no plug-in associated. No monitoring will not be stopped...");
			}
				
		} else {
			logger.error("'null' distributionSite or trackingSite passed.");
		}		
		
	}

	@Override
	public void trackingSiteShared(	DistributionSite newDistributionSite, TrackingSite trackingSite) {
		
		logger.info("TrackingSite : " + trackingSite + " shared with new distributionSite : " + newDistributionSite);
		
		IStatusPluginManager statusPluginManager = getStatusPluginManager();
		
		if (newDistributionSite != null && trackingSite != null) {
		
			// Check if one of the distribution site or tracking site has a plug-in with the DEPLOYMENT_STATUS function.
			// if it is not, then no monitoring will be started.
			// In order to efficiently achieve this, we first check if the tracking site has the plug-in with DEPLOYMENT_STATUS function.
			// If not, only afterwards we go and check if the distribution site has such a plug-in.
			// TODO incorporate this logic into the StatusPlugImpl in order to make it more efficient
			Integer newDistributionSiteId = newDistributionSite.getId();
			Integer trackingSiteId = trackingSite.getId();
			
			StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
			IStatusPlugin trackingSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(trackingSiteId, statusPluginType);
			
			if (trackingSiteDeplStatusPlugin != null) {
				logger.info("Tracking site : " + trackingSite + " has plug-in associated : " + trackingSiteDeplStatusPlugin + ". Monitoring would be deferred to tracking site's plug-in...");
			} else {
			
				logger.info("Tracking site : " + trackingSite + " has no plug-in associated...");
				// Only the new distribution site is checked. Any monitoring through the previous
				// distribution site is handled by trackingSiteDetached.
				IStatusPlugin newDistSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(newDistributionSiteId, statusPluginType);
				if (newDistSiteDeplStatusPlugin != null) {
					logger.info("New Distribution site : " + newDistributionSite + " has plug-in associated : " + newDistSiteDeplStatusPlugin);
					String pluginId = newDistSiteDeplStatusPlugin.getId();
					Collection<Integer> siteIds = new HashSet<Integer>();
					siteIds.add(trackingSiteId);
					logger.info("Starting monitoring tracking site : " + trackingSiteId + " with new distribution site's plug-in : "  + newDistSiteDeplStatusPlugin);
					statusPluginManager.startMasterMonitoring(pluginId, siteIds);
						
				} else {
					logger.info("Neither Tracking site : " + trackingSite + " nor new Distribution Site : " + newDistributionSite + " have plug-in associated. New monitoring will not be started...");
				}
			}
		} else {
			logger.error("'null' distributionSite or trackingSite passed.");
		}		
		
	}

	/**
	 * Builds a type-to-id map. A later entry with the same type overwrites an earlier one, and
	 * null ids are kept as values, so the type still counts as present.
	 */
	private Map<StatusPluginType, String> getPluginInfosMap(Collection<PluginInformation> pluginInfos) {
		
		Map<StatusPluginType, String> pluginInfosMap = new HashMap<StatusPluginType, String>();
		
		for (PluginInformation pluginInfo : pluginInfos) {
	        StatusPluginType pluginType = pluginInfo.getPluginType();
	        String pluginId = pluginInfo.getPluginId();
	        pluginInfosMap.put(pluginType, pluginId);
		}
		
		return pluginInfosMap;
		
	}

	/**
	 * Returns the set difference new minus old, as a fresh set, so the callers' key sets are not
	 * modified.
	 */
	private Set<StatusPluginType> getAddedPluginTypes(Set<StatusPluginType> oldPluginTypes, Set<StatusPluginType> newPluginTypes) {
		
		Set<StatusPluginType> addedPluginTypes = new HashSet<StatusPluginType>();

		for (StatusPluginType newPluginType : newPluginTypes) {
			if (!oldPluginTypes.contains(newPluginType)) {
				addedPluginTypes.add(newPluginType);
			}
		}
		
		return addedPluginTypes;
		
	}	
	
	/**
	 * Returns the set difference old minus new, the counterpart of getAddedPluginTypes.
	 */
	private Set<StatusPluginType> getRemovedPluginTypes(Set<StatusPluginType> oldPluginTypes, Set<StatusPluginType> newPluginTypes) {
		
		Set<StatusPluginType> removedPluginTypes = new HashSet<StatusPluginType>();

		for (StatusPluginType oldPluginType : oldPluginTypes) {
			if (!newPluginTypes.contains(oldPluginType)) {
				removedPluginTypes.add(oldPluginType);
			}
		}
		
		return removedPluginTypes;
		
	}	

	/**
	 * Returns types present in both maps whose ids differ, compared null-safely. A→A and null→null
	 * are unchanged, while A→B, null→B and A→null are changed.
	 */
	private Set<StatusPluginType> getChangedPluginTypes(Map<StatusPluginType, String> oldPluginInfosMap, Map<StatusPluginType, String> newPluginInfosMap) {
		
		Set<StatusPluginType> changedPluginTypes = new HashSet<StatusPluginType>();
		
		for (StatusPluginType pluginType : oldPluginInfosMap.keySet()) {
			// Types missing from the new map are handled as removed
			if (!newPluginInfosMap.containsKey(pluginType)) {
				continue;
			}
			String oldPluginId = oldPluginInfosMap.get(pluginType);
			String newPluginId = newPluginInfosMap.get(pluginType);
			if (oldPluginId != null) {
				if (!oldPluginId.equals(newPluginId)) {
					changedPluginTypes.add(pluginType);
				}
			} else {
				if (newPluginId != null) {
					changedPluginTypes.add(pluginType);
				}
			}
		}
		
		return changedPluginTypes;
		
	}
	

	/**
	 * Looks up the manager by a fixed name through InjectionUtil and caches it. If the lookup
	 * yields null, it is tried again on the next call because of the null check.
	 */
	private IStatusPluginManager getStatusPluginManager() {
		
		if (statusPluginManager == null) {
			statusPluginManager = (IStatusPluginManager) InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
		}
		
		return statusPluginManager;
	}


}
