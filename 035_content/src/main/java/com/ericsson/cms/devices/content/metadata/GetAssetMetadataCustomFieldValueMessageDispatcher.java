/*
 * Returns the value of one custom metadata field of an asset as an AbstractAssetMessageDispatcher
 * subclass, which receives the title and asset in performAssetOperation. The field name is turned
 * into an XPath by getCustomFieldXPath and read with AssetUtils.getFieldValue. The result goes
 * under value in an acknowledgement of the input.
 */
package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetAssetMetadataCustomFieldValueMessageDispatcher extends AbstractAssetMessageDispatcher {

    private static final String FIELD = "field";
    private static final String FIELD_VALUE = "value";


    /**
     * Runs the base checks first and then also requires field, so a request without a field name
     * is rejected before any lookup.
     */
    @Override
    protected void validateRequiredParameters(WorkflowMessage input) {
        super.validateRequiredParameters(input);
        Util.validateRequired(input, new String[] { FIELD });
    }

    public GetAssetMetadataCustomFieldValueMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage input, Title title, Asset asset) {

        WorkflowMessage output = WorkflowMessageFactory.createAckMessage(input);

        String customFieldName = Util.getStringValueTrimmed(input, FIELD);
        // Custom fields are addressed through getCustomFieldXPath, unlike the standard-field
        // dispatchers, which use getFieldXPath.
        String customFieldXPath = getCustomFieldXPath(customFieldName);

        String value = AssetUtils.getFieldValue(asset, customFieldXPath);
        output.putValue(FIELD_VALUE, value);
        
        return output;
    }
}
