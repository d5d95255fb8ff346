/*
 * Sets one standard metadata field on an asset. The path is taken from the ttvPath parameter and
 * mapped through getFieldXPath. The trimmed value is written with the inherited updateAssetField,
 * whose result is returned as the update flag.
 */
package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class SetAssetMetadataValueMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {

    private static final String TTV_PATH = "ttvPath";
    private static final String VALUE = "value";


    @Override    
    protected void validateRequiredParameters(WorkflowMessage input) {
        super.validateRequiredParameters(input);
        // The path parameter is required on top of the base checks; the value parameter is not.
        Util.validateRequired(input, new String[] { TTV_PATH });
    }

    public SetAssetMetadataValueMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected boolean updateAsset(WorkflowMessage input, final Title title, final Asset asset) {
    	
        String name = Util.getStringValueTrimmed(input, TTV_PATH);
        String xpath = getFieldXPath(name);
        
        String value = Util.getStringValueTrimmed(input, VALUE);
        
        return updateAssetField(asset, xpath, value);   
   }
}
