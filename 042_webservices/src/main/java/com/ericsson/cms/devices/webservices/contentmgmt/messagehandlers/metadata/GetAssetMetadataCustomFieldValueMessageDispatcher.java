/*
 * Reads one custom metadata field of an asset and returns its value under "value" in an ack reply.
 * The requested name is mapped through the inherited getCustomFieldXPath before the lookup, which
 * is what sets this handler apart from the plain metadata value reader.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetAssetMetadataCustomFieldValueMessageDispatcher extends AbstractAssetMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// The base class's required checks run first, and "field" is added on top of them.
		super.validateRequiredParameters(request);
		
		Util.validateRequired(request, "field");
	}

	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    	
    	String assetField	= Util.getStringValueTrimmed(request, "field");
		String assetFieldXPath = getCustomFieldXPath(assetField); 
    	String assetFieldValue = AssetUtils.getFieldValue(asset, assetFieldXPath);

    	response.putValue("value", assetFieldValue);
    	
		return response;
	}

}
