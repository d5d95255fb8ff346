package com.ericsson.cms.contractmgmt.client.tab.license.tree;

import com.ericsson.cms.contractmgmt.client.model.UiLicenseDetails;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Callback for a click on a tree item, passing that node's license details.
 */
public interface TreeListener extends IsSerializable{


    /**
     * Handles the TreeItem Click Event to get the selected Node data. 
     * 
     * @param node
     */   
	public void nodeSelected(UiLicenseDetails node);

}
