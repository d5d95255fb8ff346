/*
 * Declares the images the sites UI uses as icons, with one method per image file. GWT generates
 * the implementation at compile time, so a file named in @Source that cannot be found stops the
 * build instead of failing when a page loads.
 */
package com.ericsson.cms.sites.ui.client.images;

import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

/**
 * Because this extends ClientBundleWithLookup, code can also fetch an image by its method name as
 * a string, so renaming a method can break those lookups without a compile error.
 */
public interface ISiteClientBundle extends ClientBundleWithLookup {

    // ================== Site Image Resources ================= //

    @Source("site-logical-mainStat-active.png")
    ImageResource logicalSite();

    /**
     * Each site kind has three images, for the active, inactive and error states, declared next to
     * each other in that order.
     */
    @Source("site-logical-mainStat-inactive.png")
    ImageResource logicalSiteDisabled();

    @Source("site-logical-mainStat-error.png")
    ImageResource logicalSiteError();

    @Source("site-distribution-mainStat-active.png")
    ImageResource distributionSite();

    @Source("site-distribution-mainStat-inactive.png")
    ImageResource distributionSiteDisabled();

    @Source("site-distribution-mainState-error.png")
    ImageResource distributionSiteError();

    @Source("site-tracking-mainStat-active.png")
    ImageResource trackingSite();

    @Source("site-tracking-mainStat-inactive.png")
    ImageResource trackingSiteDisabled();

    @Source("site-tracking-mainStat-error.png")
    ImageResource trackingSiteError();

    @Source("site-shared-tracking-mainStat-active.png")
    ImageResource sharedTrackingSite();

    @Source("site-shared-tracking-mainStat-inactive.png")
    ImageResource sharedTrackingSiteDisabled();

    @Source("site-shared-tracking-mainStat-error.png")
    ImageResource sharedTrackingSiteError();

    // ================== Site Status Resources ================= //
    @Source("success.gif")
    ImageResource siteActive();

    @Source("failure.gif")
    ImageResource siteInactive();

    @Source("error.gif")
    ImageResource sitePluginConfigurationError();

    // ================== Action Resources ================= //
    @Source("icon_delete.png")
    ImageResource deleteIcon();

    @Source("schedule.png")
    ImageResource schedule();

    /**
     * Error variant of the schedule icon.
     */
    @Source("schedule_error.png")
    ImageResource scheduleError();

    // ================== Target Resources ================= //

    @Source("icon_resource_heartbeat_error.png")
    ImageResource resourceHeartBeatError();
    
    /**
     * One icon for each state a target resource can show.
     */
    @Source("icon_resource_invalid.png")
    ImageResource resourceInvalid();
    
    @Source("icon_resource_offline.png")
    ImageResource resourceOffline();
    
    @Source("icon_resource_online.png")
    ImageResource resourceOnline();
    
    @Source("icon_resource_error.png")
    ImageResource resourceError();
    
    @Source("icon_resource_inactive.png")
    ImageResource resourceInactive();
    
    @Source("icon_resource_initializing.png")
    ImageResource resourceInitializing();

}
