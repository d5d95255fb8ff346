/*
 * Writes one custom metadata field of an asset. The name in "field" is mapped through
 * getCustomFieldXPath, and the trimmed "value" is stored there by the inherited updateAssetField,
 * whose boolean becomes this handler's result.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handles the PMM setAssetMetadataCustomFieldValue message;
 * 
 */
public class SetAssetMetadataCustomFieldValueMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		Util.validateRequired(request, "field");
	}

	@Override
	protected boolean updateAsset(WorkflowMessage request, Title title, Asset asset) {
		String ttvPath = Util.getStringValueTrimmed(request, "field");
		String xpath = getCustomFieldXPath(ttvPath);
		// "value" is not validated, so whatever getStringValueTrimmed returns for it goes straight
		// to updateAssetField.
		String value = Util.getStringValueTrimmed(request, "value");

		return updateAssetField(asset, xpath, value);
	}

}
