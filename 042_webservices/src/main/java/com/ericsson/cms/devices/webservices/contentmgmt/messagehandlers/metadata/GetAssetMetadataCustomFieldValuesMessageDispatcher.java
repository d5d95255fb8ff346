/*
 * Reads up to ten custom metadata fields of one asset in a single request and returns each under
 * the value parameter with the same index. Only field 1 is required; slots 2 to 10 are optional.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetAssetMetadataCustomFieldValuesMessageDispatcher extends AbstractAssetMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		
		Util.validateRequired(request, ContentMessageHelper.getIndexedParameterName("field", 1));
	}

	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    	
		// Every one of the ten slots gets a value entry. A slot with no field name gets "", so a
		// request with only field1 and field3 still returns value1 through value10, with value2
		// empty.
		for (int i = 1; i <= 10; ++i) {
			String fieldVar = ContentMessageHelper.getIndexedParameterName("field", i);
			String valueVar = ContentMessageHelper.getIndexedParameterName("value", i);
			
			String assetField	= Util.getStringValueTrimmed(request, fieldVar);
			String assetFieldXPath = null;
			String assetFieldValue = "";
			
			// Custom names are mapped through getCustomFieldXPath, and the XPath is built and
			// looked up only when a name is present.
			if (assetField != null) {
				assetFieldXPath = getCustomFieldXPath(assetField);
				assetFieldValue	= AssetUtils.getFieldValue(asset, assetFieldXPath);
			}
	
			response.putValue(valueVar, assetFieldValue);
		}
		
		return response;
	}


}
