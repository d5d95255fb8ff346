/*
 * Batch form of the single-value writer. Up to ten indexed field/value pairs are mapped with
 * getFieldXPath and written to the asset, and the handler returns true when at least one write
 * reported a change. Only field 1 is required.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

public class SetAssetMetadataValuesMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		Util.validateRequired(request, ContentMessageHelper.getIndexedParameterName("field", 1));
	}

	@Override
	protected boolean updateAsset(WorkflowMessage request, Title title, Asset asset) {

		boolean hasChanged = false;
		for (int i = 1; i <= 10; ++i) {
			String fieldVar = ContentMessageHelper.getIndexedParameterName("field", i);
			String assetFieldName = Util.getStringValueTrimmed(request, fieldVar);
			
			// A slot with no name is skipped without its value being read.
			if (assetFieldName != null) {
				String valueVar		= ContentMessageHelper.getIndexedParameterName("value", i);
				String assetFieldXPath = getFieldXPath(assetFieldName);
				String assetFieldValue = Util.getStringValueTrimmed(request, valueVar);
	
				// Uses |= rather than || so that a change in slot 1 does not stop slots 2 to 10
				// from being written. If only slot 4 changes, the result is still true.
				hasChanged |= updateAssetField(asset, assetFieldXPath, assetFieldValue);
			}
		}
		
		return hasChanged;
	}

}
