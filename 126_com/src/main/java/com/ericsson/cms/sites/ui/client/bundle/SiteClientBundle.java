/*
 * Picks and applies an icon and tooltip for a site tree node. updateSiteIcon works out the node's
 * error state, then dispatches on site type to one of four per-type methods. Each of those chooses
 * an error, disabled or normal variant by key and passes it to updateIcon. updateIcon uses that
 * one key string both as the resource name in the ISiteClientBundle and as the constant name in
 * SitesConstants. The bundle and constants are created once per instance through GWT.create and
 * shared by every call.
 */
package com.ericsson.cms.sites.ui.client.bundle;

import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.ericsson.cms.sites.ui.client.images.ISiteClientBundle;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;

public class SiteClientBundle {

    /**
     * Generated image bundle, searched by resource name in updateIcon.
     */
    private ISiteClientBundle titleBundle = GWT.create(ISiteClientBundle.class);

    /**
     * Generated localized constants, searched by the same name to give the tooltip text.
     */
    private SitesConstants constants = GWT.create(SitesConstants.class);

    public SiteClientBundle() {
    }

    public void updateSiteIcon(final Image icon, final UISiteTreeNode siteNode, final boolean isLocalError) {

        // When isLocalError is true, only the node's own error counts. Otherwise an error on a
        // descendant also marks it, so a healthy logical site with one failing child shows
        // logicalSiteError. The non-short-circuit | evaluates both getters.
        final boolean isError = isLocalError ? siteNode.isError() : siteNode.isError() | siteNode.isDescendantHasError();

        switch (siteNode.getType()) {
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
        // Any type not matched above leaves the icon as it was.
        default:
            break;
        }
    }

    /**
     * Tracking sites have a shared and an unshared icon set. Within each set, as in the other
     * per-type methods, error is checked before active, so an inactive site in error shows the
     * Error variant, not Disabled. The plain icon appears only when the site is active and
     * error-free.
     */
    public void updateTrackingSiteIcon(final Image icon, final boolean isShared, final boolean isActive,
            final boolean isError) {
        // tracking

        if (isShared) {
            if (isError) {
                updateIcon(icon, "sharedTrackingSiteError");
            } else if (!isActive) {
                updateIcon(icon, "sharedTrackingSiteDisabled");
            } else {
                updateIcon(icon, "sharedTrackingSite");
            }
        } else {
            if (isError) {
                updateIcon(icon, "trackingSiteError");
            } else if (!isActive) {
                updateIcon(icon, "trackingSiteDisabled");
            } else {
                updateIcon(icon, "trackingSite");
            }
        }
    }

    public void updateDistributionSiteIcon(final Image icon, final boolean isActive, final boolean isError) {
        // distribution
        if (isError) {
            updateIcon(icon, "distributionSiteError");
        } else if (!isActive) {
            updateIcon(icon, "distributionSiteDisabled");
        } else {
            updateIcon(icon, "distributionSite");
        }
    }

    public void updateMediaPathDistributionSiteIcon(final Image icon, final boolean isActive, final boolean isError) {
        // media path distribution
        if (isError) {
            updateIcon(icon, "mediaPathDistributionSiteError");
        } else if (!isActive) {
            updateIcon(icon, "mediaPathDistributionSiteDisabled");
        } else {
            updateIcon(icon, "mediaPathDistributionSite");
        }
    }

    public void updateLogicalSiteIcon(final Image icon, final boolean isActive, final boolean isError) {
        // logical
        if (isError) {
            updateIcon(icon, "logicalSiteError");
        } else if (!isActive) {
            updateIcon(icon, "logicalSiteDisabled");
        } else {
            updateIcon(icon, "logicalSite");
        }
    }

    /**
     * methodName must name both an image in the bundle and a string in the constants, because the
     * same key drives both lookups. The image is set before the title.
     */
    public void updateIcon(final Image icon, final String methodName) {
        final ImageResource resource = (ImageResource) titleBundle.getResource(methodName);
        final String title = constants.getString(methodName);
        icon.setResource(resource);
        icon.setTitle(title);
    }

}
