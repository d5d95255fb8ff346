/*
 * Writes up to ten custom metadata fields of one asset from indexed field/value pairs and reports
 * whether any of them changed. Each name goes through getCustomFieldXPath, and only field 1 is
 * required.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

public class SetAssetMetadataCustomFieldValuesMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {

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
			
			// Slots without a field name are skipped, and their value parameter is never read.
			if (assetFieldName != null) {
				String valueVar		= ContentMessageHelper.getIndexedParameterName("value", i);
				String assetFieldValue = Util.getStringValueTrimmed(request, valueVar);
	
				// The non-short-circuit |= keeps updating every later slot after one reports a
				// change, whereas || would skip them. For example, changes of false, true, false
				// give true with all three slots written.
				hasChanged |= updateAssetField(asset, getCustomFieldXPath(assetFieldName), assetFieldValue);
			}
		}
		
		return hasChanged;
	}

}
