/*
 * Picks and applies a site icon and tooltip. updateSiteIcon works out an error flag and dispatches
 * on the node type to a per-type method. Each per-type method chooses a resource key, with error
 * taking priority over disabled. updateIcon then uses that one key to look up both the image and
 * the localized tooltip.
 */
package com.ericsson.cms.sites.ui.client.bundle;

import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.images.ISiteClientBundle;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;

public class SiteClientBundle {

	private ISiteClientBundle titleBundle = GWT.create(ISiteClientBundle.class);
	private I18nSitesConstants constants = new I18nSitesConstants();

	public SiteClientBundle() {

	}

	/**
	 * When isLocalError is true, only the node's own error counts; otherwise an error in any
	 * descendant also turns the icon to its error form.
	 */
	public void updateSiteIcon(Image icon, UISiteTreeNode siteNode, boolean isLocalError) {
	    boolean isError;
	    
	    if (isLocalError)     {
	        isError = siteNode.isError();
	    }
	    else
	    {
	        // The non-short-circuit | evaluates both getters, but the result is the same as ||.
	        isError = siteNode.isError() | siteNode.isDescendantHasError();
	    }

		// A type not listed leaves the icon and tooltip unchanged.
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
		}
	}

	/**
	 * Shared tracking sites use their own set of three keys; for example a shared, inactive site
	 * without errors gets "sharedTrackingSiteDisabled".
	 */
	public void updateTrackingSiteIcon(Image icon, boolean isShared, boolean isActive, boolean isError) {
		if (isShared) {
			if (isError)
				updateIcon(icon, "sharedTrackingSiteError");
			else if (!isActive)
				updateIcon(icon, "sharedTrackingSiteDisabled");
			else
				updateIcon(icon,"sharedTrackingSite");
		} else {
			if (isError)
				updateIcon(icon,"trackingSiteError");
			else if (!isActive)
				updateIcon(icon,"trackingSiteDisabled");
			else
				updateIcon(icon,"trackingSite");
		}
	}

	public void updateDistributionSiteIcon(Image icon, boolean isActive, boolean isError) {
		if (isError)
			updateIcon(icon,"distributionSiteError");
		else if (!isActive)
			updateIcon(icon,"distributionSiteDisabled");
		else
			updateIcon(icon,"distributionSite");
	}

	public void updateMediaPathDistributionSiteIcon(Image icon, boolean isActive, boolean isError) {
		if (isError)
			updateIcon(icon,"mediaPathDistributionSiteError");
		else if (!isActive)
			updateIcon(icon,"mediaPathDistributionSiteDisabled");
		else
			updateIcon(icon,"mediaPathDistributionSite");
	}

	public void updateLogicalSiteIcon(Image icon, boolean isActive, boolean isError) {
		if (isError)
			updateIcon(icon, "logicalSiteError");
		else if (!isActive)
			updateIcon(icon,"logicalSiteDisabled");
		else
			updateIcon(icon,"logicalSite");
	}

	/**
	 * The key must name both a bundle resource, cast to ImageResource, and an entry in the
	 * constants.
	 */
	public void updateIcon(Image icon, String methodName) {
		ImageResource resource = (ImageResource) titleBundle.getResource(methodName);
		String title = constants.getString(methodName);
		icon.setResource(resource);
		icon.setTitle(title);
	}
}
