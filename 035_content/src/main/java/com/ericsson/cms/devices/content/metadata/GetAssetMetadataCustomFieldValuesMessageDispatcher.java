/*
 * Reads up to ten custom metadata fields of one asset in a single request. Field names arrive in
 * indexed field parameters, and only the first is required. Each named field is resolved through
 * getCustomFieldXPath and read with AssetUtils.getFieldValue. The values are returned in matching
 * indexed value parameters of an acknowledgement of the input.
 */
package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetAssetMetadataCustomFieldValuesMessageDispatcher extends AbstractAssetMessageDispatcher {

    protected static final String FIELD_PREFIX = "field";
    protected static final String FIELD_VALUE_PREFIX = "value";

    @Override
    protected void validateRequiredParameters(WorkflowMessage input) {
        // Base checks run first; then only field 1 is added, leaving fields 2 to 10 optional.
        super.validateRequiredParameters(input);
        Util.validateRequired(input, new String[] { getIndexedParameterName(FIELD_PREFIX, 1) });
    }

    public GetAssetMetadataCustomFieldValuesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage input, Title title, Asset asset) {

        WorkflowMessage output = WorkflowMessageFactory.createAckMessage(input);

        // All ten slots are written: slot i reads field i and writes value i. A request naming
        // only field1 therefore still gets value1 through value10, with value2 to value10 empty.
        for(int index = 1; index <= 10; ++index) {
        	
            String fieldParameter = getIndexedParameterName(FIELD_PREFIX, index);        	
        	String fieldValueParameter = getIndexedParameterName(FIELD_VALUE_PREFIX, index);
        	
            String name = Util.getStringValueTrimmed(input, fieldParameter);
            String value = "";
            //TODO: error if null?
            if (name != null) {
            	String xpath = getCustomFieldXPath(name);
            	value = AssetUtils.getFieldValue(asset, xpath);
            }
            
            output.putValue(fieldValueParameter, value);
        }
        
        return output;
    }
}
