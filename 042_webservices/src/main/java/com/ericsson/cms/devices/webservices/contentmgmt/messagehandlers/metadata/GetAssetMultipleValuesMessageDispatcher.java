/*
 * Returns the values of every asset field that matches an XPath given directly in the request as
 * "fieldXpath", collected into a list under "values". Unlike the other readers, the query goes to
 * asset.getFields exactly as sent, with no name-to-XPath mapping.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class GetAssetMultipleValuesMessageDispatcher extends AbstractAssetMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		
		Util.validateRequired(request, "fieldXpath");
	}

	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    	
		String xpathQuery	= Util.getStringValueTrimmed(request, "fieldXpath");
		List<Field> assetField	= asset.getFields(xpathQuery);
		List<String> returnList = new ArrayList<String>();
		// A null or empty match list yields an empty list, so "values" is always present in the
		// reply.
		if (assetField != null && !assetField.isEmpty()) {
			// Values keep the order in which getFields returned their fields.
			for(Field f : assetField) {
				returnList.add(f.getValue());
			}
		}
    	response.putValue("values", returnList);
		return response;
	}

}
