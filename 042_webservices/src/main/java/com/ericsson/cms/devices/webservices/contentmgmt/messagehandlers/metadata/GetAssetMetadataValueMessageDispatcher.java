/*
 * Reads one asset metadata field named by "field" and returns its value under "value" in an ack
 * reply. The name is mapped through the inherited getFieldXPath, not through the custom-field
 * mapping that the custom-field handlers use.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetAssetMetadataValueMessageDispatcher extends AbstractAssetMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// The base checks run first, then "field" is required.
		super.validateRequiredParameters(request);
		
		Util.validateRequired(request, "field");
	}

	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    	
    	String assetField	= Util.getStringValueTrimmed(request, "field");
		String assetFieldXPath = getFieldXPath(assetField); 
    	String assetFieldValue = AssetUtils.getFieldValue(asset, assetFieldXPath);

    	response.putValue("value", assetFieldValue);
    	
		return response;
	}

}
