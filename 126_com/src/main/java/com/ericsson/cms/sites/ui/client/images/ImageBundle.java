/*
 * Declares a GWT client bundle with one accessor per GIF icon. The icons cover logical,
 * distribution, tracking and shared tracking sites, each in a normal, disabled and error form.
 * Because the interface extends ClientBundleWithLookup, any of these images can also be fetched by
 * resource name at runtime, not only through the typed accessors.
 */
package com.ericsson.cms.sites.ui.client.images;

import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

/**
 * A client bundle containing images that is made available on the client.
 * 
 */
public interface ImageBundle extends ClientBundleWithLookup
{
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
}
