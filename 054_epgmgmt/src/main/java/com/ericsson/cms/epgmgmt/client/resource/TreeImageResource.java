/*
 * Supplies the GWT Tree widget's closed, leaf and open node images by delegating each one to the
 * shared image bundle constant.
 */
package com.ericsson.cms.epgmgmt.client.resource;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Tree;

public class TreeImageResource implements Tree.Resources {

	@Override
	public ImageResource treeClosed() {
		return ImageResourceBundle.IMAGE_RESOURCE.treeClosed();
	}

	@Override
	public ImageResource treeLeaf() {
		return ImageResourceBundle.IMAGE_RESOURCE.treeLeaf();
	}

	@Override
	public ImageResource treeOpen() {
		return ImageResourceBundle.IMAGE_RESOURCE.treeOpen();
	}

}
