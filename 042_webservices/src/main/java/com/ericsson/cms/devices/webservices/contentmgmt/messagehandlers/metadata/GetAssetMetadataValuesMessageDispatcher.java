/*
 * Batch form of the single-value reader. Up to ten indexed field names are mapped with
 * getFieldXPath and read from the asset, and each result goes under the value parameter with the
 * same index. Only field 1 must be present.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetAssetMetadataValuesMessageDispatcher extends AbstractAssetMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		
		Util.validateRequired(request, ContentMessageHelper.getIndexedParameterName("field", 1));
	}

	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    	
		// The loop covers all ten slots whatever was sent. A slot without a field name yields an
		// empty string instead of being skipped, so each of value1 to value10 is always set.
		for (int i = 1; i <= 10; ++i) {
			String fieldVar = ContentMessageHelper.getIndexedParameterName("field", i);
			String valueVar = ContentMessageHelper.getIndexedParameterName("value", i);
			
			String assetField	= Util.getStringValueTrimmed(request, fieldVar);
			String assetFieldXPath = null;
			String assetFieldValue = "";
			
			// The mapping and lookup are skipped for an empty slot.
			if (assetField != null) {
				assetFieldXPath = getFieldXPath(assetField);
				assetFieldValue	= AssetUtils.getFieldValue(asset, assetFieldXPath);
			}
	
			response.putValue(valueVar, assetFieldValue);
		}
		
		return response;
	}

}
