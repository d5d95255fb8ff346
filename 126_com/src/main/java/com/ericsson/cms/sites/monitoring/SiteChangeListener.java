/*
 * Turns site lifecycle events into calls on a status plugin manager that decide which sites are
 * monitored and by which plugins. Each handler first fetches the manager lazily through
 * getStatusPluginManager. It logs and does nothing when a required argument is null, and otherwise
 * calls associate, dissociate, startMonitoring or stopMonitoring. For deployment-status
 * monitoring, a tracking site's own plugin is preferred, and its distribution site's plugin is the
 * fallback. A site update is reduced to a per-type diff of plugin ids between the old and new
 * plugin info collections, and that diff is applied as additions, removals and swaps.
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

/**
 * Stateless bean whose only per-instance state is the cached manager reference, which is filled on
 * first use.
 */
@Stateless
public class SiteChangeListener implements ISiteChangeListener {

    private static Logger logger = Logger.getLogger(SiteChangeListener.class.getName());   
    
    /**
     * Null until the first call to getStatusPluginManager; handlers read it only through that
     * method, so it is never used before the lookup.
     */
    private IStatusPluginManager statusPluginManager;

    /**
     * Starts deployment-status monitoring of a newly attached tracking site. The tracking site's
     * own plugin is used if it has one, otherwise the distribution site's plugin is used; if
     * neither has one, only a log line is written.
     */
    public void newTrackingSiteAdded(DistributionSite distributionSite, TrackingSite trackingSite) {
        logger.info("TrackingSite added : " + trackingSite + " to distributionSite : " + distributionSite);
        // The local variable shadows the field; the lookup runs before the null check, so it
        // happens even when the arguments are null.
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if ((distributionSite != null) && (trackingSite != null)) {
            Integer distributionSiteId = distributionSite.getId();
            Integer trackingSiteId = trackingSite.getId();
            StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
            // Only the DEPLOYMENT_STATUS plugin type is consulted; other plugin types on either
            // site play no part in this decision.
            IStatusPlugin trackingSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(trackingSiteId,
                    statusPluginType);
            if (trackingSiteDeplStatusPlugin != null) {
                logger.info("Tracking site : " + trackingSite + " has plug-in associated : "
                        + trackingSiteDeplStatusPlugin);
                String pluginId = trackingSiteDeplStatusPlugin.getId();
                // The manager takes a collection of site ids, so the single site is wrapped in a
                // one-element set.
                Collection<Integer> siteIds = new HashSet<Integer>();
                siteIds.add(trackingSiteId);
                logger.info("Starting monitoring tracking site : " + trackingSiteId + " with it's plug-in : "
                        + trackingSiteDeplStatusPlugin);
                // startMonitoring is called rather than associate, because the plugin is already
                // associated with this site.
                statusPluginManager.startMonitoring(pluginId, siteIds);
            } else {
                logger.info("Tracking site : " + trackingSite + " has no plug-in associated...");
                IStatusPlugin distSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(
                        distributionSiteId, statusPluginType);
                if (distSiteDeplStatusPlugin != null) {
                    logger.info("Distribution site : " + distributionSite + " has plug-in associated : "
                            + distSiteDeplStatusPlugin);
                    String pluginId = distSiteDeplStatusPlugin.getId();
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    // The tracking site's id is paired with the distribution site's plugin id, so
                    // the distribution site's plugin also monitors the tracking site.
                    siteIds.add(trackingSiteId);
                    logger.info("Starting monitoring tracking site : " + trackingSiteId
                            + " with distribution site's plug-in : " + distSiteDeplStatusPlugin);
                    statusPluginManager.startMonitoring(pluginId, siteIds);
                } else {
                    logger.info("Neither Tracking site : " + trackingSite + " nor Distribution Site : "
                            + distributionSite
                            + " have plug-in associated. Monitoring will not be started...");
                }
            }
        } else {
            logger.error("'null' distributionSite or trackingSite passed.");
        }
    }

    /**
     * Resumes monitoring with every plugin of the site, but only for DISTRIBUTION and TRACKING
     * sites; any other type is ignored without a log line.
     */
    @Override
    public void siteActivated(Site site) {
        logger.info("Site activated : " + site);
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if (site != null) {
            SiteType siteType = site.getType();
            if (SiteType.DISTRIBUTION.equals(siteType) || SiteType.TRACKING.equals(siteType)) {
                Integer siteId = site.getId();
                statusPluginManager.startMonitoringWithAllPluginsForSite(siteId);
            }
        } else {
            logger.error("'null' site passed.");
        }
    }

    /**
     * Associates each supplied plugin with the new site and starts monitoring at once. An empty
     * collection does nothing, and a null collection only logs a warning.
     */
    public void siteCreated(Site site, Collection<PluginInformation> pluginInfos) {
        logger.info("Site created : " + site + ", pluginInfos : " + pluginInfos);
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if (site != null) {
            Integer siteId = site.getId();
            if (pluginInfos != null) {
                for (PluginInformation pluginInfo : pluginInfos) {
                    // The plugin type carried by each PluginInformation is not read here; only its
                    // id is passed to associate.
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

    /**
     * Removes every plugin association of the site, whatever its type; unlike activation and
     * inactivation, no site type check is made.
     */
    @Override
    public void siteDeleted(Site site) {
        logger.info("Site deleted : " + site);
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if (site != null) {
            Integer siteId = site.getId();
            statusPluginManager.dissociateAllPluginsForSite(siteId);
        } else {
            logger.error("'null' site passed.");
        }
    }

    /**
     * Mirror of siteActivated: stops monitoring with all plugins, again only for DISTRIBUTION and
     * TRACKING sites.
     */
    @Override
    public void siteInactivated(Site site) {
        logger.info("Site inactivated : " + site);
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if (site != null) {
            SiteType siteType = site.getType();
            if (SiteType.DISTRIBUTION.equals(siteType) || SiteType.TRACKING.equals(siteType)) {
                Integer siteId = site.getId();
                statusPluginManager.stopMonitoringWithAllPluginsForSite(siteId);
            }
        } else {
            logger.error("'null' site passed.");
        }
    }

    /**
     * Applies the difference between the old and new plugin sets for the site. Example: old {T1:a,
     * T2:b} and new {T2:c, T3:d} give added {T3}, so d is associated; removed {T1}, so a is
     * dissociated; and changed {T2}, so b is dissociated and then c is associated.
     */
    public void siteUpdated(Site oldSite, Site newSite, Collection<PluginInformation> oldPluginInfos,
            Collection<PluginInformation> newPluginInfos) {
        logger.info("Site updated : oldSite " + oldSite + ", newSite : " + newSite
                + ", oldPluginInfos : " + oldPluginInfos + ", newPluginInfos : " + newPluginInfos);
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if ((oldSite != null) && (newSite != null)) {
            // Only the new site's id is used; oldSite is merely null-checked and logged.
            Integer siteId = newSite.getId();
            if ((oldPluginInfos != null) && (newPluginInfos != null)) {
                // transform plugin infos data into hash structures
                Map<StatusPluginType, String> oldPluginInfosMap = getPluginInfosMap(oldPluginInfos);
                // Keying by plugin type keeps at most one plugin id per type on each side, so the
                // diff below compares one id against one id.
                Map<StatusPluginType, String> newPluginInfosMap = getPluginInfosMap(newPluginInfos);

                Set<StatusPluginType> oldPluginTypes = oldPluginInfosMap.keySet();
                Set<StatusPluginType> newPluginTypes = newPluginInfosMap.keySet();

                // get the added plug-in types
                Set<StatusPluginType> addedPluginTypes = getAddedPluginTypes(oldPluginTypes, newPluginTypes);
                logger.info("Got addedPluginTypes = " + addedPluginTypes);

                // get the removed plug-in types
                Set<StatusPluginType> removedPluginTypes = getRemovedPluginTypes(oldPluginTypes, newPluginTypes);
                logger.info("Got removedPluginTypes = " + removedPluginTypes);

                // get the changed plug-in types
                Set<StatusPluginType> changedPluginTypes = getChangedPluginTypes(oldPluginInfosMap,
                        newPluginInfosMap);
                logger.info("Got changedPluginTypes = " + changedPluginTypes);

                // apply the changes
                for (StatusPluginType addedPluginType : addedPluginTypes) {
                    // Ids for added types come from the new map and ids for removed types from the
                    // old map, because each type exists in only that one map.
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
                    // dissociate also takes the plugin type, while associate takes only the plugin
                    // id and sites.
                    statusPluginManager.dissociate(pluginId, removedPluginType, siteIds);
                }
                for (StatusPluginType changedPluginType : changedPluginTypes) {
                    String oldPluginId = oldPluginInfosMap.get(changedPluginType);
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(siteId);
                    // A changed type is handled as a dissociation of the old id followed by an
                    // association of the new id with monitoring started; both calls reuse the same
                    // one-element siteIds set.
                    statusPluginManager.dissociate(oldPluginId, changedPluginType, siteIds);
                    String newPluginId = newPluginInfosMap.get(changedPluginType);
                    boolean startMonitoring = true;
                    statusPluginManager.associate(newPluginId, siteIds, startMonitoring);
                }
            } else {
                logger
                .warn("'null' Collection<PluginInformation> oldPluginInfos or 'null' Collection<PluginInformation> newPluginInfos passed.");
            }
        } else {
            logger.error("'null' oldSite or 'null' newSite passed.");
        }
    }

    /**
     * Stops monitoring of the detached tracking site with the distribution site's
     * deployment-status plugin. The tracking site's own plugin is not looked up here, so the call
     * uses the distribution site's plugin id.
     */
    @Override
    public void trackingSiteDetached(DistributionSite distributionSite, TrackingSite trackingSite) {
        logger.info("TrackingSite : " + trackingSite + " detached from distributionSite : " + distributionSite);
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if ((distributionSite != null) && (trackingSite != null)) {
            Integer distributionSiteId = distributionSite.getId();
            Integer trackingSiteId = trackingSite.getId();
            StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
            IStatusPlugin distSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(
                    distributionSiteId, statusPluginType);
            if (distSiteDeplStatusPlugin != null) {
                logger.info("Distribution site : " + distributionSite + " has plug-in associated : "
                        + distSiteDeplStatusPlugin);
                String pluginId = distSiteDeplStatusPlugin.getId();
                Collection<Integer> siteIds = new HashSet<Integer>();
                siteIds.add(trackingSiteId);
                logger.info("Stopping monitoring tracking site : " + trackingSiteId
                        + " with distribution site's plug-in : " + distSiteDeplStatusPlugin);
                // False is passed as the third argument of stopMonitoring under the local name
                // dontDissociate.
                boolean dontDissociate = false;
                statusPluginManager.stopMonitoring(pluginId, siteIds, dontDissociate);
            } else {
                logger.info("The Distribution Site : " + distributionSite
                        + " has no plug-in associated. No monitoring will not be stopped...");
            }
        } else {
            logger.error("'null' distributionSite or trackingSite passed.");
        }
    }

    /**
     * When a tracking site gains another distribution site, nothing changes if the tracking site
     * has its own deployment-status plugin. Otherwise the new distribution site's plugin starts
     * monitoring it, which matches newTrackingSiteAdded except that the first branch only logs.
     */
    @Override
    public void trackingSiteShared(DistributionSite newDistributionSite, TrackingSite trackingSite) {
        logger.info("TrackingSite : " + trackingSite + " shared with new distributionSite : "
                + newDistributionSite);
        IStatusPluginManager statusPluginManager = getStatusPluginManager();
        if ((newDistributionSite != null) && (trackingSite != null)) {
            Integer newDistributionSiteId = newDistributionSite.getId();
            Integer trackingSiteId = trackingSite.getId();
            StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
            IStatusPlugin trackingSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(trackingSiteId,
                    statusPluginType);
            if (trackingSiteDeplStatusPlugin != null) {
                logger.info("Tracking site : " + trackingSite + " has plug-in associated : "
                        + trackingSiteDeplStatusPlugin + ". "
                        + "Monitoring would be deferred to tracking site's plug-in...");
            } else {
                logger.info("Tracking site : " + trackingSite + " has no plug-in associated...");
                IStatusPlugin newDistSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(
                        newDistributionSiteId, statusPluginType);
                if (newDistSiteDeplStatusPlugin != null) {
                    logger.info("New Distribution site : " + newDistributionSite
                            + " has plug-in associated : " + newDistSiteDeplStatusPlugin);
                    String pluginId = newDistSiteDeplStatusPlugin.getId();
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(trackingSiteId);
                    logger.info("Starting monitoring tracking site : " + trackingSiteId
                            + " with new distribution site's plug-in : " + newDistSiteDeplStatusPlugin);
                    statusPluginManager.startMonitoring(pluginId, siteIds);
                } else {
                    logger.info("Neither Tracking site : " + trackingSite
                            + " nor new Distribution Site : "
                            + newDistributionSite
                            + " have plug-in associated. New monitoring will not be started...");
                }
            }
        } else {
            logger.error("'null' distributionSite or trackingSite passed.");
        }
    }

    /**
     * Save the plug-in information objects for easy comparisons,
     * in a Map<StatusPluginType, String> pluginInfosMap.
     * 
     * @param pluginInfos Collection<PluginInformation>
     * @return pluginInfosMap Map<StatusPluginType, String>
     */
    private Map<StatusPluginType, String> getPluginInfosMap(Collection<PluginInformation> pluginInfos) {
        // When two infos share a plugin type, the later one in iteration order overwrites the
        // earlier. A null plugin id is stored as the value, and getChangedPluginTypes handles that
        // case.
        Map<StatusPluginType, String> pluginInfosMap = new HashMap<StatusPluginType, String>();
        for (PluginInformation pluginInfo : pluginInfos) {
            StatusPluginType pluginType = pluginInfo.getPluginType();
            String pluginId = pluginInfo.getPluginId();
            pluginInfosMap.put(pluginType, pluginId);
        }
        return pluginInfosMap;
    }

    /**
     * Returns the added plug-in types.
     * 
     * @param oldPluginTypes Set<StatusPluginType>
     * @param newPluginTypes Set<StatusPluginType>
     * @return addedPluginTypes Set<StatusPluginType>
     */
    private Set<StatusPluginType> getAddedPluginTypes(Set<StatusPluginType> oldPluginTypes,
            Set<StatusPluginType> newPluginTypes) {
        // Set difference new minus old, for example new {T1, T2} and old {T2} give {T1}.
        Set<StatusPluginType> addedPluginTypes = new HashSet<StatusPluginType>();
        for (StatusPluginType newPluginType : newPluginTypes) {
            if (!oldPluginTypes.contains(newPluginType)) {
                addedPluginTypes.add(newPluginType);
            }
        }
        return addedPluginTypes;
    }

    /**
     * Returns removed plug-in types.
     * 
     * @param oldPluginTypes Set<StatusPluginType>
     * @param newPluginTypes Set<StatusPluginType>
     * @return removedPluginTypes Set<StatusPluginType>
     */
    private Set<StatusPluginType> getRemovedPluginTypes(Set<StatusPluginType> oldPluginTypes,
            Set<StatusPluginType> newPluginTypes) {
        // Set difference old minus new, for example old {T1, T2} and new {T2} give {T1}.
        Set<StatusPluginType> removedPluginTypes = new HashSet<StatusPluginType>();
        for (StatusPluginType oldPluginType : oldPluginTypes) {
            if (!newPluginTypes.contains(oldPluginType)) {
                removedPluginTypes.add(oldPluginType);
            }
        }
        return removedPluginTypes;
    }

    /**
     * Returns changed plug-in types (plug-in IDs).
     * 
     * @param oldPluginInfosMap Map<StatusPluginType, String>
     * @param newPluginInfosMap Map<StatusPluginType, String>
     * @return changedPluginTypes Set<StatusPluginType>
     */
    private Set<StatusPluginType> getChangedPluginTypes(Map<StatusPluginType, String> oldPluginInfosMap,
            Map<StatusPluginType, String> newPluginInfosMap) {
        // Collects the types present in both maps whose ids differ, using a null-safe comparison.
        // Example: old {T1:a, T2:b} and new {T1:a, T2:c} give {T2}; T1 is unchanged.
        Set<StatusPluginType> changedPluginTypes = new HashSet<StatusPluginType>();
        for (StatusPluginType pluginType : oldPluginInfosMap.keySet()) {
            String oldPluginId = oldPluginInfosMap.get(pluginType);
            String newPluginId = newPluginInfosMap.get(pluginType);
            // Types missing from the new map are handled as removed.
            if (!newPluginInfosMap.containsKey(pluginType)) {
                continue;
            }
            // Null-safe comparison: an old null with a new non-null id counts as changed, while
            // null on both sides counts as unchanged.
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
     * @return the statusPluginManager
     */
    private IStatusPluginManager getStatusPluginManager() {
        // The manager is looked up by name once per bean instance and then reused for later
        // events.
        if (statusPluginManager == null) {
            statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local",
                    IStatusPluginManager.class);
        }
        return statusPluginManager;
    }

}
