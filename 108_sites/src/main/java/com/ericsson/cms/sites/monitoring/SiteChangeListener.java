/*
 * A stateless EJB that turns site lifecycle events into calls on the status plug-in manager: it
 * associates or dissociates plug-ins and starts or stops their monitoring. Events linking a
 * tracking site to a distribution site consider only the deployment-status plug-in type. In those
 * events a plug-in attached to the tracking site itself takes precedence over the distribution
 * site's plug-in. Site updates are reduced to added, removed and changed plug-in types by
 * comparing the old and new plug-in information by type. Each handler checks its arguments, logs
 * null input and then returns without touching the manager's state.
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
     * Filled only by getStatusPluginManager and cached for the life of this bean instance;
     * handlers use the value that method returns rather than this field.
     */
    private IStatusPluginManager statusPluginManager;

    /**
     * If the tracking site has its own deployment-status plug-in, that plug-in monitors it.
     * Otherwise the distribution site's plug-in is started on the tracking site. If neither site
     * has one, nothing starts. In every branch the only site passed to the manager is the tracking
     * site.
     */
    public void newTrackingSiteAdded(DistributionSite distributionSite, TrackingSite trackingSite) {
        logger.info("TrackingSite added : " + trackingSite + " to distributionSite : " + distributionSite);
        // The manager is resolved before the null check, so the lookup also runs for input that is
        // then rejected.
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (distributionSite == null || trackingSite == null) {
            logger.error("'null' distributionSite or trackingSite passed.");
        } else {
            Integer distributionSiteId = distributionSite.getId();
            Integer trackingSiteId = trackingSite.getId();
            StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
            // check if Tracking Site has it's associated plug-in
            IStatusPlugin trackingSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(trackingSiteId, statusPluginType);
            if (trackingSiteDeplStatusPlugin != null) {
                logger.info("Tracking site : " + trackingSite + " has plug-in associated : " + trackingSiteDeplStatusPlugin);
                // start Tracking Site's plugin on Tracking Site
                String pluginId = trackingSiteDeplStatusPlugin.getId();
                // startMasterMonitoring takes a collection, so the single tracking site id is
                // wrapped in a one-element set.
                Collection<Integer> siteIds = new HashSet<Integer>();
                siteIds.add(trackingSiteId);
                logger.info("Starting monitoring tracking site : " + trackingSiteId + " with it's plug-in : " + trackingSiteDeplStatusPlugin);
                statusPluginManager.startMasterMonitoring(pluginId, siteIds);
            } else {
                logger.info("Tracking site : " + trackingSite + " has no plug-in associated...");
                // check if Distribution Site has it's associated plug-in
                IStatusPlugin distSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(distributionSiteId, statusPluginType);
                if (distSiteDeplStatusPlugin != null) {
                    logger.info("Distribution site : " + distributionSite + " has plug-in associated : " + distSiteDeplStatusPlugin);
                    // start Distribution Site's plugin on Tracking Site
                    String pluginId = distSiteDeplStatusPlugin.getId();
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(trackingSiteId);
                    logger.info("Starting monitoring tracking site : " + trackingSiteId + " with distribution site's plug-in : " + distSiteDeplStatusPlugin);
                    statusPluginManager.startMasterMonitoring(pluginId, siteIds);
                } else {
                    logger.info("Neither Tracking site : " + trackingSite + " nor Distribution Site : " + distributionSite
                            + " have plug-in associated. Monitoring will not be started...");
                }
            }
        }
    }

    /**
     * Only distribution and tracking sites start monitoring; any other type, including a null
     * type, is logged and ignored. Calling equals on the constant keeps a null type from throwing.
     */
    @Override
    public void siteActivated(Site site) {
        logger.info("Site activated : " + site);
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (site == null) {
            logger.error("'null' site passed.");
        } else {
            SiteType siteType = site.getType();
            if (SiteType.DISTRIBUTION.equals(siteType) || SiteType.TRACKING.equals(siteType)) {
                Integer siteId = site.getId();
                // start monitoring with all plugins for this site
                statusPluginManager.startMonitoringWithAllPluginsForSite(siteId);
            }
        }
    }

    /**
     * Each supplied plug-in is associated with the site, and monitoring starts at once. An empty
     * collection does nothing. No type filter applies here, unlike siteActivated. A plug-in id
     * listed twice is associated twice.
     */
    public void siteCreated(Site site, Collection<PluginInformation> pluginInfos) {
        logger.info("Site created : " + site + ", pluginInfos : " + pluginInfos);
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (site == null) {
            logger.error("'null' site passed.");
        } else {
            Integer siteId = site.getId();
            if (pluginInfos != null) {
                for (PluginInformation pluginInfo : pluginInfos) {
                    String pluginId = pluginInfo.getPluginId();
                    // A fresh one-element set is built for each plug-in, so no call shares its set
                    // with another.
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(siteId);
                    // associate this plugin with site
                    boolean startMonitoring = true;
                    statusPluginManager.associate(pluginId, siteIds, startMonitoring);
                }
            } else {
                logger.warn("'null' Collection<PluginInformation> pluginInfos passed.");
            }
        }
    }

    /**
     * Unlike activation and inactivation, deletion has no site-type filter: every plug-in is
     * dissociated from any deleted site.
     */
    @Override
    public void siteDeleted(Site site) {
        logger.info("Site deleted : " + site);
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (site == null) {
            logger.error("'null' site passed.");
        } else {
            Integer siteId = site.getId();
            // dissociate all plugins for this site
            statusPluginManager.dissociateAllPluginsForSite(siteId);
        }
    }

    /**
     * Mirrors siteActivated: only distribution and tracking sites stop monitoring, and other or
     * null types are ignored.
     */
    @Override
    public void siteInactivated(Site site) {
        logger.info("Site inactivated : " + site);
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (site == null) {
            logger.error("'null' site passed.");
        } else {
            SiteType siteType = site.getType();
            if (SiteType.DISTRIBUTION.equals(siteType) || SiteType.TRACKING.equals(siteType)) {
                Integer siteId = site.getId();
                // stop monitoring with all plugins for this site
                statusPluginManager.stopMonitoringWithAllPluginsForSite(siteId);
            }
        }
    }

    /**
     * The site id comes from newSite; oldSite is only null-checked and logged. Example with types
     * T1, T2 and T3: old {T1:p1, T2:p2} and new {T2:p3, T3:p4} give added {T3}, so p4 is
     * associated; removed {T1}, so p1 is dissociated; and changed {T2}, so p2 is dissociated and
     * then p3 is associated.
     */
    public void siteUpdated(Site oldSite, Site newSite, Collection<PluginInformation> oldPluginInfos, Collection<PluginInformation> newPluginInfos) {
        logger.info("Site updated : oldSite " + oldSite + ", newSite : " + newSite + ", oldPluginInfos : " + oldPluginInfos
                + ", newPluginInfos : " + newPluginInfos);
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (oldSite == null || newSite == null) {
            logger.error("'null' oldSite or 'null' newSite passed.");
        } else {
            Integer siteId = newSite.getId();
            // If either collection is null, no plug-in change is made at all, even when the other
            // collection has entries.
            if (oldPluginInfos == null || newPluginInfos == null) {
                logger.warn("'null' Collection<PluginInformation> oldPluginInfos or 'null' Collection<PluginInformation> newPluginInfos passed.");
            } else {
                // Keyed by type, so the site holds at most one plug-in per type in each map; see
                // getPluginInfosMap for duplicates.
                Map<StatusPluginType, String> oldPluginInfosMap = this.getPluginInfosMap(oldPluginInfos);
                Map<StatusPluginType, String> newPluginInfosMap = this.getPluginInfosMap(newPluginInfos);
                Set<StatusPluginType> oldPluginTypes = oldPluginInfosMap.keySet();
                Set<StatusPluginType> newPluginTypes = newPluginInfosMap.keySet();
                // get added plugin types in the new site set
                Set<StatusPluginType> addedPluginTypes = this.getAddedPluginTypes(oldPluginTypes, newPluginTypes);
                logger.info("Got addedPluginTypes = " + addedPluginTypes);
                // get removed plugin types from old plugin types
                Set<StatusPluginType> removedPluginTypes = this.getRemovedPluginTypes(oldPluginTypes, newPluginTypes);
                logger.info("Got removedPluginTypes = " + removedPluginTypes);
                // get plugin types whose plugin id differs between old and new plugin infos
                Set<StatusPluginType> changedPluginTypes = this.getChangedPluginTypes(oldPluginInfosMap, newPluginInfosMap);
                logger.info("Got changedPluginTypes = " + changedPluginTypes);
                // associate proper added plugins to the site
                for (StatusPluginType addedPluginType : addedPluginTypes) {
                    String pluginId = newPluginInfosMap.get(addedPluginType);
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(siteId);
                    boolean startMonitoring = true;
                    statusPluginManager.associate(pluginId, siteIds, startMonitoring);
                }
                // dissociate removed plug-ins from the site
                for (StatusPluginType removedPluginType : removedPluginTypes) {
                    String pluginId = oldPluginInfosMap.get(removedPluginType);
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(siteId);
                    // Dissociation also takes the plug-in type, which the map key supplies here.
                    statusPluginManager.dissociateMaster(pluginId, removedPluginType, siteIds);
                }
                for (StatusPluginType changedPluginType : changedPluginTypes) {
                    // dissociate old changed plug-in from site
                    String oldPluginId = oldPluginInfosMap.get(changedPluginType);
                    // The same one-element set is used for both the dissociate and the associate
                    // call below.
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(siteId);
                    // The old plug-in is dissociated before the new one for the same type is
                    // associated, so the site never has both attached by this method.
                    statusPluginManager.dissociateMaster(oldPluginId, changedPluginType, siteIds);
                    // associate new changed plugin to the site
                    String newPluginId = newPluginInfosMap.get(changedPluginType);
                    boolean startMonitoring = true;
                    statusPluginManager.associate(newPluginId, siteIds, startMonitoring);
                }
            }
        }
    }

    /**
     * Only the distribution site's deployment-status plug-in is stopped on the tracking site. A
     * plug-in attached to the tracking site itself is left running. If the distribution site has
     * no plug-in, nothing is stopped.
     */
    @Override
    public void trackingSiteDetached(DistributionSite distributionSite, TrackingSite trackingSite) {
        logger.info("TrackingSite : " + trackingSite + " detached from distributionSite : " + distributionSite);
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (distributionSite == null || trackingSite == null) {
            logger.error("'null' distributionSite or trackingSite passed.");
        } else {
            Integer distributionSiteId = distributionSite.getId();
            Integer trackingSiteId = trackingSite.getId();
            StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
            // check if Distribution Site has it's associated plug-in
            IStatusPlugin distSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(distributionSiteId, statusPluginType);
            if (distSiteDeplStatusPlugin != null) {
                logger.info("Distribution site : " + distributionSite + " has plug-in associated : " + distSiteDeplStatusPlugin);
                // stop monitoring Distribution Site's plugin on Tracking Site
                String pluginId = distSiteDeplStatusPlugin.getId();
                Collection<Integer> siteIds = new HashSet<Integer>();
                siteIds.add(trackingSiteId);
                logger.info("Stopping monitoring tracking site : " + trackingSiteId + " with distribution site's plug-in : " + distSiteDeplStatusPlugin);
                statusPluginManager.stopMasterMonitoring(pluginId, siteIds, false);
            } else {
                logger.info("The Distribution Site : " + distributionSite + " has no plug-in associated. "
                        + "No monitoring will not be stopped...");
            }
        }
    }

    /**
     * If the tracking site has its own deployment-status plug-in, nothing changes. Otherwise the
     * new distribution site's plug-in is started on the tracking site. Monitoring started earlier
     * for another distribution site is not stopped here.
     */
    @Override
    public void trackingSiteShared(DistributionSite newDistributionSite, TrackingSite trackingSite) {
        logger.info("TrackingSite : " + trackingSite + " shared with new distributionSite : " + newDistributionSite);
        IStatusPluginManager statusPluginManager = this.getStatusPluginManager();
        if (newDistributionSite == null || trackingSite == null) {
            logger.error("'null' distributionSite or trackingSite passed.");
        } else {
            Integer newDistributionSiteId = newDistributionSite.getId();
            Integer trackingSiteId = trackingSite.getId();
            StatusPluginType statusPluginType = StatusPluginType.DEPLOYMENT_STATUS;
            // check if Tracking Site has it's associated plug-in
            IStatusPlugin trackingSiteDeplStatusPlugin = statusPluginManager.getAssociatedPluginForSite(trackingSiteId, statusPluginType);
            if (trackingSiteDeplStatusPlugin != null) {
                logger.info("Tracking site : " + trackingSite + " has plug-in associated : " + trackingSiteDeplStatusPlugin
                        + ". Monitoring would be deferred to tracking site's plug-in...");
            } else {
                logger.info("Tracking site : " + trackingSite + " has no plug-in associated...");
                // check if Distribution Site has it's associated plug-in
                IStatusPlugin newDistSiteDeplStatusPlugin = statusPluginManager
                        .getAssociatedPluginForSite(newDistributionSiteId, statusPluginType);
                if (newDistSiteDeplStatusPlugin != null) {
                    logger.info("New Distribution site : " + newDistributionSite + " has plug-in associated : "
                            + newDistSiteDeplStatusPlugin);
                    // start new Distribution Site's plugin on Tracking Site
                    String pluginId = newDistSiteDeplStatusPlugin.getId();
                    Collection<Integer> siteIds = new HashSet<Integer>();
                    siteIds.add(trackingSiteId);
                    logger.info("Starting monitoring tracking site : " + trackingSiteId + " with new distribution site's plug-in : "
                            + newDistSiteDeplStatusPlugin);
                    statusPluginManager.startMasterMonitoring(pluginId, siteIds);
                } else {
                    logger.info("Neither Tracking site : " + trackingSite + " nor new Distribution Site : " + newDistributionSite
                            + " have plug-in associated. New monitoring will not be started...");
                }
            }
        }
    }
    
    /**
     * A later entry overwrites an earlier one of the same type. For example, infos of one type
     * with ids p1 and then p2 leave that type mapped to p2. A plug-in id may be null and is stored
     * as is.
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
     * Set difference new minus old; for example, old {T1} and new {T1, T2} give {T2}. Empty input
     * yields an empty set.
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
     * Set difference old minus new; for example, old {T1, T2} and new {T2} give {T1}.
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
     * Iterates the old types only, so a type present only in the new map is never reported here. A
     * type absent from the new map is a removed type and is not included.
     */
    private Set<StatusPluginType> getChangedPluginTypes(Map<StatusPluginType, String> oldPluginInfosMap,
            Map<StatusPluginType, String> newPluginInfosMap) {
        Set<StatusPluginType> changedPluginTypes = new HashSet<StatusPluginType>();
        for (StatusPluginType pluginType : oldPluginInfosMap.keySet()) {
            String oldPluginId = oldPluginInfosMap.get(pluginType);
            String newPluginId = newPluginInfosMap.get(pluginType);
            // containsKey is used rather than a null check on newPluginId, because a type present
            // in the new map with a null id still counts as present and is compared below instead
            // of being skipped.
            if (!newPluginInfosMap.containsKey(pluginType)) {
                continue;
            }
            // Null-safe comparison: p1 against null is changed, null against p2 is changed, and
            // null against null is unchanged.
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
     * Lazy cached lookup under the same name HazClusterNodeManager uses. A null result is not
     * cached, so the injection is retried on the next event.
     */
    private IStatusPluginManager getStatusPluginManager() {
        if (this.statusPluginManager == null) {
            this.statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        }
        return this.statusPluginManager;
    }

}
