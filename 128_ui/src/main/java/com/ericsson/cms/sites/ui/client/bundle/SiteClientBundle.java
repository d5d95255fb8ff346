/*
 * Picks and applies an icon and tooltip for a site tree node from its type, active flag and error
 * state. updateSiteIcon works out the error flag and hands off by node type to one of four
 * per-type methods. Each of those turns its flags into a key string and passes it to updateIcon,
 * which uses that one key both to fetch the image from the GWT bundle and to fetch the title text
 * from the constants. Error always wins over disabled, so an inactive site with an error shows the
 * error icon.
 */
package com.ericsson.cms.sites.ui.client.bundle;

import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.ericsson.cms.sites.ui.client.images.ISiteClientBundle;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;

public class SiteClientBundle
{

    /**
     * Keys passed to updateIcon are looked up by name in this bundle, so every key used below must
     * match a resource name it provides.
     */
    private ISiteClientBundle titleBundle = GWT.create(ISiteClientBundle.class);

    /**
     * The same keys are used here to fetch tooltip text, so each key needs both an image and a
     * string entry.
     */
    private SitesConstants constants = GWT.create(SitesConstants.class);

    /**
     * Class constructor
     */
    public SiteClientBundle()
    {
    }

    public void updateSiteIcon(Image icon,
                               UISiteTreeNode siteNode,
                               boolean isLocalError)
    {
        boolean isError;
        // With isLocalError set, only the node's own error counts; otherwise an error anywhere
        // below it also marks it. For example, a healthy logical site with a failing child gets
        // logicalSiteError only when isLocalError is false.
        if (isLocalError)
        {
            isError = siteNode.isError();
        }
        else
        {
            // The non-short-circuit | calls both getters, but the result equals ||.
            isError = siteNode.isError() | siteNode.isDescendantHasError();
        }

        switch (siteNode.getType())
        {
            case LOGICAL:
                updateLogicalSiteIcon(icon, siteNode.isActive(), isError);
                break;
            case DISTRIBUTION:
                updateDistributionSiteIcon(icon, siteNode.isActive(), isError);
                break;
            case MEDIAPATH_DISTRIBUTION:
                updateMediaPathDistributionSiteIcon(icon, siteNode.isActive(), isError);
                break;
            case TRACKING:
                updateTrackingSiteIcon(icon, siteNode.isShared(), siteNode.isActive(), isError);
                break;
            // Node types other than the four listed leave the icon and title as they were.
            default:
                break;
        }
    }

    public void updateTrackingSiteIcon(Image icon,
                                       boolean isShared,
                                       boolean isActive,
                                       boolean isError)
    {
        // Shared or not only picks the key prefix; inside each branch error is checked before the
        // active flag.
        if (isShared)
        {
            if (isError)
            {
                updateIcon(icon, "sharedTrackingSiteError");
            }
            else if (!isActive)
            {
                updateIcon(icon, "sharedTrackingSiteDisabled");
            }
            else
            {
                updateIcon(icon, "sharedTrackingSite");
            }
        }
        else
        {
            if (isError)
            {
                updateIcon(icon, "trackingSiteError");
            }
            else if (!isActive)
            {
                updateIcon(icon, "trackingSiteDisabled");
            }
            else
            {
                updateIcon(icon, "trackingSite");
            }
        }
    }

    public void updateDistributionSiteIcon(Image icon,
                                           boolean isActive,
                                           boolean isError)
    {
        if (isError)
        {
            updateIcon(icon, "distributionSiteError");
        }
        else if (!isActive)
        {
            updateIcon(icon, "distributionSiteDisabled");
        }
        else
        {
            updateIcon(icon, "distributionSite");
        }
    }

    public void updateMediaPathDistributionSiteIcon(Image icon,
                                                    boolean isActive,
                                                    boolean isError)
    {
        if (isError)
        {
            updateIcon(icon, "mediaPathDistributionSiteError");
        }
        else if (!isActive)
        {
            updateIcon(icon, "mediaPathDistributionSiteDisabled");
        }
        else
        {
            updateIcon(icon, "mediaPathDistributionSite");
        }
    }

    public void updateLogicalSiteIcon(Image icon, boolean isActive, boolean isError)
    {
        if (isError)
        {
            updateIcon(icon, "logicalSiteError");
        }
        else if (!isActive)
        {
            updateIcon(icon, "logicalSiteDisabled");
        }
        else
        {
            updateIcon(icon, "logicalSite");
        }
    }

    /**
     * The key doubles as the resource name and the constant name; the cast assumes the looked-up
     * resource is an ImageResource.
     */
    public void updateIcon(Image icon, String methodName)
    {
        ImageResource resource = (ImageResource) titleBundle.getResource(methodName);
        String title = constants.getString(methodName);
        icon.setResource(resource);
        icon.setTitle(title);
    }

}
