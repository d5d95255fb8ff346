/*
 * Writes one metadata field of an asset. The name in "ttvPath" is mapped through getFieldXPath,
 * and the trimmed "value" is stored there by updateAssetField, whose result becomes this handler's
 * result.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handles the PMM setAssetMetadataValue message;
 * 
 */
public class SetAssetMetadataValueMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {

	/**
	 * Request parameter holding the field name; it is the only parameter this handler adds to the
	 * required checks.
	 */
	private static final String	TTV_PATH		= "ttvPath";
	/**
	 * The value parameter is not validated, so it is passed on as read.
	 */
	private static final String	VALUE			= "value";

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		Util.validateRequired(request, TTV_PATH);
	}
	@Override
	protected boolean updateAsset(WorkflowMessage request, Title title, Asset asset) {
		String ttvPath = Util.getStringValueTrimmed(request, TTV_PATH);
		String xpath = getFieldXPath(ttvPath);
		String value = Util.getStringValueTrimmed(request, VALUE);

		return updateAssetField(asset, xpath, value);
	}

}
