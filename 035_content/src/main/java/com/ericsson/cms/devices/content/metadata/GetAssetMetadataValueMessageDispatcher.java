/*
 * Returns the value of one standard metadata field of an asset, given the title and asset by the
 * AbstractAssetMessageDispatcher base in performAssetOperation. The field name is turned into an
 * XPath with getFieldXPath, not the custom-field variant. The value is read with
 * AssetUtils.getFieldValue and returned under value in an acknowledgement of the input.
 */
package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetAssetMetadataValueMessageDispatcher extends AbstractAssetMessageDispatcher {

    private static final String FIELD = "field";
    private static final String FIELD_VALUE = "value";


    /**
     * Keeps the base class's required parameters and additionally requires field.
     */
    @Override
    protected void validateRequiredParameters(WorkflowMessage input) {
        super.validateRequiredParameters(input);
        Util.validateRequired(input, new String[] { FIELD });
    }

    public GetAssetMetadataValueMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage input, Title title, Asset asset) {

        WorkflowMessage output = WorkflowMessageFactory.createAckMessage(input);

        String fieldName = Util.getStringValueTrimmed(input, FIELD);
        String fieldXPath = getFieldXPath(fieldName);

        String value = AssetUtils.getFieldValue(asset, fieldXPath);
        output.putValue(FIELD_VALUE, value);
        
        return output;
    }
}
