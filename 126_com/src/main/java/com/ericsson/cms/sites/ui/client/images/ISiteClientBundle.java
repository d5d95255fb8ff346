package com.ericsson.cms.sites.ui.client.images;

import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

/**
 * A client bundle containing images that is made available on the client.
 * 
 */
public interface ISiteClientBundle extends ClientBundleWithLookup
{
    /**
     * Each GIF is resolved relative to this interface's package; ClientBundleWithLookup also lets
     * callers fetch these images by method name, so renaming a method breaks string lookups.
     */
    @Source("logicalSite.gif")
    ImageResource logicalSite();

    @Source("logicalSiteDisabled.gif")
    ImageResource logicalSiteDisabled();

    @Source("logicalSiteError.gif")
    ImageResource logicalSiteError();

    @Source("distributionSite.gif")
    ImageResource distributionSite();

    @Source("distributionSiteDisabled.gif")
    ImageResource distributionSiteDisabled();

    @Source("distributionSiteError.gif")
    ImageResource distributionSiteError();

    @Source("trackingSite.gif")
    ImageResource trackingSite();

    @Source("trackingSiteDisabled.gif")
    ImageResource trackingSiteDisabled();

    @Source("trackingSiteError.gif")
    ImageResource trackingSiteError();

    @Source("sharedTrackingSite.gif")
    ImageResource sharedTrackingSite();

    @Source("sharedTrackingSiteDisabled.gif")
    ImageResource sharedTrackingSiteDisabled();

    @Source("sharedTrackingSiteError.gif")
    ImageResource sharedTrackingSiteError();

    /**
     * The Javadoc sits between the annotation and the method, so it is not attached as method
     * documentation; success.gif is the active-instance icon.
     */
    @Source("success.gif")

    /**
     * This icon is used to represent active site plugin instances whose
     * configuration is valid.
     */
    ImageResource siteActive();

    /**
     * failure.gif backs both this icon and deleteIcon, so replacing the file changes both.
     */
    @Source("failure.gif")

    /**
     * This icon is used to represent inactive site plugin instances whose
     * configuration is valid.
     */
    ImageResource siteInactive();

    @Source("error.gif")

    /**
     * This icon is used to represent site plugins instances whose configuration
     * is invalid.
     */
    ImageResource sitePluginConfigurationError();

    /**
     * Shares failure.gif with siteInactive; give it its own source if the delete icon must look
     * different.
     */
    @Source("failure.gif")

    /**
     * This icon is used to indicate the 'delete' action available on an instance that is currently in the process of being created and will be deleted if cancelled.
     */
    ImageResource deleteIcon();
    
    /**
     * Unlike the site icons, both schedule images are PNG files and must exist under these exact
     * names next to this interface.
     */
    @Source("schedule.png")

    /**
     * This icon is used to represent a site that has a valid schedule created, otherwise it is not shown at all
     */
    ImageResource schedule();

    @Source("schedule_error.png")

    /**
     * This icon is used to represent a site that has an error on the schedule, otherwise it is not shown at all
     */
    ImageResource scheduleError();
}
