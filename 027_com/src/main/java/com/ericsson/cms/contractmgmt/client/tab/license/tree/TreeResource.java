/*
 * Supplies a GWT Tree with its node icons from the TreeImageResources bundle. The leaf and open
 * states share one image.
 */
package com.ericsson.cms.contractmgmt.client.tab.license.tree;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Tree;

public class TreeResource implements Tree.Resources{
	
	@Override
	public ImageResource treeClosed() {
		return TreeImageResources.INSTANCE.leafdown();
	}
    
	
	@Override
	public ImageResource treeLeaf() {
		return TreeImageResources.INSTANCE.leafUp();
	} 
    
	
	@Override
	public ImageResource treeOpen() {
		return TreeImageResources.INSTANCE.leafUp();
	} 
     
    
    
}
