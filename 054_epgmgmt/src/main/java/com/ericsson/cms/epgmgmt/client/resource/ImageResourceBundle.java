/*
 * Declares a GWT client bundle of the three PNG images used for tree node states; GWT.create
 * builds one implementation kept in a shared constant, and each method returns the image at its
 * Source path.
 */
package com.ericsson.cms.epgmgmt.client.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

public interface ImageResourceBundle extends ClientBundle, ClientBundleWithLookup {
	
	public static final ImageResourceBundle IMAGE_RESOURCE = GWT.create(ImageResourceBundle.class);
	
	@Source("com/ericsson/cms/epgmgmt/public/cms_epgmgmt_ui/images/child-collapseAll.png")
	ImageResource treeClosed();

	@Source("com/ericsson/cms/epgmgmt/public/cms_epgmgmt_ui/images/icon_close.png")
	ImageResource treeLeaf();
	
	@Source("com/ericsson/cms/epgmgmt/public/cms_epgmgmt_ui/images/child-expandAll.png")
	ImageResource treeOpen();
	
}
