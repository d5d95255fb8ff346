/*
 * Sets one custom metadata field on an asset as an AbstractUpdateAssetMessageDispatcher subclass,
 * which passes the title and asset to updateAsset. The field name becomes an XPath through
 * getCustomFieldXPath. The trimmed value is applied with the inherited updateAssetField, and its
 * boolean result is returned unchanged.
 */
package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class SetAssetMetadataCustomFieldValueMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {

    private static final String FIELD = "field";
    private static final String FIELD_VALUE = "value";


    @Override    
    protected void validateRequiredParameters(WorkflowMessage input) {
        super.validateRequiredParameters(input);
        // Only field is added to the required list; value is not, so a missing value is read as
        // whatever getStringValueTrimmed returns for it and still handed to updateAssetField.
        Util.validateRequired(input, new String[] { FIELD });
    }

    public SetAssetMetadataCustomFieldValueMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected boolean updateAsset(WorkflowMessage input, final Title title, final Asset asset) {
    	
        String name = Util.getStringValueTrimmed(input, FIELD);
        String xpath = getCustomFieldXPath(name);
        
        String value = Util.getStringValueTrimmed(input, FIELD_VALUE);
        
        return updateAssetField(asset, xpath, value);   
   }
}
