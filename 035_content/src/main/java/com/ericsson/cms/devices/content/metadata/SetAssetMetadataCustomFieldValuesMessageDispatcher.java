/*
 * Sets up to ten custom metadata fields on one asset in a single request. Indexed field parameters
 * name the fields, and only the first is required. Each named field's value comes from the value
 * parameter with the same index. The overall result reports whether any field update returned
 * true.
 */
package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class SetAssetMetadataCustomFieldValuesMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {

    private static final String FIELD_PREFIX = "field";
    private static final String FIELD_VALUE_PREFIX = "value";


    @Override    
    protected void validateRequiredParameters(WorkflowMessage input) {
        super.validateRequiredParameters(input);
        Util.validateRequired(input, new String[] { getIndexedParameterName(FIELD_PREFIX, 1) });
    }

    public SetAssetMetadataCustomFieldValuesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected boolean updateAsset(WorkflowMessage input, final Title title, final Asset asset) {
    	boolean edited = false;
        // Slots with no field name are skipped entirely, and their value parameter is never read.
        for(int index = 1; index <= 10; ++index) {
        	
            String fieldParameter = getIndexedParameterName(FIELD_PREFIX, index);        	
            String name = Util.getStringValueTrimmed(input, fieldParameter);
            if (name != null) {
            	
            	String fieldValueParameter = getIndexedParameterName(FIELD_VALUE_PREFIX, index);
            	String value = Util.getStringValueTrimmed(input, fieldValueParameter);
                
            	String xpath = getCustomFieldXPath(name);                
                // The non-short-circuit |= still calls updateAssetField for every later slot once
                // one has reported a change. For example, slot 1 returning true and slot 2
                // returning false leaves edited true with both applied.
                edited |= updateAssetField(asset, xpath, value);
            }
        }
        

        return edited;
   }
}
