/*
 * Callback contract for site lifecycle events: creation, update, deletion, activation and
 * inactivation. It also covers a tracking site being added to, shared with or detached from a
 * distribution site.
 */
package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingSite;

import java.util.Collection;

/**
 * Listener for site changes
 */
public interface ISiteChangeListener {


	public void siteCreated(Site newSite, Collection< PluginInformation > newlyAdded);
	/**
	 * Receives both the old and the new site, plus the plugin information that the change removed
	 * and added.
	 */
	public void siteUpdated(Site old, Site newVersion, Collection< PluginInformation > removed, Collection< PluginInformation > added);	
	public void siteDeleted(Site site);
	public void siteActivated(Site site);
    public void siteInactivated(Site site);
	public void newTrackingSiteAdded (DistributionSite site, TrackingSite trackingSite);
	public void trackingSiteShared (DistributionSite site, TrackingSite trackingSite);
	public void trackingSiteDetached (DistributionSite site, TrackingSite trackingSite);
}
