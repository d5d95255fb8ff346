package com.ericsson.cms.contractmgmt.client.tab.license.tree;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * TreeImageResources for tree folder icons.
 * 
 */

public interface TreeImageResources extends ClientBundle 
{
	/**
	 * Single shared bundle instance created through GWT deferred binding.
	 */
	public static final TreeImageResources INSTANCE =  (TreeImageResources) GWT.create(TreeImageResources.class);

	/*
	 * TreeImageResources Folder Closed State.
	 * 
	 */       
    @Source("child-collapse-normalState.png")
    ImageResource leafdown();
    
	/*
	 * TreeImageResources Folder Open State.
	 * 
	 */
    @Source("child-expand-normalState.png")
    ImageResource leafUp();
   
}
